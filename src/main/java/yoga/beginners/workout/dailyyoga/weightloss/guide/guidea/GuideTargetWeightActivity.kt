/*
 * Onboarding screen where the user picks a weight on a ruler against a stored goal value and sees
 * live feedback on BMI and on the percent gap between the two. initView reads the stored unit and
 * goal and derives a starting weight. refreshUi then redraws the ruler, unit label and goal
 * markers, and each ruler move updates currentWeight and reruns updateRulerVisibility and
 * updateBmi, which feeds updateEvaluation. currentWeight and targetWeight are always held in the
 * unit named by unitType, so every unit switch converts both together. Next and skip save the
 * three values and open GuideBirthActivity, while back writes 0 as the stored current weight and
 * finishes.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.music2.ErrorReporter
import app.common.StringDecoder
import app.settings.MathUtils2
import app.settings.OnboardingPrefs
import analytics.EventLogger
import base.BaseActivity
import app.settings.MathUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsTracker
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.VibrateHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.RulerView
import yoga.beginners.workout.dailyyoga.weightloss.views.UnitSelectBar
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs

/**
 * Relies on BaseActivity for the layout id, bottom button and page name, and overrides its
 * initView, setListeners, onNextClick, onSkipClick, onBackClick and onSaveState hooks below.
 */
class GuideTargetWeightActivity : BaseActivity() {

    private lateinit var guideWeightTitle: TextView
    private lateinit var weightChangeEvaluateText: TextView
    private lateinit var currentWeightRightText: TextView
    private lateinit var currentWeightRightIcon: ImageView
    private lateinit var rulerView: RulerView
    private lateinit var bottomButton: View
    private lateinit var benefitText: TextView
    private lateinit var currentWeightLeftText: TextView
    private lateinit var currentWeightLeftIcon: ImageView
    private lateinit var weightValueText: TextView
    private lateinit var weightValueUnitText: TextView
    private lateinit var weightChangePercentText: TextView
    private lateinit var unitSelectBar: UnitSelectBar
    private lateinit var emojiIv: ImageView
    /**
     * 1 means kilograms and any other value means pounds, as updateUnitLabel and updateRuler
     * branch on it; the unit bar only ever sets 0 or 1.
     */
    private var unitType = 1
    /**
     * Holds the ruler's value; updateRuler rounds it to one decimal whenever the UI is refreshed,
     * while the ruler listener stores the raw float.
     */
    private var currentWeight: Double = 0.0
    private var targetWeight: Double = 0.0
    /**
     * Stays 0.0 until updateBmi first succeeds; a failed calculation leaves the previous value in
     * place for updateEvaluation and trackBmi.
     */
    private var bmi: Double = 0.0

    /**
     * Four evaluation text colours, parsed once when the activity is constructed and chosen
     * between in updateEvaluation.
     */
    private val colorAttention = Color.parseColor(StringDecoder.decode("", ""))
    private val colorChallenge = Color.parseColor(StringDecoder.decode("", ""))
    private val colorNotBad = Color.parseColor(StringDecoder.decode("", ""))
    private val colorSweaty = Color.parseColor(StringDecoder.decode("", ""))

    override fun getLayoutId() = R.layout.activity_guide_target_weight
    override fun getPageName() = StringDecoder.decode("", "")
    override fun getNextButtonTextId() = R.string.rp_next
    override fun getBottomButtonId() = R.id.weight_bottom_bt

