package registry

import android.app.Activity

/**
 * What a screen leaves registered for the time it lives, let go when it is destroyed. No screen of the
 * present code registers anything here, so [release] has nothing to let go.
 */
object ActivityRegistry {

    @JvmStatic
    fun release(activity: Activity) {
    }
}
