package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import analytics.EventLogger
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import app.animation.ButtonAnimator
import animation.Interpolators
import base.BaseActivity
import androidx.lifecycle.lifecycleScope
import app.common.StringDecoder
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsTracker
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter

class GuidePartActivity : BaseActivity() {

    private var indexView: TextView? = null
    private var titleView: TextView? = null
    private var flowerView: ImageView? = null
    private var partIndex: String = ""
    private var partTitle: String = ""
    private var step: Int = 101

    companion object LAUNCHER {
        fun start(activity: Activity, index: String, title: String, step: Int) {
            val intent = Intent(activity, GuidePartActivity::class.java)
            intent.putExtra(StringDecoder.decode("", ""), index)

            intent.putExtra(StringDecoder.decode("", ""), title)

            intent.putExtra(StringDecoder.decode("", ""), step)
            activity.startActivity(intent)
            activity.overridePendingTransition(
                R.anim.slide_right_in,
                R.anim.slide_left_out
            )
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_guide_part

    override fun isImmersive(): Boolean = true

    override fun initViews() {
        // \u521d\u59cb\u5316 View
        indexView = findViewById(R.id.tv_part_index)
        titleView = findViewById(R.id.tv_part_title)
        flowerView = findViewById(R.id.flower_iv)
    }

    override fun initData() {
        intent?.let {
            partIndex = it.getStringExtra(StringDecoder.decode("", "")) ?: ""
            partTitle = it.getStringExtra(StringDecoder.decode("", "")) ?: ""
            step = it.getIntExtra(StringDecoder.decode("", ""), 101)
        }

        // \u6570\u636E\u5904\u7406\u548C\u52A8\u753B\u63A7\u5236
        val isValidIndex = !TextUtils.isEmpty(partIndex)
        if (isValidIndex) {
            indexView?.setText(TextFormatter.toTitleCase(partIndex))
        }

        val isValidTitle = !TextUtils.isEmpty(partTitle)
        if (isValidTitle) {
            titleView?.setText(TextFormatter.capitalizeMatches(partTitle))
        }

        // \u6267\u884C\u4E3B\u52A8\u753B\u5E8F\u5217
        executeAnimationSequence()
    }

    private fun executeAnimationSequence() {
        // \u82B1\u6735\u52A8\u753B + \u4E24\u9636\u6BB5\u52A8\u753B\u5E76\u884C\u542F\u52A8
        animateFlower(true)



        MainScope().launch {
            delay(450) // \u52A8\u753B\u95F4\u9694\u65F6\u95F4
            indexView?.let { animateInSuspend(it, {}) }
            titleView?.let { animateInSuspend(it, { this@GuidePartActivity.onAnimationsDone() }) }
        }
    }

    private fun onAnimationsDone() {
        // \u82B1\u6735\u6D88\u5931\u52A8\u753B
        animateFlower(false)

        // \u6587\u6848\u6D88\u5931\u52A8\u753B
        ButtonAnimator.hideViews(this, indexView!!, titleView!!)

        // \u6267\u884C\u52A8\u6548\u548C\u8DF3\u8F6C
        startNextActivity()
    }

    private fun startNextActivity() {
        lifecycleScope.launch {
            delay(250)
            when (step) {
                101 -> {
                    GuideMainGoalActivity.launch(this@GuidePartActivity)
                    overridePendingTransition(R.anim.slide_right_in, R.anim.td_anim_still)
                    finish()
                }

                107 -> {
                    startActivity(Intent(this@GuidePartActivity, GuideHeightActivity::class.java))
                    overridePendingTransition(R.anim.slide_right_in, R.anim.td_anim_still)
                    finish()
                }

                112 -> {
                    startActivity(Intent(this@GuidePartActivity, GuideGenderActivity::class.java))
                    overridePendingTransition(R.anim.slide_right_in, R.anim.td_anim_still)
                    finish()
                }

                123 -> {
                    startActivity(
                        Intent(
                            this@GuidePartActivity,
                            GuideFitnessLevelActivity::class.java
                        )
                    )
                    overridePendingTransition(R.anim.slide_right_in, R.anim.td_anim_still)
                    finish()
                }
            }
        }
    }

    private suspend fun animateInSuspend(view: View, onEnd: () -> Unit) = suspendCoroutine<String> { cont ->
        view.clearAnimation()
        view.visibility = View.VISIBLE

        val distance = 80f
        val duration = 480L

        val firstAnimator = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), distance, 0f)
        val secondAnimator = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), 0f, 1f)

        val set = AnimatorSet()

        set.playTogether(firstAnimator, secondAnimator)
        set.duration = duration

        set.interpolator = Interpolators.getInterpolator()

        set.start()

        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                onEnd()
                cont.resume(StringDecoder.decode("", ""))
            }
        })
    }

    fun animateFlower(show: Boolean) {
        if (show) {
            flowerView?.clearAnimation()
            val alphaAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_in)
            flowerView?.startAnimation(alphaAnim)
            flowerView?.visibility = View.VISIBLE
        } else {
            val alphaAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_out)
            flowerView?.startAnimation(alphaAnim)
            flowerView?.visibility = View.GONE
        }
    }

    override fun initListeners() {
    }

    override fun onResume() {
        super.onResume()
        trackPageShow()
    }

    override fun getPageName(): String =
        StringDecoder.decode("", "")

    override fun onLoadComplete() = Unit


    protected fun getEntrySource(): String {
        return if (RemoteConfigStore.getRegionValue(this) == StringDecoder.decode("", "")) StringDecoder.decode(
            "",
            ""
        ) else StringDecoder.decode("", "")
    }

    private fun trackPageShow() {
        val stepStr = when (step) {
            107 -> StringDecoder.decode("", "")
            101 -> StringDecoder.decode("", "")
            112 -> StringDecoder.decode("", "")
            123 -> StringDecoder.decode("", "")
            else -> ""
        }

        if (TextUtils.isEmpty(stepStr)) {
            return
        }
        val eventName = "show_" + stepStr

        EventLogger.logEvent(this, getEntrySource(), eventName)
        AnalyticsLogger
            .logStringEvent(this, StringDecoder.decode("", ""), eventName)
        AnalyticsTracker.logEventWithValue(
            this,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            stepStr
        )
        EventLogger2.logGroupTwo(
            "pageShow_" + stepStr
        )
        EventLogger2.logGroupOne(
            "pageShow_" + stepStr
        )
    }
}
