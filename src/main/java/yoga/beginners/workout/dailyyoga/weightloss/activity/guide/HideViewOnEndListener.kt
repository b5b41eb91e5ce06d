/*
 * Sets the activity's HorizontalScrollView to GONE once its fade-out animation ends, so the faded
 * view stops taking space in the layout.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class HideViewOnEndListener(private val activity: PlanGeneratingActivity) : AnimatorListenerAdapter(){
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        activity.scrollView.visibility = View.GONE
    }
}