    override fun initView(savedInstanceState: Bundle?) {
        guideWeightTitle = findViewById(R.id.guide_weight_title)
        weightChangeEvaluateText = findViewById(R.id.weight_change_evaluate)
        currentWeightRightText = findViewById(R.id.guide_current_weight_right)
        currentWeightRightIcon = findViewById(R.id.guide_current_weight_right_ic)
        rulerView = findViewById(R.id.guide_weight_ruler)
        bottomButton = findViewById(R.id.weight_bottom_bt)
        benefitText = findViewById(R.id.weight_change_benefit)
        currentWeightLeftText = findViewById(R.id.guide_current_weight_left)
        currentWeightLeftIcon = findViewById(R.id.guide_current_weight_left_ic)
        weightValueText = findViewById(R.id.guide_weight_value)
        weightValueUnitText = findViewById(R.id.guide_weight_value_unit)
        weightChangePercentText = findViewById(R.id.weight_change_percent)
        unitSelectBar = findViewById(R.id.unit_select_bar)
        emojiIv = findViewById(R.id.emoji_iv)

        // In right-to-left layouts the emoji is re-anchored to the end of space_bmi_content, and
        // the evaluation text is stretched from the parent start to the emoji, with the start and
        // end margins swapped.
        if (LocaleHelper.isRtl(this)) {
            val emojiParams = emojiIv.layoutParams as ConstraintLayout.LayoutParams
            emojiParams.endToEnd = R.id.space_bmi_content
            emojiParams.startToStart = ConstraintLayout.LayoutParams.UNSET
            emojiParams.marginStart = 0
            emojiParams.marginEnd = resources.getDimensionPixelSize(R.dimen.dp_20)
            emojiIv.layoutParams = emojiParams

            val evaluateParams = weightChangeEvaluateText.layoutParams as ConstraintLayout.LayoutParams
            evaluateParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            evaluateParams.endToStart = R.id.emoji_iv
            evaluateParams.startToEnd = ConstraintLayout.LayoutParams.UNSET
            evaluateParams.marginStart = resources.getDimensionPixelSize(R.dimen.dp_20)
            evaluateParams.marginEnd = resources.getDimensionPixelSize(R.dimen.dp_6)
            weightChangeEvaluateText.layoutParams = evaluateParams
        }

        if (LocaleHelper.isRtl(this)) {
            val params = guideWeightTitle.layoutParams as ConstraintLayout.LayoutParams
            params.marginEnd = resources.getDimensionPixelSize(R.dimen.dp_30)
            guideWeightTitle.layoutParams = params
        }

        // The unit read here decides which unit getHeightAsUnit returns the goal in, and which
        // offset the start weight below uses.
        unitType = UserPreferences.getRepeatCount(this)
        val fullText = getString(R.string.body_data)
        setHighlightSpan(
            2, 4, 3, 8,
            TextFormatter.toTitleCaseWords(fullText)
        )

        targetWeight = UserPreferences.getHeightAsUnit(this, unitType).toDouble()

        guideWeightTitle.text = getColoredText(R.string.guide_target_title_1, R.color.guide_highlight_color)
        weightChangeEvaluateText.text = getString(R.string.bmi_target)

        // The starting weight sits 3 below the goal in kilograms or 10 below in pounds, rounded by
        // MathUtils.round and clamped at 0; e.g. a goal of 60.0 kg starts the ruler at 57.0.
        currentWeight = if (unitType == 1) {
            Math.max(0, MathUtils.round(targetWeight - 3)).toDouble()
        } else {
            Math.max(0, MathUtils.round(targetWeight - 10)).toDouble()
        }

        // On recreation, the value read through getWeightKg replaces the derived start weight.
        if (savedInstanceState != null) {
            currentWeight = UserPreferences.getWeightKg(this, unitType).toDouble()
        }

        initUnitSelectBar()

        val asapRegularFont = ScreenUtils.getFont(this, R.font.asap_regular)
        rulerView.setTextTypeFace(asapRegularFont)

        // setDefaultWeight must run before refreshUi so a 0.0 start weight is replaced before the
        // ruler is set, and refreshUi must run before updateBmi so the BMI uses the one-decimal
        // value updateRuler leaves in currentWeight.
        setDefaultWeight()
        refreshUi()
        updateBmi()
        updateRulerVisibility(currentWeight.toFloat(), targetWeight.toFloat())
    }

    /**
     * Returns the percent by which currentWeight exceeds targetWeight relative to the goal,
     * rounded half-up to one decimal: current 70 and goal 65 give 5 / 65 × 100 = 7.69, returned as
     * 7.7, while a lower current weight gives a negative result.
     */
    private fun getWeightChangeRatio(): Double {
        return try {
            val change = currentWeight - targetWeight
            // With a goal of 0 the division yields infinity or NaN, which the BigDecimal
            // constructor rejects with NumberFormatException, so the catch path is taken.
            val bd = BigDecimal(change / targetWeight * 100)
              .setScale(1, RoundingMode.HALF_UP)
            bd.toDouble()
        } catch (e: Exception) {
            // On failure the error is logged under the page name and a fixed fallback ratio is
            // returned, so updateEvaluation can still pick a band.
            ErrorReporter.log(e, getPageName() + " getWeightChangeRatio")
            -7.2
        }
    }

