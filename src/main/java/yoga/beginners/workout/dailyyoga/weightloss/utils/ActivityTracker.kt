/*
 * Tracks whether the app has a visible screen by counting activity start and stop callbacks,
 * skipping InvisibleActivity, and notifies ReminderScheduler when the count goes from zero to one
 * and back to zero. Counting begins only after register adds this object to the application's
 * lifecycle callbacks, while currentActivity is set separately through trackActivity.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.keepalive.InvisibleActivity

// Counts started activities; the app is in the foreground while at least one is started.
object ActivityTracker : Application.ActivityLifecycleCallbacks {
    private var foreground = false
    private var startedCount = 0

    /** The simple class name of the screen that the user last opened. */
    @JvmField
    var currentActivity: String? = null

    @JvmStatic
    fun getInstance(): ActivityTracker = this

    /**
     * No lifecycle callback here calls this, so currentActivity changes only when some caller
     * invokes it directly.
     */
    @JvmStatic
    fun trackActivity(activity: Activity) {
        currentActivity = activity.javaClass.simpleName
    }

    fun isForeground(): Boolean {
        return foreground
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        if (activity is InvisibleActivity) {
            return
        }
        val i = startedCount + 1
        startedCount = i
        if (i > 0) {
            foreground = true
        }
        // This fires only for the first counted screen: a count going from 0 to 1 calls
        // onForeground, while a second screen taking it to 2 does not.
        if (i == 1) ReminderScheduler.onForeground(activity.applicationContext)
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity is InvisibleActivity) {
            return
        }
        val i = startedCount - 1
        startedCount = i
        if (i < 1) {
            foreground = false
        }
        // This mirrors onActivityStarted, so onBackground runs only when the count goes from 1 to
        // 0, while the i < 1 check above also clears foreground if the count drops below zero.
        if (i == 0) ReminderScheduler.onBackground(activity.applicationContext)
    }
}
