/*
 * Sets the given view to VISIBLE when an animation starts and ignores end, cancel and repeat, so a
 * view can stay hidden until its animation begins.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.animation.Animator
import android.view.View

class VisibleOnStartListener(private val view: View) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        view.visibility = View.VISIBLE
    }
    override fun onAnimationEnd(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
