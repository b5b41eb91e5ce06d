/*
 * Runs one onboarding screen twice: first for the user's current weight, then, as a second
 * instance opened with EXTRA_MODE set to 2, for a goal weight. initView reads mode and saved
 * values from WelcomeActivity.sharedInstance, fills a default weight when none exists, then lays
 * out the ruler, unit toggle and BMI display. Each ruler move writes currentWeight and recomputes
 * BMI and its colour and description. Kg/lb switches convert the weights in place and persist the
 * unit, and onResume repeats the conversion when the other page changed the unit. Next and skip
 * both save before moving on.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.settings.MathUtils2 as MathUtils

import analytics.EventLogger as DialogHelper

import locale.LocaleHelper as LayoutDirectionChecker

import sl.TextStyler

import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils

import app.common.StringDecoder

import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.guidea.GuideCurrentBodyShapeActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.VibrateHelper as ActivityHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextMeasurer
import yoga.beginners.workout.dailyyoga.weightloss.views.BMIView
import yoga.beginners.workout.dailyyoga.weightloss.views.RulerView

import base.BaseActivity

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt

class GuideWeightActivityNew : BaseActivity() {
    companion object {
        @JvmField
        val EXTRA_MODE = StringDecoder.decode("", "")
    }

    /**
     * Bundle key under which onSaveState stores mode; when present on restore it overrides the
     * intent extra.
     */
    private val savedStateKey = StringDecoder.decode("", "")
    // 1 = current weight page, 2 = goal weight page
    private var mode = 1
    // 1 = kg, 0 = lb
    private var unit = 1
    /**
     * The value under the ruler on both pages; on the goal page this is the goal being picked, not
     * the user's current weight.
     */
    private var currentWeight = 0.0
    /**
     * Kept to one decimal by updateBmi and read by updateBmiDesc to pick colour and text.
     */
    private var bmi = 0.0
    /**
     * Only set on the goal page, where it holds the saved current weight and marks the reference
     * point on the ruler; it stays 0.0 on the first page.
     */
    private var targetWeight = 0.0
    private lateinit var weightTitle: TextView
    private lateinit var bmiText: TextView
    private lateinit var currentWeightRight: TextView
    private lateinit var currentWeightRightIc: ImageView
    private lateinit var weightRuler: RulerView
    private lateinit var unitKg: TextView
    private lateinit var unitLb: TextView
    private lateinit var bmiView: BMIView
    private lateinit var bottomButton: View
    private lateinit var bmiDes: TextView
    private lateinit var currentWeightLeft: TextView
    private lateinit var currentWeightLeftIc: ImageView
    private lateinit var weightValue: TextView
    private lateinit var weightValueUnit: TextView
    private lateinit var bmiValue: TextView

    /**
     * Six colour strings indexed by updateBmiDesc's BMI bands and passed to Color.parseColor.
     */
    private val bmiCategoryColors = listOf(
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
        StringDecoder.decode("", ""), StringDecoder.decode("", "")
    )

    /**
     * Supplies a gender-based default only when nothing was loaded, since exactly 0.0 is treated
     * as unset. Float literals turned into Double carry tiny errors (165.4f becomes about
     * 165.39999), which updateRuler removes by rounding to one decimal.
     */
    private fun initCurrentWeight() {
        if (currentWeight != 0.0) {
            return
        }

        currentWeight = if (unit == 1) {
            if (WelcomeActivity.sharedInstance.getGender() == 1) {
                75.0
            } else {
                65.0
            }
        } else {
            if (WelcomeActivity.sharedInstance.getGender() == 1) {
                165.4f.toDouble()
            } else {
                143.3f.toDouble()
            }
        }
    }

    /**
     * Fits the title's text size, then gives bmiDes a minimum height that can hold the longest
     * description so the layout does not jump when the text changes. Lines are ceil(textWidth /
     * viewWidth); for 500 px of text in a 200 px view that is 3 lines, so height = 3 × textHeight
     * + 2 × lineHeight.
     */
    private fun adjustBmiDescHeight(maxStr: String) {
        val textSize = TextMeasurer.getFitTextSize(weightTitle.text.toString(), weightTitle)
        weightTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

        val bound = Rect()
        bmiDes.paint.getTextBounds(maxStr, 0, maxStr.length, bound)
        val textHeight = bound.height()
        val stringWidth = bmiDes.paint.measureText(maxStr)
        val maxModel =
            ceil((stringWidth / bmiDes.width).toDouble()).toFloat()
        val desHeight = textHeight * maxModel + (maxModel - 1) * bmiDes.lineHeight
        bmiDes.minHeight = desHeight.toInt()
        bmiDes.requestLayout()
    }

    /**
     * The first page opens another instance of this activity in goal mode; the goal page leaves
     * the weight steps for the body-shape screen.
     */
    private fun openNextPage() {
        if (mode == 1) {
            val data = Bundle()
            data.putInt(EXTRA_MODE, 2)
            openActivity(GuideWeightActivityNew::class.java, data)
        } else {
            openActivity(GuideCurrentBodyShapeActivity::class.java, null)
        }
    }

    private fun saveWeightToPrefs() {
        WelcomeActivity.sharedInstance.setWeightUnit(unit)
        WelcomeActivity.sharedInstance.setCurrentWeight(currentWeight)
    }

    /**
     * On the goal page the picked value lives in currentWeight, so saveGoalWeight stores
     * currentWeight as the target.
     */
    private fun saveWeight() {
        if (mode == 1) {
            saveWeightToPrefs()
        } else {
            saveGoalWeight()
        }
    }

    private fun saveGoalWeight() {
        WelcomeActivity.sharedInstance.setWeightUnit(unit)
        WelcomeActivity.sharedInstance.setTargetWeight(currentWeight)
    }

    /**
     * updateRuler rounds currentWeight to one decimal, so anything reading it after this call sees
     * the rounded value.
     */
    private fun refreshViews() {
        updateUnitSelection()
        updateValueUnitText()
        updateRuler()
        updateTargetViews()
    }

    override fun onBeforeLayout() {
        finish()
    }

    /**
     * Skipping still stores whatever the ruler shows before navigating.
     */
    override fun onSkipClick() {
        super.onSkipClick()
        saveWeight()
        openNextPage()
    }

    override fun onNextClick() {
        val dialogMsg = if (mode == 2) {
            StringDecoder.decode("", "")
        } else {
            StringDecoder.decode("", "")
        }
        // show is called only when the mode's message is non-empty, unlike onResume, which calls
        // it every time.
        if (!TextUtils.isEmpty(dialogMsg)) {
            DialogHelper.show(this, StringDecoder.decode("", ""), dialogMsg)
        }
        saveWeight()
        openNextPage()
    }

    /**
     * Brings both inputs to metric: a non-zero height unit means the stored height is multiplied
     * by 12 and passed to inchToCm, and lb weights go through lbToKg. The result is rounded to one
     * decimal; for 70 kg and 175 cm, 70 / 1.75² = 22.857, ×10 rounds to 229, giving 22.9.
     */
    private fun updateBmi() {
        var height = WelcomeActivity.sharedInstance.getHeight()
        var weight = currentWeight
        if (WelcomeActivity.sharedInstance.getHeightUnit() != 0) {
            height = MathUtils.inchToCm(height * 12, 3)
        }
        if (unit != 1) {
            weight = MathUtils.lbToKg(weight, 1)
        }
        height /= 100
        bmi = (weight / (height * height) * 10).roundToInt() / 10.0
        bmiValue.text = bmi.toString()
        bmiView.setCurrentBmi(bmi.toFloat())
        updateBmiDesc()
    }

    /**
     * Colour bands break at 16, 18.5, 25, 30 and 35, giving six indices; the text uses four bands
     * with their own cut-offs. For 22.9, colour index 2 and txt_healthy_stomach_text are chosen.
     */
    private fun updateBmiDesc() {
        val bmiColorId: String = when {
            bmi < 16 -> bmiCategoryColors[0]
            bmi < 18.5 -> bmiCategoryColors[1]
            bmi < 25 -> bmiCategoryColors[2]
            bmi < 30 -> bmiCategoryColors[3]
            bmi < 35 -> bmiCategoryColors[4]
            else -> bmiCategoryColors[5]
        }
        bmiValue.setTextColor(Color.parseColor(bmiColorId))

        val bmiDes = when {
            bmi <= 18.4 -> R.string.txt_underbmi
            bmi <= 24.9 -> R.string.txt_healthy_stomach_text
            bmi < 29.9 -> R.string.txt_healthy_stomach_text2
            else -> R.string.txt_unhealthy_stomach_text
        }
        this.bmiDes.text = getString(bmiDes)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guide_weight_new
    }

    override fun onPreCreate(savedInstanceState: Bundle?) {

    }

    /**
     * Wires the ruler and the unit labels; runs after initView, so every view field is already
     * bound.
     */
    override fun onPostCreate() {
        weightRuler.setOnValueChangeListener(object : RulerView.OnValueChangeListener {
            // The callback's own mode parameter shadows the field, hence the
            // this@GuideWeightActivityNew qualifier below.
            override fun onValueChanged(value: Float, mode: Boolean) {
                weightValue.text = "${(10 * value).roundToInt() / 10.0f}"
                currentWeight = value.toDouble()
                if (this@GuideWeightActivityNew.mode == 2) {
                    // Both values are compared at one decimal so float noise from the ruler cannot
                    // hide the labels when the values match on screen.
                    val currentWeightF = (currentWeight * 10).roundToInt() / 10.0f
                    val goalWeightF = (targetWeight * 10).roundToInt() / 10.0f

                    if (goalWeightF == currentWeightF) {
                        currentWeightRight.visibility = View.INVISIBLE
                        currentWeightRightIc.visibility = View.INVISIBLE
                        currentWeightLeft.visibility = View.INVISIBLE
                        currentWeightLeftIc.visibility = View.INVISIBLE
                    } else if (goalWeightF > currentWeightF) {
                        currentWeightRight.visibility = View.VISIBLE
                        currentWeightRightIc.visibility = View.VISIBLE
                        currentWeightLeft.visibility = View.INVISIBLE
                        currentWeightLeftIc.visibility = View.INVISIBLE
                    } else if (goalWeightF < currentWeightF) {
                        currentWeightRight.visibility = View.INVISIBLE
                        currentWeightRightIc.visibility = View.INVISIBLE
                        currentWeightLeft.visibility = View.VISIBLE
                        currentWeightLeftIc.visibility = View.VISIBLE
                    }
                }

                updateBmi()
            }
        })

        // onDoubleOnclick handles these two view ids.
        setClickListener(unitKg, 100)
        setClickListener(unitLb, 100)
    }

    override fun getNextButtonId(): Int? {
        return R.id.weight_bottom_bt
    }

    override fun getSubtitleResId(): Int? {
        return R.string.txt_gw_top_gender
    }

    /**
     * Depends on mode, which initView sets from the intent or saved state.
     */
    override fun getAnalyticsName(): String {
        return if (mode == 1) {
            StringDecoder.decode("", "")
        } else {
            StringDecoder.decode("", "")
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        weightTitle = findViewById(R.id.guide_weight_title)
        bmiText = findViewById(R.id.guide_bmi_text)
        currentWeightRight = findViewById(R.id.guide_current_weight_right)
        currentWeightRightIc = findViewById(R.id.guide_current_weight_right_ic)
        weightRuler = findViewById(R.id.guide_weight_ruler)
        unitKg = findViewById(R.id.guide_weight_unit_kg)
        unitLb = findViewById(R.id.guide_weight_unit_lb)
        bmiView = findViewById(R.id.guide_weight_bmi)
        bottomButton = findViewById(R.id.weight_bottom_bt)
        bmiDes = findViewById(R.id.guide_bmi_des)
        currentWeightLeft = findViewById(R.id.guide_current_weight_left)
        currentWeightLeftIc = findViewById(R.id.guide_current_weight_left_ic)
        weightValue = findViewById(R.id.guide_weight_value)
        weightValueUnit = findViewById(R.id.guide_weight_value_unit)
        bmiValue = findViewById(R.id.guide_bmi_value)

        // Defaults to the current-weight page when the extra is absent.
        mode = intent.getIntExtra(EXTRA_MODE, 1)

        TextStyler.applyStyle(weightTitle, resources)
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt(savedStateKey)
        }

        // The unit is shared with the other page through WelcomeActivity.sharedInstance, so both
        // instances start in the same unit.
        unit = WelcomeActivity.sharedInstance.getWeightUnit()
        if (mode == 1) {
            currentWeight = WelcomeActivity.sharedInstance.getCurrentWeight()
            weightTitle.text = getHighlightText(R.string.txt_wl_currently_weight, R.color.guide_highlight_color)
            bmiText.text = getString(R.string.txt_gw_bmi_text)
            setGuideProgress(
                2, 4,
                2, 7, getString(R.string.txt_a1_btn),
            )
        } else {
            setGuideProgress(
                2, 4,
                3, 7, getString(R.string.txt_a1_btn),
            )
            // The goal page keeps the saved current weight as its reference for the ruler marker
            // and the left/right labels.
            targetWeight = WelcomeActivity.sharedInstance.getCurrentWeight()
            weightTitle.text = getHighlightText(R.string.txt_gw_title, R.color.guide_highlight_color)
            bmiText.text = getString(R.string.txt_wl_bmi_text)
            // The starting goal is the reference weight minus 3 in kg or 10 in lb, rounded and
            // never below 0; a 70.4 kg reference gives 67.0.
            currentWeight = if (unit == 1) {
                max(0, (targetWeight - 3).roundToInt())
            } else {
                max(0, (targetWeight - 10).roundToInt())
            }.toDouble()

            // After a restore the goal saved by onSaveState replaces the computed default.
            if (savedInstanceState != null) {
                currentWeight = WelcomeActivity.sharedInstance.getTargetWeight()
            }

            // The default goal sits below the reference weight, so the right-hand label is the one
            // shown until the ruler callback re-evaluates it.
            currentWeightRight.visibility = View.VISIBLE
            currentWeightRightIc.visibility = View.VISIBLE
        }

        unitKg.text = getString(R.string.txt_mhw_unit_kg).lowercase(LayoutDirectionChecker.getLocale())
        unitLb.text = getString(R.string.txt_mhw_unit_lb).lowercase(LayoutDirectionChecker.getLocale())

        val semiTypeFace = ScreenUtils.getFont(this, R.font.asap_regular)
        weightRuler.setTextTypeFace(semiTypeFace)
        bmiView.setStyleRound(true)

        // Must run after mode-specific loading so the gender default applies only when no weight
        // was stored.
        initCurrentWeight()
        refreshViews()
        updateBmi()

        // Picks the longest description by character count; on a tie the earlier string is kept
        // because the comparison is strict.
        var maxStr = getString(R.string.txt_underbmi)
        val list = mutableListOf<String>()
        list.add(getString(R.string.txt_healthy_stomach_text))
        list.add(getString(R.string.txt_healthy_stomach_text2))
        list.add(getString(R.string.txt_unhealthy_stomach_text))
        for (s in list) {
            if (maxStr.length < s.length) {
                maxStr = s
            }
        }
        // Posting defers the measurement until the views have been laid out and bmiDes has its
        // real width.
        bottomButton.post {
            adjustBmiDescHeight(maxStr)
        }
    }

    override fun shouldShowBanner(): Boolean {
        return false
    }

    override fun isSwipeBackEnabled(): Boolean {
        return true
    }

    /**
     * Persists the unit and the ruler value to the shared store, using the current- or
     * target-weight slot by mode, and keeps only mode in the bundle.
     */
    override fun onSaveState(outState: Bundle) {
        WelcomeActivity.sharedInstance.setWeightUnit(unit)
        if (mode == 1) {
            WelcomeActivity.sharedInstance.setCurrentWeight(currentWeight)
        } else {
            WelcomeActivity.sharedInstance.setTargetWeight(currentWeight)
        }
        outState.putInt(savedStateKey, mode)
    }

    /**
     * Vibrates on every tap, even when the tapped unit is already active. Each branch converts
     * currentWeight and, on the goal page, targetWeight, so both stay in the same unit. It
     * persists the unit at once so onResume finds no mismatch.
     */
    override fun onDoubleOnclick(v: View) {
        ActivityHelper.vibrate(this)
        when (v.id) {
            R.id.guide_weight_unit_kg -> {
                if (unit == 1) {
                    return
                }
                unit = 1
                WelcomeActivity.sharedInstance.setWeightUnit(unit)
                currentWeight = MathUtils.poundsToKilograms(currentWeight, 0)
                if (mode == 2) {
                    targetWeight = MathUtils.poundsToKilograms(targetWeight, 0)
                }
                refreshViews()
            }
            R.id.guide_weight_unit_lb -> {
                if (unit == 0) {
                    return
                }
                unit = 0
                WelcomeActivity.sharedInstance.setWeightUnit(unit)
                currentWeight = MathUtils.kilogramsToPounds(currentWeight, 1)
                if (mode == 2) {
                    targetWeight = MathUtils.kilogramsToPounds(targetWeight, 1)
                }
                refreshViews()
            }

            else -> {}
        }
    }

    private fun updateValueUnitText() {
        if (unit == 1) {
            weightValueUnit.text = getString(R.string.txt_mhw_unit_kg).lowercase(LayoutDirectionChecker.getLocale())
        } else {
            weightValueUnit.text = getString(R.string.txt_mhw_unit_lb).lowercase(LayoutDirectionChecker.getLocale())
        }
    }

    /**
     * On the goal page the marker and both labels show the reference weight at one decimal; their
     * visibility is left to initView and the ruler callback.
     */
    private fun updateTargetViews() {
        if (mode == 2) {
            weightRuler.setHighlightColor(Color.parseColor(StringDecoder.decode("", "")))
            weightRuler.setTargetValue(targetWeight.toFloat())
            currentWeightLeft.text = "${(targetWeight * 10).roundToInt() / 10.0f}"
            currentWeightRight.text = "${(targetWeight * 10).roundToInt() / 10.0f}"
        } else {
            currentWeightRight.visibility = View.INVISIBLE
            currentWeightRightIc.visibility = View.INVISIBLE
            currentWeightLeft.visibility = View.INVISIBLE
            currentWeightLeftIc.visibility = View.INVISIBLE
        }
    }

    /**
     * Only the active unit gets the background drawable; the other has its background cleared.
     */
    private fun updateUnitSelection() {
        if (unit == 1) {
            unitLb.background = null
            unitLb.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
            unitKg.setBackgroundResource(R.drawable.bg_guide_height_unit)
            unitKg.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        } else {
            unitKg.background = null
            unitKg.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
            unitLb.setBackgroundResource(R.drawable.bg_guide_height_unit)
            unitLb.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        }
    }

    /**
     * Rounds currentWeight to one decimal before handing it to the ruler with fixed per-unit
     * figures: 20, 250, 0.1 and 10 for kg, or 44.1, 550, 0.1 and 10 for lb. The value text then
     * shows the Double form, such as "67.0".
     */
    private fun updateRuler() {
        if (unit == 1) {
            currentWeight = (currentWeight * 10).roundToInt() / 10.0
            weightRuler.setRange(
                currentWeight.toFloat(),
                20f, 250f, 0.1f, 10
            )
        } else {
            currentWeight = (currentWeight * 10).roundToInt() / 10.0
            weightRuler.setRange(
                currentWeight.toFloat(),
                44.1f, 550f, 0.1f, 10
            )
        }
        weightValue.text = currentWeight.toString()
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    /**
     * When the page is returned to after the other instance changed the stored unit, converts the
     * weights to that unit and redraws. If the unit is unchanged it returns early, after show has
     * been called.
     */
    override fun onResume() {
        super.onResume()
        val dialogMsg = if (mode == 2) {
            StringDecoder.decode("", "")
        } else {
            StringDecoder.decode("", "")
        }
        DialogHelper.show(this, StringDecoder.decode("", ""), dialogMsg)
        if (unit == WelcomeActivity.sharedInstance.getWeightUnit()) {
            return
        }
        unit = WelcomeActivity.sharedInstance.getWeightUnit()
        if (unit == 1) {
            currentWeight = MathUtils.poundsToKilograms(currentWeight, 0)
            if (mode == 2) {
                targetWeight = MathUtils.poundsToKilograms(targetWeight, 0)
            }
        } else {
            currentWeight = MathUtils.kilogramsToPounds(currentWeight, 1)
            if (mode == 2) {
                targetWeight = MathUtils.kilogramsToPounds(targetWeight, 1)
            }
        }

        refreshViews()
    }
}
