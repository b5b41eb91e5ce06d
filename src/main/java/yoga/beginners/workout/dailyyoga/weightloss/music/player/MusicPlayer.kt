package yoga.beginners.workout.dailyyoga.weightloss.music.player

import music.MusicConfig
import track.MusicTrack
import Qb.PlayQueue
import Rb.PlayMode
import playback.PlaybackListener
import logging.Logger
import app.music2.MusicPreferences
import app.music2.MusicStorage
import app.music2.SettingsStore
import android.content.Context
import android.media.MediaPlayer
import app.common.StringDecoder
import kotlin.concurrent.thread
import kotlin.random.Random
import analytics.AppContextHolder
import yoga.beginners.workout.dailyyoga.weightloss.music.data.MusicDataManager

/**
 * MARK: - MusicPlayer
 *
 *
 * 音乐播放控制器（单例）
 */
class MusicPlayer : MediaPlayer.OnCompletionListener {
    @Volatile
    private var playRequested = false

    @Volatile
    private var preparing = false

    /**
     * MARK: - Logging
     */
    private val logTag: String = StringDecoder.decode("", "")

    /**
     * MARK: - Properties
     */
    private var mediaPlayer: MediaPlayer? = MediaPlayer()

    private var playQueue =
        PlayQueue()

    private var paused = false
    private val listeners = ArrayList<PlaybackListener>(2)

