package speech

import analytics.AppContextHolder
import android.content.Context
import android.content.SharedPreferences

/** What the app keeps about text-to-speech: the engine it speaks with, its language and whether the engine was checked. */
object TtsPreferences {

    const val GOOGLE_TTS = "com.google.android.tts"

    private const val PREFS = "speech_prefs"
    private const val KEY_ENGINE_CHECKED = "engine_checked"
    private const val KEY_ENGINE_PACKAGE = "engine_package"
    private const val KEY_LOCALE_TAG = "locale_tag"
    private const val KEY_HAS_ALERT_TTSN = "has_alert_tts_not_found"
    private const val KEY_VOICE_MUTED = "voice_muted"
    private const val KEY_VOICE_VOLUME = "voice_volume"

    internal fun prefs(context: Context = AppContextHolder.getContext()): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun setEngineChecked(checked: Boolean) {
        prefs().edit().putBoolean(KEY_ENGINE_CHECKED, checked).apply()
    }

    /** The package of the engine to speak with; Google's engine unless another was chosen. */
    fun getEnginePackage(): String = prefs().getString(KEY_ENGINE_PACKAGE, GOOGLE_TTS) ?: GOOGLE_TTS

    /** The language to speak, as a tag such as "en-US"; "" means the device's language. */
    fun getLocaleTag(): String = getLocaleTag(AppContextHolder.getContext())

    internal fun getLocaleTag(context: Context): String = prefs(context).getString(KEY_LOCALE_TAG, "") ?: ""

    /** Records that the user chose to go on without a text-to-speech engine. */
    fun setHasAlertTTSN(alerted: Boolean) {
        prefs().edit().putBoolean(KEY_HAS_ALERT_TTSN, alerted).apply()
    }

    /** Whether the user chose to go on without a text-to-speech engine. */
    fun hasAlertTTSN(): Boolean = prefs().getBoolean(KEY_HAS_ALERT_TTSN, false)

    /** Whether the voice guidance is off. */
    fun isVoiceMuted(): Boolean = prefs().getBoolean(KEY_VOICE_MUTED, false)

    fun setVoiceMuted(muted: Boolean) {
        prefs().edit().putBoolean(KEY_VOICE_MUTED, muted).apply()
    }

    /** The volume of the voice, from 0 to 1. */
    fun getVoiceVolume(): Float = prefs().getFloat(KEY_VOICE_VOLUME, 1f)

    fun setVoiceVolume(volume: Float) {
        prefs().edit().putFloat(KEY_VOICE_VOLUME, volume).apply()
    }
}
