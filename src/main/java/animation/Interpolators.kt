package animation

import android.animation.TimeInterpolator
import android.view.animation.DecelerateInterpolator

/** The interpolator of the onboarding pages' entrance animations. */
object Interpolators {
    @JvmStatic
    fun getInterpolator(): TimeInterpolator = DecelerateInterpolator()
}
