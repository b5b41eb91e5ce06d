/*
 * Lets the user pick a weight on a ruler, shows the BMI for that weight, and writes the chosen
 * value to the store returned by WelcomeGuideActivity.getStore(). Step 1 starts from the stored
 * current weight, saves it with setInitialWeight, then reopens this activity with the step extra
 * set to 2. Step 2 keeps the stored weight in targetWeight as a reference, starts the ruler a
 * little below it, and shows a label and icon on whichever side the reference lies. It then saves
 * with setWeight and opens AnswerQuestionActivity. The ruler listener and the kg/lb handlers share
 * currentWeight, targetWeight and unitSystem, and refreshUi and updateBmi redraw from those
 * fields.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import base.BaseActivity as BaseGuideActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils as DisplayUtils
import locale.LocaleHelper as LayoutDirectionChecker
import app.common.StringDecoder
import app.settings.MathUtils2 as MathUtils
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextMeasurer
import yoga.beginners.workout.dailyyoga.weightloss.views.BMIView
import yoga.beginners.workout.dailyyoga.weightloss.views.RulerView
import kotlin.math.max
import kotlin.math.roundToInt

class GuideWeightActivity : BaseGuideActivity() {

    private lateinit var titleText: TextView
    private lateinit var bmiText: TextView
    private lateinit var weightValueText: TextView
    private lateinit var weightValueUnitText: TextView
    private lateinit var bmiValueText: TextView

    private lateinit var rightWeightText: TextView
    private lateinit var rightWeightIcon: ImageView
    private lateinit var leftWeightText: TextView
    private lateinit var leftWeightIcon: ImageView
    private lateinit var bmiDescText: TextView

    private lateinit var weightRuler: RulerView
    private lateinit var kgUnitText: TextView
    private lateinit var lbUnitText: TextView
    private lateinit var bmiView: BMIView
    private lateinit var bottomButton: View

    private val savedStepKey = StringDecoder.decode("", "")
    /**
     * Either 1 or 2; chosen from the intent extra or the saved bundle in initViews, it selects the
     * texts, the reference-weight views, which store setter is used and which page opens next.
     */
    private var guideStep = 1
    // 1 = kg, 0 = lb
    private var unitSystem = 1
    /**
     * Weight in the unit chosen by unitSystem, kept to one decimal by updateRulerValue and
     * overwritten on every ruler change.
     */
    private var currentWeight = 0.0
    /**
     * Used only in step 2: the store's weight read in initViews, in the same unit as currentWeight
     * and converted with it on unit switches.
     */
    private var targetWeight = 0.0
    /**
     * BMI rounded to one decimal by updateBmi, so the band checks in updateBmiDescription only
     * ever see values such as 18.4 or 18.5.
     */
    private var bmi = 0.0

    /**
     * Six colours, one per BMI band in updateBmiDescription, from index 0 for the lowest band to
     * index 5 for everything from 35 up.
     */
    private val bmiColors = listOf(
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", "")
    )

    override fun needsBackButton() = false

    override fun hasBottomBar() = true

    override fun getYesButtonId(): Int? {
        return R.id.weight_bottom_bt
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_guide_weight
    }

    override fun getTitleRes(): Int? {
        return 2131821297
    }

    override fun getPageName(): String {
        return if (guideStep == 1) {
            StringDecoder.decode("", "")
        } else {
            StringDecoder.decode("", "")
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initListeners() {
        weightRuler.setOnValueChangeListener(object : RulerView.OnValueChangeListener {
            override fun onValueChanged(value: Float, fromUser: Boolean) {
                // Shows the value to one decimal, for example 72.36 becomes 723.6, rounds to 724
                // and displays 72.4.
                weightValueText.setText(((10 * value).roundToInt() / 10.0f).toString())
                currentWeight = value.toDouble()
                if (guideStep == 2) {
                    // Both weights are compared at one decimal so that float noise from the ruler
                    // doesn't show an arrow when the two values look equal.
                    val current = (currentWeight * 10).roundToInt() / 10.0f
                    val target = (targetWeight * 10).roundToInt() / 10.0f
                    when {
                        target == current -> {
                            rightWeightText.visibility = View.INVISIBLE
                            rightWeightIcon.visibility = View.INVISIBLE
                            leftWeightText.visibility = View.INVISIBLE
                            leftWeightIcon.visibility = View.INVISIBLE
                        }

                        // When the reference is above the chosen weight only the right pair is
                        // visible, and when it is below only the left pair is.
                        target > current -> {
                            rightWeightText.visibility = View.VISIBLE
                            rightWeightIcon.visibility = View.VISIBLE
                            leftWeightText.visibility = View.INVISIBLE
                            leftWeightIcon.visibility = View.INVISIBLE
                        }

                        target < current -> {
                            rightWeightText.visibility = View.INVISIBLE
                            rightWeightIcon.visibility = View.INVISIBLE
                            leftWeightText.visibility = View.VISIBLE
                            leftWeightIcon.visibility = View.VISIBLE
                        }
                    }
                }
                // The BMI follows every ruler change, in step 1 as well as step 2.
                updateBmi()
            }
        })
        bindDoubleClick(kgUnitText, 100)
        bindDoubleClick(lbUnitText, 100)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        titleText = findViewById(R.id.guide_weight_title)
        bmiText = findViewById(R.id.guide_bmi_text)
        rightWeightText = findViewById(R.id.guide_current_weight_right)
        rightWeightIcon = findViewById(R.id.guide_current_weight_right_ic)
        weightRuler = findViewById(R.id.guide_weight_ruler)
        kgUnitText = findViewById(R.id.guide_weight_unit_kg)
        lbUnitText = findViewById(R.id.guide_weight_unit_lb)
        bmiView = findViewById(R.id.guide_weight_bmi)
        bottomButton = findViewById(R.id.weight_bottom_bt)
        bmiDescText = findViewById(R.id.guide_bmi_des)
        leftWeightText = findViewById(R.id.guide_current_weight_left)
        leftWeightIcon = findViewById(R.id.guide_current_weight_left_ic)
        weightValueText = findViewById(R.id.guide_weight_value)
        weightValueUnitText = findViewById(R.id.guide_weight_value_unit)
        bmiValueText = findViewById(R.id.guide_bmi_value)
        // The intent extra defaults to step 1, and a restored bundle overrides it.
        guideStep = intent.getIntExtra(EXTRA_GUIDE_STEP, 1)
        if (savedInstanceState != null) {
            guideStep = savedInstanceState.getInt(savedStepKey)
        }

        val store = WelcomeGuideActivity.getStore()
        unitSystem = store.getUnitSystem()
        if (guideStep == 1) {
            currentWeight = store.getCurrentWeight()
            titleText.text = getTitleText(2131821665)
            bmiText.text = getString(2131820625)
            setStepIndicator(3, 3, 4, 5, getString(2131820575))
        } else {
            setStepIndicator(3, 3, 5, 5, getString(2131820575))
            targetWeight = store.getCurrentWeight()
            titleText.text = getTitleText(2131820917)
            bmiText.text = getString(2131820634)
            // Step 2 starts below the reference: 3 kg or 10 lb less, rounded to a whole number and
            // clamped at 0. For example, 68.6 kg gives 65.6, which rounds to 66.0.
            currentWeight = if (unitSystem == 1) {
                max(0, (targetWeight - 3).roundToInt()).toDouble()
            } else {
                max(0, (targetWeight - 10).roundToInt()).toDouble()
            }
            // After recreation the ruler restarts from the store's saved weight instead of the
            // offset value.
            if (savedInstanceState != null) {
                currentWeight = store.getSavedWeight()
            }
            rightWeightText.visibility = View.VISIBLE
            rightWeightIcon.visibility = View.VISIBLE
        }

        kgUnitText.text = getString(2131820985).lowercase(LayoutDirectionChecker.getLocale())
        lbUnitText.text = getString(2131820998).lowercase(LayoutDirectionChecker.getLocale())
        val font: Typeface = DisplayUtils.getFont(this, R.font.asap_regular)
        weightRuler.setTextTypeFace(font)
        bmiView.setStyleRound(true)
        // The defaults must be set before refreshUi, because updateRulerValue rounds currentWeight
        // and places the ruler on it.
        initDefaultWeight()
        refreshUi()
        updateBmi()

        // The strings that the description can show; the longest by character count is picked, and
        // on a tie the earlier one is kept because the comparison is strict.
        val bmiViewStrings = mutableListOf(
            getString(2131820623),
            getString(2131820624),
            getString(2131820626)
        )
        var longestString = getString(2131820628)
        for (text in bmiViewStrings) {
            if (longestString.length < text.length) {
                longestString = text
            }
        }
        // Reserve enough height on the description for its longest possible text
        bottomButton.post(Runnable {
            val textRect = Rect()
            val titleText = titleText.text.toString()
            val titleTextSize = TextMeasurer.getFitTextSize(titleText, this.titleText)
            this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)
            bmiDescText.paint.getTextBounds(longestString, 0, longestString.length, textRect)
            val lineHeight = textRect.height()
            val width = bmiDescText.paint.measureText(longestString)
            // Estimated line count. For example, a 500 px string in a 200 px view gives ceil(2.5)
            // = 3 lines, and with 30 px text bounds and a 40 px line height the minimum height is
            // 30*3 + 40*2 = 170.
            val ceil = kotlin.math.ceil((width / bmiDescText.width).toDouble()).toFloat()
            val totalHeight = lineHeight * ceil + bmiDescText.lineHeight * (ceil - 1)
            bmiDescText.minHeight = totalHeight.toInt()
            bmiDescText.requestLayout()
        })
    }

    /**
     * Fills a weight only when none was found (exactly 0.0), picking by the store's gender value.
     * The pound figures are Float values widened to Double, which updateRulerValue later rounds to
     * 165.4 and 143.3.
     */
    private fun initDefaultWeight() {
        if (currentWeight != 0.0) {
            return
        }
        val store = WelcomeGuideActivity.getStore()
        if (unitSystem == 1) {
            currentWeight = if (store.getGender() == 1) 75.0 else 65.0
        } else {
            currentWeight = if (store.getGender() == 1) 165.39999389648438 else 143.3000030517578
        }
    }

    override fun onSkip() {
        finish()
    }

    /**
     * Both buttons save the weight for the current step and then move on in the same way.
     */
    override fun onYesClick() {
        saveWeight()
        openNextPage()
    }

    override fun onNoClick() {
        saveWeight()
        openNextPage()
    }

    /**
     * Step 1 chains to a second instance of this activity with step 2; step 2 ends the chain by
     * opening AnswerQuestionActivity.
     */
    private fun openNextPage() {
        if (guideStep == 1) {
            val bundle = Bundle()
            bundle.putInt(EXTRA_GUIDE_STEP, 2)
            openActivity(GuideWeightActivity::class.java, bundle)
        } else {
            openActivity(AnswerQuestionActivity::class.java, null)
        }
    }

    /**
     * Step 1 writes through setInitialWeight and step 2 through setWeight; both also store the
     * unit system so the weight can be read back in the right unit.
     */
    private fun saveWeight() {
        if (guideStep == 1) {
            saveInitialWeight()
        } else {
            saveTargetWeight()
        }
    }

    private fun saveInitialWeight() {
        val store = WelcomeGuideActivity.getStore()
        store.setUnitSystem(unitSystem)
        store.setInitialWeight(currentWeight)
    }

    private fun saveTargetWeight() {
        val store = WelcomeGuideActivity.getStore()
        store.setUnitSystem(unitSystem)
        store.setWeight(currentWeight)
    }

    /**
     * Called after setup and after each unit switch: it restyles the toggle, relabels the value,
     * re-ranges the ruler and re-applies the reference views.
     */
    private fun refreshUi() {
        updateUnitToggle()
        updateValueUnitLabel()
        updateRulerValue()
        updateTargetViews()
    }

    /**
     * When the height unit is not 0, the height is scaled by 12 and passed to inchToCm. Weight in
     * pounds is converted to kilograms before dividing by the squared height in metres. For
     * example, 170 cm and 65 kg give 65 / 2.89 = 22.49, which becomes 224.9, rounds to 225 and
     * gives 22.5.
     */
    private fun updateBmi() {
        val store = WelcomeGuideActivity.getStore()
        var height = store.getHeight()
        if (store.getHeightUnit() != 0) {
            height = MathUtils.inchToCm(height * 12, 3)
        }
        // Despite its name this holds the height in metres squared, the divisor of the BMI
        // formula.
        val heightMeters = (height / 100.0) * (height / 100.0)
        val weight = if (unitSystem == 1) {
            currentWeight
        } else {
            MathUtils.lbToKg(currentWeight, 1)
        }
        bmi = (weight / heightMeters * 10.0).roundToInt() / 10.0
        bmiValueText.text = bmi.toString()
        bmiView.setCurrentBmi(bmi.toFloat())
        updateBmiDescription()
    }

    private fun updateBmiDescription() {
        val color: String
        // The colour bands use strict upper limits: 25.0 falls into index 3 because it is not
        // below 25.
        color = when {
            bmi < 16.0 -> bmiColors[0]
            bmi < 18.5 -> bmiColors[1]
            bmi < 25.0 -> bmiColors[2]
            bmi < 30.0 -> bmiColors[3]
            bmi < 35.0 -> bmiColors[4]
            else -> bmiColors[5]
        }
        bmiValueText.setTextColor(Color.parseColor(color))
        // The text bands use inclusive one-decimal limits and so split at the same points as the
        // colour bands below 30. For example, 25.0 is above 24.9, so it takes the third text, as
        // it takes the fourth colour. Everything from 30 up shares the last text.
        val desc = if (bmi <= 18.4) {
            2131820628
        } else if (bmi <= 24.9) {
            2131820623
        } else if (bmi <= 29.9) {
            2131820624
        } else {
            2131820626
        }
        bmiDescText.text = getString(desc)
    }

    private fun updateValueUnitLabel() {
        if (unitSystem == 1) {
            val text = getString(2131820985).lowercase(LayoutDirectionChecker.getLocale())
            weightValueUnitText.text = text
        } else {
            val text = getString(2131820999).lowercase(LayoutDirectionChecker.getLocale())
            weightValueUnitText.text = text
        }
    }

    /**
     * Rounds currentWeight to one decimal, then gives the ruler that value with a 20–250 range in
     * kg or 44.1–550 in lb, using 0.1 steps.
     */
    private fun updateRulerValue() {
        if (unitSystem == 1) {
            currentWeight = (currentWeight * 10).roundToInt() / 10.0
            weightRuler.setRange(currentWeight.toFloat(), 20.0f, 250.0f, 0.1f, 10)
        } else {
            currentWeight = (currentWeight * 10).roundToInt() / 10.0
            weightRuler.setRange(currentWeight.toFloat(), 44.1f, 550.0f, 0.1f, 10)
        }
        weightValueText.text = currentWeight.toString()
    }

    /**
     * Step 2 marks the reference on the ruler and writes it, at one decimal, into both side
     * labels. Which side is visible is decided in the ruler listener and in initViews. Step 1
     * hides all four reference views.
     */
    private fun updateTargetViews() {
        if (guideStep == 2) {
            weightRuler.setHighlightColor(Color.parseColor(StringDecoder.decode("", "")))
            weightRuler.setTargetValue(targetWeight.toFloat())
            leftWeightText.text = ((targetWeight * 10).roundToInt() / 10.0f).toString()
            rightWeightText.text = ((targetWeight * 10).roundToInt() / 10.0f).toString()
        } else {
            rightWeightText.visibility = View.INVISIBLE
            rightWeightIcon.visibility = View.INVISIBLE
            leftWeightText.visibility = View.INVISIBLE
            leftWeightIcon.visibility = View.INVISIBLE
        }
    }

    private fun updateUnitToggle() {
        if (unitSystem == 1) {
            lbUnitText.background = null
            lbUnitText.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
            kgUnitText.setBackgroundResource(R.drawable.bg_guide_height_unit)
            kgUnitText.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        } else {
            kgUnitText.background = null
            kgUnitText.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
            lbUnitText.setBackgroundResource(R.drawable.bg_guide_height_unit)
            lbUnitText.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        }
    }

    /**
     * Writes the current unit and weight to the store through the setter for this step, and puts
     * the step into the bundle under savedStepKey, which initViews reads back.
     */
    override fun onRestoreState(outState: Bundle) {
        val store = WelcomeGuideActivity.getStore()
        store.setUnitSystem(unitSystem)
        if (guideStep == 1) {
            store.setInitialWeight(currentWeight)
        } else {
            store.setWeight(currentWeight)
        }
        outState.putInt(savedStepKey, guideStep)
    }

    /**
     * Tapping the unit that is already selected returns early, so the weights are not converted
     * twice. The reference weight is converted only in step 2, since step 1 has none. refreshUi
     * then redraws the views with the converted values.
     */
    override fun onDoubleOnclick(view: View) {
        when (view.id) {
            R.id.guide_weight_unit_kg -> {
                if (unitSystem == 1) {
                    return
                }
                unitSystem = 1
                currentWeight = MathUtils.lbToKg(currentWeight, 0)
                if (guideStep == 2) {
                    targetWeight = MathUtils.lbToKg(targetWeight, 0)
                }
                refreshUi()
            }
            R.id.guide_weight_unit_lb -> {
                if (unitSystem == 0) {
                    return
                }
                unitSystem = 0
                currentWeight = MathUtils.kgToLb(currentWeight, 1)
                if (guideStep == 2) {
                    targetWeight = MathUtils.kgToLb(targetWeight, 1)
                }
                refreshUi()
            }
        }
    }

    companion object {
        val EXTRA_GUIDE_STEP = StringDecoder.decode("", "")
    }
}
