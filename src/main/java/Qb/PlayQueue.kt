package Qb

import Rb.PlayMode
import track.MusicTrack

/** The music player's queue of tracks and its position in it. Background music repeats its track. */
class PlayQueue {
    val tracks: MutableList<MusicTrack> = ArrayList()
    var currentIndex: Int = 0
    var playMode: PlayMode = PlayMode.REPEAT_ONE

    val size: Int
        get() = tracks.size

    val current: MusicTrack?
        get() = tracks.getOrNull(currentIndex)

    fun hasCurrent(): Boolean = current != null

    /** With [loop], the track after the last is the first. */
    fun hasNext(loop: Boolean): Boolean =
        if (loop) tracks.isNotEmpty() else currentIndex + 1 < tracks.size

    fun hasPrevious(): Boolean = currentIndex > 0 && tracks.isNotEmpty()

    fun moveToNext(): MusicTrack? {
        if (tracks.isEmpty()) return null
        currentIndex = (currentIndex + 1) % tracks.size
        return current
    }

    fun moveToPrevious(): MusicTrack? {
        if (!hasPrevious()) return null
        currentIndex--
        return current
    }
}
