/*
 * Runs one onboarding step where the user picks a flexibility level (1 to 3) on a three-point
 * slider and sees a matching title, description and image. onPreCreate resolves the six strings
 * and three drawables into parallel lists. initView binds the views and progress bar, shows the
 * stored level from WelcomeActivity.sharedInstance and queues a slider selection. The slider
 * listener saves the level chosen by the user. onAfterLayout shows a message picked by that level
 * before it opens GuideDailyActivityLevelActivity, and skipping opens the same page without the
 * message.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import analytics.EventLogger as DialogHelper

import app.common.StringDecoder

import sl.TextStyler

import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideSeekBarThreePoint

import base.BaseActivity

class GuideFlexibilityChooseActivity : BaseActivity() {
    /**
     * These are lateinit and are dereferenced without checks, so updateLevelViews and the label
     * assignments need initView to have run first.
     */
    private lateinit var farTv: TextView
    private lateinit var closeTv: TextView
    private lateinit var personIv: ImageView

    private var headerTv: TextView? = null
    private var flexDesTv: TextView? = null
    private var flexTitleTv: TextView? = null
    private var slideView: GuideSeekBarThreePoint? = null

    /**
     * Unlike the fitness page, these lists hold text already resolved from resources, not resource
     * ids. Index i belongs to level i + 1.
     */
    private val titleTexts = ArrayList<String>()
    private val descTexts = ArrayList<String>()
    private val levelDrawables = ArrayList<Int>()

    override fun onAfterLayout() {
        super.onAfterLayout()
        // The message is shown first and then the next page opens, so the dialog sees the level
        // saved just before.
        showLevelMessage()
        openPage(GuideDailyActivityLevelActivity::class.java, null)
    }

    override fun onSkipClicked() {
        super.onSkipClicked()
        openPage(GuideDailyActivityLevelActivity::class.java, null)
    }

    private fun showLevelMessage() {
        // Unset (-1) and level 1 share one branch. Any other unexpected value falls through to
        // else, so this never throws for an unknown level.
        val message = when (WelcomeActivity.sharedInstance.getFlexibilityLevel()) {
            -1, 1 -> StringDecoder.decode("", "")
            2 -> StringDecoder.decode("", "")
            3 -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
        DialogHelper.show(this, StringDecoder.decode("", ""), message)
    }

    override fun getAnalyticsName(): String = StringDecoder.decode("", "")
    override fun getNextButtonId(): Int? = R.id.bottom_btn_guide_page
    override fun getButtonTextResId(): Int? = 2131821297
    override fun getSkipViewId(): Int? = R.id.guide_skip_tv

    override fun shouldShowBanner(): Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_flexibility_choose_new

    override fun onBeforeLayout() {
        // Resetting to -1 means the page starts at the first point until the user moves the
        // slider.
        WelcomeActivity.sharedInstance.setFlexibilityLevel(-1)
    }

    override fun onPreCreate(bundle: Bundle?) {
        // Clearing first keeps exactly three aligned entries if this runs again.
        titleTexts.clear()
        titleTexts.add(getString(2131820859))
        titleTexts.add(getString(2131820855))
        titleTexts.add(getString(2131820857))
        descTexts.clear()
        descTexts.add(getString(2131820858))
        descTexts.add(getString(2131820854))
        descTexts.add(getString(2131820856))
        levelDrawables.clear()
        levelDrawables.add(R.drawable.flexibility_level1)
        levelDrawables.add(R.drawable.flexibility_level2)
        levelDrawables.add(R.drawable.flexibility_level3)
    }

    override fun onPostCreate() {
        // Positions other than leftState, centerState and rightState are ignored.
        slideView?.setOnSelectedListener { position: Int ->
            when (position) {
                GuideSeekBarThreePoint.leftState -> {
                    updateLevelViews(1)
                    saveLevel(1)
                }

                GuideSeekBarThreePoint.centerState -> {
                    updateLevelViews(2)
                    saveLevel(2)
                }

                GuideSeekBarThreePoint.rightState -> {
                    updateLevelViews(3)
                    saveLevel(3)
                }
            }
        }
    }

    override fun initView(bundle: Bundle?) {
        farTv = findViewById(R.id.far_tv)
        closeTv = findViewById(R.id.close_tv)
        personIv = findViewById(R.id.person_iv)
        headerTv = findViewById(R.id.how_long_you_hold_a_bird_dog_pose)
        val hintText = resources.getString(2131821731)
        // The progress setup runs here, after the views are bound, whereas the fitness page does
        // it in onPreCreate.
        setupProgress(4, 4, 2, 13, hintText)
        flexDesTv = findViewById(R.id.flexibility_des_tv)
        flexTitleTv = findViewById(R.id.flexibility_title_tv)
        slideView = findViewById(R.id.slide_view)
        TextStyler.instance.run {
            applyTitleStyle(headerTv, resources)
            applyTextStyle(flexTitleTv, resources, R.dimen.sp_26)
            applyTextStyle(flexDesTv, resources, R.dimen.sp_20)
        }

        // The end labels reuse the level-1 and level-3 title strings, titleTexts[0] and
        // titleTexts[2].
        farTv.text = resources.getString(2131820859)
        closeTv.text = resources.getString(2131820857)

        updateLevelViews(WelcomeActivity.sharedInstance.getFlexibilityLevel())
        syncSliderLater(WelcomeActivity.sharedInstance.getFlexibilityLevel())
    }

    private fun updateLevelViews(level: Int) {
        // Same mapping as the fitness page: -1 and 1 give 0, 2 gives 1 and 3 gives 2. Other values
        // index outside the lists and throw.
        val index = if (level == -1) 0 else level - 1
        flexDesTv?.text = descTexts[index]
        flexTitleTv?.text = titleTexts[index]
        personIv.setImageResource(levelDrawables[index])
    }

    private fun saveLevel(level: Int) {
        WelcomeActivity.sharedInstance.setFlexibilityLevel(level)
    }

    private fun syncSliderLater(level: Int) {
        // The selection is deferred with post so that it runs after the current work on the view's
        // queue. A level outside -1..3 selects no point.
        slideView?.post {
            // an unset level (-1) selects the first point
            when (level) {
                -1, 1 -> slideView?.selectCircle(GuideSeekBarThreePoint.leftState, true)
                2 -> slideView?.selectCircle(GuideSeekBarThreePoint.centerState, true)
                3 -> slideView?.selectCircle(GuideSeekBarThreePoint.rightState, true)
            }
        }
    }

    override fun onSaveState(outState: Bundle) {}
    override fun onDoubleOnclick(view: View) {}
    override fun isSwipeBackEnabled(): Boolean = true
    override fun isGuidePage(): Boolean = true
}
