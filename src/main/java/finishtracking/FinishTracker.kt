package finishtracking

import analytics.EventLogger
import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Reports when a screen is finished (closed for good, not just recreated). */
object FinishTracker {

    @JvmStatic
    fun track(activity: Activity) {
        val owner = activity as? LifecycleOwner ?: return
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                if (activity.isFinishing) {
                    EventLogger.logEvent(activity, "screen_finish", activity.javaClass.simpleName)
                }
            }
        })
    }
}
