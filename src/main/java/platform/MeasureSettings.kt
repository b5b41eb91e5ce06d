package platform

import android.app.Activity
import android.content.Context
import android.content.Intent
import speech.AdManager

/**
 * The voice-guidance (text-to-speech) set-up bound to the main screen: starts the speaker, starts it
 * again in the current language on refresh, and starts it after a screen result if it is not running.
 */
class MeasureSettings private constructor() {

    fun bind(activity: Activity) {
        AdManager.getInstance().init(activity)
    }

    fun refresh(activity: Activity) {
        AdManager.getInstance().release(activity)
        AdManager.getInstance().init(activity)
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        bind(activity)
    }

    companion object {
        private val instance by lazy { MeasureSettings() }

        @JvmStatic
        fun getInstance(context: Context): MeasureSettings = instance
    }
}
