package adsupport

import android.content.Context
import yoga.beginners.workout.dailyyoga.weightloss.utils.PremiumChecker

/** Stand-in of the ad manager's state: users who paid see no ads; the ad service never fills, so no ad is ever loading. */
object AdManager {

    @JvmStatic
    fun isAdFree(context: Context): Boolean = PremiumChecker.isPremium(context)

    @JvmStatic
    fun isAdLoading(): Boolean = false
}
