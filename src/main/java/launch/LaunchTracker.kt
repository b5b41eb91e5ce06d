package launch

import android.app.Activity
import analytics.EventLogger

/** Reports which screen the app was entered through, once per process. */
object LaunchTracker {

    private var tracked = false

    @JvmStatic
    fun init(activity: Activity) {
        if (tracked) return
        tracked = true
        EventLogger.logEvent(activity, "app_launch", activity.javaClass.simpleName)
    }
}
