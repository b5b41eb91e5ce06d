/*
 * Runs a timed, staged welcome intro: two title lines slide and fade in, fade out together, then a
 * description slides in, and the screen hands off to GuidePartActivity and finishes. Each step is
 * posted as a message to mHandler, and the next step is scheduled from the end callback of the
 * running AnimatorSet. The shared stage field records how far the sequence has got and is saved
 * across recreation. onPause cancels the animations and drops pending messages. onResume replays
 * from the saved stage through scheduleFrom, which first resets every text to invisible.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import display.DisplayUtils
import display.ScreenUtils
import tracking.PageViewTracker
import ads.AdsHelper
import dialog.DialogHelper
import text.StringUtils
import logging.LogUtils
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppInitializer
import base.BaseActivity

class NewWelcomeActivity : BaseActivity() {

    /**
     * Set from the return value of PageViewTracker.track in initView; when true, the next onResume
     * clears it and returns before calling DialogHelper.show.
     */
    private var skipNextResume = false
    private var restored = false

    private var mTxtWelcome: TextView? = null
    private var mTxtTrainer: TextView? = null
    private var mTxtTrainerDes: TextView? = null
    private var mWelcomeIv: ImageView? = null

    /**
     * Bundle key used both by onSaveState to write stage and by initView to read it back.
     */
    private val stateKey = StringDecoder.decode("", "")

    /**
     * Stage and message constants share the values 1 to 4, and scheduleFrom posts the message that
     * matches the current stage.
     */
    private val stageWelcome = 1
    private val stageTrainer = 2
    private val stageDes = 3
    private val stageEnd = 4
    private val msgWelcome = 1
    private val msgTrainer = 2
    private val msgDes = 3
    private val msgEnd = 4
    /**
     * Moved forward only inside animation end callbacks, so after a pause the sequence restarts at
     * the last step that finished rather than at the beginning.
     */
    private var stage = stageWelcome

    /**
     * Kept so that clearAnim can cancel whatever is running; each stays null until its show method
     * runs, and also when the target view is null.
     */
    private var welcomeAnim: AnimatorSet? = null
    private var trainerAnim: AnimatorSet? = null
    private var welcomeAnim2: AnimatorSet? = null
    private var trainerAnim2: AnimatorSet? = null
    private var desAnim: AnimatorSet? = null
    /**
     * Every step goes through this main-looper handler instead of being called directly, so
     * removeCallbacksAndMessages in onPause can drop steps that have not run yet; returning true
     * marks each message as handled.
     */
    private val mHandler = Handler(Looper.getMainLooper()) {
        when (it.what) {
            msgWelcome -> {
                showWelcome()
            }
            msgTrainer -> {
                showTrainer()
            }
            msgDes -> {
                showDes()
            }
            msgEnd -> {
                // Launches the guide with request code 101 and then finishes this page, so the
                // intro does not replay when the user comes back to it.
                GuidePartActivity.launch(
                    this,
                    getString(R.string.app_name),
                    getString(R.string.log_in_description),
                    101
                )
                finishPage()
            }
        }
        true
    }

    override fun onBeforeLayout() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_new_welcome
    }

    override fun getTitleResId(): Int? {
        return null
    }

    override fun getMenuResId(): Int? {
        return null
    }

    override fun onAfterLayout() {
    }

    override fun savedInstanceState(savedInstanceState: Bundle?) {
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // On recreation the saved stage is restored, with stageWelcome as the default; the views
        // are looked up before refreshBG and resetUI because both read them.
        if (savedInstanceState != null) {
            restored = true
            stage = savedInstanceState.getInt(stateKey, stageWelcome)
        }
        mTxtWelcome = findViewById(R.id.welcome_tv)
        mTxtTrainer = findViewById(R.id.trainer_tv)
        mTxtTrainerDes = findViewById(R.id.trainer_des_tv)
        mWelcomeIv = findViewById(R.id.welcome_iv)
        refreshBG()
        WelcomeActivity.getSharedInstance().start()
        resetUI()

        LogUtils.log(StringDecoder.decode("", "") + (savedInstanceState == null), StringDecoder.decode("", ""))
        skipNextResume = PageViewTracker.track(this, StringDecoder.decode("", ""))

        AdsHelper.initAds(this)
        AppInitializer.initialize()

    }

    /**
     * Saves the current stage so a recreated activity continues the sequence instead of restarting
     * it.
     */
    override fun onSaveState(outState: Bundle) {
        outState.putInt(stateKey, stage)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDoubleOnclick(view: View) {
    }

    private fun showDes() {
        // Slides the description up from 30dp while fading it in from fully transparent over 500
        // ms, with no start delay.
        desAnim = slideFadeIn(
            mTxtTrainerDes,
            DisplayUtils.dpToPx(this, 30f),
            1f,
            500,
            0,
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                // Once the description is shown, the stage becomes End and the hand-off is posted
                // one second later.
                override fun onAnimationEnd(animation: Animator) {
                    stage = stageEnd
                    mHandler.sendEmptyMessageDelayed(msgEnd, 1000)
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
    }


    /**
     * Called on every resume. Example: at stageTrainer both titles are set to alpha 1 because
     * showTrainer fades them out from 1, and msgTrainer runs after 1000 ms; at stageEnd only the
     * description is made visible, and msgEnd follows after 1000 ms.
     */
    private fun scheduleFrom() {
        resetUI()
        if (stage == stageWelcome) {
            mHandler.sendEmptyMessageDelayed(msgWelcome, 200)
        } else if (stage == stageTrainer) {
            mTxtWelcome?.alpha = 1f
            mTxtTrainer?.alpha = 1f

            mHandler.sendEmptyMessageDelayed(msgTrainer, 1000)
        } else if (stage == stageDes) {
            mHandler.sendEmptyMessageDelayed(msgDes, 200)
        } else if (stage == stageEnd) {
            mTxtTrainerDes?.alpha = 1f
            mHandler.sendEmptyMessageDelayed(msgEnd, 1000)
        }
    }

    /**
     * Sets all three texts and hides them with alpha 0, so a replay starts from a known blank
     * state.
     */
    private fun resetUI() {
        mTxtWelcome?.text = getString(R.string.new_welcome_title)
        mTxtTrainer?.text = getString(R.string.new_welcome_title_2)
        mTxtTrainerDes?.text = buildStyledText(R.string.new_welcome_des)

        mTxtWelcome?.alpha = 0f
        mTxtTrainer?.alpha = 0f
        mTxtTrainerDes?.alpha = 0f
    }

    /**
     * The listeners react only in onAnimationEnd, and cancelling an Animator still delivers
     * onAnimationEnd, so cancelling here can advance stage and post a message.
     */
    private fun clearAnim() {
        welcomeAnim?.cancel()
        trainerAnim?.cancel()
        welcomeAnim2?.cancel()
        trainerAnim2?.cancel()
        desAnim?.cancel()
    }

    fun showWelcome() {
        // Both titles start together from half opacity and 20dp lower; only the second title's
        // listener advances the sequence.
        welcomeAnim = slideFadeIn(mTxtWelcome, DisplayUtils.dpToPx(this, 20f), 0.5f)
        trainerAnim = slideFadeIn(
            mTxtTrainer,
            DisplayUtils.dpToPx(this, 20f),
            0.5f,
            listener = object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    stage = msgTrainer
                    // After the titles finish, the stage moves on and they stay on screen for one
                    // second before the fade-out.
                    mHandler.sendEmptyMessageDelayed(msgTrainer, 1000)
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
    }

    fun showTrainer() {
        // Both titles fade out together over 500 ms; the end of the second fade posts msgDes with
        // no delay.
        welcomeAnim2 = fadeOut(mTxtWelcome)
        trainerAnim2 = fadeOut(
            mTxtTrainer,
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    stage = msgDes
                    mHandler.sendEmptyMessage(msgDes)
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
    }

    private fun fadeOut(target: View?, listener: Animator.AnimatorListener? = null): AnimatorSet? {
        // Returns null for a null target, so no listener fires and no further step is posted.
        return target?.let {
            val alpha = ObjectAnimator.ofFloat(
                it, StringDecoder.decode("", ""), 1.0f, 0.0f
            )
            val animatorSet = AnimatorSet()
            animatorSet.duration = 500
            animatorSet.playTogether(
                alpha
            )
            if (listener != null) {
                animatorSet.addListener(listener)
            }
            animatorSet.start()
            animatorSet
        }
    }

    /**
     * Runs two animators together on the target, the first from yTranslation to 0 and the second
     * from startAlpha to 1, for the given duration after the given start delay, and returns the
     * started set.
     */
    private fun slideFadeIn(target: View?, yTranslation: Float, startAlpha: Float, duration: Long = 500, startDelay: Long = 0, listener: Animator.AnimatorListener? = null): AnimatorSet? {
        return target?.let {
            val slideAnimator = ObjectAnimator.ofFloat(
                it, StringDecoder.decode("", ""), yTranslation, 0.0f
            )
            val alphaAnimator = ObjectAnimator.ofFloat(
                it, StringDecoder.decode("", ""), startAlpha, 1.0f
            )
            val animatorSet = AnimatorSet()
            animatorSet.duration = duration
            animatorSet.startDelay = startDelay
            animatorSet.playTogether(
                slideAnimator, alphaAnimator
            )
            if (listener != null) {
                animatorSet.addListener(listener)
            }
            animatorSet.start()
            animatorSet
        }
    }

    private fun refreshBG() {
        mWelcomeIv?:return
        val w = 1044
        val h = 563

        val perW = DisplayUtils.getScreenWidth(this)
        // Height the background would need at full screen width with the 1044:563 width-to-height
        // ratio. Example: width 1080 gives perH ≈ 2002.8, so the matrix is applied only when the
        // screen is shorter than about 1602.3.
        val perH = perW * w / h.toFloat()

        val screenH = ScreenUtils.getScreenHeight(this).toFloat()

        if (screenH < perH * 0.8f) {
            val drawable = ContextCompat.getDrawable(this, R.drawable.bg_guide_welcome)
            drawable?.let {
                mWelcomeIv!!.scaleType = ImageView.ScaleType.MATRIX

                val worldMatrix = mWelcomeIv!!.imageMatrix
                val matrix = Matrix(worldMatrix)

                // Scale makes the bitmap as wide as the screen; the cast fails if the drawable is
                // not a BitmapDrawable.
                val scaleRatio = perW.toFloat() / (drawable as BitmapDrawable).bitmap.width.toFloat()
                val offsetY = -0.1f * (perH - screenH)
                matrix.setTranslate(0f, offsetY)
                // postScale comes after setTranslate, so the offset is scaled too. Example: screen
                // height 1500 gives offsetY ≈ −50.3 before scaling, shifting the image up by a
                // tenth of the excess height.
                matrix.postScale(scaleRatio, scaleRatio)
                mWelcomeIv?.imageMatrix = matrix
            }
        }
    }

    override fun shouldShowBanner() = true

    override fun isSwipeBackEnabled() = false

    override fun onPause() {
        // Cancelling first means any message posted by the end callbacks that cancel triggers is
        // removed on the next line.
        clearAnim()
        mHandler.removeCallbacksAndMessages(null)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The sequence is rescheduled on every resume, before the early return, so it restarts
        // even on the resume that skips the dialog.
        scheduleFrom()
        if (skipNextResume) {
            skipNextResume = false
            return
        }

        DialogHelper.show(
            this,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
    }

    override fun getAnalyticsName() = StringDecoder.decode("", "")


    companion object Starter {
        // Starts this screen with a slide-in-right and slide-out-left transition.
        fun start(activity: Activity) {
            val intent = Intent(activity, NewWelcomeActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.td_slide_in_right, R.anim.td_slide_out_left)
        }
    }

    override fun buildStyledText(resId: Int): SpannableString {
        // Non-positive resource ids yield an empty string. Otherwise, the range runs from the
        // first index of one decoded marker to three characters before the last index of another,
        // and that range gets the bold font on top of the base class's styled text.
        if (resId <= 0) {
            return SpannableString("")
        }

        val txt = getString(resId)
        val start1 = StringUtils.indexOf(txt, StringDecoder.decode("", ""))
        val end1 = StringUtils.lastIndexOf(txt, StringDecoder.decode("", "")) - 3

        val spannableString = super.buildStyledText(resId)
        val mBold = ResourcesCompat.getFont(this, R.font.asap_bold)
        spannableString.setSpan(mBold, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

}
