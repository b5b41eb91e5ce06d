package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.app.Activity

/** Whether an activity can still take UI work: it exists and is neither finishing nor destroyed. */
object ActivityChecks {

    fun isActive(activity: Activity?): Boolean {
        return activity != null && !activity.isFinishing && !activity.isDestroyed
    }
}
