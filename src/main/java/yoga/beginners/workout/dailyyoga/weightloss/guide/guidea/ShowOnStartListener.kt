/*
 * Makes the given view visible when an animation starts and ignores end, cancel and repeat, so a
 * hidden view appears only as it begins animating.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.animation.Animator
import android.view.View

class ShowOnStartListener(private val v: View) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        v.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
