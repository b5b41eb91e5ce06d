package adbase

import adcallback.AdResultListener
import android.content.Context
import yoga.beginners.workout.dailyyoga.weightloss.utils.PremiumChecker

/**
 * Stand-in of the base of the ad controllers: the ad service never fills here, so [showAd] shows
 * nothing and tells the listener at once that the ad for [code] is over.
 */
abstract class BaseAdController {

    /** Whether ads may show at all. */
    abstract fun isAdsAllowed(): Boolean

    open fun showAd(context: Context, code: String?, force: Boolean, cb: AdResultListener?, immediate: Boolean) {
        cb?.onResult(code ?: "")
    }

    open fun onDestroy(context: Context) {
    }

    /** Ads are blocked for users who paid. */
    fun isBlocked(context: Context): Boolean = PremiumChecker.isPremium(context)
}
