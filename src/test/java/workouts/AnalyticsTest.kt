/*
 * Checks how Analytics loads the shipped workout catalogue and its collections, and how it uses
 * the caller's own entries. A caller's workout or list replaces the catalogue's entry with the
 * same id. A collection keeps only the workouts found in the map it is given, in the catalogue's
 * order.
 */
package workouts

import org.robolectric.RuntimeEnvironment
import com.google.gson.avo.module.WorkoutData
import com.google.gson.avo.module.WorkoutListData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun shippedCatalogueResolvesEachCollectionToItsWorkoutsInOrder() {
        val workouts = Analytics.loadWorkoutData(context, emptyMap())
        assertTrue(workouts.size >= 5)
        // Each entry is keyed by its own workout's id, and every workout has a non-empty name.
        workouts.forEach { (id, workout) -> assertEquals(id, workout.id); assertTrue(workout.name.isNotEmpty()) }

        val lists = Analytics.loadWorkoutLists(context, workouts, emptyMap())
        assertTrue(lists.size >= 3)
        // The list's name is the assertion's message, so a failing collection names itself.
        lists.values.forEach { assertTrue(it.name, it.isOk) }
        val relax = lists.getValue(381L)
        assertEquals(listOf(45L, 132L, 42L), relax.workoutDataList.map { it.id })
    }

    @Test
    fun callersEntriesReplaceTheCataloguesAndMissingWorkoutsAreLeftOut() {
        val own = WorkoutData().apply { id = 55L; name = "Own" }
        val workouts = Analytics.loadWorkoutData(context, mapOf(55L to own))
        assertSame(own, workouts[55L])

        val ownList = WorkoutListData().apply { id = 392L; name = "Own list" }
        // Only workout 26 is passed, so collection 380 resolves to that one workout and leaves out
        // any others it lists.
        val lists = Analytics.loadWorkoutLists(context, mapOf(26L to workouts.getValue(26L)), mapOf(392L to ownList))
        assertSame(ownList, lists[392L])
        assertEquals(listOf(26L), lists.getValue(380L).workoutDataList.map { it.id })
    }
}
