/*
 * Sends analytics events by packing one value into an Android Bundle and handing it, with the
 * event name, to EventLogger.logBundleEvent. Most helpers store the value under a fixed decoded
 * parameter key, logKeyValueEvent takes the key from the caller, and the single-argument logEvent
 * builds its value from ParamBuilder using the context held by AppContextHolder. setUserProperty
 * goes straight to FirebaseAnalytics instead of EventLogger.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import analytics.AppContextHolder
import analytics.EventLogger
import android.content.Context
import android.os.Bundle
import android.util.Log
import app.common.StringDecoder
import app.settings.AppPrefs
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsLogger {
    val instance: AnalyticsLogger
        get() = this

    /**
     * The action name becomes the event name, and the parameter value comes from ParamBuilder.
     */
    fun logAction(key: String) = logEvent(key)

    /**
     * This and log below both route through logStringEvent, so the value always lands under the
     * same decoded key.
     */
    fun logEvent(context: Context?, eventName: String, value: String) = logStringEvent(context, eventName, value)

    fun log(context: Context?, eventName: String, value: String) = logStringEvent(context, eventName, value)

    /**
     * Packs the value with putInt, so it reaches the logger as a number rather than a string.
     */
    fun logIntEvent(context: Context?, eventName: String, param: Int) {
        val b = Bundle()
        b.putInt(
            StringDecoder.decode("", ""),
            param
        )
        EventLogger.logBundleEvent(context, eventName, b)
    }

    fun logStringEvent(context: Context?, eventName: String, value: String) {
        logKeyValueEvent(
            context,
            eventName,
            StringDecoder.decode("", ""),
            value
        )
    }

    fun logKeyValueEvent(context: Context?, eventName: String, key: String, value: String) {
        val b = Bundle()
        b.putString(key, value)
        EventLogger.logBundleEvent(context, eventName, b)
    }

    fun logEvent(key: String) {
        val context = AppContextHolder.getContext()
        val b = Bundle()
        b.putString(
            StringDecoder.decode("", ""),
            ParamBuilder.buildParams(context)
        )
        EventLogger.logBundleEvent(context, key, b)
    }

    /**
     * Exceptions from Firebase or the debug check are caught and printed, so a failed property
     * write never reaches the caller.
     */
    fun setUserProperty(key: String, value: String) {
        try {
            (FirebaseAnalytics.getInstance(AppContextHolder.getContext())).setUserProperty(
                key,
                value
            )
            if (AppPrefs.isDebugEnabled(AppContextHolder.getContext())) {
                Log.e(
                    StringDecoder.decode("", ""),
                    "setUserProperty: $key = $value"
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
