/*
 * Runs WorkoutReportFragment inside a plain AppCompatActivity against TdWorkoutReporter's store.
 * Workouts are inserted first, the fragment is added with commitNow, and the main looper is idled
 * before the totals, the history list and the view-all link are checked. A second test sends the
 * host through a background-and-return cycle. It then expects a RefreshEvent posted on the default
 * EventBus to reload the totals.
 */
package app.workout.report

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.state.TdWorkoutReporter
import events.RefreshEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.waitFor
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.LWHistoryActivity
import yoga.beginners.workout.dailyyoga.weightloss.workout.vo.TdWorkout

/** The report's workout page, started as the report tab shows it behind the licence check. */
@RunWith(RobolectricTestRunner::class)
class WorkoutReportFragmentTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Builds a TdWorkout whose first two values are both endTime, with minutes converted to
     * milliseconds (10 gives 600,000) and the given calories. The other constructor values are the
     * same for every workout built here.
     */
    private fun finishedWorkout(endTime: Long, minutes: Long, calories: Double) =
        TdWorkout(endTime, endTime, minutes * 60_000, 0, 653L, 0, 2, 0, 0, 10, 10, 10, calories, 100.0)

    @Before
    fun noEarlierHistory() {
        // the history store outlives a test: leave out what earlier tests saved
        for (w in TdWorkoutReporter.getWorkouts(context, false)) TdWorkoutReporter.reportDelete(context, w.id)
    }

    @Test
    fun totalsAndHistoryShowTheFinishedWorkoutsAndViewAllOpensTheHistory() {
        val now = System.currentTimeMillis()
        // Two workouts ended one and two minutes ago. The totals expected below are 2 workouts and
        // 50.0 + 30.5 = 80.5 calories.
        TdWorkoutReporter.insert(context, finishedWorkout(now - 60_000, 10, 50.0))
        TdWorkoutReporter.insert(context, finishedWorkout(now - 120_000, 5, 30.5))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = WorkoutReportFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Idles the main looper so that anything the fragment posted while starting has run before
        // its views are read.
        shadowOf(Looper.getMainLooper()).idle()
        val view = fragment.requireView()

        assertEquals("2", view.findViewById<TextView>(R.id.text_total_workouts).text.toString())
        // Totals are read as displayed text, so both the sum and its formatting are checked: 50.0
        // + 30.5 shows as "80.5".
        assertEquals("80.5", view.findViewById<TextView>(R.id.text_total_calories).text.toString())
        // one week title and the two workouts
        assertEquals(3, view.findViewById<RecyclerView>(R.id.workout_history_recyclerview).adapter!!.itemCount)

        // The click is checked through the shadow's next started intent, and only the target class
        // name is compared.
        view.findViewById<View>(R.id.view_all_tv).performClick()
        assertEquals(LWHistoryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun aWorkoutSavedAfterTheAppCameBackShowsInTheTotals() {
        // Keeps the ActivityController so the lifecycle can be driven step by step below.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val fragment = WorkoutReportFragment()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        // the app goes to the background and comes back
        host.pause().stop().restart().start().resume()

        // The insert comes after the resume, so only a reload set off by the RefreshEvent can move
        // the count from 0 to 1. This shows the fragment still listens on EventBus after being
        // stopped and restarted.
        TdWorkoutReporter.insert(context, finishedWorkout(System.currentTimeMillis() - 60_000, 10, 50.0))
        EventBus.getDefault().post(RefreshEvent())

        val total = fragment.requireView().findViewById<TextView>(R.id.text_total_workouts)
        // The check goes through waitFor instead of asserting at once, because the text may change
        // only after post returns.
        waitFor { total.text.toString() == "1" }
        // Ends the host's lifecycle so the fragment does not outlive this test.
        host.pause().stop().destroy()
    }
}
