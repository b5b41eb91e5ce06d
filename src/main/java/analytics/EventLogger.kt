package analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Reports the app's analytics events through Firebase Analytics: each event goes out under its name, with
 * the value (and extra) it was given as parameters. Without a context nothing is reported.
 */
object EventLogger {

    private const val PARAM_VALUE = "value"
    private const val PARAM_EXTRA = "extra"
    private const val PARAM_EVENT = "event"

    /** Reports [event] with [value]. */
    @JvmStatic
    fun logEvent(context: Context?, event: String?, value: String?) {
        val params = Bundle()
        params.putString(PARAM_VALUE, value ?: "")
        logBundleEvent(context, event, params)
    }

    /** Reports [event] with the parameters in [params]. */
    @JvmStatic
    fun logEvent(context: Context?, event: String?, params: Bundle?) = logBundleEvent(context, event, params)

    @JvmStatic
    fun log(context: Context?, event: String?, value: String?) = logEvent(context, event, value)

    /** Reports [event] with no value. */
    @JvmStatic
    fun log(context: Context?, event: String?) = logEvent(context, event, "")

    @JvmStatic
    fun sendEvent(context: Context?, event: String?, value: String?) = logEvent(context, event, value)

    @JvmStatic
    fun show(context: Context?, event: String?, value: String?) = logEvent(context, event, value)

    @JvmStatic
    fun showTip(context: Context?, event: String?, value: String?) = logEvent(context, event, value)

    @JvmStatic
    fun report(context: Context?, event: String?, value: String?) = logEvent(context, event, value)

    @JvmStatic
    fun logPageEvent(context: Context?, page: String?, value: String?) = logEvent(context, page, value)

    @JvmStatic
    fun logEventValue(context: Context?, event: String?, value: String?) = logEvent(context, event, value)

    @JvmStatic
    fun logKeyValueEvent(context: Context?, key: String?, value: String?) = logEvent(context, key, value)

    @JvmStatic
    fun record(context: Context?, event: String?, value: String?) = logEvent(context, event, value)

    /** Reports [event] with [value] and a second parameter, [extra]. */
    @JvmStatic
    fun logEventWithExtra(context: Context?, event: String?, value: String?, extra: String?) {
        val params = Bundle()
        params.putString(PARAM_VALUE, value ?: "")
        params.putString(PARAM_EXTRA, extra ?: "")
        logBundleEvent(context, event, params)
    }

    /** Reports [event] under [category]: the category is the event's name, the event and value its parameters. */
    @JvmStatic
    fun sendCategorizedEvent(context: Context?, category: String?, event: String?, value: String?) {
        val params = Bundle()
        params.putString(PARAM_EVENT, event ?: "")
        params.putString(PARAM_VALUE, value ?: "")
        logBundleEvent(context, category, params)
    }

    @JvmStatic
    fun logBundleEvent(context: Context?, event: String?, params: Bundle?) {
        context ?: return
        FirebaseAnalytics.getInstance(context).logEvent(event ?: "", params)
    }
}
