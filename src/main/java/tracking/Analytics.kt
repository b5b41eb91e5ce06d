package tracking

import android.content.Context
import analytics.EventLogger

/** Reports an analytics event that carries no value. */
object Analytics {

    @JvmStatic
    fun logEvent(context: Context?, event: String?) = EventLogger.logEvent(context, event, "")

    @JvmStatic
    fun track(context: Context?, event: String?) = logEvent(context, event)
}
