/*
 * Describes one sound to play: its file, identifiers, timing, playback options and an optional
 * listener to notify when it finishes. Equality and hashing cover every property, including the
 * listener, so two configs for the same file with different listeners are treated as distinct.
 */
package audio

import app.audio2.FinishedListener
import java.io.File

class SoundConfig(
    var id: Int = 0,
    val file: File,
    var duration: Int = 0,
    val originalName: String,
    var isClear: Boolean = false,
    val delay: Long = 0L,
    val useExoPlayer: Boolean = false,
    var finishedListener: FinishedListener? = null
) {

    /**
     * Every property feeds the hash, var ones included, so reassigning id, duration, isClear or
     * finishedListener after the object is placed in a hash-based collection changes the hash that
     * collection would look up.
     */
    override fun hashCode(): Int {
        val prime = 31
        var result = id.hashCode()
        result = prime * result + file.hashCode()
        result = prime * result + duration.hashCode()
        result = prime * result + originalName.hashCode()
        result = prime * result + isClear.hashCode()
        result = prime * result + delay.hashCode()
        result = prime * result + useExoPlayer.hashCode()
        // A missing listener contributes 0; otherwise the listener's own hashCode is used.
        result = prime * result + (if (finishedListener == null) 0 else finishedListener.hashCode())
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SoundConfig) {
            return false
        }
        if (id != other.id) {
            return false
        }
        if (file != other.file) {
            return false
        }
        if (duration != other.duration) {
            return false
        }
        if (originalName != other.originalName) {
            return false
        }
        if (isClear != other.isClear) {
            return false
        }
        if (delay != other.delay) {
            return false
        }
        if (useExoPlayer != other.useExoPlayer) {
            return false
        }
        // Two null listeners count as a match; otherwise the listener's equals decides, which
        // mirrors the null handling in hashCode.
        if (finishedListener == null) {
            if (other.finishedListener != null) return false
        } else if (finishedListener != other.finishedListener) {
            return false
        }
        return true
    }

    override fun toString(): String {
        return "SoundConfig(id=" + id + ", file=" + file + ", duration=" + duration + ", originalName=" + originalName +
                ", isClear=" + isClear + ", delay=" + delay + ", useExoPlayer=" + useExoPlayer + ", finishedListener=" + finishedListener +
                ")"
    }
}
