/*
 * Shows a free-trial banner on the pay screen, animates it, then hands control back to the pay
 * activity. initData reads the show flag from the arguments, and showTrialText builds the styled
 * text and starts a spring scale. When the spring settles, a two-second animator set runs. When
 * that set ends, TrialAnimatorListener hides the banner and calls finishPayScreen. Each deferred
 * step first checks isHostUnavailable, because posted runnables and animation callbacks can run
 * after the fragment has lost its host.
 */
package app.billing

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import base.BaseFragment
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.iap.PayActivity
import yoga.beginners.workout.dailyyoga.weightloss.iap.SimPayActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.MarkerPositions
import yoga.beginners.workout.dailyyoga.weightloss.views.CustomTypefaceSpan

class FreeTrialFragment : BaseFragment() {

    private var rootView: ConstraintLayout? = null
    private var trialLayout: ConstraintLayout? = null
    private var trialText: AppCompatTextView? = null
    private var trialTextLayout: View? = null
    /**
     * Kept so that a running set can be cancelled before a new one replaces it, and again in
     * onDestroy.
     */
    private var animatorSet: AnimatorSet? = null
    /**
     * Stays false when there are no arguments, because getBoolean defaults to false when the key
     * is absent.
     */
    private var showFreeTrial = false
    private val handler = Handler(Looper.getMainLooper())

    companion object {
        // @JvmField exposes these argument keys to Java callers as plain static fields.
        @JvmField
        val KEY_PLAN_NAME = StringDecoder.decode("", "")
        @JvmField
        val KEY_SHOW_TRIAL = StringDecoder.decode("", "")
    }

    /**
     * Guards every callback that can fire late, so that views and the activity are never touched
     * after the fragment leaves its host.
     */
    private fun isHostUnavailable(): Boolean =
        isDetached || !isAdded || isRemoving ||
                activity == null ||
                activity?.isFinishing == true ||
                activity?.isDestroyed == true

    // True when the root view's width/height ratio reaches the threshold
    private fun isTallLayout(): Boolean {
        // Example: a 1080 by 1600 root gives 0.675, which returns true; a 1080 by 2340 root gives
        // about 0.46, which returns false.
        val rv = rootView ?: return false
        try {
            val width = 1f * rv.width
            val height = rv.height
            val w2hRatio = width / height
            return w2hRatio >= 0.6510417f
        } catch (e: Exception) {
        }
        return false
    }

