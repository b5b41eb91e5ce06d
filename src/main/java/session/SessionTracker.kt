package session

import analytics.EventLogger
import android.app.Activity

/** Which screen the user is on, for the analytics: set when a screen opens, reported with [track]. */
object SessionTracker {

    /** The class name of the screen the user is on; "" before any. */
    var currentScreen: String = ""
        private set

    /** [activity] is now the screen the user sees. */
    @JvmStatic
    fun init(activity: Activity) {
        currentScreen = activity.javaClass.simpleName
    }

    /** [activity] is shown: it becomes the current screen and its showing is reported. */
    @JvmStatic
    fun track(activity: Activity) {
        init(activity)
        EventLogger.logEvent(activity, "screen_view", currentScreen)
    }
}
