package yoga.beginners.workout.dailyyoga.weightloss.data

import android.content.Context
import yoga.beginners.workout.dailyyoga.weightloss.base.MainApplication
import yoga.beginners.workout.dailyyoga.weightloss.utils.PremiumChecker

/** When the rewarded ad gates the next workout: the gate's mode, its ad placement and the plan it counts for. */
object AdConfig {

    /** The placement of the rewarded ad that unlocks a workout. */
    private const val UNIT_ID = "action_reward"

    /** 1 while ads are on and the user has not paid (the gate applies), else 0. */
    @JvmStatic
    fun getAdMode(context: Context): Int =
        if (MainApplication.isAdsEnabled && app.ads2.AdConfig().isAdEnabled(context) && shouldShowAd(context)) 1 else 0

    @JvmStatic
    fun getUnitId(context: Context): String = UNIT_ID

    /** The plan [workoutId] belongs to (0, 1 or 2). */
    @JvmStatic
    fun getPlanType(workoutId: Long): Int = CourseRecommender.getPlanIndexForId(workoutId)

    /** Ads show to users who have not paid. */
    @JvmStatic
    fun shouldShowAd(context: Context): Boolean = !PremiumChecker.isPremium(context)
}
