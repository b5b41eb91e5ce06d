/*
 * Makes the view visible when its show animation starts, so a GONE view appears as it fades and
 * scales in; other callbacks do nothing.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.animation.Animator
import android.view.View

class ShowViewListener(private val view: View) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        view.visibility = View.VISIBLE
    }

    override fun onAnimationCancel(animation: Animator) = Unit

    override fun onAnimationEnd(animation: Animator) = Unit

    override fun onAnimationRepeat(animation: Animator) = Unit
}
