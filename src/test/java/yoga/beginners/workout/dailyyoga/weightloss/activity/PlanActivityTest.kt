package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bmi.ResetPlanDialog
import app.state.AppState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.ProgressPref
import testing.clearPlanProgress

/**
 * The plan page: the saved plan's week head and days, the next one to do marked "Start", a day opening its
 * preview; its last row opens the reset dialog.
 */
@RunWith(RobolectricTestRunner::class)
class PlanActivityTest {

    /** The plans' progress is kept in memory too (ProgressPref, AppState): the page starts with none. */
    @Before
    fun noProgress() {
        clearPlanProgress()
    }

    private fun rows(activity: PlanActivity): RecyclerView {
        shadowOf(Looper.getMainLooper()).idle()
        val rows = activity.findViewById<RecyclerView>(R.id.planRecycleView)
        rows.measure(0, 0)
        rows.layout(0, 0, 1080, 6000)
        return rows
    }

    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun listsThePlanDaysAndOpensADay() {
        val activity = Robolectric.buildActivity(PlanActivity::class.java).setup().get()
        val rows = rows(activity)

        // the week's head, the plan's 7 days, the reset row
        assertEquals(9, rows.adapter!!.itemCount)
        assertEquals("Week 1", rows.row(0).findViewById<TextView>(R.id.tv_title).text.toString())
        val first = rows.row(1)
        assertEquals("Day 1", first.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.tv_start).visibility)

        first.performClick()
        assertEquals(LWActionIntroActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        rows.row(8).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is ResetPlanDialog)
    }
}
