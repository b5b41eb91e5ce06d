/*
 * Checks AppPrefs's stored lists of new model ids and new workout ids. An id that is not in the
 * list reads as not new, and removing one id leaves the other ids in place.
 */
package app.settings

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppPrefsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun onlyListedModelsAreNewAndRemovingOneKeepsTheOthers() {
        // 1 appears inside 12, yet it must read as not new, so ids are matched whole.
        AppPrefs.setNewModels(context, listOf(12, 2))
        assertFalse(AppPrefs.isNewModel(context, 1))

        AppPrefs.removeNewModel(context, 2)
        assertTrue(AppPrefs.isNewModel(context, 12))
        assertFalse(AppPrefs.isNewModel(context, 2))
    }

    @Test
    fun onlyListedWorkoutsAreNewAndRemovingOneKeepsTheOthers() {
        // The same holds for 10 against 105, and removing 5 must not touch 105, which ends in 5.
        AppPrefs.setNewWorkouts(context, listOf(105L, 5L))
        assertFalse(AppPrefs.isNewWorkout(context, 10))

        AppPrefs.removeNewWorkout(context, 5)
        assertTrue(AppPrefs.isNewWorkout(context, 105))
        assertFalse(AppPrefs.isNewWorkout(context, 5))
    }
}
