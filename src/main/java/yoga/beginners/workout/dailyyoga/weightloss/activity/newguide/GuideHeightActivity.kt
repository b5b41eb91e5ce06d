/*
 * Runs the onboarding height step: it loads a saved height and unit from the shared
 * WelcomeActivity instance, falls back to a gender-based default, and lets the user pick a value
 * on a RulerView in centimetres or feet. heightValue is the shared state; in centimetre mode
 * (unitType 0) it holds centimetres, and in feet mode (unitType 3) it holds feet with the fraction
 * in whole twelfths. Ruler drags, TouchHeightView gestures and unit taps all update heightValue
 * and then redraw, either through refreshAll or through the ruler listener, which also slides the
 * value views and the figure with updateGuideOffsets. On Next or Skip the height, its unit and a
 * matching weight unit are saved before the weight page starts.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import base.BaseActivity
import app.common.StringDecoder
import language.LayoutDirectionChecker
import math.MathUtils
import textstyle.TextStyler
import units.UnitConverter
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.ActivityHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.RulerView
import yoga.beginners.workout.dailyyoga.weightloss.views.TouchHeightView

class GuideHeightActivity : BaseActivity() {
    companion object {
        /**
         * Feet mode is the value 3 of unitType; centimetre mode is 0, which appears as a bare
         * literal elsewhere.
         */
        private const val UNIT_TYPE_FT = 3
        /**
         * These are the ruler and clamp bounds in centimetres; the feet bounds below apply
         * whenever unitType is 3.
         */
        private const val MIN_CM = 100f
        private const val MAX_CM = 250f
        private const val MIN_FT = 3.25f
        private const val MAX_FT = 8.17f
    }

    private var bottomButton: View? = null
    private var guidelineBottom: View? = null
    private var guidelineTop: View? = null
    private var indicatorView: View? = null
    private var personPic: ImageView? = null
    private var rulerView: RulerView? = null
    private var titleText: TextView? = null

    private var touchView: TouchHeightView? = null
    private var unitCmText: TextView? = null
    private var unitFtText: TextView? = null
    /**
     * This is the first read from the shared instance; initViews reads it again before anything is
     * drawn.
     */
    private var unitType: Int = WelcomeActivity.Companion.getSharedInstance().getHeightUnit()
    private var unitValueText: TextView? = null
    private var valueInText: TextView? = null
    private var valueText: TextView? = null
    private var valueUnitText: TextView? = null
    /**
     * Height in the current unit: centimetres, or feet as whole feet plus inches/12, so 5 ft 9 in
     * is 5.75.
     */
    private var heightValue: Double = 0.0

    override fun getLookupKey(): String {
        return StringDecoder.decode("", "")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_height_selection_new
    }

    override fun getBottomButtonId(): Int? {
        return R.id.height_bottom_bt
    }

    override fun isStatusBarDark(): Boolean {
        return true
    }

    override fun getTitleResId(): Int? {
        return 2131821297
    }

    override fun initState(bundle: Bundle?) {
    }

    override fun initViews(bundle: Bundle?) {
        personPic = findViewById(R.id.person_pic)
        unitCmText = findViewById(R.id.guide_height_unit_cm)
        unitFtText = findViewById(R.id.guide_height_unit_ft)
        unitValueText = findViewById(R.id.guide_tv_value_in_unit)
        indicatorView = findViewById(R.id.view_indicator)
        rulerView = findViewById(R.id.ruler_view)
        bottomButton = findViewById(R.id.height_bottom_bt)
        valueText = findViewById(R.id.guide_tv_value)
        valueInText = findViewById(R.id.guide_tv_value_in)
        guidelineTop = findViewById(R.id.guideline_top)
        guidelineBottom = findViewById(R.id.guideline_bottom)
        valueUnitText = findViewById(R.id.guide_tv_value_unit)
        touchView = findViewById(R.id.touch_height_view)
        titleText = findViewById(R.id.guide_height_title)
        TextStyler.applyStyle(titleText, resources)
        // A drag on TouchHeightView moves the ruler live through onMove and settles it through
        // onRelease, so the ruler stays the single source of the selected value.
        val observer = object : TouchHeightView.TouchObserver {
            override fun onRelease() {
                // The value is clamped to the unit's range, and in centimetre mode it is also
                // rounded to a whole number before setValue2 snaps the ruler.
                val selected = getSelectedRulerValue(this@GuideHeightActivity)
                rulerView?.setValue2(selected)
            }

            override fun onMove(value: Float) {
                val start = getValueFromTouch(this@GuideHeightActivity, value)
                rulerView?.value = start
            }
        }
        touchView?.observer = observer
        // Gender 1 shows the male figure; 2 and every other value, including unset, show the
        // female figure.
        when (WelcomeActivity.Companion.getSharedInstance().getGender()) {
            1 -> personPic?.setImageResource(R.drawable.ic_height_male)
            2 -> personPic?.setImageResource(R.drawable.ic_height_female)
            else -> personPic?.setImageResource(R.drawable.ic_height_female)
        }
        unitCmText?.text = getString(2131820679).lowercase(LayoutDirectionChecker.getLocale())
        unitFtText?.text = getString(2131821285).lowercase(LayoutDirectionChecker.getLocale())
        unitValueText?.text = getString(2131820959).lowercase(LayoutDirectionChecker.getLocale())
        unitType = WelcomeActivity.Companion.getSharedInstance().getHeightUnit()
        heightValue = WelcomeActivity.Companion.getSharedInstance().getHeight()
        // A zero height means nothing was saved yet, so a default is chosen.
        if (heightValue == 0.0) {
            // Default height, rounded to whole inches when shown in feet
            heightValue = if (WelcomeActivity.Companion.getSharedInstance().getGender() == 1) {
                if (unitType == 0) {
                    175.0
                } else {
                    // 5.75 ft splits into 5 feet and round(0.75*12) = 9 inches, which gives back
                    // 5.75; 5.4166665 likewise gives 5 feet 5 inches.
                    val feet = 5.75f.toInt().toFloat()
                    val inches = MathUtils.roundFloat((5.75f - feet) * 12)
                    (feet + inches / 12.0f).toDouble()
                }
            } else {
                if (unitType == 0) {
                    165.0
                } else {
                    val feet = 5.4166665f.toInt().toFloat()
                    val inches = MathUtils.roundFloat((5.4166665f - feet) * 12)
                    (feet + inches / 12.0f).toDouble()
                }
            }
        }
        // This draws the unit styles and value and sets the ruler range right away;
        // alignRulerHeight is posted because it needs on-screen positions, which exist only after
        // the first layout pass.
        refreshAll()
        indicatorView?.post(Runnable { alignRulerHeight(this@GuideHeightActivity) })
        initStepProgress(2, 4, 1, 7, getString(2131820640))
    }

    override fun initLvDimenListener() {
        rulerView?.onValueChangeListener = object : RulerView.RulerValueListener {
            // Fires on every ruler change. In feet mode the fraction is rounded to whole inches
            // and 12 carries over: 5.99 gives round(11.88) = 12, shown as 6 ft 0 in with
            // heightValue 6.0.
            override fun onValueChange(start: Float, z: Boolean) {
                val feet: Int
                val inches: Int
                if (unitType == UNIT_TYPE_FT) {
                    feet = start.toInt()
                    inches = MathUtils.roundFloat((start - feet) * 12)
                    var i2 = inches
                    var i = feet
                    if (inches == 12) {
                        i++
                        i2 = 0
                    }
                    valueText?.text = i.toString()
                    valueInText?.text = i2.toString()
                    heightValue = i + i2 / 12.0
                } else {
                    // Centimetres are shown truncated, while heightValue keeps the raw ruler
                    // float.
                    valueText?.text = start.toInt().toString()
                    heightValue = start.toDouble()
                }
                updateGuideOffsets()
            }
        }
        // updateGuideOffsets needs the guideline heights, which are zero until layout; this
        // listener runs it once the top guideline has a height and then removes itself so later
        // layouts don't repeat it.
        val observer = guidelineTop?.viewTreeObserver
        observer?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (guidelineTop == null) {
                    return
                }
                val h = guidelineTop?.height ?: 0
                if (h > 0) {
                    updateGuideOffsets()
                    guidelineTop?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            }
        })
        // Both unit labels route taps to onDoubleOnclick through the base class.
        unitCmText?.let { addDoubleClickView(it, 100) }
        unitFtText?.let { addDoubleClickView(it, 100) }
    }

    override fun onBackClicked() {
        finish()
    }

    override fun onDoubleOnclick(view: View) {
        ActivityHelper.hideKeyboard(this@GuideHeightActivity)
        when (view.id) {
            R.id.guide_height_unit_cm -> {
                // Tapping the unit that is already active returns early, so heightValue is not
                // converted twice.
                if (unitType == 0) {
                    return
                }
                unitType = 0
                // heightValue is in feet here, so multiplying by 12 gives inches before the
                // conversion to centimetres.
                heightValue = UnitConverter.inchToCm(heightValue * 12, 3)
                refreshAll()
            }
            R.id.guide_height_unit_ft -> {
                if (unitType == 3) {
                    return
                }
                unitType = 3
                // Converts centimetres to inches, then splits the result into feet and whole
                // rounded inches; an inch result of 69 gives f = 5.75, so 5 feet and 9 inches, and
                // heightValue becomes 5.75. A rounding up to 12 inches is carried into the next
                // foot by updateValueDisplay.
                heightValue = UnitConverter.cmToInch(heightValue, 3)
                val f = heightValue / 12.0
                val feet = f.toInt()
                val inches = MathUtils.roundDouble((f - feet) * 12).toDouble()
                heightValue = feet + (inches / 12.0)
                refreshAll()
            }
        }
    }

    /**
     * Runs in order: unit label styles, then which value views are visible, then the value text
     * and ruler range.
     */
    private fun refreshAll() {
        updateUnitStyles()
        updateUnitHint()
        updateValueDisplay()
    }

    private fun updateUnitStyles() {
        // The selected unit label gets the highlight background; the other label loses its
        // background and takes a different text colour.
        if (unitType == 3) {
            unitCmText?.background = null
            unitCmText?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
            unitFtText?.setBackgroundResource(R.drawable.bg_guide_height_unit)
            unitFtText?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        } else {
            unitFtText?.background = null
            unitFtText?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
            unitCmText?.setBackgroundResource(R.drawable.bg_guide_height_unit)
            unitCmText?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        }
    }

    private fun updateUnitHint() {
        // Only feet mode shows the inches number and its label beside the feet value.
        if (unitType == 3) {
            valueUnitText?.text = getString(2131821285).lowercase(LayoutDirectionChecker.getLocale())
            valueInText?.visibility = View.VISIBLE
            unitValueText?.visibility = View.VISIBLE
        } else {
            valueUnitText?.text = getString(2131820679).lowercase(LayoutDirectionChecker.getLocale())
            valueInText?.visibility = View.GONE
            unitValueText?.visibility = View.GONE
        }
    }

    /**
     * This also normalizes heightValue: in feet mode it is rewritten as whole feet plus whole
     * inches, so later saves hold a value on the ruler's inch grid.
     */
    private fun updateValueDisplay() {
        val feet: Int
        var inches: Double
        if (unitType == 3) {
            // Round to whole inches, carrying 12 inches over into the next foot
            feet = heightValue.toInt()
            // For example, 5.999 gives 5 feet and round(11.988) = 12 inches, which becomes 6 feet
            // 0 inches.
            inches = MathUtils.roundDouble((heightValue - feet) * 12).toDouble()
            var i2 = inches
            var i = feet
            if (inches.toInt() == 12) {
                i = feet + 1
                i2 = 0.0
            }
            heightValue = i + (i2 / 12.0)
            valueText?.text = i.toString()
            valueInText?.text = i2.toInt().toString()
            // The feet step of 0.083 is about one twelfth of a foot, so each tick is one inch;
            // centimetre mode steps by 1.
            rulerView?.setValueRange(
                heightValue.toFloat(),
                MIN_FT,
                MAX_FT,
                0.083f,
                12
            )
        } else {
            valueText?.text = heightValue.toInt().toString()
            rulerView?.setValueRange(
                heightValue.toFloat(),
                MIN_CM,
                MAX_CM,
                1.0f,
                10
            )
        }
        // Forces a relayout so the new range and value are drawn.
        rulerView?.requestLayout()
    }

    // Moves the value views and the figure along with the ruler's current position
    private fun updateGuideOffsets() {
        // Offsets are measured from the ruler's midpoint. Below it the shift uses the bottom
        // guideline's height, and above it the top guideline's. With maxOptionalOffset 1000, the
        // center is 500; at offset 750 with a top guideline 200 high, the shift is -(200*250/500)
        // = -100, and at offset 0 it is plus the full bottom height.
        val centerValue = (rulerView?.maxOptionalOffset ?: 0f) / 2
        val currOffset = rulerView?.getCurrPointOffset() ?: 0f
        val lineHeight = if (currOffset < centerValue) {
            guidelineBottom?.height ?: 0
        } else {
            guidelineTop?.height ?: 0
        }
        val translation = -(lineHeight * (currOffset - centerValue) / centerValue)
        indicatorView?.setTranslationY(translation)
        rulerView?.setTranslationY(translation)
        valueText?.setTranslationY(translation)
        valueUnitText?.setTranslationY(translation)
        valueInText?.setTranslationY(translation)
        unitValueText?.setTranslationY(translation)
        val top = guidelineTop?.height ?: 0
        // The figure sits below the top guideline and moves with the rest, plus a small fixed dp_2
        // gap.
        personPic?.setTranslationY(top + translation + (resources.getDimension(R.dimen.dp_2)))
    }

    // Sizes the ruler so the indicator's center sits halfway down it, ending at the bottom button
    private fun alignRulerHeight(view: GuideHeightActivity) {
        // Returns without resizing when either view is missing.
        val indicator = view.indicatorView ?: return
        val bottom = view.bottomButton ?: return
        val indicatorXy = IntArray(2)
        indicator.getLocationOnScreen(indicatorXy)
        val bottomXy = IntArray(2)
        bottom.getLocationOnScreen(bottomXy)
        val bottomTop = bottomXy[1]
        val bottomHeight = bottom.height
        val indicatorTop = indicatorXy[1]
        val indicatorHeight = indicator.height
        // The ruler height is twice the distance from the indicator's vertical center to the
        // bottom of the button. A button with top 1800 and height 120 ends at 1920, and an
        // indicator with top 900 and height 40 has its center at 920, so the ruler is 2000 tall.
        val height = (((bottomTop + bottomHeight).toFloat()) - (indicatorTop + (indicatorHeight / 2.0f))) * 2
        val layoutParams = view.rulerView?.layoutParams
        if (layoutParams != null) {
            layoutParams.height = height.toInt()
        }
        view.rulerView?.requestLayout()
    }

    /**
     * Clamps the ruler's selected value into the current unit's range; centimetre values are
     * rounded to a whole number first, and feet values are left as the ruler reports them.
     */
    private fun getSelectedRulerValue(view: GuideHeightActivity): Float {
        val rulerView = view.rulerView ?: return 0.0f
        var value: Float
        var min: Float
        var max: Float
        if (view.unitType == 3) {
            value = rulerView.selectedValue
            min = MIN_FT
            max = MAX_FT
        } else {
            value = MathUtils.roundFloat(rulerView.selectedValue).toFloat()
            min = MIN_CM
            max = MAX_CM
        }
        // In centimetre mode a selected 99.6 rounds to 100 and stays, while 260 becomes 250.
        val result = if (value < min) min else value
        if (result > max) {
            return max
        }
        return result
    }

    /**
     * Maps a drag offset to a ruler value: the fraction of the touch view's height covered is
     * scaled to the unit's full span and added to the current selection. A 300 px drag on a 1500
     * px view in centimetre mode adds 0.2*150 = 30.
     */
    private fun getValueFromTouch(view: GuideHeightActivity, offset: Float): Float {
        val rulerView = view.rulerView ?: return 0.0f
        val touchView = view.touchView ?: return 0.0f
        var min: Float
        var max: Float
        if (view.unitType == 3) {
            min = MIN_FT
            max = MAX_FT
        } else {
            min = MIN_CM
            max = MAX_CM
        }
        // A negative offset lowers the value; the result is then clamped to min and max.
        val ratio = offset / touchView.height
        val result = rulerView.selectedValue + (ratio * (max - min))
        if (result > max) {
            return max
        }
        if (result <= min) {
            return min
        }
        return result
    }

    /**
     * Skip and Next lead to the same save and navigation.
     */
    override fun onSkipClicked() {
        super.onSkipClicked()
        goToWeightPage()
    }

    override fun onNextClicked() {
        super.onNextClicked()
        goToWeightPage()
    }

    /**
     * Saving comes first so the weight page can read the chosen height and weight unit; the bundle
     * carries one int flag set to 1.
     */
    private fun goToWeightPage() {
        saveHeightPrefs()
        val bundle = Bundle()
        bundle.putInt(StringDecoder.decode("", ""), 1)
        startNextPage(GuideWeightActivityNew::class.java, bundle)
    }

    override fun hasSkipButton(): Boolean {
        return false
    }

    override fun hasNextButton(): Boolean {
        return true
    }

    /**
     * Keeps the current unit and height in the shared instance without touching the weight unit.
     */
    override fun saveState(bundle: Bundle) {
        WelcomeActivity.Companion.getSharedInstance().setHeightUnit(unitType)
        WelcomeActivity.Companion.getSharedInstance().setHeight(heightValue)
    }

    private fun saveHeightPrefs() {
        WelcomeActivity.Companion.getSharedInstance().setHeightUnit(unitType)
        WelcomeActivity.Companion.getSharedInstance().setHeight(heightValue)
        // The weight unit follows the height unit: centimetre mode sets it to 1, and feet mode
        // sets it to 0.
        if (unitType == 0) {
            WelcomeActivity.Companion.getSharedInstance().setWeightUnit(1)
        } else {
            WelcomeActivity.Companion.getSharedInstance().setWeightUnit(0)
        }
    }
}
