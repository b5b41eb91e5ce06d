/*
 * Checks that turning off both the voice and the sound switches in BaseSetting3DActivity makes
 * AdManager report the player as silent. It also disables the voice seek bar and the
 * counting-voice switch, and mutes SoundSettings.
 */
package com.google.android.ui

import android.widget.SeekBar
import androidx.appcompat.widget.SwitchCompat
import audio.SoundSettings
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import speech.AdManager
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class BaseSetting3DActivityTest {

    @Test
    fun turningTheVoiceAndSoundsOffSilencesThePlayer() {
        val activity = Robolectric.buildActivity(BaseSetting3DActivity::class.java).setup().get()
        // The player must start out not silent, so the later true can only come from the two
        // switches.
        assertFalse(AdManager.getInstance().isSilent(activity))

        // Setting isChecked in code fires the switches' change listeners, just as a tap would.
        activity.findViewById<SwitchCompat>(R.id.switch_voice).isChecked = false
        activity.findViewById<SwitchCompat>(R.id.switch_sound).isChecked = false

        assertTrue(AdManager.getInstance().isSilent(activity))
        assertFalse(activity.findViewById<SeekBar>(R.id.seekbar_voice).isEnabled)
        assertFalse(activity.findViewById<SwitchCompat>(R.id.switch_counting_voice).isEnabled)
        assertTrue(SoundSettings.isSoundMuted())
    }
}
