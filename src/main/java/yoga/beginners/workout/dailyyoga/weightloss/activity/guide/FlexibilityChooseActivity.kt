/*
 * Lets the user pick one of three flexibility levels on a three-point slider during the onboarding
 * guide, and saves the choice to the shared store returned by WelcomeGuideActivity.guideStore().
 * Each choice shows a matching title, description and picture. onCreateData fills three parallel
 * lists indexed by level minus one, and initViews reads them through showLevel, so the lists must
 * be filled first. Slider callbacks map a slider state to a stored level through levelP, levelQ or
 * levelR, then display and save it. The "no plan" path shows a tip chosen by the saved level
 * before starting the next guide page.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import analytics.EventLogger as DialogHelper

import app.common.StringDecoder

import base.BaseActivity as BaseGuideActivity

import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideSeekBarThreePoint

class FlexibilityChooseActivity : BaseGuideActivity() {

    private var desText: TextView? = null
    private var titleText: TextView? = null
    private var seekBar: GuideSeekBarThreePoint? = null
    private lateinit var farText: TextView
    private lateinit var closeText: TextView
    private lateinit var personImage: ImageView

    /**
     * titles, descriptions and imageIds are parallel: index i holds the text and drawable for the
     * same level, and each holds exactly three entries after onCreateData.
     */
    private val titles = mutableListOf<String>()
    private val descriptions = mutableListOf<String>()
    private val imageIds = mutableListOf<Int>()

    // ---------------------------------------------------------
    // UI : Handle selection from SeekBar
    // ---------------------------------------------------------
    private fun handleLevelSelected(activity: FlexibilityChooseActivity, level: Int) {
        // Each slider state reads its matching level from the store, then both shows and saves it;
        // a state outside these three leaves the display and the store unchanged.
        when (level) {
            GuideSeekBarThreePoint.leftState -> {
                val storedLevel = WelcomeGuideActivity.guideStore().flexibility().levelP()
                showLevel(activity, storedLevel)
                saveLevel(activity, storedLevel)
            }

            GuideSeekBarThreePoint.centerState -> {
                val storedLevel = WelcomeGuideActivity.guideStore().flexibility().levelQ()
                showLevel(activity, storedLevel)
                saveLevel(activity, storedLevel)
            }

            GuideSeekBarThreePoint.rightState -> {
                val storedLevel = WelcomeGuideActivity.guideStore().flexibility().levelR()
                showLevel(activity, storedLevel)
                saveLevel(activity, storedLevel)
            }
        }
    }

    // ---------------------------------------------------------
    // Logic: Tip for the saved level
    // ---------------------------------------------------------
    private fun openNextScreenWithLevel() {
        // Starts as a default tip that the saved level replaces; a level other than -1, 1, 2 or 3
        // keeps the default.
        var tips = StringDecoder.decode("", "")
        when (WelcomeGuideActivity.guideStore().flexibility().savedLevel()) {
            -1, 1 -> {
                tips = StringDecoder.decode("", "")
            }

            2 -> {
                tips = StringDecoder.decode("", "")
            }

            3 -> {
                tips = StringDecoder.decode("", "")
            }
        }

        DialogHelper.showTip(
            this,
            StringDecoder.decode("", ""),
            tips
        )
    }

    // ---------------------------------------------------------
    // UI : Update Display
    // ---------------------------------------------------------
    private fun showLevel(activity: FlexibilityChooseActivity, level: Int) {
        // Levels count from 1, and -1 is folded onto the first entry; for example, level 3 gives
        // index 2 and level -1 gives index 0.
        val index = if (level == -1) 0 else level - 1
        activity.desText?.text = activity.descriptions[index]
        activity.titleText?.text = activity.titles[index]
        activity.personImage.setImageResource(activity.imageIds[index])
    }
    private fun saveLevel(activity: FlexibilityChooseActivity, level: Int) {
        WelcomeGuideActivity.guideStore().flexibility().setLevel(level)
    }

    override fun getPageName(): String
        = StringDecoder.decode("", "")
    override fun getTitleRes(): Int
        = 2131821297
    override fun getNextButtonId(): Int
        = R.id.bottom_btn_guide_page
    override fun getSkipButtonId(): Int
        = R.id.guide_skip_tv

    override fun hasBottomButton(): Boolean {
        return true
    }

    /**
     * Resets the stored level to -1, which showLevel and the tip selection then treat like level
     * 1.
     */
    override fun onOpenPreviousPlan() {
        WelcomeGuideActivity.guideStore().flexibility().setLevel(-1)
    }

    override fun onNoPlanClicked() {
        // The tip is shown only on this path, before navigating; onConfigureNextClicked moves on
        // without it.
        openNextScreenWithLevel()
        // Go to next guide screen
        startNextGuidePage(ChooseYourDailyActivityLevelActivity::class.java, null)
    }

    override fun onConfigureNextClicked() {
        startNextGuidePage(ChooseYourDailyActivityLevelActivity::class.java, null)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_flexibility_choose
    }

    override fun onCreateData(savedInstanceState: Bundle?) {
        // Clearing first keeps each list at three entries if onCreateData runs again on the same
        // instance.
        titles.clear()
        titles.add(getString(2131820859))
        titles.add(getString(2131820855))
        titles.add(getString(2131820857))

        descriptions.clear()
        descriptions.add(getString(2131820858))
        descriptions.add(getString(2131820854))
        descriptions.add(getString(2131820856))

        imageIds.clear()
        imageIds.add(R.drawable.flexibility_level1)
        imageIds.add(R.drawable.flexibility_level2)
        imageIds.add(R.drawable.flexibility_level3)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        farText = findViewById(R.id.far_tv)
        closeText = findViewById(R.id.close_tv)
        personImage = findViewById(R.id.person_iv)

        val progressText = resources.getString(2131821734)
        setupGuideProgress(2, 3, 3, 5, progressText)

        desText = findViewById(R.id.flexibility_des_tv)
        titleText = findViewById(R.id.flexibility_title_tv)
        seekBar = findViewById(R.id.slide_view)

        // The slider ends use the same strings as the first and third titles.
        farText.text = resources.getString(2131820859)
        closeText.text  = resources.getString(2131820857)
        // The text and image update right away, while the slider selection is posted to run later.
        showLevel(this, WelcomeGuideActivity.guideStore().flexibility().savedLevel())
        postSeekBarSync(this, WelcomeGuideActivity.guideStore().flexibility().savedLevel())
    }

    override fun bindListeners() {
        seekBar?.setOnSelectedListener { level ->
            handleLevelSelected(this, level)
        }
    }

    private fun postSeekBarSync(activity: FlexibilityChooseActivity, value: Int) {
        // post runs the selection later on the UI thread instead of during initViews, so
        // selectCircle acts on a slider that is already in the view hierarchy.
        activity.seekBar?.post {
            syncSeekBarToLevel(this, value)
        }
    }

    private fun syncSeekBarToLevel(activity: FlexibilityChooseActivity, value: Int) {
        when (value) {
            // A value equal to the store's default level selects the left point, the same point as
            // levelP.
            WelcomeGuideActivity.guideStore().flexibility().defaultLevel(),
            WelcomeGuideActivity.guideStore().flexibility().levelP() -> {
                activity.seekBar?.selectCircle(GuideSeekBarThreePoint.leftState, true)
            }
            WelcomeGuideActivity.guideStore().flexibility().levelQ() -> {
                activity.seekBar?.selectCircle(GuideSeekBarThreePoint.centerState, true)
            }
            WelcomeGuideActivity.guideStore().flexibility().levelR() -> {
                activity.seekBar?.selectCircle(GuideSeekBarThreePoint.rightState, true)
            }
        }
    }

    override fun isProgressVisible(): Boolean {
        return false
    }

    override fun onDoubleOnclick(view: View) {
        // Do nothing
    }

    override fun onSaveState(outState: Bundle) {
        // Do nothing
    }
}
