package speech

import analytics.AppContextHolder
import analytics.EventLogger
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.google.android.ui.WelvaBexActivity
import locale.LocaleHelper
import java.util.Locale

/** The app's text-to-speech speaker. */
class AdManager private constructor() : TextToSpeech.OnInitListener {

    private var engine: TextToSpeech? = null
    private var ready = false
    /** Texts asked for before the engine finished starting; spoken once it has. */
    private val waiting = ArrayList<String>()
    private var utteranceCount = 0
    /** How fast the voice speaks, 1 being the engine's normal pace. */
    private var speechRate = 1f
    /** Hears how the start-up set-up went (an event and its value), once the engine has answered. */
    private var setupListener: ((String, String) -> Unit)? = null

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

    /** Starts the chosen engine, once. */
    fun init(context: Context) {
        if (engine == null) {
            engine = TextToSpeech(context.applicationContext, this, TtsPreferences.getEnginePackage())
        }
    }

    /** Starts the engine with [context] (the app context in the app's language). */
    fun attach(context: Context) = init(context)

    /**
     * The start-up set-up (welcome screens): starts the engine for the app's [language] and tells [onEvent] how
     * that went. [entry] is the screen the app starts from.
     */
    fun init(context: Context, language: String, entry: Class<*>, onEvent: (String, String) -> Unit) {
        setupListener = onEvent
        init(context)
    }

    override fun onInit(status: Int) {
        ready = status == TextToSpeech.SUCCESS
        setupListener?.invoke("tts_init", if (ready) "success" else "fail")
        // The start-up set-up opens the set-up wizard when the engine or the voice of the app's language is missing,
        // unless the user chose to go on without them
        if (setupListener != null && !isLanguageAvailable(speechLocale()) && !TtsPreferences.hasAlertTTSN()) {
            val context = AppContextHolder.getContext()
            context.startActivity(Intent(context, WelvaBexActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        setupListener = null
        if (ready) {
            engine?.language = speechLocale()
            engine?.setSpeechRate(speechRate)
            waiting.forEach { say(it, TextToSpeech.QUEUE_ADD) }
        }
        waiting.clear()
    }

    /** Whether the voice guidance is off. */
    fun isSilent(context: Context?): Boolean = isVoiceMuted()

    /**
     * Speaks [text]; [flush] drops what is still queued. Nothing is spoken while the voice is off,
     * unless [force]. [listener] follows the utterance.
     */
    fun speak(context: Context, text: String, flush: Boolean, listener: UtteranceProgressListener? = null, force: Boolean = false) {
        if (text.isEmpty() || (!force && isSilent(context))) return
        init(context)
        if (listener != null) engine?.setOnUtteranceProgressListener(listener)
        if (!ready) {
            if (flush) waiting.clear()
            waiting.add(text)
            return
        }
        say(text, if (flush) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD)
    }

    private fun say(text: String, queueMode: Int) {
        val params = Bundle().apply { putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, MeasureSettings.getVoiceVolume()) }
        engine?.speak(text, queueMode, params, "speak_" + utteranceCount++)
    }

    /** Sets how fast the voice speaks (1 is normal), from now on. */
    fun setSpeechRate(rate: Float) {
        speechRate = rate
        engine?.setSpeechRate(rate)
    }

    /** Stops what is being spoken. */
    fun muteAudio(context: Context?) {
        waiting.clear()
        engine?.stop()
    }

    /** Shuts the engine down; the next [init] or [speak] starts it again. */
    fun release(context: Context?) {
        waiting.clear()
        engine?.shutdown()
        engine = null
        ready = false
    }

    /** Whether the engine has the voice data of [locale]. */
    fun isLanguageAvailable(locale: Locale): Boolean =
        ready && (engine?.isLanguageAvailable(locale) ?: TextToSpeech.LANG_NOT_SUPPORTED) >= TextToSpeech.LANG_AVAILABLE

    /** The language the speaker uses: the one set for speech, else the app's. */
    fun speechLocale(): Locale {
        val context = AppContextHolder.getContext()
        return LocaleHelper.getLocale(context, TtsPreferences.getLocaleTag(context))
    }

    /** Records a step of the speech set-up; the third argument is not used. */
    fun logEvent(category: String, action: String, flag: Boolean) {
        EventLogger.logEvent(AppContextHolder.getContext(), category, action)
    }

    companion object {
        private val speaker by lazy { AdManager() }

        @JvmStatic
        fun getInstance(): AdManager = speaker

        /** Whether the voice guidance is off. */
        @JvmStatic
        fun isVoiceMuted(): Boolean = TtsPreferences.isVoiceMuted()

        @JvmStatic
        fun setVoiceMuted(muted: Boolean) = TtsPreferences.setVoiceMuted(muted)
    }
}
