package speech

import android.content.Context
import android.content.pm.PackageManager
import android.speech.tts.TextToSpeech

/** The speech settings and the look-ups of the text-to-speech engines on the device. */
object MeasureSettings {

    class Settings(val language: String)

    fun load(context: Context): Settings = Settings(TtsPreferences.getLocaleTag(context))

    /** Whether Google's text-to-speech engine is installed. */
    fun isEngineInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(TtsPreferences.GOOGLE_TTS, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** The engine of package [packageName] among [engines], or null. */
    fun findEngine(packageName: String, engines: List<TextToSpeech.EngineInfo>?): TextToSpeech.EngineInfo? =
        engines?.firstOrNull { it.name == packageName }

    /** The volume of the voice guidance, from 0 to 1. */
    fun getVoiceVolume(): Float = TtsPreferences.getVoiceVolume()

    fun setVoiceVolume(volume: Float) = TtsPreferences.setVoiceVolume(volume)
}
