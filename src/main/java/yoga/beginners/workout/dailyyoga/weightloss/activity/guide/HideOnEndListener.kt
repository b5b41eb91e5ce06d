/*
 * Makes the given image INVISIBLE when the animation it listens to ends, so a figure faded to
 * alpha 0 also stops being drawn.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.animation.Animator
import android.view.View
import android.widget.ImageView

class HideOnEndListener(
    private val imageView: ImageView
) : Animator.AnimatorListener {
    /**
     * Animator also calls onAnimationEnd after a cancel, so a cancelled fade hides the image too.
     */
    override fun onAnimationEnd(animation: Animator) {
        imageView.visibility = View.INVISIBLE
    }

    override fun onAnimationStart(animation: Animator) {
    }
    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
