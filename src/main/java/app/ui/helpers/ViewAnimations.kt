package app.ui.helpers

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

/** Animations of the player pages' views. */
object ViewAnimations {

    /**
     * A count-in number: it grows from half its text size ([textSize] px) to full size while it
     * rises [offset] px and fades out, within a second.
     */
    @JvmStatic
    fun createCountAnimator(view: View, textSize: Float, offset: Int): Animator {
        view.pivotY = textSize / 2
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(view, View.SCALE_X, 0.5f, 1f),
            ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.5f, 1f),
            ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, -offset.toFloat()),
            ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f),
        )
        set.duration = 1000L
        return set
    }
}
