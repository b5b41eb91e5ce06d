/*
 * Finishes one card flip: when the mask's turn-out ends, it hides the mask and makes the image
 * visible for the turn-in.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.ImageView

class FlipEndListener(private val mask: View, private val image: ImageView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        mask.visibility = View.INVISIBLE
        image.visibility = View.VISIBLE
    }
}
