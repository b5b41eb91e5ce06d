package app.support

import speech.AdManager
import speech.LocaleUtils
import speech.MeasureSettings
import speech.TtsPreferences
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.speech.tts.TextToSpeech

class TtsVoiceChecker(context: Context, private var listener: TtsCheckListener?) {

    private val appContext = context
    private var tts: TextToSpeech? = null
    private var state = CheckState.CHECK_ENGINE_EXIST
    private val checkHandler: Handler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                try {
                    createTts()
                    sendEmptyMessageDelayed(0, 5000L)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    private var packageReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (Intent.ACTION_PACKAGE_ADDED == intent.action) {
                    try {
                        val pkg = intent.data?.schemeSpecificPart ?: ""
                        if (pkg == "com.google.android.tts") {
                            checkEngineExists()
                            unregisterPackageReceiver()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

    fun start() {
        registerPackageReceiver()
    }

    fun stop() {
        unregisterPackageReceiver()
        checkHandler.removeCallbacksAndMessages(null)
    }

    fun recheckEngine() {
        checkEngineExists()
    }

    fun poll() {
        when (state) {
            CheckState.CHECK_ENGINE_EXIST -> checkEngineExists()
            CheckState.CHECK_DATA -> {
                checkHandler.removeCallbacksAndMessages(null)
                checkHandler.sendEmptyMessage(0)
            }

            CheckState.CHECK_COMPLETE -> {}
        }
    }

    private fun registerPackageReceiver() {
        try {
            val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
            filter.addDataScheme("package")
            appContext.registerReceiver(packageReceiver, filter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun unregisterPackageReceiver() {
        try {
            appContext.unregisterReceiver(packageReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkEngineExists() {
        if (state == CheckState.CHECK_ENGINE_EXIST) {
            val exists = MeasureSettings.isEngineInstalled(appContext)
            listener?.onEngineExistChecked(exists)
            if (exists) {
                promptEngineInstall()
                state = CheckState.CHECK_DATA
                listener?.onStateChanged(state)
            }
        }
    }

    private fun promptEngineInstall() {
        val lister = TextToSpeech(appContext, null)
        val engine = MeasureSettings.findEngine(
            "com.google.android.tts",
            lister.engines,
        )
        lister.shutdown()
        TtsPreferences.setEngineChecked(true)
        if (engine != null) {
            AdManager.getInstance().promptInstall(appContext, engine)
        }
    }

    private fun createTts() {
        tts =
            TextToSpeech(
                appContext,
                { status -> onEngineInitialized(status) },
                TtsPreferences.getEnginePackage(),
            )
    }

    private fun onEngineInitialized(status: Int) {
        val localeStr = TtsPreferences.getLocaleTag()
        val locale = LocaleUtils.toLocale(appContext, localeStr)
        tts?.isLanguageAvailable(locale)
        tts?.setLanguage(locale)
        // A voice is ready unless one of its features reports "notInstalled"
        val voice = tts?.voice
        val notInstalled = voice?.features?.any { it != null &&
            it.contains("notInstalled") }
        val hasVoice = voice != null && notInstalled != true
        listener?.onVoiceChecked(hasVoice)
        if (hasVoice) {
            checkHandler.removeCallbacksAndMessages(null)
            state = CheckState.CHECK_COMPLETE
            listener?.onStateChanged(state)
        }
        tts?.shutdown()
        tts = null
    }

    interface TtsCheckListener {
        fun onEngineExistChecked(exists: Boolean)

        fun onVoiceChecked(hasVoice: Boolean)

        fun onStateChanged(state: CheckState?)
    }
}
