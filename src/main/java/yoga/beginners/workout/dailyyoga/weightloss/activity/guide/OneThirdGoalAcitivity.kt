/*
 * Guide step that plays two Lottie animations over a Glide-loaded background, with a styled tip
 * text. Next and Skip both open HowFamiliarYouWithYogaActivity, and Back does nothing here.
 * initViews starts the animations only when the saved state does not carry true under the key that
 * saveState writes. It then posts resizeViews, so the animation views get their size from the
 * praise view after layout.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import app.common.StringDecoder
import base.BaseActivity as BaseGuideActivity
import yoga.beginners.workout.dailyyoga.weightloss.R

class OneThirdGoalAcitivity : BaseGuideActivity() {

    private var goalAnimationView: LottieAnimationView? = null
    private var tipText: TextView? = null
    private var ringAnimationView: LottieAnimationView? = null
    private var backgroundImage: ImageView? = null
    private var praiseView: View? = null
    /**
     * Set once the animations start. saveState writes it, and initViews reads it back from the
     * saved bundle rather than from this field.
     */
    private var animationStarted = false

    
    override fun onNextClicked() {
        startPage(HowFamiliarYouWithYogaActivity::class.java, null)
    }

    override fun onSkipClicked() {
        startPage(HowFamiliarYouWithYogaActivity::class.java, null)
    }

    override fun onBackClicked() {
    }

    
    override fun getBottomButtonId(): Int = R.id.bottom_btn_guide_page

    override fun getTitleRes(): Int = R.string.one_third_goal_title

    override fun restoreState(savedInstanceState: Bundle?) {
    }

    override fun saveState(outState: Bundle) {
        outState.putBoolean(StringDecoder.decode("", ""), animationStarted)
    }

    override fun onViewsBound() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val progressLabel = resources.getString(2131820898)
        initProgress(1, 3, 6, 6,
            progressLabel
        )
        tipText = findViewById(R.id.next_tip_1)
        ringAnimationView = findViewById(R.id.animation_view_ring_of_light)
        backgroundImage = findViewById(R.id.guide_one_third_bg)
        praiseView = findViewById(R.id.praise_view)
        // The !! throws if the layout has no guide_one_third_bg view.
        Glide.with(this).load(R.drawable.bg_goal).into(backgroundImage!!)
        tipText?.text = getStyledText(R.string.one_third_goal_text, R.color.color_212121, R.font.asap_semi_bold, 1.11f)
        goalAnimationView = findViewById(R.id.animation_view)
        // A null bundle and a missing key both count as false, so a fresh launch always plays the
        // animations.
        if (savedInstanceState?.getBoolean(StringDecoder.decode("", ""), false) != true) {
            goalAnimationView?.setAnimation(StringDecoder.decode("", ""))
            goalAnimationView?.playAnimation()
            ringAnimationView?.setAnimation(StringDecoder.decode("", ""))
            ringAnimationView?.playAnimation()
            animationStarted = true
        }
        // Posted so it runs after the praise view is measured. Run directly, the view's width and
        // height would still be 0.
        praiseView?.post { resizeViews(this) }
    }

    // Sizes the animations relative to the praise view once it has been laid out
    private fun resizeViews(activity: OneThirdGoalAcitivity) {
        // Example: a 200x100 praise view gives a 260x130 ring and a 200x100 goal animation. A
        // missing praise view gives 0 for both sizes.
        val height = activity.praiseView?.height ?: 0
        val width = activity.praiseView?.width ?: 0
        val ringLayoutParams = activity.ringAnimationView?.layoutParams
        ringLayoutParams?.height = (height * 1.3).toInt()
        ringLayoutParams?.width = (width * 1.3).toInt()
        val goalLayoutParams = activity.goalAnimationView?.layoutParams
        goalLayoutParams?.height = height * 1
        goalLayoutParams?.width = width * 1
    }

    override fun hasToolbar(): Boolean = false

    override fun onDoubleOnclick(view: View) {
    }

    
    override fun isBottomBarVisible(): Boolean = true

    override fun getPageName(): String = StringDecoder.decode("", "")
    override fun getLayoutId(): Int =
        R.layout.activity_one_third_goal_page

    protected override fun getSkipButtonId(): Int = R.id.guide_skip_tv
}
