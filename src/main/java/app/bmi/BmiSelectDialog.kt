/*
 * A bottom sheet for picking weight, height or both, depending on mode, on two rulers that share
 * one metric or imperial unit switch. resetMask loads the saved values and units, sets up the unit
 * bars and visibility, then updateUnitMode fixes the unit codes and redraws the labels and rulers.
 * Ruler callbacks write the chosen number back into weightValue and heightValue. Switching units
 * on either bar flips isMetric for both bars and converts both values through convertValues before
 * the redraw. getSecondaryIntent reports the unit codes and values, with a feet height turned back
 * into inches.
 */
package app.bmi

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.StringDecoder
import display.ScreenUtils
import locale.LocaleHelper
import app.settings.MathUtils2
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.VibrateHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.RulerView
import yoga.beginners.workout.dailyyoga.weightloss.views.UnitSelectBarH

/**
 * Жин болон өндөр сонгох доод цонх
 * 0 => зөвхөн жин
 * 1 => зөвхөн өндөр
 * бусад => жин болон өндөр
 */
class BmiSelectDialog(context: Context, private val mode: Int) : BottomSheetDialog(context) {

    /**
     * Shared by both unit bars: true pairs cm with kg, false pairs ft with lb.
     */
    private var isMetric: Boolean = true

    private lateinit var weightLayout: ConstraintLayout
    private lateinit var weightUnitBar: UnitSelectBarH
    private lateinit var weightValueText: TextView
    private lateinit var weightUnitText: TextView
    private lateinit var weightRuler: RulerView
    /**
     * Weight unit code: 1 for kg and 0 for lb, as set by updateUnitMode.
     */
    private var weightUnitType: Int = 1
    private var weightValue: Float = 60f
    private lateinit var dividerLine: View
    private lateinit var spaceWeight1: Space
    private lateinit var spaceHeight1: Space
    private lateinit var spaceThree: Space

    private lateinit var heightLayout: ConstraintLayout
    private lateinit var heightUnitBar: UnitSelectBarH
    private lateinit var heightValueText: TextView
    private lateinit var heightUnitText: TextView
    private lateinit var heightRuler: RulerView
    /**
     * Height unit code: 0 for cm and 3 for ft. While it is 3, heightValue holds feet rather than
     * inches.
     */
    private var heightUnitType: Int = 0
    private var heightValue: Float = 170f

    /**
     * Converts both values into the system that isMetric now names. It must run after isMetric is
     * flipped and before updateUnitMode redraws the rulers with new ranges.
     */
    private fun convertValues() {
        if (isMetric) {
            // 1 ft = 12 inch хөрвүүлнэ
            heightValue = MathUtils2.inchToCm(heightValue * 12, 3).toFloat()
            // 1 lbs нь кг нь хөрвүүлнэ
            weightValue = MathUtils2.lbToKg(weightValue, 0).toFloat()
        } else {
            // Imperial height is held in feet, so the inch result is divided by 12.
            heightValue = MathUtils2.cmToInch(heightValue, 3).toFloat() / 12f
            weightValue = MathUtils2.kgToLb(weightValue, 1).toFloat()
        }
    }

    /**
     * Saved height is in inches for the ft unit, so 5.5 ft is returned as 66. Values in cm pass
     * through unchanged.
     */
    private fun getHeightForSave(): Float =
        when (heightUnitType) {
            3 -> heightValue * 12
            else -> heightValue
        }


    private fun setupHeightRuler() {
        // changedValue stays false until the first callback ends, so the first reported value
        // never vibrates. After that, vibration fires only when the value differs from the last
        // one seen in the same unit branch.
        var changedValue = false
        // Kept apart per unit, so after a switch between ft and cm the comparison is made against
        // the last value in that unit.
        var previousImperialValue = 0f
        var previousMetricValue = 0f
        heightRuler.setOnValueChangeListener(object : RulerView.OnValueChangeListener {
            override fun onValueChanged(value: Float, animated: Boolean) {
                when (heightUnitType) {
                    3 -> {
                        heightValue = value
                        // Feet are shown with one decimal, while cm in the other branch are shown
                        // as a whole number.
                        heightValueText.text = roundToOneDecimal(heightValue).toString()
                        if (previousImperialValue != value && changedValue) {
                            VibrateHelper.vibrate(heightRuler.context)
                        }
                        previousImperialValue = value
                    }
                    else -> {
                        // The display truncates to a whole number, but heightValue keeps the full
                        // float.
                        heightValueText.text = value.toInt().toString()
                        heightValue = value
                        if (previousMetricValue != value && changedValue) {
                            VibrateHelper.vibrate(heightRuler.context)
                        }
                        previousMetricValue = value
                    }
                }
                changedValue = true
            }
        })
    }

