/*
 * Runs a guide page that fills a progress header, styles one tip line, sizes an animation view
 * from a praise view once layout is done, and plays an animation. Both next and skip open
 * PainSiteSelectionActivity. The base activity calls the overridden hooks, and most of them are
 * left empty here.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import app.common.StringDecoder
import base.BaseActivity as BaseGuideActivity
import yoga.beginners.workout.dailyyoga.weightloss.R

class WeGotYouActivity : BaseGuideActivity() {

    private var tipText: TextView? = null
    private var animationView: LottieAnimationView? = null
    private var praiseView: View? = null
    private var praiseAnimationView: LottieAnimationView? = null

    override fun getLayoutId(): Int = R.layout.activity_two_thirds_of_the_page
    override fun getBottomButtonId(): Int? = R.id.bottom_btn_guide_page
    override fun getTitleResId(): Int? = R.string.spd_title
    override fun getPageKey(): String = StringDecoder.decode("", "")
    override fun getSkipViewId(): Int? = R.id.guide_skip_tv

    override fun initData() {}

    override fun restoreState(bundle: Bundle?) {}

    override fun onPageEntered() {}

    override fun onDoubleOnclick(view: View) {}

    override fun initViews(savedInstanceState: Bundle?) {
        praiseView = findViewById(R.id.praise_view)
        praiseAnimationView = findViewById(R.id.animation_view)

        val title0 = resources.getString(R.string.spa_tip)
        // setupProgress gets its text from the resource string loaded on the line before, so the
        // two stay paired.
        setupProgress(2, 3, 5, 5, title0)

        tipText = findViewById(R.id.next_tip_1)
        tipText?.text = buildStyledText(
            R.string.spc_tip1,
            R.color.color_212121,
            R.font.asap_semi_bold,
            1.11f
        )

        // post waits until the praise view has been laid out. Run at once, its width and height
        // would still be 0.
        praiseView?.post { enlargePraiseViews(this) }

        // This id is the same one used for praiseAnimationView, so both fields point to the same
        // view.
        animationView = findViewById(R.id.animation_view)
        animationView?.setAnimation(StringDecoder.decode("", ""))
        animationView?.playAnimation()
    }

    override fun onNextClicked() { startNextPage(PainSiteSelectionActivity::class.java, null) }
    override fun onSkipClicked() { startNextPage(PainSiteSelectionActivity::class.java, null) }

    override fun hasToolbar(): Boolean = false
    override fun hasBackButton(): Boolean = true

    override fun saveState(bundle: Bundle) {}

    /**
     * Sets the animation's layout params to 1.4 times the praise view's size. For example, a
     * 200x100 praise view gives 280x140. Returns early if either view was not found.
     */
    private fun enlargePraiseViews(activity: WeGotYouActivity) {
        val praise = activity.praiseView ?: return
        val animation = activity.praiseAnimationView ?: return

        val praiseW = praise.width
        val praiseH = praise.height

        val animLp = animation.layoutParams
        animLp.width = (praiseW * 1.4).toInt()
        animLp.height = (praiseH * 1.4).toInt()
    }

}
