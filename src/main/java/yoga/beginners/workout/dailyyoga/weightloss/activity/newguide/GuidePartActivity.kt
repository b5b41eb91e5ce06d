package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import display.DisplayUtils
import base.BaseActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import statusbar.StatusBarHelper
import dialog.DialogHelper
import anim.AnimationHelper
import anim.Interpolators
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.HtmlTextUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.ThemeColors

class GuidePartActivity : BaseActivity() {

    private var indexView: TextView? = null
    private var titleView: TextView? = null
    private var flowerView: ImageView? = null

    private var indexText: String = ""
    private var titleText: String = ""
    private var partCode: Int = 101

    override fun getLayoutId(): Int = R.layout.activity_guide_part

    override fun initViews() {
        indexView = findViewById(R.id.tv_part_index)
        titleView = findViewById(R.id.tv_part_title)
        flowerView = findViewById(R.id.flower_iv)
    }

    override fun getPageName(): String = StringDecoder.decode("", "")

    override fun readIntentExtras() {
        intent?.let {
            indexText = it.getStringExtra(StringDecoder.decode("", "")) ?: ""
            titleText = it.getStringExtra(StringDecoder.decode("", "")) ?: ""
            partCode = it.getIntExtra(StringDecoder.decode("", ""), 101)
        }
        if (!indexText.isNullOrEmpty()) {
            indexView?.text = HtmlTextUtils.fromHtml(indexText)
        }

        if (!titleText.isNullOrEmpty()) {
            titleView?.text = HtmlTextUtils.fromHtml(titleText.replace("\n", ""))
        }
        setFlowerVisible(true)

        MainScope().launch {
            delay(450)
            indexView?.fadeInAndSlide {}
            titleView?.fadeInAndSlide {
                setFlowerVisible(false)
                AnimationHelper.animateViews(
                    this@GuidePartActivity,
                    indexView!!,
                    titleView!!
                )

                startNextActivity()
            }
        }
    }

    override fun applyWindowStyle() {
        DisplayUtils.applyColor(this, ThemeColors.statusBarColor(this))
        ScreenUtils.setTranslucent(this)
        ScreenUtils.setLightStatusBar(this, true)
        StatusBarHelper.setup(this, false, ThemeColors.statusBarColor(this))
    }

    override fun onDataReady() {}

    override fun onResume() {
        super.onResume()
        showPrompt()
    }

    // Slides the view up while fading it in; resumes once the animation has ended.
    private suspend fun View.fadeInAndSlide(onEnd: () -> Unit): String =
        suspendCoroutine { cont ->
            clearAnimation()
            visibility = View.VISIBLE

            val move = ObjectAnimator.ofFloat(this, StringDecoder.decode("", ""), 80f, 0f)
            val alpha = ObjectAnimator.ofFloat(this, StringDecoder.decode("", ""), 0f, 1f)

            AnimatorSet().apply {
                playTogether(move, alpha)
                duration = 480
                interpolator = Interpolators.easing()
                start()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        onEnd()
                        cont.resume(StringDecoder.decode("", ""))
                    }
                })
            }
        }

    private fun startNextActivity() {
        lifecycleScope.launch {
            delay(250)
            when (partCode) {
                101 -> {
                    GuideRelatedStatementActivity.launch(this@GuidePartActivity, 0)
                    overridePendingTransition(
                        R.anim.slide_right_in,
                        R.anim.td_anim_still
                    )
                    finish()
                }

                107 -> {
                    startActivity(
                        Intent(
                            this@GuidePartActivity,
                            GuideHeightActivity::class.java
                        )
                    )
                    overridePendingTransition(
                        R.anim.slide_right_in,
                        R.anim.td_anim_still
                    )
                    finish()
                }

                112 -> {
                    startActivity(
                        Intent(
                            this@GuidePartActivity,
                            GuideGenderActivity::class.java
                        )
                    )
                    overridePendingTransition(
                        R.anim.slide_right_in,
                        R.anim.td_anim_still
                    )
                    finish()
                }

                120 -> {
                    startActivity(
                        Intent(
                            this@GuidePartActivity,
                            GuideBalanceActivity::class.java
                        )
                    )
                    overridePendingTransition(
                        R.anim.slide_right_in,
                        R.anim.td_anim_still
                    )
                    finish()
                }
            }
        }
    }

    private fun showPrompt() {
        val prompt: String = when (partCode) {
            101 -> StringDecoder.decode("", "")
            107 -> StringDecoder.decode("", "")
            112 -> StringDecoder.decode("", "")
            120 -> StringDecoder.decode("", "")
            else -> ""
        }
        if (prompt.isNotEmpty()) {
            DialogHelper.show(this , StringDecoder.decode("", ""), prompt)
        }
    }

    fun setFlowerVisible(visible: Boolean) {
        if (visible) {
            flowerView?.clearAnimation()
            val animation = AnimationUtils.loadAnimation(this, R.anim.alpha_in)
            flowerView?.startAnimation(animation)
            flowerView?.visibility = View.VISIBLE
        } else {
            val animation = AnimationUtils.loadAnimation(this, R.anim.alpha_out)
            flowerView?.startAnimation(animation)
            flowerView?.visibility = View.GONE
        }
    }

    companion object {
        fun launch(
            activity: Activity,
            index: String,
            title: String,
            partCode: Int
        ) {
            val intent = Intent(
                activity,
                GuidePartActivity::class.java
            )

            intent.putExtra(StringDecoder.decode("", ""), index)
            intent.putExtra(StringDecoder.decode("", ""), title)
            intent.putExtra(StringDecoder.decode("", ""), partCode)

            activity.startActivity(intent)
            activity.overridePendingTransition(
                R.anim.slide_right_in,
                R.anim.slide_left_out
            )
        }
    }
}
