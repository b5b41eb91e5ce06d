package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.view.View
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import app.music2.SettingsStore
import app.settings2.SettingFragment
import audio.SoundSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import speech.AdManager
import speech.MeasureSettings
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class SoundOptionsActivityTest {

    private fun openFromTheMeTab(): SoundOptionsActivity {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val settings = SettingFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, settings).commitNow()
        settings.requireView().findViewById<View>(R.id.sound_options_rel).performClick()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(SoundOptionsActivity::class.java.name, started.component!!.className)
        // Only created: onResume reads the music list from an asset whose name is a hidden string,
        // so the screen cannot be resumed here (FileNotFoundException).
        return Robolectric.buildActivity(SoundOptionsActivity::class.java, started).create().get()
    }

    @Test
    fun theMeTabOpensSoundOptionsWhoseSwitchesTurnVoiceSoundsAndMusicOnAndOff() {
        val options = openFromTheMeTab()

        options.findViewById<SwitchCompat>(R.id.switch_voice).isChecked = false
        options.findViewById<SwitchCompat>(R.id.switch_sound).isChecked = false
        options.findViewById<SwitchCompat>(R.id.switch_music).isChecked = true

        assertTrue(AdManager.isVoiceMuted())
        assertTrue(SoundSettings.isSoundMuted())
        assertTrue(SettingsStore.isAutoUpdate)
        assertEquals(View.GONE, options.findViewById<View>(R.id.seekbar_voice).visibility)
        assertEquals(View.GONE, options.findViewById<View>(R.id.seekbar_sound).visibility)
        assertEquals(View.VISIBLE, options.findViewById<View>(R.id.cl_music_play_layout).visibility)

        options.findViewById<SwitchCompat>(R.id.switch_voice).isChecked = true
        assertFalse(AdManager.isVoiceMuted())
        assertEquals(View.VISIBLE, options.findViewById<View>(R.id.seekbar_voice).visibility)
    }

    @Test
    fun eachSliderKeepsItsVolumeWhenLetGo() {
        val options = Robolectric.buildActivity(SoundOptionsActivity::class.java).create().get()

        fun slide(id: Int, progress: Int) {
            val bar = options.findViewById<SeekBar>(id)
            bar.progress = progress
            shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        }
        slide(R.id.seekbar_voice, 40)
        slide(R.id.seekbar_sound, 70)
        slide(R.id.seekbar_music, 20)

        assertEquals(0.4f, MeasureSettings.getVoiceVolume(), 0.001f)
        assertEquals(0.7f, SoundSettings.getSoundVolume(), 0.001f)
        assertEquals(0.2f, SettingsStore.textScale, 0.001f)
    }
}
