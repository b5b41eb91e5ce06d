package startup

import android.app.Activity
import analytics.EventLogger
import app.state.AppState

/** Reports the plan tab's first showing in this process, for a new or a returning user. */
object StartupTasks {

    private var done = false

    @JvmStatic
    fun run(activity: Activity) {
        if (done) return
        done = true
        EventLogger.logEvent(activity, "plan_tab_first_show", if (AppState.getInstance().isFirstLaunch) "new" else "old")
    }
}
