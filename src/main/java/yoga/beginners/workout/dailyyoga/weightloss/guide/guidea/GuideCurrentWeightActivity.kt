/*
 * Runs the onboarding step where the user picks their current weight on a ruler, in kilograms or
 * pounds, and sees a live BMI readout. initViews loads the stored unit and weight, fills in a
 * default when the weight is 0.0, sets up the unit bar, and draws the ruler and the BMI. After
 * that, ruler callbacks update currentWeight and the BMI. Unit switches, from the bar or found on
 * resume, convert currentWeight and redraw through refreshAll. Next and Skip both save the unit
 * and weight, report analytics and open GuideTargetWeightActivity, while Back stores 0.0 and
 * finishes.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import analytics.EventLogger
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.StringDecoder
import app.music2.ErrorReporter
import app.settings.MathUtils2
import app.settings.OnboardingPrefs
import base.BaseActivity
import kotlin.math.roundToInt
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsTracker
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.VibrateHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.RulerView
import yoga.beginners.workout.dailyyoga.weightloss.views.UnitSelectBar

class GuideCurrentWeightActivity : BaseActivity() {
    /**
     * Four colours indexed by BMI band, from 0 (lowest) to 3 (highest), to match updateBmiDesc.
     * Each is passed to Color.parseColor, which throws on a string it cannot parse, and
     * updateBmi's catch then logs that error.
     */
    private val bmiColors = listOf(
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", "")
    )
    private lateinit var titleView: TextView
    private lateinit var bmiTextView: TextView
    private lateinit var rightWeightView: TextView
    private lateinit var rightWeightIcon: ImageView
    private lateinit var ruler: RulerView
    private lateinit var bottomButton: View
    private lateinit var bmiDescView: TextView
    private lateinit var leftWeightView: TextView
    private lateinit var leftWeightIcon: ImageView
    private lateinit var weightValueView: TextView
    private lateinit var weightUnitView: TextView
    private lateinit var bmiValueView: TextView
    private lateinit var bmiValueDescView: TextView
    /**
     * Weight in whichever unit unitType names. updateRuler rounds it to one decimal, but ruler
     * callbacks store the raw float value.
     */
    private var currentWeight = 0.0
    /**
     * Kept to one decimal by updateBmi, then read by updateBmiDesc for the label and by
     * reportWeightEvent for the band property.
     */
    private var bmi: Double = 0.0
    private lateinit var unitSelectBar: UnitSelectBar
    // 1 = kg, 0 = lb
    private var unitType: Int = 1

    override fun getLayoutRes() = R.layout.activity_guide_current_weight
    override fun getNextButtonId() = R.id.weight_bottom_bt
    override fun getNextTextRes() = R.string.rp_next
    override fun getPageName() = StringDecoder.decode("", "")

    override fun onPreCreate(bundle: Bundle?) {
        // Do nothing
    }

    /**
     * Order matters here: unitType must be read before the weight, because the weight is loaded
     * for that unit. initDefaultWeight must run before refreshAll so the ruler never starts at
     * 0.0.
     */
    override fun initViews(bundle: Bundle?) {
        titleView = findViewById(R.id.guide_weight_title)
        bmiTextView = findViewById(R.id.guide_bmi_text)
        rightWeightView = findViewById(R.id.guide_current_weight_right)
        rightWeightIcon = findViewById(R.id.guide_current_weight_right_ic)
        ruler = findViewById(R.id.guide_weight_ruler)
        bottomButton = findViewById(R.id.weight_bottom_bt)
        bmiDescView = findViewById(R.id.guide_bmi_des)
        leftWeightView = findViewById(R.id.guide_current_weight_left)
        leftWeightIcon = findViewById(R.id.guide_current_weight_left_ic)
        weightValueView = findViewById(R.id.guide_weight_value)
        weightUnitView = findViewById(R.id.guide_weight_value_unit)
        bmiValueView = findViewById(R.id.guide_bmi_value)
        bmiValueDescView = findViewById(R.id.guide_bmi_value_desc)
        unitSelectBar = findViewById(R.id.unit_select_bar)
        unitType = UserPreferences.getRepeatCount(this)
        currentWeight = UserPreferences.getHeightAsUnit(this, unitType).toDouble()
        titleView.text = highlightText(R.string.what_your_current_weight_1, R.color.guide_highlight_color)
        bmiTextView.text = getString(R.string.your_current_bmi)
        val bodyDataString = getString(R.string.body_data)
        val formattedString = TextFormatter.toTitleCaseWords(bodyDataString)
        setupGuideHeader(2, 4, 2, 8, formattedString)
        // In right-to-left layouts the BMI value is anchored to the end of space_bmi_content, and
        // its description is placed on the value's start side. A value of -1 clears the constraint
        // it replaces.
        if (LocaleHelper.isRtl(this)) {
            val titleParams = titleView.layoutParams as ConstraintLayout.LayoutParams
            titleParams.marginEnd = resources.getDimensionPixelSize(R.dimen.dp_30)
            titleView.layoutParams = titleParams
            val bmiValueParams = bmiValueView.layoutParams as ConstraintLayout.LayoutParams
            bmiValueParams.endToEnd = R.id.space_bmi_content
            bmiValueParams.startToStart = -1
            bmiValueParams.marginEnd = resources.getDimensionPixelSize(R.dimen.dp_20)
            bmiValueView.layoutParams = bmiValueParams
            val bmiValueDescParams = bmiValueDescView.layoutParams as ConstraintLayout.LayoutParams
            bmiValueDescParams.endToStart = R.id.guide_bmi_value
            bmiValueDescParams.startToStart = R.id.space_bmi_content
            bmiValueDescParams.startToEnd = -1
            bmiValueDescParams.marginEnd = resources.getDimensionPixelSize(R.dimen.dp_5)
            bmiValueDescView.layoutParams = bmiValueDescParams
        }
        val typeface: Typeface = ScreenUtils.loadFont(this, R.font.asap_regular)
        ruler.setTextTypeFace(typeface)

        initDefaultWeight()
        setupUnitBar()
        refreshAll()
        updateBmi()
    }

    override fun setupListeners() {
        // These locals are captured by the listener and persist across its callbacks, so the first
        // callback records a value without vibrating.
        var lastValue = 0.0f
        var hasChanged = false
        ruler.setOnValueChangeListener(object : RulerView.OnValueChangeListener {
            override fun onValueChanged(value: Float, fromUser: Boolean) {
                // Shows one decimal. For example, 65.37 becomes 653.7, rounds to 654 and displays
                // as 65.4.
                val displayWeight = (10 * value).roundToInt() / 10.0f
                weightValueView.text = displayWeight.toString()
                // The raw value is stored even though the label shows the rounded one. The BMI is
                // computed from this raw value.
                currentWeight = value.toDouble()
                if (lastValue != value) {
                    // Vibrate on changes, but not on the first callback
                    if (hasChanged) {
                        VibrateHelper.vibrate(this@GuideCurrentWeightActivity)
                    }
                    lastValue = value
                }
                updateBmi()
                hasChanged = true
            }
        })
    }

    /**
     * Another screen may have changed the stored unit while this one was paused. When the unit
     * differs, the weight is converted to it and the ruler is rebuilt. When it matches, only the
     * analytics above run.
     */
    override fun onResume() {
        super.onResume()
        val tag = currentPageTag()
        EventLogger.logPageEvent(this, getEventCategory(), "show_" + tag)
        AnalyticsLogger.logStringEvent(this, StringDecoder.decode("", ""), "show_" + tag)
        AnalyticsTracker.logEventWithValue(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""), tag)
        EventLogger2.logGroupTwo("pageShow_" + tag)
        EventLogger2.logGroupOne("pageShow_" + tag)
        val newUnitType = UserPreferences.getRepeatCount(this)
        if (unitType == newUnitType) return
        unitType = newUnitType
        // Unit 1 means kilograms, so the bar is set to its kg side and the pound value is
        // converted down.
        if (newUnitType == 1) {
            unitSelectBar.setSelect(false)
            currentWeight = MathUtils2.lbToKg(currentWeight, 0)
        } else {
            unitSelectBar.setSelect(true)
            currentWeight = MathUtils2.kgToLb(currentWeight, 1)
        }
        refreshAll()
    }

    override fun onBackClick() {
        // Stores 0.0 for the current unit before leaving. initDefaultWeight treats a loaded weight
        // of exactly 0.0 as unset.
        UserPreferences.setHeightInUnit(this, 0.0f, unitType)
        val tag = currentPageTag()
        if (!TextUtils.isEmpty(tag)) {
            EventLogger.logPageEvent(this, getEventCategory(), "back_$tag")
            AnalyticsLogger.logStringEvent(this, StringDecoder.decode("", ""), "back_$tag")
            AnalyticsTracker.logEventWithValue(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""), tag)
            EventLogger2.logGroupTwo("pageBack_$tag")
            EventLogger2.logGroupOne("pageBack_$tag")
        }
        finish()
    }

    override fun onDoubleOnclick(view: View) {
    }

    override fun onBackEnabled(): Boolean {
        return true
    }

    override fun showBottomButton(): Boolean {
        return true
    }

    /**
     * Saves both the unit and the weight, so a recreated screen reads back the same values in
     * initViews.
     */
    override fun saveInstanceState(outState: Bundle) {
        UserPreferences.setGenderCode(this, unitType)
        UserPreferences.setHeightInUnit(this, currentWeight.toFloat(), unitType)
    }

    private fun setupUnitBar() {
        val lb = getString(R.string.lb).lowercase(LocaleHelper.getLocale())
        val kg = getString(R.string.kg).lowercase(LocaleHelper.getLocale())
        // The third argument is true when pounds is the current unit, which preselects the lb
        // side.
        unitSelectBar.setUnits(lb, kg, unitType == 0, object : UnitSelectBar.OnUnitSelectListener {
            // A true value means pounds (unitType 0) and false means kilograms. Re-selecting the
            // current unit still vibrates but returns before the conversion and the save.
            override fun onUnitSelected(type: Boolean) {
                VibrateHelper.vibrate(this@GuideCurrentWeightActivity)
                if (type) {
                    if (unitType == 0) return
                    unitType = 0
                    currentWeight = MathUtils2.kgToLb(currentWeight, 1)
                    refreshAll()
                } else {
                    if (unitType == 1) return
                    unitType = 1
                    currentWeight = MathUtils2.lbToKg(currentWeight, 0)
                    refreshAll()
                }
                // Only reached after an actual unit change, because both branches return early
                // otherwise.
                UserPreferences.setGenderCode(this@GuideCurrentWeightActivity, unitType)
            }
        })
    }

    private fun initDefaultWeight() {
        // Only a weight of exactly 0.0 is replaced. The default is 75 kg or 165.4 lb when
        // getCompletedCount returns 1, and 65 kg or 143.3 lb otherwise.
        if (currentWeight == 0.0) {
            currentWeight = if (unitType == 1) {
                if (UserPreferences.getCompletedCount(this) == 1) 75.0 else 65.0
            } else {
                if (UserPreferences.getCompletedCount(this) == 1) 165.4f.toDouble() else 143.3f.toDouble()
            }
        }
    }

    /**
     * Does not recompute the BMI. updateRuler also rounds currentWeight to one decimal as a side
     * effect.
     */
    private fun refreshAll() {
        updateUnitLabel()
        updateRuler()
        hideWeightViews()
    }

    private fun updateBmi() {
        try {
            // The value from getWeightInUnit(this, 0) divided by 100 is used as the height. For
            // example, 170 gives 1.70.
            val height = UserPreferences.getWeightInUnit(this, 0).toDouble() / 100
            // The BMI is always computed in kilograms, so pound weights are converted first.
            val weight = if (unitType != 1) MathUtils2.lbToKgPrecise(currentWeight, 1) else currentWeight
            // For example, 65 / (1.70 × 1.70) = 22.49, times 10 gives 224.9, which rounds to 225
            // and becomes 22.5. If both height and weight are 0, the result is NaN, roundToInt
            // throws, and the catch logs it.
            bmi = (weight / (height * height) * 10).roundToInt() / 10.0
            bmiValueView.text = bmi.toString()
            updateBmiDesc()
        } catch (e: Exception) {
            ErrorReporter.log(e, "${getPageName()} updateBmi")
        }
    }

    private fun updateBmiDesc() {
        val color: String
        val descRes: Int
        val textRes: Int
        // The bounds are inclusive and bmi has one decimal, so 18.4 counts as underweight and 18.5
        // as healthy. Likewise, 24.9 is healthy and 25.0 is overweight.
        if (bmi <= 18.4) {
            color = bmiColors[0]
            textRes = R.string.bmi_underweight
            descRes = R.string.bmi_less_than_18_5_desc
        } else if (bmi <= 24.9) {
            color = bmiColors[1]
            textRes = R.string.bmi_healthy_weight
            descRes = R.string.bmi_between_18_5_and_25_desc
        } else if (bmi <= 29.9) {
            color = bmiColors[2]
            textRes = R.string.bmi_overweight
            descRes = R.string.bmi_between_25_and_30_desc
        } else {
            color = bmiColors[3]
            textRes = R.string.obesity
            descRes = R.string.bmi_greater_than_30_desc
        }
        // The value and its label share the band colour.
        bmiValueView.setTextColor(Color.parseColor(color))
        bmiValueDescView.setTextColor(Color.parseColor(color))
        bmiValueDescView.text = TextFormatter.toTitleCase(getString(textRes))
        bmiDescView.text = getString(descRes)
    }

    private fun updateUnitLabel() {
        if (unitType == 1) {
            weightUnitView.text = getString(R.string.kg).lowercase(LocaleHelper.getLocale())
        } else {
            weightUnitView.text = getString(R.string.lbs).lowercase(LocaleHelper.getLocale())
        }
    }

    private fun updateRuler() {
        // The weight is rounded before it becomes the ruler's starting value. The kg range is 20
        // to 250 and the lb range is 44.1 to 550, both in steps of 0.1.
        if (unitType == 1) {
            currentWeight = (currentWeight * 10).roundToInt() / 10.0
            ruler.setRange(currentWeight.toFloat(), 20.0f, 250.0f, 0.1f, 10)
        } else {
            currentWeight = (currentWeight * 10).roundToInt() / 10.0
            ruler.setRange(currentWeight.toFloat(), 44.1f, 550.0f, 0.1f, 10)
        }
        weightValueView.text = currentWeight.toString()
    }

    private fun hideWeightViews() {
        rightWeightView.visibility = View.INVISIBLE
        rightWeightIcon.visibility = View.INVISIBLE
        leftWeightView.visibility = View.INVISIBLE
        leftWeightIcon.visibility = View.INVISIBLE
    }

    /**
     * Unlike onSkipClick, this calls super first and clears the tutorial flag. Both then save and
     * navigate the same way.
     */
    override fun onNextClick() {
        super.onNextClick()
        OnboardingPrefs.setTutorialShown(false)
        val tag = currentPageTag()
        if (!TextUtils.isEmpty(tag)) {
            EventLogger.logPageEvent(this, getEventCategory(), "next_$tag")
            AnalyticsLogger.logStringEvent(this, StringDecoder.decode("", ""), "next_$tag")
            AnalyticsTracker.logEventWithValue(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""), tag)
        }
        persistWeight()
        navigateToTargetWeight()
    }

    /**
     * Sets the tutorial flag instead of clearing it and does not call super. Otherwise it behaves
     * like onNextClick.
     */
    override fun onSkipClick() {
        OnboardingPrefs.setTutorialShown(true)
        val tag = currentPageTag()
        if (!TextUtils.isEmpty(tag)) {
            EventLogger.logPageEvent(this, getEventCategory(), "skip_$tag")
            AnalyticsLogger.logStringEvent(this, StringDecoder.decode("", ""), "skip_$tag")
            AnalyticsTracker.logEventWithValue(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""), tag)
        }
        persistWeight()
        navigateToTargetWeight()
    }

    private fun persistWeight() {
        saveWeightSettings()
    }

    private fun saveWeightSettings() {
        UserPreferences.setGenderCode(this, unitType)
        UserPreferences.setHeightInUnit(this, currentWeight.toFloat(), unitType)
    }

    /**
     * Reports the weight in kilograms times 100 as an integer. For example, 65.4 kg is reported as
     * 6540, and a weight in pounds is converted first.
     */
    private fun reportWeightEvent() {
        val weightValue = if (unitType == 0) MathUtils2.lbToKg(currentWeight, 0) else currentWeight
        val scaledWeight = (weightValue * 100).roundToInt()
        AnalyticsLogger.logIntEvent(this, StringDecoder.decode("", ""), scaledWeight)
        AnalyticsLogger.setUserProperty(StringDecoder.decode("", ""), scaledWeight.toString())
        // These strict bounds match updateBmiDesc's inclusive ones for one-decimal values. For
        // example, 18.4 gives band 1 and 18.5 gives band 2.
        val bmiRange = when {
            bmi < 18.5 -> 1
            bmi < 25.0 -> 2
            bmi < 30.0 -> 3
            else -> 4
        }
        AnalyticsLogger.setUserProperty(StringDecoder.decode("", ""), bmiRange.toString())
    }

    private fun navigateToTargetWeight() {
        // The event is reported before the next screen is launched, while currentWeight and bmi
        // still hold this screen's values.
        reportWeightEvent()
        launchActivity(GuideTargetWeightActivity::class.java, null)
    }

    private fun currentPageTag() = StringDecoder.decode("", "")
}
