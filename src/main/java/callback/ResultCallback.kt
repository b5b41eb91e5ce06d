package callback

import android.speech.tts.UtteranceProgressListener

/** Follows a text handed to the speaker: [onResult] gets the text's utterance id once it has been said. */
abstract class ResultCallback : UtteranceProgressListener() {

    abstract fun onResult(text: String)

    override fun onStart(utteranceId: String?) {}

    override fun onDone(utteranceId: String?) {
        onResult(utteranceId ?: "")
    }

    @Deprecated("Deprecated in Java")
    override fun onError(utteranceId: String?) {}
}
