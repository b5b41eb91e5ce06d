/*
 * Runs an onboarding screen where the user picks a weight on a ruler, compares it with a target
 * weight and sees a BMI-based evaluation. initViews reads the unit mode and a starting
 * targetWeight from UserPreferences and derives a default currentWeight. refreshWeightViews then
 * redraws the unit label, the ruler and the target labels, while updateBmi recomputes bmi and lets
 * updateEvaluation choose the text, color and emoji. Each ruler move rewrites currentWeight and
 * reruns the BMI and marker updates, and a unit switch converts both weights in place before
 * redrawing. Next and skip both save the weight and unit, log analytics from the last computed bmi
 * and open BGuideBirthActivity.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import base.GuideRedirectActivity
import app.common.StringDecoder
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs
import locale.LocaleHelper
import app.settings.MathUtils
import app.music2.ErrorReporter
import app.settings.MathUtils2
import app.settings.OnboardingPrefs
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.VibrateHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.toTitleCase
import yoga.beginners.workout.dailyyoga.weightloss.views.RulerView
import yoga.beginners.workout.dailyyoga.weightloss.views.UnitSelectBar

class BGuideTargetWeightActivity : GuideRedirectActivity() {
    private lateinit var bottomButton: View
    /**
     * Every branch that reads this treats 1 as kilograms and 0 as pounds: updateUnitLabel shows kg
     * for 1, and saveBmiStats converts from pounds when it is 0.
     */
    private var unitMode: Int = 1
    private lateinit var unitSelectBar: UnitSelectBar
    private lateinit var rulerView: RulerView
    private lateinit var weightValueText: TextView
    private lateinit var weightUnitText: TextView
    private lateinit var titleText: TextView
    private lateinit var evaluateText: TextView
    private lateinit var benefitText: TextView
    private lateinit var leftWeightText: TextView
    private lateinit var rightWeightText: TextView
    private lateinit var weightPercentText: TextView
    private lateinit var leftWeightIcon: ImageView
    private lateinit var rightWeightIcon: ImageView

    /**
     * Both weights are held in the unit selected by unitMode, and each unit switch converts both
     * together, so they stay comparable in updateEvaluation and getWeightChangeRatio.
     */
    private var currentWeight = 0.0
    private var targetWeight = 0.0
    private val colorChallenge = Color.parseColor(StringDecoder.decode("", ""))
    private val colorGood = Color.parseColor(StringDecoder.decode("", ""))
    private val colorLow = Color.parseColor(StringDecoder.decode("", ""))
    private val colorSweaty = Color.parseColor(StringDecoder.decode("", ""))
    /**
     * Holds one decimal place and is written only by updateBmi; updateEvaluation and saveBmiStats
     * read whatever value was stored last.
     */
    private var bmi = 0.0
    private lateinit var emojiImage: ImageView

    override fun getLogTag(): String = StringDecoder.decode("", "")

    override fun getLayoutResId(): Int = R.layout.activity_guide_target_weight

    override fun getButtonId(): Int = R.id.weight_bottom_bt

    override fun getButtonTextId(): Int = R.string.rp_next

    override fun readArguments(arguments: Bundle?) {

    }

    override fun initData() {
        // Captured by the listener below so a vibration fires only when the reported value differs
        // from the previous callback's value.
        var lastWeightValue = 0f
        // The first callback comes from the initial setup, so only later changes vibrate
        var isUserTouching = false
        rulerView.setOnValueChangeListener(object : RulerView.OnValueChangeListener {
            override fun onValueChanged(value: Float, fromUser: Boolean) {
                // The displayed text keeps one decimal place, while currentWeight below stores the
                // raw float value.
                val currentValueStr = (MathUtils.roundFloat(value * 10) / 10f).toString()
                weightValueText.text = currentValueStr
                currentWeight = value.toDouble()
                val currentWeightRounded = MathUtils.roundToInt(currentWeight * 10) / 10f
                val targetWeightRounded = MathUtils.roundToInt(targetWeight * 10) / 10f
                if (lastWeightValue != value) {
                    if(isUserTouching){
                        VibrateHelper.vibrate(this@BGuideTargetWeightActivity)
                    }
                    lastWeightValue = value
                }
                // Both weights are compared at one decimal, the same precision the labels show, so
                // a hair-width float difference does not show a marker.
                updateRulerStateByValues(currentWeightRounded, targetWeightRounded)
                // updateBmi also calls updateEvaluation, so the evaluation text and emoji refresh
                // on every ruler tick.
                updateBmi()
                isUserTouching = true
            }
        })
    }

    override fun initViews(saveInstanceState: Bundle?) {
        titleText = findViewById(R.id.guide_weight_title)
        evaluateText = findViewById(R.id.weight_change_evaluate)
        leftWeightText = findViewById(R.id.guide_current_weight_left)
        leftWeightIcon = findViewById(R.id.guide_current_weight_left_ic)
        rightWeightText = findViewById(R.id.guide_current_weight_right)
        rightWeightIcon = findViewById(R.id.guide_current_weight_right_ic)

        rulerView = findViewById(R.id.guide_weight_ruler)
        bottomButton = findViewById(R.id.weight_bottom_bt)
        benefitText = findViewById(R.id.weight_change_benefit)
        weightValueText = findViewById(R.id.guide_weight_value)
        weightUnitText = findViewById(R.id.guide_weight_value_unit)
        weightPercentText = findViewById(R.id.weight_change_percent)
        unitSelectBar = findViewById(R.id.unit_select_bar)
        emojiImage = findViewById(R.id.emoji_iv)
        // Swap the emoji and evaluation text constraints for right-to-left layouts
        if(LocaleHelper.isRtl(this)){
            val layoutParams = emojiImage.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.endToEnd = R.id.space_bmi_content
            layoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET
            layoutParams.setMarginStart(0)
            layoutParams.setMarginEnd(resources.getDimensionPixelSize(R.dimen.dp_20))
            emojiImage.layoutParams = layoutParams
            val textLP = evaluateText.layoutParams as ConstraintLayout.LayoutParams
            textLP.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            textLP.endToStart = R.id.emoji_iv
            textLP.startToEnd = ConstraintLayout.LayoutParams.UNSET
            textLP.setMarginStart(resources.getDimensionPixelSize(R.dimen.dp_20))
            textLP.setMarginEnd(resources.getDimensionPixelSize(R.dimen.dp_6))
            evaluateText.layoutParams = textLP
        }
        if (LocaleHelper.isRtl(this)) {
            val textParams = titleText.layoutParams as ConstraintLayout.LayoutParams
            textParams.setMarginEnd(resources.getDimensionPixelSize(R.dimen.dp_30))
            titleText.layoutParams = textParams
        }
        // Read before anything else, because targetWeight, the default currentWeight and the unit
        // bar selection all depend on it.
        unitMode = UserPreferences.getRepeatCount(this)

        updateProgressBar(17,21)
        targetWeight =
            UserPreferences.getHeightAsUnit(this, unitMode).toDouble()

        titleText.text = buildHighlightedText(R.string.guide_target_title_1, R.color.guide_highlight_color)

        evaluateText.text = getString(R.string.bmi_target)

        // Starts the ruler 3 below the target in kg mode and 10 below in lb mode, floored at zero.
        // For example, a kg target of 60 gives 57, and a target of 2 gives -1, which coerces to 0
        // and is replaced later by initCurrentWeight.
        currentWeight = if(unitMode==1){
            (MathUtils.roundToInt(targetWeight-3)).coerceAtLeast(0).toDouble()
        }else{
            (MathUtils.roundToInt(targetWeight-10)).coerceAtLeast(0).toDouble()
        }
        // On recreation the value written by saveState is read back from UserPreferences rather
        // than from the bundle.
        if (saveInstanceState != null) {
            currentWeight = UserPreferences.getWeightKg(this, unitMode).toDouble()

        }
        rightWeightText.visibility = View.VISIBLE
        rightWeightIcon.visibility = View.VISIBLE

        setupUnitBar()

        rulerView.setTextTypeFace(ScreenUtils.getFont(this, R.font.asap_regular))

        // Must run before refreshWeightViews, because updateRulerAndValue hands currentWeight to
        // the ruler and a zero would position it at zero.
        initCurrentWeight()
        refreshWeightViews()
        updateBmi()
        updateRulerStateByValues(currentWeight.toFloat(), targetWeight.toFloat())
    }

    override fun onResume() {
        super.onResume()
        // Picks up a unit change made while this screen was in the background; if nothing changed,
        // the views are left untouched.
        val newUnit = UserPreferences.getRepeatCount(this)
        if(unitMode == newUnit){
            return
        }
        unitMode = newUnit
        if(unitMode == 1){
            unitSelectBar.setSelect(false)
            // Converting both weights keeps their relationship intact, and refreshWeightViews then
            // redraws the ruler and labels in the new unit.
            currentWeight = MathUtils2.lbToKg(currentWeight,0)
            targetWeight = MathUtils2.lbToKg(targetWeight,0)
        }else{
            unitSelectBar.setSelect(true)
            currentWeight = MathUtils2.kgToLb(currentWeight,1)
            targetWeight = MathUtils2.kgToLb(targetWeight,1)
        }
        refreshWeightViews()
    }

    /**
     * Returns the percentage difference of current weight from target, rounded half-up to one
     * decimal. Example: current 70 and target 65 give 5 / 65 * 100 = 7.69, which becomes 7.7. A
     * zero target yields an infinite or NaN result, which BigDecimal rejects with
     * NumberFormatException, so the catch logs the error and returns a fixed value.
     */
    private fun getWeightChangeRatio(): Double {
        return try {
            val result = (currentWeight - targetWeight) / targetWeight * 100
            BigDecimal(result).setScale(1, RoundingMode.HALF_UP).toDouble()
        } catch (e: Exception) {
            ErrorReporter.log(e, getLogTag()+" getWeightChangeRatio")
            -7.2
        }
    }

    private fun setupUnitBar() {
        val units = getString(R.string.lb).lowercase(LocaleHelper.getLocale()) to getString(R.string.kg).lowercase(
            LocaleHelper.getLocale())
        // The third argument is true when the screen is in pound mode, so the bar opens on the
        // unit already in use.
        unitSelectBar.setUnits(units.first, units.second, unitMode == 0, object : UnitSelectBar.OnUnitSelectListener {
            override fun onUnitSelected(isLbSelected: Boolean) {
                VibrateHelper.vibrate(this@BGuideTargetWeightActivity)
                if (isLbSelected) {
                    // Re-selecting the active unit returns early so the weights are not converted
                    // twice; the vibration above still fires.
                    if (unitMode == 0) return
                    unitMode = 0
                    currentWeight = MathUtils2.kgToLb(currentWeight,1)
                    targetWeight = MathUtils2.kgToLb(targetWeight,1)
                    refreshWeightViews()
                } else {
                    if (unitMode == 1) return
                    unitMode = 1
                    currentWeight = MathUtils2.lbToKg(currentWeight,0)
                    targetWeight = MathUtils2.lbToKg(targetWeight,0)
                    refreshWeightViews()
                }
                // Persists the unit only after an actual switch, because both early returns skip
                // this line.
                UserPreferences.setGenderCode(this@BGuideTargetWeightActivity, unitMode)
            }
        })
    }

    /**
     * Replaces a zero currentWeight with a fixed default that depends on the unit and on whether
     * getCompletedCount returns 1; any nonzero value is kept.
     */
    private fun initCurrentWeight() {
        if (currentWeight == 0.0) {
            val historyCount = UserPreferences.getCompletedCount(this)
            currentWeight = if (unitMode == 1) {
                if(historyCount == 1) 75.0
                else 65.0
            } else {
                if(historyCount == 1) 165.4f.toDouble()
                else 143.3f.toDouble()
            }
        }
    }

    private fun openNextPage(){
        saveBmiStats()
        jumpToActivity(BGuideBirthActivity::class.java, null)
    }

    private fun saveWeightState() {

        saveWeightPrefs()
    }

    /**
     * Stores currentWeight in the current unit together with unitMode, so readers need both values
     * to interpret it.
     */
    private fun saveWeightPrefs() {
        UserPreferences.setGenderCode(this, unitMode)
        val weightToSave: Float = (currentWeight).toFloat()
        UserPreferences.setHeightConverted(this, weightToSave, unitMode)
    }

    private fun saveBmiStats() {
        // Analytics always receive kilograms times one hundred; for example, 65.4 kg is sent as
        // the integer 6540.
        val weightKg = if (unitMode == 0) MathUtils2.lbToKg(currentWeight,0) else currentWeight
        val scaledWeight = MathUtils.roundToInt(weightKg * 100)
        AnalyticsLogger.logIntEvent(this, StringDecoder.decode("", ""), scaledWeight)
        AnalyticsLogger.setUserProperty(StringDecoder.decode("", ""), scaledWeight.toString())
        // Buckets the last computed bmi using half-open ranges: below 18.5 gives 1, 18.5 up to 25
        // gives 2, 25 up to 30 gives 3, and 30 or more gives 4. A bmi of exactly 25.0 therefore
        // lands in 3.
        val bmiStatus = when {
            bmi < 18.5 -> 1
            bmi < 25.0 -> 2
            bmi < 30.0 -> 3
            else -> 4
        }
        AnalyticsLogger.setUserProperty(StringDecoder.decode("", ""), bmiStatus.toString())
    }

    private fun refreshWeightViews() {
        updateUnitLabel()
        updateRulerAndValue()
        updateTargetViews()
    }

    private fun updateBmi() {
        try {
            // The stored value is divided by 100 to give heightM, which is squared below.
            val heightM = UserPreferences.getWeightInUnit(this, 0).toDouble() / 100
            // BMI is always computed in kilograms, so a pound value is converted first. Example:
            // 72.25 kg with a height value of 170 gives 72.25 / 2.89 = 25.0.
            val currentWeightKg = if (unitMode == 1) currentWeight else MathUtils2.lbToKg(currentWeight,1)
            val rawBmi = currentWeightKg / (heightM * heightM)
            val scaledBmi = MathUtils.roundToInt(rawBmi * 10)
            bmi = scaledBmi / 10.0
            updateEvaluation()
        } catch (e: Exception) {
            ErrorReporter.log(e, "${getLogTag()} updateBmi")
        }
    }

    private fun updateEvaluation() {
        // Both weights are rounded half-up to one decimal so that values equal at the displayed
        // precision count as equal.
        val roundedCurrentWeight = BigDecimal(currentWeight)
            .setScale(1, RoundingMode.HALF_UP)
            .toDouble()

        val roundedTargetWeight = BigDecimal(targetWeight)
            .setScale(1, RoundingMode.HALF_UP)
            .toDouble()

        // This check runs before the BMI checks, so a target equal to the current weight always
        // shows the neutral message, even at an extreme BMI.
        if (roundedTargetWeight == roundedCurrentWeight) {
            evaluateText.setTextColor(colorGood)
            evaluateText.text = getString(R.string.not_bad).toTitleCase()
            emojiImage.setImageResource(R.drawable.ic_emoji_grinning)
            benefitText.text = getString(R.string.not_bad_content)
            weightPercentText.visibility = View.GONE
            return
        }

        // BMI below 18.5 or at 30 and above shows a warning and hides the percentage line,
        // whatever the ratio is.
        if (bmi < 18.5) {
            evaluateText.setTextColor(colorLow)
            evaluateText.text = getString(R.string.attention).toTitleCase()
            emojiImage.setImageResource(R.drawable.ic_emoji_pain)
            benefitText.text = getString(R.string.bmi_too_low_desc)
            weightPercentText.visibility = View.GONE
            return
        }
        if (bmi >= 30) {
            evaluateText.setTextColor(colorLow)
            evaluateText.text = getString(R.string.attention).toTitleCase()
            emojiImage.setImageResource(R.drawable.ic_emoji_pain)
            benefitText.text = getString(R.string.bmi_too_high_desc)
            weightPercentText.visibility = View.GONE
            return
        }

        weightPercentText.visibility = View.VISIBLE
        // A positive ratio (current above target) uses the gain wording and a negative one the
        // lose wording; a ratio of exactly 0.0 falls into the lose branch.
        val changeRatioPercent = getWeightChangeRatio()
        val ratioAbsPercent = abs(changeRatioPercent)
        if (changeRatioPercent > 0){
            weightPercentText.text =  getString(R.string.you_will_gain_body_weight_rate,
                "${ratioAbsPercent.toString()}%")
            // Gain thresholds are below 5, up to and including 10, and above 10. With the 7.7
            // example above, the second tier is shown.
            if (ratioAbsPercent < 5){
                evaluateText.text = getString(R.string.reasonable_target).toTitleCase()
                evaluateText.setTextColor(colorGood)
                emojiImage.setImageResource(R.drawable.ic_emoji_star_heavy)
                benefitText.text = getString(R.string.reasonable_target_gain_5_content)
            }else if(ratioAbsPercent <= 10){
                evaluateText.setTextColor(colorSweaty)
                evaluateText.text = getString(R.string.sweaty_choice).toTitleCase()
                emojiImage.setImageResource(R.drawable.ic_emoji_cheers)
                benefitText.text = getString(R.string.sweaty_choice_gain_5_10_content)
            }else {
                evaluateText.setTextColor(colorChallenge)
                evaluateText.text = getString(R.string.challenging_goal).toTitleCase()
                emojiImage.setImageResource(R.drawable.ic_emoji_aim)
                benefitText.text = getString(R.string.challenging_goal_gain_over_10_content)
            }
        }else {
            weightPercentText.text = getString(R.string.you_will_lose_body_weight_rate,
                "${ratioAbsPercent.toString()}%")
            // Lose thresholds are wider: below 10, up to and including 15, and above 15. For
            // example, current 60 and target 70 give -14.3, which shows the middle tier.
            if (ratioAbsPercent < 10) {
                evaluateText.text = getString(R.string.reasonable_target).toTitleCase()
                evaluateText.setTextColor(colorGood)
                emojiImage.setImageResource(R.drawable.ic_emoji_star_heavy)
                benefitText.text = getString(R.string.reasonable_target_lose_10_content)
            } else if (ratioAbsPercent <= 15) {
                evaluateText.setTextColor(colorSweaty)
                evaluateText.text = getString(R.string.sweaty_choice).toTitleCase()
                emojiImage.setImageResource(R.drawable.ic_emoji_cheers)
                benefitText.text = getString(R.string.sweaty_choice_lose_10_15_content)
            } else {
                evaluateText.setTextColor(colorChallenge)
                evaluateText.text = getString(R.string.challenging_goal).toTitleCase()
                emojiImage.setImageResource(R.drawable.ic_emoji_aim)
                benefitText.text = getString(R.string.challenging_goal_lose_over_15_content)
            }
        }
    }

    private fun updateUnitLabel() {
        if (unitMode == 1) {
            weightUnitText.text = getString(R.string.kg).lowercase(LocaleHelper.getLocale())
        } else {
            weightUnitText.text = getString(R.string.lbs).lowercase(LocaleHelper.getLocale())
        }
    }

    private fun updateRulerStateByValues(currentW: Float, targetW: Float) {
        if (targetW == currentW) {
            rightWeightText.visibility = View.INVISIBLE
            rightWeightIcon.visibility = View.INVISIBLE
            leftWeightText.visibility = View.INVISIBLE
            leftWeightIcon.visibility = View.INVISIBLE
        } else {
            if (targetW > currentW) {
                rightWeightText.visibility = View.VISIBLE
                rightWeightIcon.visibility = View.VISIBLE
                leftWeightText.visibility = View.INVISIBLE
                leftWeightIcon.visibility = View.INVISIBLE
            } else if (targetW < currentW) {
                rightWeightText.visibility = View.INVISIBLE
                rightWeightIcon.visibility = View.INVISIBLE
                leftWeightText.visibility = View.VISIBLE
                leftWeightIcon.visibility = View.VISIBLE
            }
        }
    }

    private fun updateRulerAndValue() {
        // currentWeight is rounded to one decimal in both modes before it is given to the ruler,
        // so the ruler and the value text start from the same number; only the other setRange
        // arguments differ by unit.
        if (unitMode == 1) {
            currentWeight = MathUtils.roundToInt(currentWeight * 10) / 10.0
            rulerView.setRange(currentWeight.toFloat(), 20f, 250f, 0.1f, 10)
        } else {
            currentWeight = MathUtils.roundToInt(currentWeight * 10) / 10.0
            rulerView.setRange(currentWeight.toFloat(), 44.1f, 550f, 0.1f, 10)
        }
        weightValueText.text = currentWeight.toString()
    }

    /**
     * Both labels get the same target text, and updateRulerStateByValues decides which one, if
     * either, is visible.
     */
    private fun updateTargetViews() {
        rulerView.setHighlightColor(Color.parseColor(StringDecoder.decode("", "")))
        rulerView.setTargetValue(targetWeight.toFloat())
        leftWeightText.text =
            (MathUtils.roundToInt(targetWeight * 10) / 10f).toString()
        rightWeightText.text =
            (MathUtils.roundToInt(targetWeight * 10) / 10f).toString()
    }
    override fun needsConfirmation(): Boolean {
        return true
    }
    override fun onBackPrepare() {
        // Writes 0 as the stored weight before closing, so a restore through getWeightKg leads
        // initCurrentWeight to apply the default weight again.
        UserPreferences.setHeightConverted(this, 0f, unitMode)
        finish()
    }

    override fun isSkipEnabled(): Boolean {
        return true
    }

    /**
     * onNext and onSkip differ only in the flag passed to OnboardingPrefs.setPremiumUser; both
     * save the weight and open the same next page.
     */
    override fun onNext() {
        super.onNext()
        OnboardingPrefs.setPremiumUser(false)
        saveWeightState()
        openNextPage()
    }

    override fun onSkip() {
        super.onSkip()
        OnboardingPrefs.setPremiumUser(true)
        saveWeightState()
        openNextPage()
    }

    /**
     * State goes to UserPreferences rather than into outState, which is why initViews reads it
     * back from there when a saved instance exists.
     */
    override fun saveState(outState: Bundle) {
        UserPreferences.setGenderCode(this, unitMode)
        UserPreferences.setHeightConverted(this, currentWeight.toFloat(), unitMode)
    }

    override fun onDoubleOnclick(view: View) {
    }
}
