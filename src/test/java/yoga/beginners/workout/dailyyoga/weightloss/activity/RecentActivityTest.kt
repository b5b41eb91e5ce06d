/*
 * Checks the recent workouts page from start to finish under Robolectric. A workout saved through
 * TdWorkoutReporter must show as the list's only row, and tapping that row must start
 * LWActionIntroActivity. The count of exactly one row holds only because the @Before step first
 * deletes every workout left in the shared history.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.state.TdWorkoutReporter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.waitFor
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.workout.vo.TdWorkout

/** The recent workouts page: the workouts done lately, a tap opening the workout's preview again. */
@RunWith(RobolectricTestRunner::class)
class RecentActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun noEarlierHistory() {
        // the history store outlives a test: leave out what earlier tests saved
        for (w in TdWorkoutReporter.getWorkouts(context, false)) TdWorkoutReporter.reportDelete(context, w.id)
    }

    @Test
    fun listsARecentWorkoutAndOpensItAgain() {
        val now = System.currentTimeMillis()
        // This record is the only entry in the history, so the adapter must end up with exactly
        // one row.
        TdWorkoutReporter.insert(context, TdWorkout(now, now, 600_000L, 60_000L, 55L, 0, 0, 0, 0, 7, 7, 7, 42.26, 100.0))

        val activity = Robolectric.buildActivity(RecentActivity::class.java, Intent(context, RecentActivity::class.java)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recent_recycler)
        // Rows arrive asynchronously, so the test waits until the adapter has at least one before
        // it checks the exact count.
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(1, list.adapter!!.itemCount)
        // Robolectric does not lay views out by itself. Measuring and laying out the list at
        // 1080x4000 makes it bind position 0; without this, findViewHolderForAdapterPosition
        // returns null.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Morning Wake-Up Yoga", row.findViewById<TextView>(R.id.name_tv).text.toString())

        row.performClick()
        var next: Intent? = null
        // The click may start the preview from a posted step, so the test polls the shadow until a
        // started intent appears.
        waitFor { next = shadowOf(activity).nextStartedActivity; next != null }
        assertEquals(LWActionIntroActivity::class.java.name, next!!.component?.className)
    }
}
