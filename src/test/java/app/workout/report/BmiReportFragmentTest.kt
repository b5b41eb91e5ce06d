package app.workout.report

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.RuntimeEnvironment
import app.settings.DateUtils
import app.weight.WeightRepository
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.fragment.reports.view.MyBMIView

/** The report's weight page, started as the report tab shows it behind the licence check. */
@RunWith(RobolectricTestRunner::class)
class BmiReportFragmentTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun emptyStore() {
        // the repository object outlives a test: drop what it read before
        WeightRepository.clearCache()
    }

    @Test
    fun bmiComesFromTheLatestWeighIn() {
        val today = DateUtils.startOfDayMillis(System.currentTimeMillis())
        // stored in pounds and centimetres: 70 kg, 1.75 m
        WeightRepository.updateRecord(context, today, 154.32358, 175.0, System.currentTimeMillis())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = BmiReportFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        // Not laid out: MyBMIView draws with colours hidden behind the decoder (Color.parseColor("") throws)
        assertEquals(22.86f, fragment.requireView().findViewById<MyBMIView>(R.id.bmiView).BMIValue, 0.01f)
    }
}
