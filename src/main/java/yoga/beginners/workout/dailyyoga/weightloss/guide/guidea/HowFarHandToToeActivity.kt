/*
 * Shows an onboarding question about how far the hands reach toward the toes, answered by a
 * three-point slider. Each answer has a showState method that swaps the description texts, moves
 * the Lottie animation toward progress 0, 0.5 or 1, stores that answer's decoded key in
 * selectedOption and moves the slider circle. The selection read in onRestoreData is shown by
 * setupViews through a forced call, which jumps to the target progress without playing. The yes
 * and no handlers save the selection to preferences and analytics before opening the summary page.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.Space
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import base.BaseActivity
import com.airbnb.lottie.LottieAnimationView
import app.settings.OnboardingPrefs
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideSeekBarThreePoint
import kotlin.math.ceil

class HowFarHandToToeActivity : BaseActivity() {
    /**
     * Bundle key under which onSaveInstanceState writes the selection and onRestoreData reads it
     * back.
     */
    private val stateKey = StringDecoder.decode("", "")
    /**
     * Decoded key of the current answer; each showState method compares against it to skip a
     * repeat and then overwrites it with its own key.
     */
    private var selectedOption: String = StringDecoder.decode("", "")
    private var descTitleView: TextView? = null
    private var descView: TextView? = null
    private var lottieView: LottieAnimationView? = null
    private var nestedScrollView: NestedScrollView? = null
    private var slideView: GuideSeekBarThreePoint? = null
    private var space2: Space? = null
    private var space3: Space? = null
    private var space5: Space? = null
    private var space6: Space? = null
    private var subtitleView: TextView? = null
    private var titleView: TextView? = null

    private fun applyLottiePadding() {
        // Pads a fifth of the view height above and below, so a 500 px tall view gets 100 px on
        // each side; it runs from a post in setupLottie so the height is already measured.
        val paddingVertical = (lottieView?.height ?: 200) / 5
        lottieView?.setPadding(0, paddingVertical, 0, paddingVertical)
    }

    private fun fitTextHeight(textView: TextView?, text: String) {
        // Posting defers the measurement until the view has been laid out and has its width.
        textView?.post { measureTextHeight(textView, text) }
    }

    private fun logToeSelection() {
        UserPreferences.setLevelPreference(this, selectedOption)
        // Maps the selection to 1, 2 or 3, with 1 for any other value, so the event value reads
        // like toes_2 and the user property like 2.
        val optionIndex = when (selectedOption) {
            StringDecoder.decode("", "") -> 1
            StringDecoder.decode("", "") -> 2
            StringDecoder.decode("", "") -> 3
            else -> 1
        }
        AnalyticsLogger.logStringEvent(
            this,
            StringDecoder.decode("", ""),
            "toes_$optionIndex"
        )
        AnalyticsLogger.setUserProperty(
            StringDecoder.decode("", ""),
            optionIndex.toString()
        )
    }

    // Reserves enough height for the text wrapped over the view's current width
    private fun measureTextHeight(textView: TextView, text: String) {
        val bounds = Rect()
        textView.paint.getTextBounds(text, 0, text.length, bounds)
        val singleLineHeight = bounds.height()
        // Estimates wrapped lines from the full single-line text width; for 450 px of text in a
        // 200 px view, ceil(2.25) gives 3 lines, and with a 30 px bounds height and 40 px line
        // height the minimum becomes 30 * 3 + 40 * 2 = 170 px.
        val lineCount =
            ceil(textView.paint.measureText(text) / textView.width)
        val extraSpacing = textView.lineHeight * (lineCount - 1)
        textView.minHeight = (singleLineHeight * lineCount + extraSpacing).toInt()
        textView.requestLayout()
    }

    // Sizes the description view for the longest of the three descriptions
    private fun pickLongestText() {
        // Starts from the first state's formatted description; the strict comparison below keeps
        // the earlier candidate when two lengths tie.
        var longestText = getString(
            R.string.users_face_it_too_gpt,
            StringDecoder.decode("", "")
        )
        val candidates = arrayOf(
            longestText,
            getString(R.string.easy_to_follow_plan_gpt),
            getString(R.string.speed_up_your_goal_gpt)
        )
        for (candidate in candidates) {
            if (longestText.length < candidate.length) {
                longestText = candidate
            }
        }
        // Reserving the longest text's height keeps the description area from changing size as the
        // slider moves between states.
        fitTextHeight(descView, longestText)
    }

    private fun selectCircleLater(index: Int) {
        slideView?.post { selectCircleNow(index) }
    }

    private fun selectCircleNow(index: Int) {
        // -1 is treated the same as 1 and selects the left circle.
        when (index) {
            -1, 1 -> slideView?.selectCircle(
                GuideSeekBarThreePoint.leftState,
                true
            )
            2 -> slideView?.selectCircle(
                GuideSeekBarThreePoint.centerState,
                true
            )
            3 -> slideView?.selectCircle(
                GuideSeekBarThreePoint.rightState,
                true
            )
        }
    }

    private fun setupLottie() {
        lottieView?.setAnimation(StringDecoder.decode("", ""))
        lottieView?.setImageAssetsFolder(null)
        // The animation plays once per selection; its direction and stopping point come from the
        // min/max progress range each showState method sets.
        lottieView?.repeatCount = 0
        lottieView?.progress = 0f
        lottieView?.post { applyLottiePadding() }
    }

    private fun showStateOne(force: Boolean = false) {
        // Skips the work when this state is already selected, unless forced, as setupViews does on
        // first display.
        if (selectedOption == StringDecoder.decode("", "") && !force) {
            return
        }
        descTitleView?.text = getString(R.string.it_is_ok_gpt)
        descView?.text = getString(
            R.string.users_face_it_too_gpt,
            StringDecoder.decode("", "")
        )
        lottieView?.apply {
            if (force) {
                progress = 0f
            } else {
                // Plays backwards from wherever the animation stands down to 0.
                setMinAndMaxProgress(0f, progress)
                speed = -1f
                playAnimation()
            }
        }
        selectedOption = StringDecoder.decode("", "")
        selectCircleLater(1)
    }

    private fun showStateThree(force: Boolean = false) {
        if (selectedOption == StringDecoder.decode("", "") && !force) {
            return
        }
        descTitleView?.text = getString(R.string.excellent)
        descView?.text = getString(R.string.speed_up_your_goal_gpt)
        lottieView?.apply {
            if (force) {
                progress = 1f
            } else {
                setMinAndMaxProgress(progress, 1f)
                speed = 1f
                playAnimation()
            }
        }
        selectedOption = StringDecoder.decode("", "")
        selectCircleLater(3)
    }

    private fun showStateTwo(force: Boolean = false) {
        if (selectedOption == StringDecoder.decode("", "") && !force) {
            return
        }
        descTitleView?.text = getString(R.string.nice)
        descView?.text = getString(R.string.easy_to_follow_plan_gpt)
        lottieView?.apply {
            if (force) {
                progress = 0.5f
            } else {
                // The middle state can be reached from either side: at progress 0.8 it plays
                // backwards to 0.5, at 0.2 it plays forwards to 0.5.
                if (progress > 0.5f) {
                    setMinAndMaxProgress(0.5f, progress)
                    speed = -1f
                } else {
                    setMinAndMaxProgress(progress, 0.5f)
                    speed = 1f
                }
                playAnimation()
            }
        }
        selectedOption = StringDecoder.decode("", "")
        selectCircleLater(2)
    }

    override fun getLayoutRes(): Int = R.layout.activity_how_feel_climb_stairs

    override fun getPageTitle(): String = StringDecoder.decode("", "")

    override fun hasNextButton(): Boolean = true

    override fun getButtonTextRes(): Int? = R.string.rp_next

    override fun getButtonId(): Int? = R.id.bottom_btn_guide_page

    override fun onNoClick() {
        super.onNoClick()
        OnboardingPrefs.setWeightTracked(false)
        // The selection is stored and logged before the next page opens.
        logToeSelection()
        openPage(GuideAboutYouSummeryActivity::class.java, null)
    }

    override fun onYesClick() {
        super.onYesClick()
        OnboardingPrefs.setWeightTracked(true)
        logToeSelection()
        openPage(GuideAboutYouSummeryActivity::class.java, null)
    }

    override fun onDoubleOnclick(view: View) {
    }

    override fun onBackClick() {
        // Going back resets the level preference to a decoded default value.
        UserPreferences.setLevelPreference(this, StringDecoder.decode("", ""))
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        // Starts from the stored preference and lets a saved instance state value override it.
        selectedOption = UserPreferences.getLanguage(this)
        if (savedInstanceState != null) {
            selectedOption = savedInstanceState.getString(stateKey, selectedOption)
        }
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        val title = resources.getString(R.string.fitness_assessment)
        setupHeader(4, 4, 3, 13, TextFormatter.toTitleCaseWords(title))
        slideView = findViewById(R.id.slide_view)
        lottieView = findViewById(R.id.view_lottie)
        descTitleView = findViewById(R.id.des_title_tv)
        descView = findViewById(R.id.des_tv)
        titleView = findViewById(R.id.title_tv)
        subtitleView = findViewById(R.id.subtitle_tv)
        titleView?.text = getString(R.string.how_far_hands_from_toes)
        subtitleView?.text = getString(R.string.helps_access_flexibility_gpt)
        nestedScrollView = findViewById(R.id.nested_scroll_view)
        space2 = findViewById(R.id.space_2)
        space3 = findViewById(R.id.space_3)
        space5 = findViewById(R.id.space_5)
        space6 = findViewById(R.id.space_6)
        setupLottie()
        pickLongestText()
        // Forced calls set the progress directly and select the matching circle without playing
        // the animation.
        when (selectedOption) {
            StringDecoder.decode("", "") -> showStateOne(true)
            StringDecoder.decode("", "") -> showStateTwo(true)
            StringDecoder.decode("", "") -> showStateThree(true)
            else -> showStateOne(true)
        }
    }

    override fun onSaveData(outState: Bundle) {
    }

    override fun setupListeners() {
        // These calls are not forced, so they animate from the current progress and do nothing
        // when the same position is picked again.
        slideView?.setOnSelectedListener { position ->
            if (position == GuideSeekBarThreePoint.leftState) {
                showStateOne()
            } else if (position == GuideSeekBarThreePoint.centerState) {
                showStateTwo()
            } else if (position == GuideSeekBarThreePoint.rightState) {
                showStateThree()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the current answer across recreation so onRestoreData can bring it back.
        outState.putString(stateKey, selectedOption)
    }
}
