package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import app.billing.BillingPriceHelper
import app.settings.Prefs

/** Premium state and the purchase-experiment group, as the main screen asks for them. */
object PremiumChecker {

    @JvmStatic
    fun isPremium(context: Context?): Boolean = BillingPriceHelper.isPremiumUser(context)

    /** The user's experiment group ("a", "b" or the default): the guide type kept for the user. */
    @JvmStatic
    fun getIapGroup(context: Context): String = RemoteConfigStore.getRegionValue(context)

    /** Whether a workout since the last check left a plan suggestion to weigh (a "too hard" quit or a finish). */
    @JvmStatic
    fun shouldShowPlanDialog(context: Context): Boolean =
        Prefs.getBoolean(context, "plan_quit_too_hard", false) || Prefs.getBoolean(context, "plan_finish_started", false)
}
