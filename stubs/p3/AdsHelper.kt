// Stand-in for the app's start-up of the ad SDK (Google Mobile Ads, not served here): no ad service starts and no ad ever fills.
package p3

import android.content.Context

object AdsHelper {

    /** Whether a screen asked for the ad service to be started. */
    @JvmStatic
    var initialized: Boolean = false
        private set

    @JvmStatic
    fun initialize(context: Context) {
        initialized = true
    }
}
