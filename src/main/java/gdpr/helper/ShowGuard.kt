package gdpr.helper

import android.app.Activity

/** Whether a consent form may be put on an activity now. */
object ShowGuard {

    @JvmStatic
    fun canShow(activity: Activity): Boolean = !activity.isFinishing && !activity.isDestroyed
}
