package monitor

import android.app.Activity
import yoga.beginners.workout.dailyyoga.weightloss.utils.ReminderScheduler

/** Tells the background-alarm scheduler which screen is the app's current one (the main screen, on start). */
object LifecycleTracker {

    @JvmStatic
    fun init(activity: Activity) {
        ReminderScheduler.setCurrentActivity(activity)
    }
}
