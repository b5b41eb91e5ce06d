/*
 * Shows the last onboarding screen, with a welcome image, a text and a Lottie progress animation
 * that halts partway, and opens PlanGeneratingActivity when the flow moves on. The base class
 * drives it through hooks. initViews binds the views from the layout given by getLayoutId and sets
 * them up, and goToPlanGenerating leaves the guide.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import app.common.StringDecoder
import base.BaseActivity as BaseGuideActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.ActivityStack
import display.ScreenUtils

class GuideFinishActivity : BaseGuideActivity() {

    private lateinit var guideImage: ImageView
    private lateinit var welcomeText: TextView
    private lateinit var progressAnimation: LottieAnimationView
    private lateinit var bottomLayout: ConstraintLayout
    override fun onPreCreateHook(savedInstanceState: Bundle?) {}

    override fun getLayoutId(): Int = R.layout.activity_guide_finish

    override fun initViews(savedInstanceState: Bundle?) {
        bottomLayout = findViewById(R.id.bottom_conslayout)

        guideImage = findViewById(R.id.guide_finish_pic)
        progressAnimation = findViewById(R.id.report_progress_finish_lv)
        welcomeText = findViewById(R.id.some_questions_tv_welcome_guide)
        // Loads a string resource by numeric id, then removes every occurrence of two substrings
        // from StringDecoder, case-sensitively, before showing it.
        var string = getString(2131820911)
        string = string.replace(StringDecoder.decode("", ""), "", false)
        string = string.replace(StringDecoder.decode("", ""), "", false)
        welcomeText.text = string

        Glide.with(this)
            .load(R.drawable.bg_guide_welldone)
            .into(guideImage)

        // Multiplies before dividing in integer arithmetic, so a 2400 px screen gives a minimum
        // height of 2400 * 1 / 3 = 800 px.
        bottomLayout.minHeight = ScreenUtils.getScreenHeight(this) * 1 / 3

        // 展示动画
        progressAnimation.visibility = View.VISIBLE
        // A null animated value skips the frame. Once progress passes 0.45 the animation pauses,
        // so it holds just under halfway rather than finishing.
        progressAnimation.addAnimatorUpdateListener { animation ->
            val progress = animation.animatedValue as Float? ?: return@addAnimatorUpdateListener
            if (progress > 0.45f) {
                progressAnimation.pauseAnimation()
            }
        }
    }

    /**
     * Cancels the animation first so its update listener stops firing, then starts the next screen
     * and calls finishAll on ActivityStack.
     */
    override fun goToPlanGenerating() {
        // 取消动画
        progressAnimation.cancelAnimation()

        openActivity(PlanGeneratingActivity::class.java, null)
        ActivityStack.getInstance().finishAll()
    }

    override fun onPreInitHook() {}

    override fun shouldShowToolbar(): Boolean = false

    override fun onDoubleOnclick(view: View) {}

    override fun hasBottomNavigation(): Boolean = false

    override fun handleIntentExtras(intent: Bundle) {}

    /**
     * Hands the base class the id of the bottom view for this page.
     */
    override fun getNextViewId(): Int? = R.id.guide_finish_bottom


    override fun isSwipeEnabled(): Boolean {
        return false
    }

    override fun getTitleResId(): Int? {
        return 2131820889
    }

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    override fun onResumeHook() {
    }

    override fun onPauseHook() {
    }
}