    /**
     * MARK: - Listener Management
     */
    fun addListener(listener: PlaybackListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: PlaybackListener) {
        listeners.remove(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    private fun notifyPlayingState(isPlaying: Boolean) {
        for (listener in listeners) {
            listener.onPlayStateChanged(isPlaying)
        }
    }

    private fun notifyNext(track: MusicTrack?) {
        for (listener in listeners) {
            listener.onPlaybackStarted(track)
        }
    }

    private fun notifyPrevious(track: MusicTrack?) {
        for (listener in listeners) {
            listener.onPlaybackEvent(track)
        }
    }

    private fun notifyCompletion(track: MusicTrack?) {
        for (listener in listeners) {
            listener.onPlaybackStopped(track)
        }
    }

    /**
     * MARK: - Initialization
     */
    init {
        player?.setOnCompletionListener(this)
    }

    /**
     * MARK: - Playback Control
     */
    fun pauseIfPlaying(): Boolean {
        return this.pauseInternal(true)
    }

    fun pauseInternal(modifyEnabled: Boolean): Boolean {
        this.playRequested = false

        if (!SettingsStore.isAutoUpdate) {
            return false
        }
        if (player?.isPlaying == true) {
            player?.pause()
            this.paused = true
            notifyPlayingState(false)

            return true
        }
        return false
    }

    fun requestPlayAsync() {
        if (preparing) {
            return
        }
        preparing = true
        thread {
            playRequested = true

            if (this.paused) {
                this.paused = false
                player?.start()
                notifyPlayingState(true)
                preparing = false
                return@thread
            }

            if (playQueue.hasCurrent()) {
                val track: MusicTrack? = playQueue.current

                try {
                    player?.reset()
                    val vol: Float = SettingsStore.textScale
                    player?.setVolume(vol, vol)

                    player?.setDataSource(track!!.path)
                    player?.prepare()

                    if (playRequested) {
                        player?.start()
                        notifyPlayingState(true)
                    }
                    preparing = false
                } catch (e: Exception) {
                    if (AppContextHolder.getContext() != null && track != null) {
                        val l: Logger? = MusicConfig.callback
                        if (l != null) l.log(StringDecoder.decode("", ""), track.path + "," + e)
                    }

                    notifyPlayingState(false)
                    preparing = false
                }
                return@thread
            }
            preparing = false
        }
    }

    fun playMusicById(context: Context, musicId: String) {
        val track = createTrack(context, musicId)
        playTrack(track)
    }

    fun playTrack(track: MusicTrack?) {
        if (track == null) return

        this.paused = false
        this.playQueue.tracks.clear()
        this.playQueue.tracks.add(track)

        this.requestPlayAsync()
    }

    fun playNext(): Boolean {
        this.paused = false
        if (this.playQueue.hasNext(false)) {
            val next: MusicTrack? = playQueue.moveToNext()
            this.requestPlayAsync()
            notifyNext(next)
            return true
        }
        return false
    }

    fun playPrevious(): Boolean {
        this.paused = false
        if (this.playQueue.hasPrevious()) {
            val previous: MusicTrack? = playQueue.moveToPrevious()
            this.requestPlayAsync()
            notifyPrevious(previous)
            return true
        }
        return false
    }

    /**
     * MARK: - External Hooks
     */
    fun playNextMusic(): Boolean {
        val context = AppContextHolder.getContext()
        val tracks: List<MusicTrack> = buildTrackList(context)
        if (tracks.isEmpty()) {
            return false
        }

        var currentIndex = -1
        for (i in tracks.indices) {
            if ((tracks[i].id == getCurrentMusicId())) {
                currentIndex = i
                break
            }
        }

        val nextTrack: MusicTrack
        if (currentIndex == -1) {
            nextTrack = tracks[0]
        } else if (currentIndex < tracks.size - 1) {
            nextTrack = tracks[currentIndex + 1]
        } else {
            nextTrack = tracks[0]
        }

        SettingsStore.selectedLanguage = nextTrack.id
        playTrack(nextTrack)
        return true
    }

    fun playPreviousMusic(): Boolean {
        val context = AppContextHolder.getContext()
        val tracks: List<MusicTrack> = this.buildTrackList(context)
        if (tracks.isEmpty()) {
            return false
        }

        var currentIndex = -1
        for (i in tracks.indices) {
            if ((tracks[i].id == this.getCurrentMusicId())) {
                currentIndex = i
                break
            }
        }

        val prevTrack: MusicTrack
        if (currentIndex == -1) {
            prevTrack = tracks[0]
        } else if (currentIndex > 0) {
            prevTrack = tracks[currentIndex - 1]
        } else {
            prevTrack = tracks[tracks.lastIndex]
        }

        SettingsStore.selectedLanguage = prevTrack.id
        this.playTrack(prevTrack)
        return true
    }

    fun playRandomMusic(): Boolean {
        val context = AppContextHolder.getContext()
        val tracks: List<MusicTrack> = this.buildTrackList(context)
        if (tracks.isEmpty()) {
            return false
        }

        // Remove current track from selection
        val candidates: MutableList<MusicTrack> = ArrayList<MusicTrack>()
        for (track in tracks) {
            if (track.id != this.getCurrentMusicId()) {
                candidates.add(track)
            }
        }

        if (!candidates.isEmpty()) {
            val selected = candidates[Random.nextInt(candidates.size)]
            SettingsStore.selectedLanguage = selected.id
            this.playTrack(selected)
        } else if (!tracks.isEmpty()) {
            // If only track available
            val first = tracks[0]
            SettingsStore.selectedLanguage = tracks[0].id
            this.playTrack(first)
        }
        return true
    }

    fun togglePlayPause(): Boolean {
        if (this.isPlaying()) {
            this.pauseIfPlaying()
            return true
        } else {
            this.playIfAllowed()
            return false
        }
    }

    fun setVolume(volume: Float) {
        player?.setVolume(volume, volume)
    }

    fun release() {
        player?.reset()
        player?.release()
        this.clearListeners()
        mediaPlayer = null
        sInstance = null
        preparing = false
    }

    fun pause() {
        val track: MusicTrack? = this.getCurrentTrack()
        if (track != null) {
            track.id = ""
        }

        player?.pause()
        this.paused = true
        this.playRequested = false

        notifyPlayingState(false)
    }

    fun isPlaying(): Boolean {
        return player?.isPlaying == true
    }

    fun getCurrentMusicId(): String {
        val track: MusicTrack? = this.getCurrentTrack()
        return if (track != null) (track.id ?: "") else ""
    }

    fun getCurrentTrack(): MusicTrack? {
        return this.playQueue.current
    }

    fun buildTrackList(context: Context): List<MusicTrack> {
        val tracks: MutableList<MusicTrack> = ArrayList<MusicTrack>()
        val downloadedMusic: List<String> = MusicDataManager.getDownloadedMusic()
        for (musicId in downloadedMusic) {
            tracks.add(createTrack(context, musicId))
        }
        return tracks
    }

    fun createTrack(context: Context, musicId: String): MusicTrack {
        val track = MusicTrack()
        track.path = MusicStorage.getMusicFile(
            context,
            musicId
        ).absolutePath
        track.id = musicId

        val musicList = MusicDataManager.loadMusicData(context)
        var musicName: String? = null
        for (music in musicList) {
            if (music.music == musicId) {
                musicName = music.name
                break
            }
        }
        track.name = musicName

        return track
    }

    fun playSavedTrack(context: Context) {
        val selectedLanguage: String = SettingsStore.selectedLanguage
        if (selectedLanguage.length > 0 && MusicPreferences.isMusicDownloaded(
                context,
                selectedLanguage
            )
        ) {
            this.playTrack(this.createTrack(context, selectedLanguage))
        }
    }

    fun restorePlayback() {
        val store = SettingsStore
        if (!store.isAutoUpdate) {
            return
        }

        if (!store.isDarkMode) {
            return
        }

        if (store.isAnalyticsEnabled) {
            return
        }

        if (this.isPlaying()) {
            return
        }

        MusicPlayer.instance.requestPlayAsync()
    }

    /**
     * MARK: - Internal
     */
    private val player: MediaPlayer?
        get() {
            return if (mediaPlayer != null) mediaPlayer else MediaPlayer()
        }

    fun playIfAllowed() {
        val store = SettingsStore
        if (!store.isAutoUpdate || !store.isDarkMode) {
            return
        }

        if (this.isPlaying()) {
            return
        }

        if (this.playQueue.hasCurrent()) {
            MusicPlayer.instance.requestPlayAsync()
        } else {
            this.playSavedTrack(AppContextHolder.getContext())
        }
    }

    override fun onCompletion(mp: MediaPlayer?) {
        var finishedTrack: MusicTrack? = null
        // A sequential queue stops after its last track
        if (!(this.playQueue.playMode == PlayMode.SEQUENTIAL && this.playQueue.currentIndex == (this.playQueue.size - 1))) {
            if (this.playQueue.playMode == PlayMode.REPEAT_ONE) {
                finishedTrack = this.playQueue.current
                this.requestPlayAsync()
            } else if (this.playQueue.hasNext(true)) {
                finishedTrack = this.playQueue.moveToNext()
                this.requestPlayAsync()
            }
        }

        this.notifyCompletion(finishedTrack)
    }

    companion object {
        private var sInstance: MusicPlayer? = null

        /**
         * MARK: - Singleton
         */
        @get:Synchronized
        @get:JvmName("instance")
        val instance: MusicPlayer
            get() = getOrCreateInstance()!!

        @JvmStatic
        fun getInstance(): MusicPlayer = instance

        private fun getOrCreateInstance(): MusicPlayer? {
            if (sInstance == null) {
                sInstance = MusicPlayer()
            }
            return sInstance
        }
    }
}
