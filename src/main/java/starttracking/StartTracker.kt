package starttracking

import android.app.Activity
import analytics.EventLogger

/** Reports that a screen was started. */
object StartTracker {

    @JvmStatic
    fun track(activity: Activity) {
        EventLogger.logEvent(activity, "screen_start", activity.javaClass.simpleName)
    }
}
