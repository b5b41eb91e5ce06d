/*
 * Tests the sound options screen. It checks that the Me tab's settings row opens the screen, that
 * the three switches write the voice, sound and music settings and show or hide their controls,
 * and that each slider stores its volume when it is let go. Screens are only created, never
 * resumed. Each one is recorded in the screens list so the @After step can detach it from the
 * MusicPlayer singleton. openFromTheMeTab hosts SettingFragment in a plain AppCompatActivity and
 * opens a new screen from the intent that the click starts.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.content.Intent
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import app.music2.SettingsStore
import app.settings2.SettingFragment
import audio.SoundSettings
import org.junit.After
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
import yoga.beginners.workout.dailyyoga.weightloss.music.player.MusicPlayer

@RunWith(RobolectricTestRunner::class)
class SoundOptionsActivityTest {

    /**
     * Every screen made by open(), so stopListening can remove each one as a player listener.
     */
    private val screens = mutableListOf<SoundOptionsActivity>()

    /**
     * The screen listens to the music player, which outlives a test: unhook it, as leaving it does
     * (closing it here would read the music list too).
     */
    @After
    fun stopListening() = screens.forEach { MusicPlayer.getInstance().removeListener(it) }

    /**
     * A null intent opens the screen as if it were started directly. The lifecycle stops at
     * create(); see the note in openFromTheMeTab for why resume is not run.
     */
    private fun open(intent: Intent?) =
        Robolectric.buildActivity(SoundOptionsActivity::class.java, intent).create().get().also { screens += it }

    private fun openFromTheMeTab(): SoundOptionsActivity {
        // A plain AppCompatActivity is enough to host the fragment. commitNow attaches it at once,
        // so requireView works on the next line.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val settings = SettingFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, settings).commitNow()
        settings.requireView().findViewById<View>(R.id.sound_options_rel).performClick()
        // Confirms the click really targeted the sound options screen before a screen is built
        // from that intent.
        val started = shadowOf(host).nextStartedActivity
        assertEquals(SoundOptionsActivity::class.java.name, started.component!!.className)
        // Only created: onResume reads the music list from an asset whose name is a hidden string,
        // so the screen cannot be resumed here (FileNotFoundException).
        return open(started)
    }

    @Test
    fun theMeTabOpensSoundOptionsWhoseSwitchesTurnVoiceSoundsAndMusicOnAndOff() {
        val options = openFromTheMeTab()

        // Setting isChecked fires each switch's change listener, and those listeners write the
        // settings checked below.
        options.findViewById<SwitchCompat>(R.id.switch_voice).isChecked = false
        options.findViewById<SwitchCompat>(R.id.switch_sound).isChecked = false
        options.findViewById<SwitchCompat>(R.id.switch_music).isChecked = true

        assertTrue(AdManager.isVoiceMuted())
        assertTrue(SoundSettings.isSoundMuted())
        // Music turned on is stored as SettingsStore.isAutoUpdate being true.
        assertTrue(SettingsStore.isAutoUpdate)
        assertEquals(View.GONE, options.findViewById<View>(R.id.seekbar_voice).visibility)
        assertEquals(View.GONE, options.findViewById<View>(R.id.seekbar_sound).visibility)
        assertEquals(View.VISIBLE, options.findViewById<View>(R.id.cl_music_play_layout).visibility)

        // Turning voice back on must undo both the mute and the hidden slider.
        options.findViewById<SwitchCompat>(R.id.switch_voice).isChecked = true
        assertFalse(AdManager.isVoiceMuted())
        assertEquals(View.VISIBLE, options.findViewById<View>(R.id.seekbar_voice).visibility)
    }

    @Test
    fun eachSliderKeepsItsVolumeWhenLetGo() {
        val options = open(null)

        fun slide(id: Int, progress: Int) {
            val bar = options.findViewById<SeekBar>(id)
            bar.progress = progress
            // Setting progress alone stores nothing: the value is saved in onStopTrackingTouch, so
            // the listener the shadow holds is called directly.
            shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        }
        slide(R.id.seekbar_voice, 40)
        slide(R.id.seekbar_sound, 70)
        slide(R.id.seekbar_music, 20)

        // Progress is divided by 100: 40 gives 0.4, 70 gives 0.7 and 20 gives 0.2. The music
        // volume is read back from SettingsStore.textScale.
        assertEquals(0.4f, MeasureSettings.getVoiceVolume(), 0.001f)
        assertEquals(0.7f, SoundSettings.getSoundVolume(), 0.001f)
        assertEquals(0.2f, SettingsStore.textScale, 0.001f)
    }
}
