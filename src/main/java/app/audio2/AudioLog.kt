package app.audio2

import android.util.Log
import app.audio.AppConfig
import kotlin.random.Random

object AudioLog {

    private val LOG_TAG = "WorkoutDownloader-Audio"

    /**
     * Log debug information if debug mode is enabled.
     */
    fun logDebug(message: String) {
        // All log calls do nothing unless AppConfig.isDebug().
        if (AppConfig.isDebug()) {
            Log.d(LOG_TAG, message)
        }
    }

    /**
     * Log informational messages if debug mode is enabled.
     */
    fun logInfo(message: String) {
        if (AppConfig.isDebug()) {
            Log.i(LOG_TAG, message)
        }
    }

    /**
     * Log warnings if debug mode is enabled.
     */
    fun logWarn(message: String) {
        if (AppConfig.isDebug()) {
            Log.w(LOG_TAG, message)
        }
    }

    /**
     * Log error information if debug mode is enabled.
     */
    fun logError(message: String, throwable: Throwable? = null) {
        if (AppConfig.isDebug()) {
            Log.e(LOG_TAG, message, throwable)
        }
    }

    /**
     * Report an event via the listener; when [sampled] is set, only about one call in ten
     * is reported, with "_s10" appended to the event name.
     */
    fun reportEvent(event: String, metaData:String, sampled: Boolean = false) {
        // Unsampled calls in this branch are dropped, not deferred.
        if (sampled) {
            if (Random.nextDouble() < 0.1) {
                // Nothing is reported when progressListener is null.
                AppConfig.progressListener?.onEvent("${event}_s10",metaData)
            }
        }else{
            AppConfig.progressListener?.onEvent(event,metaData)
        }
    }

    /** Reports an event with its details, every time (no sampling). */
    fun reportEventDetail(event: String, detail: String) = reportEvent(event, detail)
}
