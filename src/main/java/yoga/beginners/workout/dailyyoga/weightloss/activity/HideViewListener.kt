/*
 * Drives visibility around the lottery's shrink-away animation: the animated view is shown at
 * start, and at the end both it and the activity's lottery scroll view are hidden.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.animation.Animator
import android.view.View

class HideViewListener(
    private val view: View, private val activity: LotteryActivity
) : Animator.AnimatorListener {

    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
        activity.scrollView
            .visibility = View.GONE
    }

    override fun onAnimationStart(animation: Animator) {
        view.visibility = View.VISIBLE
    }

    override fun onAnimationCancel(animation: Animator) = Unit

    override fun onAnimationRepeat(animation: Animator) = Unit
}
