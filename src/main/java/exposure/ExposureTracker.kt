package exposure

import android.app.Activity
import analytics.EventLogger

/** Reports each time the main screen is shown to the user. */
object ExposureTracker {

    @JvmStatic
    fun init(activity: Activity) {
        EventLogger.logEvent(activity, "home_exposure", activity.javaClass.simpleName)
    }
}
