/*
 * Onboarding screen where the user picks a current weight on a ruler, in kilograms (unit mode 1)
 * or pounds (unit mode 0), and sees a live BMI computed from a stored height. initViews binds the
 * views, loads the saved unit and weight, falls back to a default weight, wires the unit toggle
 * and draws the ruler. initData attaches the ruler listener and needs initViews to have run first,
 * since rulerView is lateinit. currentWeight, unitMode and bmi are shared state: each unit change
 * converts currentWeight and redraws through refreshViews, and each ruler move recomputes the BMI.
 * On next or skip the weight and unit are saved, the weight in kilograms scaled by 100 and a BMI
 * group go to AnalyticsLogger, and the target weight screen opens.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import base.GuideRedirectActivity
import app.common.StringDecoder
import app.music2.ErrorReporter
import app.settings.MathUtils2
import app.settings.OnboardingPrefs
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils
import locale.LocaleHelper

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import kotlin.math.roundToInt

import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.VibrateHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.RulerView
import yoga.beginners.workout.dailyyoga.weightloss.views.UnitSelectBar

class BGuideCurrentWeightActivity : GuideRedirectActivity() {
    /**
     * Held in the unit named by unitMode; 0.0 means nothing was stored and makes initDefaultWeight
     * pick a default.
     */
    private var currentWeight = 0.0
    /**
     * 1 selects kilograms and 0 pounds in every branch of this class.
     */
    private var unitMode = 1
    /**
     * Set by updateBmi and rounded to one decimal; read by updateBmiDescription for the label and
     * by saveBmiStats for the group.
     */
    private var bmi = 0.0
    /**
     * One colour string per BMI band, in the order of the branches in updateBmiDescription; a
     * string Color.parseColor cannot read throws there, and updateBmi's catch reports it.
     */
    private val bmiColors = listOf(
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", "")
    )

    private lateinit var titleText: TextView
    private lateinit var bmiText: TextView
    private lateinit var rightWeightText: TextView
    private lateinit var rightWeightIcon: ImageView
    private lateinit var rulerView: RulerView
    private lateinit var bottomButton: View
    private lateinit var bmiDescText: TextView
    private lateinit var leftWeightText: TextView
    private lateinit var leftWeightIcon: ImageView
    private lateinit var weightValueText: TextView
    private lateinit var weightUnitText: TextView
    private lateinit var bmiValueText: TextView
    private lateinit var bmiValueDescText: TextView
    private lateinit var unitSelectBar: UnitSelectBar

    
    override fun needsConfirmation(): Boolean = true

    override fun onBackPrepare() {
        // Stores 0 for the current unit before closing, so the weight chosen on this screen is not
        // kept.
        UserPreferences.setHeightInUnit(this, 0.0f, unitMode)
        finish()
    }

    override fun onNext() {
        // onNext and onSkip differ only in the tutorial flag; both persist the weight before
        // openNextPage logs analytics and navigates.
        super.onNext()
        OnboardingPrefs.setTutorialShown(false)
        saveWeightState()
        openNextPage()
    }

    override fun onSkip() {
        super.onSkip()
        OnboardingPrefs.setTutorialShown(true)
        saveWeightState()
        openNextPage()
    }

    override fun onDoubleOnclick(view: View) {
    }

    override fun getLayoutResId(): Int = R.layout.activity_guide_current_weight

    override fun getButtonId(): Int? = R.id.weight_bottom_bt

    override fun getButtonTextId(): Int? = R.string.rp_next

    override fun getLogTag(): String = StringDecoder.decode("", "")

    override fun readArguments(extras: Bundle?) {
        // No arguments to read
    }

    override fun initData() {
        // Each ruler move becomes the new currentWeight and triggers a BMI recompute, so the ruler
        // is the only input besides the unit toggle.
        rulerView.setOnValueChangeListener(object : RulerView.OnValueChangeListener {
            private var isInitialized = false // Prevents vibration on initialization
            private var lastValue = 0f     // Last value for comparison

            override fun onValueChanged(value: Float, fromUser: Boolean) {
                // Format weight display
                val roundedValue = (value * 10).roundToInt() / 10f
                weightValueText.text = roundedValue.toString()
                currentWeight = value.toDouble()

                // Handle vibration if value changed
                if (lastValue != value) {
                    if (isInitialized) {
                        VibrateHelper.vibrate(this@BGuideCurrentWeightActivity)
                    }
                    lastValue = value
                }

                // Update BMI and mark the listener as initialized
                updateBmi()
                isInitialized = true
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Rereads the stored unit; if it differs from the one in memory, currentWeight is
        // converted into it and the toggle is set to match before redrawing.
        val savedMode = UserPreferences.getRepeatCount(this)
        if (unitMode == savedMode) return

        unitMode = savedMode
        currentWeight = if (savedMode == 1) {
            unitSelectBar.setSelect(false)
            MathUtils2.lbToKg(currentWeight, 0)
        } else {
            unitSelectBar.setSelect(true)
            MathUtils2.kgToLb(currentWeight, 1)
        }

        refreshViews()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        titleText = findViewById(R.id.guide_weight_title)
        bmiText = findViewById(R.id.guide_bmi_text)
        rightWeightText = findViewById(R.id.guide_current_weight_right)
        rightWeightIcon = findViewById(R.id.guide_current_weight_right_ic)
        rulerView = findViewById(R.id.guide_weight_ruler)
        bottomButton = findViewById(R.id.weight_bottom_bt)
        bmiDescText = findViewById(R.id.guide_bmi_des)
        leftWeightText = findViewById(R.id.guide_current_weight_left)
        leftWeightIcon = findViewById(R.id.guide_current_weight_left_ic)
        weightValueText = findViewById(R.id.guide_weight_value)
        weightUnitText = findViewById(R.id.guide_weight_value_unit)
        bmiValueText = findViewById(R.id.guide_bmi_value)
        bmiValueDescText = findViewById(R.id.guide_bmi_value_desc)
        unitSelectBar = findViewById(R.id.unit_select_bar)

        // Unit is read first because the stored weight is fetched in that unit.
        unitMode = UserPreferences.getRepeatCount(this)
        currentWeight = UserPreferences.getHeightAsUnit(this, unitMode).toDouble()

        titleText.text = buildHighlightedText(
            R.string.what_your_current_weight_1,
            R.color.guide_highlight_color
        )
        bmiText.text = getString(R.string.your_current_bmi)

        updateProgressBar(16, 21)

        // Adjust margins and BMI constraints for the mirrored layout
        if (LocaleHelper.isRtl(this)) {
            // For right-to-left layouts the BMI value is anchored to the end of space_bmi_content
            // and its description to the value's start; assigning -1 removes the left-to-right
            // constraints so they do not conflict.
            val titleParams = (titleText.layoutParams as ConstraintLayout.LayoutParams).apply {
                setMarginEnd(resources.getDimensionPixelSize(R.dimen.dp_30))
            }
            titleText.layoutParams = titleParams

            val bmiValueParams = (bmiValueText.layoutParams as ConstraintLayout.LayoutParams).apply {
                endToEnd = R.id.space_bmi_content
                startToStart = -1
                setMarginEnd(resources.getDimensionPixelSize(R.dimen.dp_20))
            }
            bmiValueText.layoutParams = bmiValueParams

            val bmiDescParams = (bmiValueDescText.layoutParams as ConstraintLayout.LayoutParams).apply {
                endToStart = R.id.guide_bmi_value
                startToStart = R.id.space_bmi_content
                startToEnd = -1
                setMarginEnd(resources.getDimensionPixelSize(R.dimen.dp_5))
            }
            bmiValueDescText.layoutParams = bmiDescParams
        }

        val roboRegularFont = ScreenUtils.getFont(this, R.font.asap_regular)
        rulerView.setTextTypeFace(roboRegularFont)

        // Default weight comes before refreshViews so the ruler is first drawn with a nonzero
        // value, and updateBmi runs last so the BMI uses the weight refreshViews has rounded.
        initDefaultWeight()
        setupUnitSelectBar()
        refreshViews()
        updateBmi()
    }

    override fun isSkipEnabled(): Boolean = true

    override fun saveState(outState: Bundle) {
        saveWeightState()
    }

    private fun setupUnitSelectBar() {
        val lbText = getString(R.string.lb).lowercase(LocaleHelper.getLocale())
        val kgText = getString(R.string.kg).lowercase(LocaleHelper.getLocale())

        // The third argument is true when pounds is the saved unit, so the toggle opens on the
        // stored choice.
        unitSelectBar.setUnits(
            lbText,
            kgText,
            (unitMode == 0),
            object : UnitSelectBar.OnUnitSelectListener {
                // Vibration fires on every tap, but each branch returns early when that unit is
                // already active, so a repeated tap neither converts the weight twice nor saves
                // again.
                override fun onUnitSelected(isLb: Boolean) {
                    VibrateHelper.vibrate(this@BGuideCurrentWeightActivity)
                    if (isLb) {
                        if (unitMode == 0) return
                        unitMode = 0
                        currentWeight = MathUtils2.kgToLb(currentWeight, 1)
                    } else {
                        if (unitMode == 1) return
                        unitMode = 1
                        currentWeight = MathUtils2.lbToKg(currentWeight, 0)
                    }
                    refreshViews()
                    // Only a real unit change reaches this save, after the redraw.
                    UserPreferences.setGenderCode(this@BGuideCurrentWeightActivity, unitMode) // Persist setting
                }
            }
        )
    }

    private fun initDefaultWeight() {
        // The default depends on whether getCompletedCount returns 1: 75 or 65 kg, otherwise 165.4
        // or 143.3 lb. The float literals widen to values such as 165.39999389648438, which
        // updateRulerAndValue rounds back to 165.4.
        if (currentWeight == 0.0) {
            val completedCount = UserPreferences.getCompletedCount(this)
            currentWeight = if (unitMode == 1) {
                if (completedCount == 1) 75.0 else 65.0
            } else {
                if (completedCount == 1) 165.4f.toDouble() else 143.3f.toDouble()
            }
        }
    }

    private fun openNextPage() {
        saveBmiStats()
        jumpToActivity(BGuideTargetWeightActivity::class.java, null)
    }

    /**
     * The unit is stored with setGenderCode, the same call the toggle uses, and the weight is
     * stored in that unit.
     */
    private fun saveWeightPrefs() {
        UserPreferences.setGenderCode(this, unitMode)
        UserPreferences.setHeightInUnit(this, currentWeight.toFloat(), unitMode)
    }

    private fun saveWeightState() {
        saveWeightPrefs()
    }

    private fun saveBmiStats() {
        // Analytics always get kilograms: 65.43 kg becomes 6543, and a pound weight is converted
        // first.
        val weightValue = if (unitMode == 0) MathUtils2.lbToKg(currentWeight, 0) else currentWeight
        val weightScaled = (weightValue * 100).roundToInt()
        AnalyticsLogger.logIntEvent(
            this,
            StringDecoder.decode("", ""),
            weightScaled
        )

        AnalyticsLogger.setUserProperty(
            StringDecoder.decode("", ""),
            weightScaled.toString()
        )

        // Because bmi has one decimal, bmi < 18.5 matches bmi <= 18.4 in updateBmiDescription, so
        // groups 1 to 4 line up with the four colour bands.
        val bmiGroup = when {
            bmi < 18.5 -> 1
            bmi < 25.0 -> 2
            bmi < 30.0 -> 3
            else -> 4
        }

        AnalyticsLogger.setUserProperty(
            StringDecoder.decode("", ""),
            bmiGroup.toString()
        )
    }

    /**
     * The unit label comes before the ruler redraw, which also rounds currentWeight to one
     * decimal.
     */
    private fun refreshViews() {
        updateUnitLabel()
        updateRulerAndValue()
        hideIndicators()
    }

    private fun updateBmi() {
        try {
            // The stored height is divided by 100 and used as metres: 170 and 65 kg give 65 / 2.89
            // = 22.49, shown as 22.5. A zero height makes the ratio infinite, which roundToInt
            // clamps to Int.MAX_VALUE, landing in the last band. Zero weight and height give NaN,
            // which makes roundToInt throw; the catch reports it and the text keeps its old value.
            val heightInMeters = UserPreferences.getWeightInUnit(this, 0).toDouble() / 100
            val weightInKg = if (unitMode == 1) currentWeight else MathUtils2.lbToKg(currentWeight, 1)

            bmi = weightInKg / (heightInMeters * heightInMeters)
            bmi = (bmi * 10).roundToInt() / 10.0

            bmiValueText.text = bmi.toString()

            updateBmiDescription()
        } catch (e: Exception) {
            ErrorReporter.report(e, "${getLogTag()} updateBmi")
        }
    }

    private fun updateBmiDescription() {
        var color = bmiColors[0]
        var descResId: Int

        // Branches test upper bounds in ascending order, so the first that matches wins, e.g.
        // 24.95 cannot occur after rounding, but 25.0 falls to the overweight band.
        when {
            bmi <= 18.4 -> {
                color = bmiColors[0]
                bmiValueDescText.text = TextFormatter.toTitleCase(getString(R.string.bmi_underweight))
                descResId = R.string.bmi_less_than_18_5_desc
            }
            bmi <= 24.9 -> {
                color = bmiColors[1]
                bmiValueDescText.text = TextFormatter.toTitleCase(getString(R.string.bmi_healthy_weight))
                descResId = R.string.bmi_between_18_5_and_25_desc
            }
            bmi <= 29.9 -> {
                color = bmiColors[2]
                bmiValueDescText.text = TextFormatter.toTitleCase(getString(R.string.bmi_overweight))
                descResId = R.string.bmi_between_25_and_30_desc
            }
            else -> {
                color = bmiColors[3]
                bmiValueDescText.text = TextFormatter.toTitleCase(getString(R.string.obesity))
                descResId = R.string.bmi_greater_than_30_desc
            }
        }

        // Value and label share the band colour, and the longer description text follows the same
        // band.
        bmiValueText.setTextColor(Color.parseColor(color))
        bmiValueDescText.setTextColor(Color.parseColor(color))
        bmiDescText.text = getString(descResId)
    }

    private fun updateUnitLabel() {
        if (unitMode == 1) {
            // Kilograms use the kg string and pounds the lbs string, both lowercased in the app
            // locale like the toggle labels.
            weightUnitText.text = getString(R.string.kg).lowercase(LocaleHelper.getLocale())
        } else {
            weightUnitText.text = getString(R.string.lbs).lowercase(LocaleHelper.getLocale())
        }
    }

    private fun updateRulerAndValue() {
        if (unitMode == 1) {
            // Both units round to one decimal before setRange. The range is 20 to 250 kg or 44.1
            // to 550 lb, in steps of 0.1.
            currentWeight = (currentWeight * 10).roundToInt() / 10.0
            rulerView.setRange(currentWeight.toFloat(), 20.0f, 250.0f, 0.1f, 10)
        } else {
            currentWeight = (currentWeight * 10).roundToInt() / 10.0
            rulerView.setRange(currentWeight.toFloat(), 44.1f, 550.0f, 0.1f, 10)
        }
        // The label is set directly, so it updates even when the ruler does not call back.
        weightValueText.text = currentWeight.toString()
    }

    private fun hideIndicators() {
        // All four weight indicators are hidden on each refresh, and nothing in this class shows
        // them again.
        rightWeightText.visibility = View.INVISIBLE
        rightWeightIcon.visibility = View.INVISIBLE
        leftWeightText.visibility = View.INVISIBLE
        leftWeightIcon.visibility = View.INVISIBLE
    }
}