    private fun animateFadeIn() {
        if (trialTextLayout == null) {
            return
        }
        if (context == null) {
            return
        }
        // Only the SCALE_Y spring reports its end, so the exit animation is scheduled once.
        springAnimateViews(trialTextLayout!!, object : DynamicAnimation.OnAnimationEndListener {
            override fun onAnimationEnd(property: DynamicAnimation<*>?, canceled: Boolean, value: Float, velocity: Float) {
                if (isHostUnavailable()) {
                    return
                }
                scheduleTrialAnimation()
            }
        })
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun scheduleTrialAnimation() {
        val parentRoot = rootView
        if (parentRoot != null) {
            // Posted so that layout has finished before heights and screen positions are read.
            parentRoot.post {
                if (isHostUnavailable() || rootView == null || trialTextLayout == null) {
                    return@post
                }
                var screenHeight = 0
                // Uses the offset supplied by PayActivity when there is one, and falls back to the
                // root height when there is no PayActivity or the offset is 0.
                if (activity is PayActivity) {
                    screenHeight = (activity as PayActivity).getViewOffsetYOf()
                }
                if (screenHeight == 0) {
                    screenHeight = rootView!!.height
                }
                val trialTextLocation = IntArray(2)
                trialTextLayout?.getLocationOnScreen(trialTextLocation)
                val trialTextHeight = trialTextLayout?.getHeight() ?: 0
                // Example: if the text's top is at 800 and it is 200 tall, the centre is 900; with
                // a height of 1920, deltaY is 1020.
                val centerTrialY = trialTextLocation[1] + trialTextHeight / 2
                val deltaY = (screenHeight - centerTrialY).toFloat()
                // Each animator has three evenly spaced keyframes. The first two are equal, so
                // nothing changes for the first 1000 ms of the 2000 ms set, and the change happens
                // in the second half.
                val layoutAlphaAnim: ObjectAnimator =
                    ObjectAnimator
                        .ofFloat(trialLayout, StringDecoder.decode("", ""), 1.0f, 1.0f, 0.2f)
                val textTransAnim: ObjectAnimator =
                    ObjectAnimator
                        .ofFloat(
                            trialTextLayout,
                            StringDecoder.decode("", ""), 0.0f, 0.0f, deltaY
                        )
                val textAlphaAnim: ObjectAnimator =
                    ObjectAnimator
                        .ofFloat(trialTextLayout, StringDecoder.decode("", ""), 1.0f, 1.0f, 0.2f)
                val textScaleYAnim: ObjectAnimator =
                    ObjectAnimator
                        .ofFloat(
                            trialTextLayout,
                            StringDecoder.decode("", ""), 1.0f, 1.0f, 0.2f
                        )
                // AnimatorSet.cancel also delivers onAnimationEnd to its listeners, so the old
                // set's TrialAnimatorListener runs its end logic at this point.
                if (animatorSet != null && animatorSet!!.isRunning) {
                    animatorSet!!.cancel()
                }
                animatorSet = AnimatorSet()
                animatorSet!!.setDuration(2000)
                animatorSet?.addListener(TrialAnimatorListener(this))
                // All four animators start together and share the duration set on the AnimatorSet.
                animatorSet?.play(layoutAlphaAnim)?.with(textTransAnim)?.with(textAlphaAnim)?.with(textScaleYAnim)
                animatorSet?.start()
            }
        }
    }

    /**
     * Springs both scales toward 1.0. A damping ratio of 0.5 lets the view overshoot and settle,
     * and a stiffness of 100 keeps the motion slow.
     */
    private fun springAnimateViews(view: View?, listener: DynamicAnimation.OnAnimationEndListener?) {
        val springScaleXX = SpringAnimation(view, DynamicAnimation.SCALE_X, 1.0f)
        springScaleXX.setMinimumVisibleChange(0.2f)
        springScaleXX.spring.setStiffness(100.0f)
        springScaleXX.spring.setDampingRatio(0.5f)
        val springScaleYY = SpringAnimation(view, DynamicAnimation.SCALE_Y, 1.0f)
        springScaleYY.setMinimumVisibleChange(0.2f)
        springScaleYY.spring.setStiffness(100.0f)
        springScaleYY.spring.setDampingRatio(0.5f)
        springScaleYY.addEndListener(listener)
        springScaleXX.start()
        springScaleYY.start()
    }

    /**
     * Called from a post in onViewsReady, so isTallLayout sees the measured size rather than zero.
     */
    private fun applyBackgroundCrop() {
        if (rootView == null || isHostUnavailable()) {
            return
        }
        if (isTallLayout()) {
            val bgImg = findView(R.id.bg_img) as ImageView?
            bgImg?.scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }

    private fun finishPayScreen() {
        // The two checks are independent; a host that is neither activity type gets no call.
        if (activity is PayActivity) {
            (activity as PayActivity).restartPayFlow()
        }
        if (activity is SimPayActivity) {
            (activity as SimPayActivity).hideAnimAndScroll()
        }
    }

    private fun showTrialText() {
        // getString needs an attached context, so the method stops here when there is none.
        if (context == null) {
            return
        }
        if (showFreeTrial) {
            trialLayout?.visibility = View.VISIBLE
            val orgText = getString(R.string.start_7_days, StringDecoder.decode("", ""))

            // The range is taken from orgText, before the two replace calls below.
            val highlight = MarkerPositions.findMarkerRange(orgText)
            var text = orgText.replace(StringDecoder.decode("", ""), "")

            text = text.replace(StringDecoder.decode("", ""), "")
            // Inserts one space at the range end. Example: text of length 20 with the range ending
            // at 10 becomes prefix 0 to 10, then a space, then the rest, giving length 21; if the
            // range ends at the text length, the space is appended instead.
            if (highlight != null) {
                if (highlight[1] == text.length) {
                    text += " "
                } else {
                    val prefix = text.substring(0, highlight[1])
                    val postfix = text.substring(highlight[1])
                    text = "$prefix $postfix"
                }
            }
            // Computed after the space is inserted, so the indices match the final text.
            val line2Pos = text.indexOf("\n")

            val spannableText = SpannableString(text)


            if (highlight != null) {
                spannableText.setSpan(
                    CustomTypefaceSpan("", ResourcesCompat.getFont(context!!, R.font.asap_bold_italic)),
                    highlight[0],
                    highlight[1],
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }

            // Example: in "Start\n7 days" the newline is at 5, so both spans cover indices 5 to
            // 12, enlarging and restyling the second line.
            if (line2Pos != -1) {
                spannableText.setSpan(
                    RelativeSizeSpan(1.76f),
                    line2Pos,
                    text.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannableText.setSpan(
                    CustomTypefaceSpan("", ResourcesCompat.getFont(context!!, R.font.asap_bold_italic)),
                    line2Pos,
                    text.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }

            trialText?.setText(spannableText)
            animateFadeIn()
        } else {
            trialLayout?.visibility = View.GONE
        }
    }


    override fun onDestroy() {
        // Removes every pending callback and message from this handler before the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
        if (animatorSet != null && animatorSet!!.isRunning) {
            animatorSet!!.cancel()
        }
        super.onDestroy()
    }

    override fun initViews() {
        rootView = findView(R.id.root_view) as ConstraintLayout?
        trialLayout = findView(R.id.free_trail_layout) as ConstraintLayout?
        trialText = findView(R.id.free_trail_text) as AppCompatTextView?
        trialTextLayout = findView(R.id.free_trail_text_layout)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_free_trial_anim
    }

    override fun initData() {
        if (arguments != null) {
            // When the flag is false, showTrialText is never called and the banner keeps its
            // layout visibility.
            showFreeTrial = arguments!!.getBoolean(KEY_SHOW_TRIAL)
        }
        if (showFreeTrial) {
            showTrialText()
        }
    }

    override fun initListeners() {
    }

    override fun onViewsReady() {
        if (rootView != null) {
            // Deferred until layout has finished, so that the root view's width and height are
            // known.
            rootView!!.post {
                if (isHostUnavailable()) {
                    return@post
                }
                applyBackgroundCrop()
            }
        }
    }

    /**
     * Holds a strong reference to the fragment; the host check prevents work after detachment.
     */
    internal class TrialAnimatorListener(private val fragment: FreeTrialFragment) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {
        }

        /**
         * Hides the banner, then tells the host activity to continue its pay flow.
         */
        override fun onAnimationEnd(animation: Animator) {
            if (fragment.isHostUnavailable()) {
                return
            }
            if (fragment.trialLayout != null) {
                fragment.trialLayout!!.setVisibility(View.GONE)
            }
            fragment.finishPayScreen()
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }
}
