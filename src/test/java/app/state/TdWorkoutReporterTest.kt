/*
 * Inserts finished workouts through TdWorkoutReporter and reads them back as the report tab does.
 * It checks paged history grouped under week title rows, per-day and lifetime totals, and the
 * recent and full lists after a delete. Times are built from local noon so that an offset of a few
 * hours stays on the same date.
 */
package app.state

import base.ListItem
import model.HistoryItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yoga.beginners.workout.dailyyoga.weightloss.workout.vo.TdWorkout
import java.util.Calendar

/** The workout history that the report tab's calendar, totals and history list read. */
@RunWith(RobolectricTestRunner::class)
class TdWorkoutReporterTest {

    private val context = RuntimeEnvironment.getApplication()
    private val minute = 60_000L

    /**
     * Noon, with the current minutes and seconds, on the day `days` before today; daysAgo(21) is
     * three weeks back.
     */
    private fun daysAgo(days: Int): Long = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 12)
        add(Calendar.DAY_OF_MONTH, -days)
    }.timeInMillis

    /**
     * Builds a workout that ends at `end` and lasted `minutes`, so its start is end minus minutes
     * × 60,000 ms, and stores it. The other constructor arguments are passed as they stand.
     */
    private fun finish(workoutId: Long, end: Long, minutes: Long, kcal: Double): TdWorkout {
        val w = TdWorkout(end - minutes * minute, end, minutes * minute, 0, workoutId, 0, 0, 0, 0, 10, 10, 10, kcal, 100.0)
        TdWorkoutReporter.insert(context, w)
        return w
    }

    private fun titles(rows: List<ListItem>) = rows.filterIsInstance<HistoryItem>()

    @Test
    fun historyIsListedNewestFirstInWholeWeeksWithTheirTotals() {
        val old = finish(653L, daysAgo(21), 20, 100.0)
        // Two hours before today's noon, so a is older than b but falls on the same day and in the
        // same week.
        val a = finish(970L, daysAgo(0) - 2 * minute * 60, 10, 50.0)
        val b = finish(653L, daysAgo(0), 15, 80.0)

        // Page 0, page size 1, no title row carried over from an earlier page.
        val first = TdWorkoutReporter.getHistoryPage(context, null, 0, 1)
        // the week of the newest workout comes whole, though the page holds one workout
        assertEquals(listOf(1, 0, 0), first.map { it.type })
        assertEquals(listOf(b.id, a.id), first.filterIsInstance<TdWorkout>().map { it.id })
        val week = titles(first).single()
        assertEquals(2, week.workoutCount)
        // 10 + 15 minutes gives 25 minutes.
        assertEquals(25 * minute, week.duration)

        // Passing the previous page's title lets the next page continue from it; the workout three
        // weeks back then arrives under its own title.
        val next = TdWorkoutReporter.getHistoryPage(context, week, 1, 1)
        assertEquals(listOf(old.id), next.filterIsInstance<TdWorkout>().map { it.id })
        // A page past the last workout is empty.
        assertTrue(TdWorkoutReporter.getHistoryPage(context, titles(next).single(), 2, 1).isEmpty())

        val today = TdWorkoutReporter.getStatsForDay(context, System.currentTimeMillis())
        assertEquals(2, today.workoutCount)
        // 50 + 80 gives 130 kcal; the workout 21 days back belongs to another day.
        assertEquals(130.0, today.calories, 0.001)
        assertEquals(3, TdWorkoutReporter.getTotalStats(context).workoutCount)
    }

    @Test
    fun aDeletedWorkoutLeavesTheListsButStaysForTheSync() {
        val kept = finish(653L, daysAgo(1), 10, 40.0)
        val gone = finish(654L, daysAgo(0), 10, 40.0)

        TdWorkoutReporter.reportDelete(context, gone.id)

        assertEquals(1, TdWorkoutReporter.getTotalStats(context).workoutCount)
        assertEquals(listOf(kept.id), TdWorkoutReporter.getRecentWorkouts(context)!!.map { it!!.id })
        // With the true flag, getWorkouts also returns the deleted workout, so both rows remain.
        assertEquals(2, TdWorkoutReporter.getWorkouts(context, true).size)
    }
}
