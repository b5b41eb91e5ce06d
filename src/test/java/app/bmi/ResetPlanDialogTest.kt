package app.bmi

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.settings.WorkoutProgressUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import plan.PlanUtils
import yoga.beginners.workout.dailyyoga.weightloss.R
import testing.clearPlanProgress

/**
 * Resetting a plan: the dialog clears the days of its own plan and no other. (Shown here over a plain
 * screen: over the plan page, the page's reload reads a preference key that the reset has just written a text
 * under, since the hidden keys are all "".)
 */
@RunWith(RobolectricTestRunner::class)
class ResetPlanDialogTest {

    /** Each test starts and ends with no plan progress. */
    @Before
    @After
    fun noProgress() {
        clearPlanProgress()
    }

    @Test
    fun resetClearsOnlyItsPlansDays() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val beginner = PlanUtils.getPlanId(host, 0)
        val intermediate = PlanUtils.getPlanId(host, 1)
        WorkoutProgressUtils.saveProgress(host, beginner, 0, 0, 100)
        WorkoutProgressUtils.saveProgress(host, intermediate, 0, 0, 100)

        val dialog = ResetPlanDialog(host, 0)
        dialog.show()
        assertEquals("Reset this plan ?", dialog.findViewById<TextView>(R.id.tv_reset_plan_title)!!.text.toString())
        dialog.findViewById<View>(R.id.btn_reset_plan_reset)!!.performClick()

        assertEquals(0, PlanUtils.getDayProgress(host, beginner, 0))
        assertEquals(100, PlanUtils.getDayProgress(host, intermediate, 0))
        assertFalse(dialog.isShowing)
    }
}
