package reminder

import android.app.Activity

/**
 * Stand-in of the prompt with an interstitial ad shown when the user leaves a workout: the ad
 * service never fills here, so there is never an ad to show and no prompt appears.
 */
class ExitPromptManager private constructor() {

    /** Shows the prompt over [activity] when an ad is ready ([force]: even if one showed lately). */
    fun show(activity: Activity, force: Boolean) {
    }

    companion object {
        private val instance = ExitPromptManager()

        @JvmStatic
        fun getInstance(): ExitPromptManager = instance
    }
}
