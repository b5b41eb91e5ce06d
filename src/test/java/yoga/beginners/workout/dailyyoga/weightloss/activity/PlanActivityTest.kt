package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.R

/** The plan page: the saved plan's days, the next one to do marked "Start", a day opening its preview. */
@RunWith(RobolectricTestRunner::class)
class PlanActivityTest {

    @Test
    fun listsThePlanDaysAndOpensADay() {
        val activity = Robolectric.buildActivity(PlanActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val days = activity.findViewById<RecyclerView>(R.id.planRecycleView)
        assertEquals(7, days.adapter!!.itemCount)
        days.measure(0, 0)
        days.layout(0, 0, 1080, 4000)
        val first = days.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Day 1", first.findViewById<TextView>(R.id.tv_day_name).text.toString())
        assertEquals("Start", first.findViewById<TextView>(R.id.tv_day_state).text.toString())

        first.performClick()
        assertEquals(LWActionIntroActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
