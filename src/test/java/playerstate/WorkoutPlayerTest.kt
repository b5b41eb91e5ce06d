/*
 * Checks how WorkoutPlayer turns a stored start progress, given as a percentage, back into the
 * index of the exercise to resume at.
 */
package playerstate

import com.google.gson.avo.ActionListVo
import com.google.gson.avo.WorkoutVo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import playercallback.WorkoutDataProvider

/** Where a session starts again: the player stores a day's progress as the share of exercises done. */
@RunWith(RobolectricTestRunner::class)
class WorkoutPlayerTest {

    /**
     * Builds a workout of size ten-second exercises with ids 1 to size and supplies it with the
     * given progress. prepare runs so that currentIndex reflects the start position.
     */
    private fun player(size: Int, progress: Int): WorkoutPlayer {
        val actions = (1..size).map { ActionListVo().apply { actionId = it; time = 10; unit = "s" } }
        val workout = WorkoutVo(9L, actions, emptyMap(), emptyMap())
        return WorkoutPlayer.create(RuntimeEnvironment.getApplication(), object : WorkoutDataProvider {
            override fun getWorkout() = workout
            override fun getStartProgress() = progress
        }).also { it.prepare() }
    }

    @Test
    fun aStoredProgressStartsAtTheExerciseItStoppedAt() {
        // Left at exercise 3 of 7: the player stored 3 * 100 / 7 = 42 %.
        assertEquals(3, player(7, 3 * 100 / 7).currentIndex())
        // Stopping at exercise 1 of 3 stores 33. Truncating 33 * 3 / 100 = 0.99 would give 0, and
        // likewise 42 * 7 / 100 = 2.94 would give 2, so the expected indexes require the player
        // not to round down.
        assertEquals(1, player(3, 1 * 100 / 3).currentIndex())
    }

    @Test
    fun noProgressOrADoneDayStartsAtTheFirstExercise() {
        assertEquals(0, player(7, 0).currentIndex())
        // 100 means the day was finished, and the player starts again at the first exercise rather
        // than past the end.
        assertEquals(0, player(7, 100).currentIndex())
    }
}
