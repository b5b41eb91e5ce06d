/*
 * Runs two opposing alpha pulses that repeat forever: view1 cycles 0.5 to 1.0 and view2 cycles 1.0
 * to 0.5, each reversing direction every 500 ms. Before starting, the container is made visible.
 * startPulse returns the AnimatorSet, and the caller must keep it and pass it to stopPulse,
 * because cancelling is the only way the infinite repeat ends.
 */
package app.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

object PulseAnimator {
    /**
     * On cancel, the view's alpha resets to the first value passed in, so stopPulse leaves view1
     * at 0.5 and view2 at 1.0. An empty values array falls back to 1.0.
     */
    private fun createPulseAnimator(view: View?, vararg values: Float): ValueAnimator {
        val animator = ValueAnimator.ofFloat(*values)
        animator.addUpdateListener { updatePulseAlpha(view, it) }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                if (view != null) {
                    view.setAlpha(values.firstOrNull() ?: 1.0f)
                }
            }
        })
        return animator
    }

    private fun updatePulseAlpha(view: View?, animation: ValueAnimator) {
        if (view != null) {
            view.setAlpha(animation.animatedValue as Float)
        }
    }

    fun startPulse(view1: View?, view2: View?, container: FrameLayout?): AnimatorSet {
        if (container != null) {
            container.setVisibility(View.VISIBLE)
        }
        val anim1 = createPulseAnimator(view1, 0.5f, 1.0f)
        val anim2 = createPulseAnimator(view2, 1.0f, 0.5f)
        anim1.setRepeatCount(ValueAnimator.INFINITE)
        anim1.setRepeatMode(ValueAnimator.REVERSE)
        anim2.setRepeatCount(ValueAnimator.INFINITE)
        anim2.setRepeatMode(ValueAnimator.REVERSE)
        val set = AnimatorSet()
        set.playTogether(anim1, anim2)
        // The set's duration applies to each child, so each half-cycle lasts 500 ms and one full
        // fade out and back takes 1000 ms.
        set.setDuration(500L)
        set.setInterpolator(LinearInterpolator())
        set.start()
        return set
    }

    fun stopPulse(pulse: AnimatorSet?) {
        pulse?.cancel()
    }
}
