package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import app.settings.OnboardingPrefs

/** The plan group a user bought into: the plan level picked at onboarding (0, 1 or 2); -1 when none. */
object PurchaseUtils {

    @JvmStatic
    fun getPurchaseGroup(context: Context): Int = OnboardingPrefs.getPlanLevel(context).toIntOrNull() ?: -1
}
