/*
 * Shows a motivation step of the guide after a goal has been picked: two Lottie animations play,
 * and a title and description matching the stored goal are shown. initViews finds the views,
 * styles the text, starts the emoji animation, fills in the goal text, starts the ribbon animation
 * and enables the next button, in that order. The page stores nothing, and both the next action
 * and the secondary action lead to GuideFocusActivity.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import sl.TextStyler
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.guidea.GuideFocusActivity
import base.BaseActivity

class GuideGoalMotivationActivity : BaseActivity() {

    private var titleView: TextView? = null
    private var descView: TextView? = null
    private var ribbonsView: LottieAnimationView? = null
    private var emojiView: LottieAnimationView? = null

    /**
     * Nothing is chosen on this page, so there is nothing to clear.
     */
    override fun resetSelections() = Unit

    override fun onPrimaryAction() {
        super.onPrimaryAction()
        openActivity(GuideFocusActivity::class.java, null)
    }

    override fun onSecondaryAction() {
        super.onSecondaryAction()
        openActivity(GuideFocusActivity::class.java, null)
    }

    override fun getLayoutResId(): Int = R.layout.activity_guide_goal_motivation

    override fun getBottomButtonId(): Int? = R.id.next_tv

    override fun getTitleResId(): Int? = 2131821297

    override fun getPageName(): String = StringDecoder.decode("", "")

    override fun onPreInit(bundle: Bundle?) = Unit

    override fun onPostInit() = Unit

    override fun initViews(savedInstanceState: Bundle?) {
        setupProgress(1, 4, 4, 6, resources.getString(2131820898))

        emojiView = findViewById(R.id.emoji_lottie)
        ribbonsView = findViewById(R.id.ribbons_lottie)
        titleView = findViewById(R.id.title_tv)
        descView = findViewById(R.id.des_tv)
        // The text views are styled here, and applyGoalText fills in their content afterwards.
        TextStyler.styleTitle(titleView, resources)
        TextStyler.styleText(descView, resources, R.dimen.sp_20)

        setupEmoji()
        applyGoalText()
        ribbonsView?.setAnimation(StringDecoder.decode("", ""))
        ribbonsView?.playAnimation()
        // Enabled right away, because the page asks for no input before moving on.
        setNextButtonEnabled(true)
    }

    override fun isSwipeEnabled(): Boolean = true

    override fun hasBottomBar(): Boolean = true

    override fun onRestoreState(bundle: Bundle) = Unit

    override fun onDoubleOnclick(view: View) = Unit

    override fun shouldTrackPageView(): Boolean = true

    fun setupEmoji() {
        // The image folder is set before the animation is loaded, so any image assets the
        // animation refers to are looked up there.
        emojiView?.setImageAssetsFolder(StringDecoder.decode("", ""))
        emojiView?.setAnimation(StringDecoder.decode("", ""))
        emojiView?.playAnimation()
    }

    // pick the title and description for the goal chosen in the guide
    fun applyGoalText() {
        // Each branch sets a title together with its matching description from resources. A goal
        // that matches no branch falls back to the same pair of strings as the last listed branch.
        when (WelcomeActivity.sharedInstance.getGoal()) {
            StringDecoder.decode("", "") -> {
                titleView?.setText(resources.getString(2131821651))
                descView?.setText(resources.getString(2131821644))
            }

            StringDecoder.decode("", "") -> {
                titleView?.setText(resources.getString(2131821650))
                descView?.setText(resources.getString(2131821643))
            }

            StringDecoder.decode("", "") -> {
                titleView?.setText(resources.getString(2131821652))
                descView?.setText(resources.getString(2131821645))
            }

            StringDecoder.decode("", "") -> {
                titleView?.setText(resources.getString(2131821653))
                descView?.setText(resources.getString(2131821646))
            }

            StringDecoder.decode("", "") -> {
                titleView?.setText(resources.getString(2131821649))
                descView?.setText(resources.getString(2131821642))
            }

            else -> {
                titleView?.setText(resources.getString(2131821649))
                descView?.setText(resources.getString(2131821642))
            }
        }
    }

    companion object
}
