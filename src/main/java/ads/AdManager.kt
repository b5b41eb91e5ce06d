package ads

import android.content.Context
import yoga.beginners.workout.dailyyoga.weightloss.base.MainApplication

/** Whether a screen may show its banner: not once the rate prompt turned ads off for this process. */
class AdManager private constructor() {

    fun canShowAd(context: Context?): Boolean = MainApplication.isAdsEnabled

    companion object {
        private val manager by lazy { AdManager() }

        @JvmStatic
        fun getInstance(): AdManager = manager
    }
}