    /**
     * lb is passed as the first option and is shown selected when unitType is 0, so the callback's
     * selected flag stands for pounds.
     */
    private fun initUnitSelectBar() {
        unitSelectBar.setUnits(
            getString(R.string.lb).lowercase(LocaleHelper.getLocale()),
            getString(R.string.kg).lowercase(LocaleHelper.getLocale()),
            unitType == 0,
            object : UnitSelectBar.OnUnitSelectListener {
                override fun onUnitSelected(selected: Boolean) {
                    VibrateHelper.vibrate(this@GuideTargetWeightActivity)
                    if (selected) {
                        // Re-selecting the active unit returns before any conversion and before
                        // the unit is written, so the values are never converted twice.
                        if (unitType == 0) return
                        unitType = 0
                        currentWeight = MathUtils2.toLb(currentWeight, 1)
                        targetWeight = MathUtils2.toLb(targetWeight, 1)
                        refreshUi()
                    } else {
                        if (unitType == 1) return
                        unitType = 1
                        currentWeight = MathUtils2.toKg(currentWeight, 0)
                        targetWeight = MathUtils2.toKg(targetWeight, 0)
                        refreshUi()
                    }
                    // Persists the new unit only after an actual switch, since both early returns
                    // skip this line.
                    UserPreferences.setGenderCode(this@GuideTargetWeightActivity, unitType)
                }
            }
        )
    }

    /**
     * Acts only when the start weight is exactly 0.0, e.g. a goal of 3 kg or less after clamping;
     * the default then depends on whether getCompletedCount returns 1.
     */
    private fun setDefaultWeight() {
        if (currentWeight == 0.0) {
            if (unitType == 1) {
                currentWeight = if (UserPreferences.getCompletedCount(this) == 1) 75.0 else 65.0
            } else {
                // 165.4 and 143.3 lb are the 75 and 65 kg defaults converted at about 2.2046 lb
                // per kg and rounded to one decimal.
                currentWeight = if (UserPreferences.getCompletedCount(this) == 1) 165.4f.toDouble() else 143.3f.toDouble()
            }
        }
    }

    override fun isBackEnabled() = true

    override fun setListeners() {
        rulerView.setOnValueChangeListener(object : RulerView.OnValueChangeListener {
            // Listener-local state: lastValue stops repeated vibration for an unchanged value, and
            // hasMoved keeps the very first callback silent.
            var lastValue = 0f
            var hasMoved = false

            // Each move stores the raw value in currentWeight and shows it at one decimal, then
            // refreshes the goal markers and the BMI.
            override fun onValueChanged(value: Float, fromUser: Boolean) {
                weightValueText.text = (MathUtils.roundFloat(10 * value) / 10.0f).toString()
                currentWeight = value.toDouble()

                // Both weights are reduced to one decimal as floats, so values that differ only
                // past the first decimal count as equal in updateRulerVisibility.
                val roundedCurrent = (MathUtils.round(currentWeight * 10) / 10.0f)
                val roundedTarget = (MathUtils.round(targetWeight * 10) / 10.0f)

                if (lastValue != value) {
                    if (hasMoved) {
                        VibrateHelper.vibrate(this@GuideTargetWeightActivity)
                    }
                    lastValue = value
                }

                updateRulerVisibility(roundedCurrent, roundedTarget)
                updateBmi()
                hasMoved = true
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) { }
    override fun isBottomBarVisible() = true
    override fun onDoubleOnclick(v: View) { }

    override fun onResume() {
        super.onResume()
        val pageKey = getPageKey()
        EventLogger.logEvent(this, getEventCategory(), "show_" + pageKey)
        AnalyticsLogger.logStringEvent(this, StringDecoder.decode("", ""), "show_" + pageKey)
        AnalyticsTracker.logEventWithValue(this,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), pageKey)
        EventLogger2.logGroupTwo("pageShow_" + pageKey)
        EventLogger2.logGroupOne("pageShow_" + pageKey)

        // If the stored unit differs from unitType on return to this screen, both weights are
        // converted to it and the bar is flipped to match before redrawing.
        val repeatCount = UserPreferences.getRepeatCount(this)
        if (unitType == repeatCount) return
        unitType = repeatCount
        // Each branch converts targetWeight as a side effect and yields the converted
        // currentWeight as its value.
        currentWeight = if (unitType == 1) {
            unitSelectBar.setSelect(false)
            targetWeight = MathUtils2.toKg(targetWeight, 0)
            MathUtils2.toKg(currentWeight, 0)
        } else {
            unitSelectBar.setSelect(true)
            targetWeight = MathUtils2.toLb(targetWeight, 1)
            MathUtils2.toLb(currentWeight, 1)
        }
        refreshUi()
    }

    private fun goNext() {
        trackBmi()
        startPage(GuideBirthActivity::class.java, null)
    }

    override fun getPageKey(): String {
        return StringDecoder.decode("", "")
    }

    /**
     * Next and skip differ only in the super call, the flag passed to setPremiumUser and the event
     * prefix; both save and then move on to GuideBirthActivity.
     */
    override fun onNextClick() {
        super.onNextClick()
        OnboardingPrefs.setPremiumUser(false)
        val pageKey = getPageKey()
        if (!TextUtils.isEmpty(pageKey)) {
            EventLogger.logEvent(this, getEventCategory(), "next_" + pageKey)
            AnalyticsLogger.logStringEvent(this, StringDecoder.decode("", ""), "next_" + pageKey)
            AnalyticsTracker.logEventWithValue(this,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), pageKey)
        }
        saveAndShow()
        goNext()
    }

    override fun onSkipClick() {
        OnboardingPrefs.setPremiumUser(true)
        val pageKey = getPageKey()
        if (!TextUtils.isEmpty(pageKey)) {
            EventLogger.logEvent(this, getEventCategory(), "skip_" + pageKey)
            AnalyticsLogger.logStringEvent(this, StringDecoder.decode("", ""), "skip_" + pageKey)
            AnalyticsTracker.logEventWithValue(this,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), pageKey)
        }
        saveAndShow()
        goNext()
    }