    private fun setupHeightUnitBar() {
        heightUnitBar.setUnits(
            context.getString(R.string.cm).lowercase(LocaleHelper.getLocale()),
            context.getString(R.string.rp_ft).lowercase(LocaleHelper.getLocale()),
            isMetric,
            object : UnitSelectBarH.OnUnitSelectListener {
                // Picking a unit on the height bar also moves the weight bar, so both stay on the
                // same system. Values are converted only when the height unit really changes, so
                // tapping the current unit again does nothing beyond vibrating.
                override fun onUnitSelected(metric: Boolean) {
                    VibrateHelper.vibrate(context)
                    isMetric = metric
                    weightUnitBar.setSelectAnim(isMetric)
                    when (metric) {
                        true -> {
                            if (heightUnitType != 0) {
                                convertValues()
                                updateUnitMode()
                            }
                        }
                        false -> {
                            if (heightUnitType != 3) {
                                convertValues()
                                updateUnitMode()
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * Stored ft heights are in inches, so dividing by 12 turns 66 back into 5.5, the feet form the
     * ruler uses.
     */
    private fun loadHeightState() {
        heightValue = getSavedHeight()
        heightUnitType = getSavedHeightUnit()
        if (heightUnitType == 3) {
            heightValue /= 12
        }
    }

    /**
     * Mode 0 hides height and mode 1 hides weight, each with the divider. Any other mode shows
     * both sections with larger spacers and value text.
     */
    private fun updateHeightVisibility() {
        when (mode) {
            0 -> {
                heightLayout.visibility = View.GONE
                dividerLine.visibility = View.GONE
            }
            1 -> {
                weightLayout.visibility = View.GONE
                dividerLine.visibility = View.GONE
            }
            else -> {
                heightLayout.visibility = View.VISIBLE
                weightLayout.visibility = View.VISIBLE
                dividerLine.visibility = View.VISIBLE
                spaceHeight1.layoutParams.height = ScreenUtils.dpToPx(context, 20f)
                spaceWeight1.layoutParams.height = ScreenUtils.dpToPx(context, 20f)
                spaceThree.layoutParams.height = ScreenUtils.dpToPx(context, 30f)
                // getDimensionPixelOffset already yields pixels, so the size is applied with
                // COMPLEX_UNIT_PX to avoid scaling it a second time.
                val desiredSizePx =
                    context.resources.getDimensionPixelOffset(R.dimen.sp_40).toFloat()
                weightValueText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    desiredSizePx
                )
                heightValueText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    desiredSizePx
                )
            }
        }
    }

    private fun setupWeightRuler() {
        // Same vibration rule as the height ruler: no vibration on the first callback, and after
        // that only when the value changes.
        var changedValue = false
        var previousValue = 0f
        weightRuler.setOnValueChangeListener(object : RulerView.OnValueChangeListener {
            override fun onValueChanged(value: Float, animated: Boolean) {
                weightValueText.text = roundToOneDecimal(value).toString()
                weightValue = value
                if (previousValue != value) {
                    if (changedValue) {
                        VibrateHelper.vibrate(context)
                    }
                    previousValue = value
                }
                changedValue = true
            }
        })
    }

    private fun setupWeightUnitBar() {
        weightUnitBar.setUnits(
            context.getString(R.string.kg).lowercase(LocaleHelper.getLocale()),
            context.getString(R.string.lb).lowercase(LocaleHelper.getLocale()),
            isMetric,
            object : UnitSelectBarH.OnUnitSelectListener {
                // Mirrors the height bar listener: it also animates the height bar and converts
                // only when the weight unit really changes.
                override fun onUnitSelected(metric: Boolean) {
                    VibrateHelper.vibrate(context)
                    isMetric = metric
                    heightUnitBar.setSelectAnim(isMetric)
                    when (metric) {
                        true -> {
                            if (weightUnitType != 1) {
                                convertValues()
                                updateUnitMode()
                            }
                        }
                        false -> {
                            if (weightUnitType != 0) {
                                convertValues()
                                updateUnitMode()
                            }
                        }
                    }
                }
            }
        )
    }

    private fun loadWeightState() {
        weightValue = getSavedWeight()
        weightUnitType = getSavedWeightUnit()
    }

    /**
     * Unit codes follow isMetric alone, pairing cm with kg and ft with lb, and both sections are
     * redrawn afterwards with the current values.
     */
    private fun updateUnitMode() {
        if (isMetric) {
            heightUnitType = 0
            weightUnitType = 1
        } else {
            heightUnitType = 3
            weightUnitType = 0
        }

        updateWeightViews()
        updateHeightViews()
    }

    private fun updateHeightUnitLabel() {
        when (heightUnitType) {
            3 -> {
                heightUnitText.text =
                    context.getString(R.string.rp_ft).lowercase(LocaleHelper.getLocale())
            }
            else -> {
                heightUnitText.text =
                    context.getString(R.string.cm).lowercase(LocaleHelper.getLocale())
            }
        }
    }

    /**
     * The ft branch rounds to one decimal and passes 3.3, 8.2 and a 0.1 step to setRange. The cm
     * branch passes the value through convertToCm and uses 100, 250 and a step of 1.
     */
    private fun updateHeightRuler() {
        when (heightUnitType) {
            3 -> {
                heightValue = roundToOneDecimal(heightValue)
                heightRuler.setRange(heightValue, 3.3f, 8.2f, 0.1f, 10)
            }
            else -> {
                heightValue = MathUtils2.convertToCm(heightValue)
                heightRuler.setRange(heightValue, 100f, 250f, 1f, 10)

            }
        }
    }

    private fun updateHeightViews() {
        updateHeightUnitLabel()
        updateHeightRuler()
    }

    private fun updateWeightUnitLabel() {
        when (weightUnitType) {
            1 -> {
                weightUnitText.text =
                    context.getString(R.string.kg).lowercase(LocaleHelper.getLocale())
            }
            else -> {
                weightUnitText.text =
                    context.getString(R.string.lbs).lowercase(LocaleHelper.getLocale())
            }
        }
    }

    /**
     * Both branches round to one decimal. The kg branch passes 20 and 250, and the lb branch
     * passes 44.1 and 550, each with a 0.1 step.
     */
    private fun updateWeightRuler() {
        when (weightUnitType) {
            1 -> {
                weightValue = roundToOneDecimal(weightValue)
                weightRuler.setRange(weightValue, 20f, 250f, 0.1f, 10)
            }
            else -> {
                weightValue = roundToOneDecimal(weightValue)
                weightRuler.setRange(weightValue, 44.1f, 550f, 0.1f, 10)
            }
        }
        // Shows the rounded value at once, without waiting for a ruler callback.
        weightValueText.text = weightValue.toString()
    }

    private fun updateWeightViews() {
        updateWeightUnitLabel()
        updateWeightRuler()
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_bottom_bmi_select
    }

    /**
     * Every lateinit view read by the other methods is bound here, so none of them may run before
     * this.
     */
    override fun bindViews() {
        super.bindViews()
        weightLayout = findViewById(R.id.cl_weight_select)
        weightUnitBar = findViewById(R.id.unit_select_bar_weight)
        weightValueText = findViewById(R.id.weight_value_tv)
        weightUnitText = findViewById(R.id.weight_unit_tv)
        weightRuler = findViewById(R.id.weight_ruler)
        dividerLine = findViewById(R.id.divider_line)
        spaceWeight1 = findViewById(R.id.space_weight_1)
        spaceHeight1 = findViewById(R.id.space_height_1)
        spaceThree = findViewById(R.id.space_3)

        heightLayout = findViewById(R.id.cl_height_select)
        heightUnitBar = findViewById(R.id.unit_select_bar_height)
        heightValueText = findViewById(R.id.height_value_tv)
        heightUnitText = findViewById(R.id.height_unit_tv)
        heightRuler = findViewById(R.id.height_ruler)
    }

    /**
     * Only the rulers get listeners here. The unit bar listeners are attached in resetMask through
     * setUnits.
     */
    override fun bindListeners() {
        super.bindListeners()
        setupWeightRuler()
        setupHeightRuler()
    }

    /**
     * The weight value is in the unit given by weightUnitType. Height goes through
     * getHeightForSave, so a ft height arrives in inches.
     */
    override fun getSecondaryIntent(): Intent? {
        return Intent().apply {
            putExtra(KEY_WEIGHT_UNIT, weightUnitType)
            putExtra(KEY_WEIGHT_VALUE, weightValue)
            putExtra(KEY_HEIGHT_UNIT, heightUnitType)
            putExtra(KEY_HEIGHT_VALUE, getHeightForSave())
        }
    }

    override fun getPrimaryIntent(): Intent? {
        return null
    }

    /**
     * Metric is chosen from the saved height unit alone. Loading must come before the two unit bar
     * setups, which read isMetric, and updateUnitMode runs last to set the unit codes and draw the
     * rulers from the loaded values.
     */
    override fun resetMask() {
        super.resetMask()
        isMetric = getSavedHeightUnit() == 0
        loadWeightState()
        loadHeightState()
        setupWeightUnitBar()
        setupHeightUnitBar()
        updateHeightVisibility()
        updateUnitMode()
    }

    companion object {
        @JvmField
        val KEY_MODE = StringDecoder.decode("", "")

        /**
         * KEY_WEIGHT_UNIT through KEY_HEIGHT_VALUE are the extra keys that getSecondaryIntent
         * writes.
         */
        @JvmField
        val KEY_WEIGHT_UNIT = StringDecoder.decode("", "")
        @JvmField
        val KEY_WEIGHT_VALUE = StringDecoder.decode("", "")
        @JvmField
        val KEY_HEIGHT_UNIT = StringDecoder.decode("", "")
        @JvmField
        val KEY_HEIGHT_VALUE = StringDecoder.decode("", "")
    }
}
