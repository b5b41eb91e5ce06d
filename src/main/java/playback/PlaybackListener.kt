package playback

import track.MusicTrack

/** Told by the music player when playback starts or pauses, moves to another track, or a track ends. */
interface PlaybackListener {
    fun onPlayStateChanged(isPlaying: Boolean) {}

    /** The player moved on to [track] (next). */
    fun onPlaybackStarted(track: MusicTrack?)

    /** The player went back to [track] (previous). */
    fun onPlaybackEvent(track: MusicTrack?)

    /** A track ended; [track] is the one that plays on, or null when playback stops. */
    fun onPlaybackStopped(track: MusicTrack?)
}