    private fun saveAndShow() = saveValues()

    /**
     * Each setter receives unitType alongside its value, and the unit itself is written first.
     */
    private fun saveValues() {
        val userPrefs = UserPreferences
        userPrefs.setGenderCode(this, unitType)
        userPrefs.setHeightInUnit(this, targetWeight.toFloat(), unitType)
        userPrefs.setHeightConverted(this, currentWeight.toFloat(), unitType)
    }

    /**
     * Reports the current weight in kilograms scaled by 100 as an integer, so 65.3 kg becomes
     * roughly 6530 after MathUtils.round, then reports a category taken from the cached bmi.
     */
    private fun trackBmi() {
        val currentWeightKg = if (unitType == 0) MathUtils2.toKg(currentWeight, 0) else currentWeight
        val weightValue = MathUtils.round(currentWeightKg * 100)
        AnalyticsLogger.logIntEvent(this, StringDecoder.decode("", ""), weightValue)
        AnalyticsLogger.setUserProperty(StringDecoder.decode("", ""), weightValue.toString())
        // BMI category: 1 below 18.5, 2 below 25, 3 below 30, 4 otherwise
        val category = when {
            bmi < 18.5 -> 1
            bmi < 25.0 -> 2
            bmi < 30.0 -> 3
            else -> 4
        }
        AnalyticsLogger.setUserProperty(StringDecoder.decode("", ""), category.toString())
    }

