package yoga.beginners.workout.dailyyoga.weightloss.music.player

import android.app.Service
import android.content.Intent
import app.music2.MusicStorage
import app.music2.SettingsStore
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import playback.PlaybackListener
import testing.waitFor
import track.MusicTrack

@RunWith(RobolectricTestRunner::class)
class PlaybackServiceTest {

    private val states = CopyOnWriteArrayList<Boolean>()

    // The player is one for the whole process: start from a fresh one, with no listener of an earlier test's screens.
    @Before
    @After
    fun releasePlayer() {
        MusicPlayer.getInstance().release()
    }

    /** A downloaded piece of music, one minute long, playing in the music player. */
    private fun startMusic(): MusicPlayer {
        val app = RuntimeEnvironment.getApplication()
        val file = MusicStorage.getMusicFile(app, "calm_morning")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val player = MusicPlayer.getInstance()
        player.addListener(object : PlaybackListener {
            override fun onPlayStateChanged(isPlaying: Boolean) {
                states.add(isPlaying)
            }
            override fun onPlaybackStarted(track: MusicTrack?) {}
            override fun onPlaybackEvent(track: MusicTrack?) {}
            override fun onPlaybackStopped(track: MusicTrack?) {}
        })
        player.playTrack(MusicTrack().apply { id = "calm_morning"; path = file.absolutePath })
        waitFor { player.isPlaying() && states.lastOrNull() == true && !preparing(player) }
        return player
    }

    /** The player starts and resumes on a thread of its own; it tells its listeners, then takes new requests. */
    private fun preparing(player: MusicPlayer) =
        MusicPlayer::class.java.getDeclaredField("preparing").apply { isAccessible = true }.getBoolean(player)

    @Test
    fun toggleActionPausesAndResumesTheMusicAndDestroyingTheServiceStopsIt() {
        SettingsStore.isAutoUpdate = true
        val player = startMusic()
        // The service's actions are hidden names, "" at run time: the first of them, toggle, answers.
        val service = Robolectric.buildService(PlaybackService::class.java, Intent("")).create()

        service.startCommand(0, 1)
        assertFalse(player.isPlaying())
        assertEquals(false, states.last())

        service.startCommand(0, 2)
        waitFor { states.lastOrNull() == true && !preparing(player) }
        assertTrue(player.isPlaying())

        service.destroy()
        assertFalse(MusicPlayer.getInstance().isPlaying())
    }

    @Test
    fun restartedByTheSystemWithNoIntentTheServiceLeavesTheMusicPlaying() {
        SettingsStore.isAutoUpdate = true
        val player = startMusic()
        // A sticky service that the system brings back after its process died is started with no intent,
        // through Service's own call (the test's service controller would hand it a made-up intent).
        val service: Service = Robolectric.buildService(PlaybackService::class.java).create().get()

        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1))
        assertTrue(player.isPlaying())
    }

    @Test
    fun withBackgroundMusicSwitchedOffTheToggleLeavesThePlayerAlone() {
        SettingsStore.isAutoUpdate = false
        val player = startMusic()
        val service = Robolectric.buildService(PlaybackService::class.java, Intent("")).create().get()

        assertFalse(service.pause())
        assertTrue(player.isPlaying())
    }
}
