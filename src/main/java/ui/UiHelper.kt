package ui

import android.app.Activity

/**
 * The launch interstitial of the main screen. No ad SDK is part of this build (ads never fill), so no
 * interstitial is ever loaded and the start-up dialogs go on at once.
 */
object UiHelper {

    /** Shows a loaded launch interstitial; true when one was shown. */
    @JvmStatic
    fun tryShowInterstitial(activity: Activity): Boolean = false
}
