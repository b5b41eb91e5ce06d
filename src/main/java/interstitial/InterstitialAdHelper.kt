package interstitial

import ads.AdInitializer
import android.app.Activity

/**
 * Loads the workout player's ads (full-screen, banner, rewarded, opening) ahead of showing them.
 * No ad is ever filled here, so loading only sets up the ad plug-in.
 */
object InterstitialAdHelper {

    @JvmStatic
    fun preload(activity: Activity) {
        AdInitializer.init(activity)
    }
}
