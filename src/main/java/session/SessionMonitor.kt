package session

import android.app.Activity
import analytics.EventLogger

/** Reports the start of a use session when the main screen opens, once per process. */
object SessionMonitor {

    private var started = false

    @JvmStatic
    fun init(activity: Activity) {
        if (started) return
        started = true
        EventLogger.logEvent(activity, "session_start", activity.javaClass.simpleName)
    }
}
