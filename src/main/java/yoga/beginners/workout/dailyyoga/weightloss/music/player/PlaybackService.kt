/*
 * An Android service that forwards playback commands to the shared MusicPlayer singleton. Intent
 * actions in onStartCommand map to play, pause, skip or stop, and the public methods are thin
 * wrappers over the same player calls. Intents and bound callers therefore drive one player state.
 * The service registers itself as a player listener in onCreate and releases the player in
 * onDestroy.
 */
package yoga.beginners.workout.dailyyoga.weightloss.music.player

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import app.common.StringDecoder
import track.MusicTrack
import playback.PlaybackListener
import app.music2.SettingsStore

class PlaybackService : Service(), PlaybackListener {
    companion object {
        private val actionToggle = StringDecoder.decode("", "")
        private val actionNext = StringDecoder.decode("", "")
        private val actionPrevious = StringDecoder.decode("", "")
        private val actionStop = StringDecoder.decode("", "")
    }

    private val binder: Binder = LocalBinder()

    /**
     * It declares no members, so a bound client gets no handle to the service through it.
     */
    inner class LocalBinder : Binder()

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        MusicPlayer.getInstance().addListener(this)
        // Runs after listener registration, so a track resumed here is already reported to this
        // service.
        resumeIfNeeded()
    }

    override fun onDestroy() {
        stopPlayback()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart can deliver a null intent. Then action is null, no branch matches and
        // the service simply stays running.
        val action = intent?.action
        if (actionToggle == action) {
            if (isPlaying) {
                pause()
            } else {
                play()
            }
        } else if (actionPrevious == action) {
            skipPrevious()
        } else if (actionNext == action) {
            skipNext()
        } else if (actionStop == action) {
            if (isPlaying) {
                pause()
            }
            // Leaves the foreground and unregisters this service from the player, the same two
            // steps stopService takes.
            stopForeground(true)
            addCallback(this)
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and resumeIfNeeded again.
        return START_STICKY
    }

    override fun stopService(name: Intent): Boolean {
        stopForeground(true)
        addCallback(this)
        return super.stopService(name)
    }

    private fun resumeIfNeeded() {
        val store = SettingsStore
        // Playback resumes on creation only when both SettingsStore flags, isAutoUpdate and
        // isDarkMode, are true.
        if (store.isAutoUpdate && store.isDarkMode) {
            MusicPlayer.getInstance().playSavedTrack(this)
        }
    }

    val isPlaying: Boolean
        get() = MusicPlayer.getInstance().isPlaying()

    fun play() {
        MusicPlayer.getInstance().requestPlayAsync()
    }

    fun pause(): Boolean {
        return MusicPlayer.getInstance().pauseIfPlaying()
    }

    fun stopPlayback() {
        MusicPlayer.getInstance().release()
    }

    fun skipNext(): Boolean {
        return MusicPlayer.getInstance().playNext()
    }

    fun skipPrevious(): Boolean {
        return MusicPlayer.getInstance().playPrevious()
    }

    /**
     * Unregisters the given listener from the shared player.
     */
    fun addCallback(callback: PlaybackListener) {
        MusicPlayer.getInstance().removeListener(callback)
    }

    override fun onPlayStateChanged(playing: Boolean) {

    }

    override fun onPlaybackStopped(track: MusicTrack?) {

    }

    override fun onPlaybackStarted(track: MusicTrack?) {

    }

    override fun onPlaybackEvent(track: MusicTrack?) {

    }
}
