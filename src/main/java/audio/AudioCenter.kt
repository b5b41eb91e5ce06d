package audio

import android.content.Context
import android.speech.tts.UtteranceProgressListener
import speech.AdManager
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppAudioSettings

/** The workout player's voice: its audio state and the speaker. */
object AudioCenter {

    private val settings = AppAudioSettings()

    @JvmStatic
    fun getSettings(): AppAudioSettings = settings

    /** Speaks [text] ([flush] drops what is queued): an empty text with [flush] stops the voice. */
    @JvmStatic
    fun release(context: Context, text: String, flush: Boolean, listener: UtteranceProgressListener?, force: Boolean) {
        if (text.isEmpty() && flush) {
            AdManager.getInstance().muteAudio(context)
            return
        }
        AdManager.getInstance().speak(context, text, flush, listener, force)
    }
}
