/*
 * Shows an onboarding question with three answers on a three-point slider, and each answer swaps
 * in its own title, description and Lottie animation. The chosen answer is kept in
 * currentSelection. restoreSelection seeds it from UserPreferences or the saved bundle, and
 * initViews then applies it with force so the views are always filled on first show. Slider taps
 * go through onStairsSelected to one of the show methods, which update the views and post a slider
 * move back to the matching circle. Either proceed path stores the choice, logs it as a numbered
 * analytics event and user property, and opens HowFarHandToToeActivity.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.Space
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import base.BaseActivity
import app.common.StringDecoder
import com.airbnb.lottie.LottieAnimationView
import app.settings.OnboardingPrefs
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideSeekBarThreePoint

class HowFeelClimbStairsActivity : BaseActivity() {
    /**
     * Bundle key under which onSaveInstanceState stores currentSelection and restoreSelection
     * reads it back.
     */
    private val stateKey = StringDecoder.decode("", "")
    /**
     * Decoded identifier of the chosen answer. The show methods compare against it and overwrite
     * it, and recordStairsChoice maps it to a level from 1 to 3.
     */
    private var currentSelection: String = StringDecoder.decode("", "")

    private var animationView: LottieAnimationView? = null
    private var titleView: TextView? = null
    private var descView: TextView? = null
    private var seekBar: GuideSeekBarThreePoint? = null
    private var scrollView: NestedScrollView? = null
    private var space2: Space? = null
    private var space3: Space? = null
    private var space5: Space? = null
    private var space6: Space? = null

    override fun isFullScreen(): Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_how_feel_climb_stairs

    override fun getBottomButtonId(): Int? = R.id.bottom_btn_guide_page

    override fun getNextButtonTextId(): Int? = R.string.rp_next

    override fun getPageName(): String = StringDecoder.decode("", "")

    override fun saveExtraState(outState: Bundle) = Unit

    override fun restoreSelection(savedInstanceState: Bundle?) {
        // The stored preference is also the default for the bundle lookup, so a missing bundle
        // entry falls back to it rather than to null.
        val selection = UserPreferences.getEmail(this)
        currentSelection = selection
        if (savedInstanceState != null) {
            currentSelection = savedInstanceState.getString(stateKey, selection)
        }
    }

    override fun bindSliderListener() {
        seekBar?.setOnSelectedListener { selection ->
            onStairsSelected(this, selection)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(stateKey, currentSelection)
    }

    override fun persistChoice() {
        // Writes a fixed decoded level; the chosen answer itself is written by recordStairsChoice
        // on the proceed paths.
        UserPreferences.setLevel(this, StringDecoder.decode("", ""))
    }

    override fun proceedWithoutTracking() {
        super.proceedWithoutTracking()
        // The two proceed paths differ only in the flag written here before the shared recording
        // and navigation.
        OnboardingPrefs.setSplashSeen(false)
        recordStairsChoice()
        startPage(HowFarHandToToeActivity::class.java, null)
    }

    override fun proceedWithTracking() {
        super.proceedWithTracking()
        OnboardingPrefs.setSplashSeen(true)
        recordStairsChoice()
        startPage(HowFarHandToToeActivity::class.java, null)
    }

    override fun onDoubleOnclick(v: View) = Unit

    override fun initViews(savedInstanceState: Bundle?) {
        val title = TextFormatter.toTitleCaseWords(resources.getString(R.string.fitness_assessment))
        setHighlightedTitle(4, 4, 2, 13, title)

        seekBar = findViewById(R.id.slide_view)
        animationView = findViewById(R.id.view_lottie)
        titleView = findViewById(R.id.des_title_tv)
        descView = findViewById(R.id.des_tv)
        scrollView = findViewById(R.id.nested_scroll_view)
        space2 = findViewById(R.id.space_2)
        space3 = findViewById(R.id.space_3)
        space5 = findViewById(R.id.space_5)
        space6 = findViewById(R.id.space_6)

        // Runs after the view lookups above because it posts work onto descView.
        showLongestDescription()

        // Each answer is applied with force, since the guard in each show method would otherwise
        // skip the answer already held in currentSelection. An unrecognised value falls back to
        // the first answer.
        when (currentSelection) {
            StringDecoder.decode("", "") -> showOutOfBreath(true)
            StringDecoder.decode("", "") -> showLittleTired(true)
            StringDecoder.decode("", "") -> showSpeakNormal(true)
            else -> showOutOfBreath(true)
        }
    }

    /**
     * Measure all options and set the description view height to fit the longest text.
     */
    private fun showLongestDescription() {
        val allDescriptions = listOf(
            getString(R.string.out_of_breath_desc_gpt),
            getString(R.string.little_tired_but_okay_desc_gpt),
            getString(R.string.speak_normal_desc_gpt)
        )
        // Strict less-than keeps the earlier text when two descriptions have equal length.
        var longestText = allDescriptions[0]
        for (text in allDescriptions) {
            if (longestText.length < text.length) {
                longestText = text
            }
        }
        fitTextHeightLater(descView, longestText)
    }

    private fun fitTextHeightLater(textView: TextView?, longestText: String) {
        // Posted so fitTextHeight reads the laid-out width of the view instead of zero.
        textView?.post {
            fitTextHeight(textView, longestText)
        }
    }

    private fun showOutOfBreath(force: Boolean = false) {
        // Without force, picking the answer that is already selected does nothing, so repeated
        // taps do not restart the animation or re-post the slider.
        if (currentSelection != StringDecoder.decode("", "") || force) {
            titleView?.text = getString(R.string.out_of_breath_gpt)
            descView?.text = getString(R.string.out_of_breath_desc_gpt)
            animationView?.setAnimation(StringDecoder.decode("", ""))
            // Clears the image folder and plays the animation once from the start.
            animationView?.imageAssetsFolder = null
            animationView?.repeatCount = 0
            animationView?.progress = 0f
            animationView?.playAnimation()
            currentSelection = StringDecoder.decode("", "")

            // Posts the slider to the left circle so the thumb matches the shown answer even when
            // the change came from initViews.
            onSliderPositionChanged(1)
        }
    }

    private fun showLittleTired(force: Boolean = false) {
        if (currentSelection != StringDecoder.decode("", "") || force) {
            titleView?.text = getString(R.string.little_tired_gpt)
            descView?.text = getString(R.string.little_tired_but_okay_desc_gpt)
            animationView?.setAnimation(StringDecoder.decode("", ""))
            animationView?.imageAssetsFolder = null
            animationView?.repeatCount = 0
            animationView?.progress = 0f
            animationView?.playAnimation()
            currentSelection = StringDecoder.decode("", "")

            onSliderPositionChanged(2)
        }
    }

    private fun showSpeakNormal(force: Boolean = false) {
        if (currentSelection != StringDecoder.decode("", "") || force) {
            titleView?.text = getString(R.string.speak_normal_gpt)
            descView?.text = getString(R.string.speak_normal_desc_gpt)
            animationView?.setAnimation(StringDecoder.decode("", ""))
            // Unlike the other two answers, this animation loops without end, because Lottie
            // treats -1 as infinite repeat.
            animationView?.repeatCount = -1
            animationView?.progress = 0f
            animationView?.playAnimation()
            currentSelection = StringDecoder.decode("", "")

            onSliderPositionChanged(3)
        }
    }

    private fun recordStairsChoice() {
        UserPreferences.setLevel(this, currentSelection)
        // Unrecognised selections count as level 1, so the event value is always one of stairs_1
        // to stairs_3. For example, the little-tired answer logs stairs_2.
        val stairsLevel = when (currentSelection) {
            StringDecoder.decode("", "") -> 1
            StringDecoder.decode("", "") -> 2
            StringDecoder.decode("", "") -> 3
            else -> 1
        }
        AnalyticsLogger.logStringEvent(
            this,
            StringDecoder.decode("", ""),
            "stairs_" + stairsLevel.toString()
        )
        AnalyticsLogger.setUserProperty(StringDecoder.decode("", ""), stairsLevel.toString())
    }

    private fun fitTextHeight(textView: TextView, longestText: String) {
        val paint = textView.paint
        val measuredTextRect = Rect()
        paint.getTextBounds(longestText, 0, longestText.length, measuredTextRect)
        val singleLineHeight = measuredTextRect.height()
        val singleLineWidth = paint.measureText(longestText)
        val view = textView
        // Estimates the number of wrapped lines from the one-line width: 900 px of text in a 400
        // px view gives ceil(2.25) = 3 lines.
        val lines = Math.ceil((singleLineWidth / view.width).toDouble()).toFloat()
        val paintLineHeight = view.lineHeight * (lines - 1)
        // Adds glyph height per line plus line spacing between lines. With 30 px bounds and a 40
        // px lineHeight, 3 * 30 + 40 * 2 = 170 px becomes minHeight, so switching answers does not
        // resize the view.
        val textActualHeight = lines * singleLineHeight + paintLineHeight
        view.minHeight = textActualHeight.toInt()
        view.requestLayout()
    }

    private fun onStairsSelected(activity: HowFeelClimbStairsActivity, position: Int) {
        // Slider positions other than the three states are ignored.
        when (position) {
            GuideSeekBarThreePoint.leftState -> activity.showOutOfBreath()
            GuideSeekBarThreePoint.centerState -> activity.showLittleTired()
            GuideSeekBarThreePoint.rightState -> activity.showSpeakNormal()
        }
    }

    private fun onSliderPositionChanged(position: Int) {
        // Posted so the slider moves after its own layout and after the current callback returns.
        seekBar?.post { moveSlider(position, this) }
    }

    private fun moveSlider(position: Int, activity: HowFeelClimbStairsActivity) {
        // Maps 1, 2 and 3 to the left, center and right circles. -1 also selects left, and any
        // other number leaves the slider as it is.
        when (position) {
            1 -> activity.seekBar?.selectCircle(GuideSeekBarThreePoint.leftState, true)
            2 -> activity.seekBar?.selectCircle(GuideSeekBarThreePoint.centerState, true)
            3 -> activity.seekBar?.selectCircle(GuideSeekBarThreePoint.rightState, true)
            -1 -> activity.seekBar?.selectCircle(GuideSeekBarThreePoint.leftState, true)
        }
    }
}
