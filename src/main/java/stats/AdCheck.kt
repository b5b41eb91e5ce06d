package stats

import android.content.Context

/** Stand-in of the rewarded-ad check: the ad service never fills here, so no rewarded ad is ever ready. */
object AdCheck {

    @JvmStatic
    fun isReady(context: Context): Boolean = false
}
