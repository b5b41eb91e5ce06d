/*
 * Plays short tap-feedback animations on a view. Each one runs two ObjectAnimators, whose property
 * names come from StringDecoder, together with a linear interpolator over 100 to 200 ms.
 * playTapFlash adds a separate alpha dip and notifies its callback midway. playTapAndHide notifies
 * at the end and then chains into playBounceBack. Every call builds and starts its own
 * AnimatorSet, so calls share no state, and callbacks are skipped whenever ActivityChecks reports
 * the activity inactive.
 */
package app.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.ActivityChecks

object ButtonAnimator {

    /**
     * Runs the property pair 1.0 to 0.95 and back alongside an alpha animator going 1.0 to 0.7 and
     * back, both over 200 ms. The callback comes from the alpha animator's update listener, not
     * from an end listener. A null view still gets the animators, but the alpha writes skip it.
     */
    fun playTapFlash(view: View?, activity: Activity, callback: AnimationCallback?) {
        val firstAnimator = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), 1.0f, 0.95f, 1.0f)
        val secondAnimator = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), 1.0f, 0.95f, 1.0f)
        AnimatorSet().apply {
            playTogether(firstAnimator, secondAnimator)
            duration = 200L
            interpolator = LinearInterpolator()
            start()
        }
        // The callback fires only once, at the halfway point
        var firing = true
        ValueAnimator.ofFloat(1.0f, 0.7f, 1.0f).apply {
            addUpdateListener { animation: ValueAnimator ->
                val alpha = animation.getAnimatedValue() as Float
                if (view != null) {
                    view.setAlpha(alpha)
                }
                // animatedFraction reaches 0.5 at about 100 ms of the 200 ms run. If the activity
                // is inactive on that update, firing stays true, so a later update can still fire
                // the callback. If the activity is inactive on every later update, the callback
                // never fires.
                if (firing && animation.animatedFraction >= 0.5f && ActivityChecks.isActive(activity)) {
                    callback?.onFinished()
                    firing = false
                }
            }
            this.setDuration(200L)
            this.setInterpolator(LinearInterpolator())
            start()
        }
    }

    /**
     * Shrinks from 1.0 to 0.97 in 100 ms and holds there. The callback and the 100 ms restore in
     * playBounceBack start only at onAnimationEnd and only while the activity is active. Otherwise
     * the animated properties stay at 0.97.
     */
    fun playTapAndHide(view: View?, activity: Activity, callback: AnimationCallback?) {
        val firstAnimator = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), 1.0f, 0.97f)
        val secondAnimator = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), 1.0f, 0.97f)
        AnimatorSet().apply {
            playTogether(firstAnimator, secondAnimator)
            this.setDuration(100L)
            this.setInterpolator(LinearInterpolator())
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    if (!ActivityChecks.isActive(activity)) {
                        return
                    }
                    // The callback runs before the bounce starts, so it sees the view still at
                    // 0.97.
                    callback?.onFinished()
                    playBounceBack(view)
                }
            })
            start()
        }
    }

    /**
     * Reverses the 0.97 step back to 1.0 over 100 ms. Its listener is empty, so this completion is
     * reported to no one.
     */
    private fun playBounceBack(view: View?) {
        val firstAnimator = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), 0.97f, 1.0f)
        val secondAnimator = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), 0.97f, 1.0f)
        AnimatorSet().apply {
            this.setDuration(100L)
            this.setInterpolator(LinearInterpolator())
            playTogether(firstAnimator, secondAnimator)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {}
            })
            start()
        }
    }

    /**
     * Loads the fade-out resource once and starts that single Animation instance on each view,
     * setting GONE in the same loop pass. An empty vararg loads the animation but touches no view.
     */
    fun hideViews(context: Context, vararg views: View) {
        val outAnim: Animation = AnimationUtils.loadAnimation(context, R.anim.alpha_out)
        for (view in views) {
            view.startAnimation(outAnim)
            view.setVisibility(View.GONE)
        }
    }

    /**
     * Single-method callback shared by both tap animations, carrying no result value.
     */
    interface AnimationCallback {
        fun onFinished()
    }
}
