package launch

import android.app.Activity
import push.PushInitializer

/** Readies what the plan tab's entries lead to (the channel that reminders and pushes arrive on). */
object LaunchTasks {

    @JvmStatic
    fun run(activity: Activity) {
        PushInitializer.init(activity)
    }
}
