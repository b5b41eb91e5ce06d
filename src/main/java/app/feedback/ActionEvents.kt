package app.feedback

import analytics.AppContextHolder
import analytics.EventLogger

/** Reports what the user does on the workout player's pages, one analytics event each. */
object ActionEvents {

    @JvmStatic
    fun log(event: String) {
        EventLogger.logEvent(AppContextHolder.getContext(), event, "")
    }
}