    /**
     * Writes 0.0 through setHeightConverted, the same setter saveValues uses for the current
     * weight, and sends back events only for a non-empty page key before finishing.
     */
    override fun onBackClick() {
        UserPreferences.setHeightConverted(this, 0.0f, unitType)
        val pageKey = getPageKey()
        if (!TextUtils.isEmpty(pageKey)) {
            EventLogger.logEvent(this, getEventCategory(), "back_" + pageKey)
            AnalyticsLogger.logStringEvent(this, StringDecoder.decode("", ""), "back_" + pageKey)
            AnalyticsTracker.logEventWithValue(this,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), pageKey)
            EventLogger2.logGroupTwo("pageBack_" + pageKey)
            EventLogger2.logGroupOne("pageBack_" + pageKey)
        }
        finish()
    }

    /**
     * Saves all three values through UserPreferences whenever state is saved; nothing is put into
     * outState itself.
     */
    override fun onSaveState(outState: Bundle) {
        saveValues()
    }

    /**
     * For ordinary numbers exactly one case applies: equal values hide both goal markers, a higher
     * goal shows the right one, and a lower goal shows the left one. Both markers carry the same
     * goal text, so only its side changes, and NaN matches no case and leaves visibility
     * unchanged.
     */
    private fun updateRulerVisibility(currentWeight: Float, targetWeight: Float) {
        if (targetWeight == currentWeight) {
            currentWeightRightText.visibility = View.INVISIBLE
            currentWeightRightIcon.visibility = View.INVISIBLE
            currentWeightLeftText.visibility = View.INVISIBLE
            currentWeightLeftIcon.visibility = View.INVISIBLE
        } else if (targetWeight > currentWeight) {
            currentWeightRightText.visibility = View.VISIBLE
            currentWeightRightIcon.visibility = View.VISIBLE
            currentWeightLeftText.visibility = View.INVISIBLE
            currentWeightLeftIcon.visibility = View.INVISIBLE
        } else if (targetWeight < currentWeight) {
            currentWeightRightText.visibility = View.INVISIBLE
            currentWeightRightIcon.visibility = View.INVISIBLE
            currentWeightLeftText.visibility = View.VISIBLE
            currentWeightLeftIcon.visibility = View.VISIBLE
        }
    }

    /**
     * Height is the value from getWeightInUnit with unit 0, divided by 100 and squared, and a
     * pound weight is converted to kilograms first. For 170 and 65 kg the result is 65 / 2.89 =
     * 22.49, then times 10, rounded by MathUtils.round and divided by 10 to keep one decimal. Any
     * exception is logged and leaves bmi and the evaluation as they were.
     */
    private fun updateBmi() {
        try {
            val heightM = UserPreferences.getWeightInUnit(this, 0).toDouble() / 100.0
            val weightKg = if (unitType == 1) currentWeight else MathUtils2.toKgRounded(currentWeight, 1)
            bmi = MathUtils.round(weightKg / (heightM * heightM) * 10) / 10.0
            updateEvaluation()
        } catch (e: Exception) {
            ErrorReporter.log(e, getPageName() + " updateBmi")
        }
    }

    /**
     * Redraws from the current fields without recomputing bmi, so after a unit switch the
     * evaluation reflects the previous calculation until updateBmi next runs.
     */
    private fun refreshUi() {
        updateUnitLabel()
        updateRuler()
        updateTargetViews()
    }

    /**
     * Rounds currentWeight to one decimal in place, then resets the ruler to it with the unit's
     * bounds: 20 to 250 for kilograms and 44.1 to 550 for pounds.
     */
    private fun updateRuler() {
        if (unitType == 1) {
            currentWeight = MathUtils.round(currentWeight * 10) / 10.0
            rulerView.setRange(currentWeight.toFloat(), 20.0f, 250.0f, 0.1f, 10)
        } else {
            currentWeight = MathUtils.round(currentWeight * 10) / 10.0
            rulerView.setRange(currentWeight.toFloat(), 44.1f, 550.0f, 0.1f, 10)
        }
        weightValueText.text = currentWeight.toString()
    }

    /**
     * Pushes the highlight colour and goal value to the ruler, and gives both side markers the
     * goal rounded to one decimal.
     */
    private fun updateTargetViews() {
        rulerView.setHighlightColor(Color.parseColor(StringDecoder.decode("", "")))
        rulerView.setTargetValue(targetWeight.toFloat())
        currentWeightLeftText.text = (MathUtils.round(targetWeight * 10) / 10.0f).toString()
        currentWeightRightText.text = (MathUtils.round(targetWeight * 10) / 10.0f).toString()
    }

    private fun updateUnitLabel() {
        if (unitType == 1) {
            weightValueUnitText.text = getString(R.string.kg).lowercase(LocaleHelper.getLocale())
        } else {
            weightValueUnitText.text = getString(R.string.lbs).lowercase(LocaleHelper.getLocale())
        }
    }

    /**
     * Checks run in order: equal values at one decimal win first, then a BMI below 18.5, then a
     * BMI of 30 or above. Only a BMI in between shows the percent text and the ratio bands.
     */
    private fun updateEvaluation() {
        // bmiDisplay holds currentWeight, not the BMI, rounded half-up to one decimal for the
        // equality test.
        val bmiDisplay = BigDecimal(currentWeight)
            .setScale(1, RoundingMode.HALF_UP).toDouble()
        val targetDisplay = BigDecimal(targetWeight)
            .setScale(1, RoundingMode.HALF_UP).toDouble()

        if (targetDisplay == bmiDisplay) {
            weightChangeEvaluateText.setTextColor(colorNotBad)
            weightChangeEvaluateText.text = TextFormatter.toTitleCase(getString(R.string.not_bad))
            emojiIv.setImageResource(R.drawable.ic_emoji_grinning)
            benefitText.text = getString(R.string.not_bad_content)
            weightChangePercentText.visibility = View.GONE
        } else if (bmi < 18.5) {
            weightChangeEvaluateText.setTextColor(colorAttention)
            weightChangeEvaluateText.text = TextFormatter.toTitleCase(getString(R.string.attention))
            emojiIv.setImageResource(R.drawable.ic_emoji_pain)
            benefitText.text = getString(R.string.bmi_too_low_desc)
            weightChangePercentText.visibility = View.GONE
        } else if (bmi >= 30) {
            weightChangeEvaluateText.setTextColor(colorAttention)
            weightChangeEvaluateText.text = TextFormatter.toTitleCase(getString(R.string.attention))
            emojiIv.setImageResource(R.drawable.ic_emoji_pain)
            benefitText.text = getString(R.string.bmi_too_high_desc)
            weightChangePercentText.visibility = View.GONE
        } else {
            weightChangePercentText.visibility = View.VISIBLE
            var ratio = getWeightChangeRatio()
            val absRatio = abs(ratio)

            // A positive ratio, meaning the current weight is above the goal, takes the gain
            // strings, with bands under 5, from 5 to 10 inclusive, and above 10.
            if (ratio > 0) {
                weightChangePercentText.text = getString(R.string.you_will_gain_body_weight_rate, "$absRatio%")
                if (absRatio < 5.0) {
                    weightChangeEvaluateText.text = TextFormatter.toTitleCase(getString(R.string.reasonable_target))
                    weightChangeEvaluateText.setTextColor(colorNotBad)
                    emojiIv.setImageResource(R.drawable.ic_emoji_star_heavy)
                    benefitText.text = getString(R.string.reasonable_target_gain_5_content)
                } else if (absRatio <= 10.0) {
                    weightChangeEvaluateText.setTextColor(colorSweaty)
                    weightChangeEvaluateText.text = TextFormatter.toTitleCase(getString(R.string.sweaty_choice))
                    emojiIv.setImageResource(R.drawable.ic_emoji_cheers)
                    benefitText.text = getString(R.string.sweaty_choice_gain_5_10_content)
                } else {
                    weightChangeEvaluateText.setTextColor(colorChallenge)
                    weightChangeEvaluateText.text = TextFormatter.toTitleCase(getString(R.string.challenging_goal))
                    emojiIv.setImageResource(R.drawable.ic_emoji_aim)
                    benefitText.text = getString(R.string.challenging_goal_gain_over_10_content)
                }
            } else {
                // A zero or negative ratio takes the lose strings, with bands under 10, from 10 to
                // 15 inclusive, and above 15. For example, current 250.0 and goal 249.9 give 0.04,
                // rounded to 0.0, which lands here as 0.0% and a reasonable target.
                weightChangePercentText.text = getString(R.string.you_will_lose_body_weight_rate, "$absRatio%")
                if (absRatio < 10.0) {
                    weightChangeEvaluateText.text = TextFormatter.toTitleCase(getString(R.string.reasonable_target))
                    weightChangeEvaluateText.setTextColor(colorNotBad)
                    emojiIv.setImageResource(R.drawable.ic_emoji_star_heavy)
                    benefitText.text = getString(R.string.reasonable_target_lose_10_content)
                } else if (absRatio <= 15.0) {
                    weightChangeEvaluateText.setTextColor(colorSweaty)
                    weightChangeEvaluateText.text = TextFormatter.toTitleCase(getString(R.string.sweaty_choice))
                    emojiIv.setImageResource(R.drawable.ic_emoji_cheers)
                    benefitText.text = getString(R.string.sweaty_choice_lose_10_15_content)
                } else {
                    weightChangeEvaluateText.setTextColor(colorChallenge)
                    weightChangeEvaluateText.text = TextFormatter.toTitleCase(getString(R.string.challenging_goal))
                    emojiIv.setImageResource(R.drawable.ic_emoji_aim)
                    benefitText.text = getString(R.string.challenging_goal_lose_over_15_content)
                }
            }
        }
    }
}
