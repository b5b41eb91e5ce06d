package speech

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.speech.tts.TextToSpeech

/** The app's text-to-speech speaker. */
class AdManager private constructor() {

    /** Opens the voice-data installer of [engine]. */
    fun promptInstall(context: Context, engine: TextToSpeech.EngineInfo) {
        val intent = Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)
            .setPackage(engine.name)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    companion object {
        private val speaker by lazy { AdManager() }

        @JvmStatic
        fun getInstance(): AdManager = speaker
    }
}
