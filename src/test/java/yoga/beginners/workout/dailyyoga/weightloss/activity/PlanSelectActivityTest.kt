package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bmi.ChangePlanDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.waitFor
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * Changing the plan level: the two plans the user does not follow are offered, and a tap on one asks to confirm.
 * (Confirming saves the level, then reads a counter under a hidden preference name that another value holds
 * here, which throws: the test stops at the dialog.)
 */
@RunWith(RobolectricTestRunner::class)
class PlanSelectActivityTest {

    @Test
    fun offersTheOtherPlansAndAsksToConfirmOne() {
        val activity = Robolectric.buildActivity(PlanSelectActivity::class.java).setup().get()

        // The other two plans load in the background
        val others = activity.findViewById<RecyclerView>(R.id.ry_other_plans)
        waitFor { (others.adapter?.itemCount ?: 0) >= 2 }
        assertEquals(2, others.adapter!!.itemCount)
        others.measure(0, 0)
        others.layout(0, 0, 1080, 4000)
        val intermediate = others.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("7 days", intermediate.findViewById<TextView>(R.id.tv_total_day).text.toString())

        intermediate.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is ChangePlanDialog && dialog.isShowing)
    }
}
