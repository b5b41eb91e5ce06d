/*
 * Checks that coach tips are on by default, and that after setCoachTipEnabled(false, true) tips
 * are off while isVoiceStatusBeforeMute() reads true.
 */
package app.settings

import app.workout.sound.WorkoutSoundPrefs
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkoutSoundPrefsTest {

    @Test
    fun coachTipsStayOnUntilTurnedOff() {
        assertTrue(WorkoutSoundPrefs.isCoachTipEnabled())
        WorkoutSoundPrefs.setCoachTipEnabled(false, true)
        assertFalse(WorkoutSoundPrefs.isCoachTipEnabled())
        assertTrue(WorkoutSoundPrefs.isVoiceStatusBeforeMute())
    }
}
