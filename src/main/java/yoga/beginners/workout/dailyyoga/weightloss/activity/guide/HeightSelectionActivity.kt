/*
 * Runs a guide step where the user picks a height on a ruler, in centimetres or feet and inches,
 * and stores it in the shared guide data. initViews loads the saved unit and height, or a default
 * that depends on gender, connects the touch strip to the ruler and draws the first state.
 * onViewReady then listens for ruler changes, which update the text and `height` and slide the
 * ruler, labels and figure through translateViews. Double taps on the unit buttons convert
 * `height` to the other unit and redraw. Next or skip saves the selection before the next guide
 * page opens.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import app.settings.MathUtils2 as UnitConverter
import app.settings.MathUtils
import locale.LocaleHelper as LayoutDirectionChecker
import app.common.StringDecoder
import base.BaseActivity as BaseGuideActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.views.RulerView
import yoga.beginners.workout.dailyyoga.weightloss.views.TouchHeightView

/**
 * Guide page for choosing the height with a ruler picker and a CM / FT unit toggle.
 * Saves the selected unit and height, then navigates to [GuideNameOldActivity2].
 */
class HeightSelectionActivity : BaseGuideActivity() {

    // ── Views ────────────────────────────────────────────────────────────────
    private var personPic: ImageView? = null
    /**
     * Unit toggle buttons; onDoubleOnclick tells them apart by view id.
     */
    private var unitCm: TextView? = null
    private var unitFt: TextView? = null
    private var valueInUnit: TextView? = null   // "in"  (shown for FT)
    private var indicatorView: View? = null
    private var rulerView: RulerView? = null
    private var bottomButton: View? = null
    private var valueText: TextView? = null       // integer part : e.g. "5"
    private var valueInText: TextView? = null     // fraction part: e.g. "6"
    private var guidelineTop: View? = null
    private var guidelineBottom: View? = null
    private var valueUnitText: TextView? = null   // "ft" or "cm"

    // ── State ────────────────────────────────────────────────────────────────
    private var touchHeightView: TouchHeightView? = null
    // 0 = CM, 3 = FT
    private var unit = WelcomeGuideActivity.guideData().heightUnit()
    // Height in the selected unit (cm, or feet with the inches as fraction)
    private var height = 0.0

    // ─── Navigation ──────────────────────────────────────────────────────────

    override fun onPageEntered() {
        finish()
    }

    override fun onNextClicked() = proceed()

    override fun onSkipClicked() = proceed()

    private fun proceed() {
        // Saving has to happen before the next page starts so that it reads the new values.
        saveSelection()
        val nextIntent = Bundle()
        nextIntent.putInt(StringDecoder.decode("", ""), 1)
        startGuideActivity(GuideNameOldActivity2::class.java, nextIntent)
    }

    // ─── Save ────────────────────────────────────────────────────────────────

    private fun saveSelection() {
        // The weight unit follows the height unit: centimetres store weight unit 1, anything else
        // stores 0.
        WelcomeGuideActivity.guideData().saveHeightUnit(unit)
        WelcomeGuideActivity.guideData().saveHeight(height)
        if (unit == 0) {
            WelcomeGuideActivity.guideData().saveWeightUnit(1)
        } else {
            WelcomeGuideActivity.guideData().saveWeightUnit(0)
        }
    }

    /**
     * Reads the ruler after a touch scroll ends and clamps it to the same bounds that
     * updateValueDisplay passes to setRange. Centimetres are rounded to a whole value, while feet
     * keep their fraction.
     */
    private fun selectedValueForUnit(): Float {
        val rv = rulerView ?: return 0f
        var value = if (unit == 3) rv.getSelectedValue() else MathUtils.roundFloat(rv.getSelectedValue()).toFloat()
        val maxV = if (unit == 3) 8.17f else 250f
        val minV = if (unit == 3) 3.25f else 100f
        if (value >= maxV) value = maxV
        if (value <= minV) value = minV
        return value
    }

    /**
     * Turns a touch drag of `value` pixels into a ruler value by scaling it against the full
     * range. For example, in FT mode the range is 8.17 - 3.25 = 4.92. A 100 px drag on a 1000 px
     * strip adds 0.492 ft to the current value, and the result is then clamped.
     */
    private fun touchToValue(value: Float): Float {
        val ruler = rulerView ?: return 0f
        val touch = touchHeightView ?: return 0f
        val minOffset = if (unit == 3) 3.25f else 100f
        val maxOffset = if (unit == 3) 8.17f else 250f
        val step = value / touch.height * (maxOffset - minOffset)
        var finalValue = ruler.getSelectedValue() + step
        if (finalValue >= maxOffset) finalValue = maxOffset
        if (finalValue <= minOffset) finalValue = minOffset
        return finalValue
    }

    /**
     * Moves the indicator, ruler, value labels and figure together so they follow the scroll
     * position. At the middle offset the shift is 0. At offset 0 it is +bottom guideline height,
     * and at the maximum offset it is -top guideline height.
     */
    private fun translateViews() {
        val scrollCenter = (rulerView?.getMaxOptionalOffset() ?: 0f) / 2
        val diff = rulerView?.getCurrPointOffset() ?: 0f
        val guideHeight: Int
        if (diff < scrollCenter) {
            guideHeight = guidelineBottom?.height ?: 0
        } else {
            guideHeight = guidelineTop?.height ?: 0
        }
        // Example: with a maximum offset of 1000, the centre is 500. An offset of 750 gives -(top
        // * 250 / 500), which is minus half the top guideline height.
        val trans = -(guideHeight * (diff - scrollCenter) / scrollCenter)
        indicatorView?.translationY = trans

        rulerView?.translationY = trans
        valueText?.translationY = trans
        valueUnitText?.translationY = trans

        valueInText?.translationY = trans
        valueInUnit?.translationY = trans

        // The figure also sits one top-guideline height plus a small dimension lower than the
        // other views.
        personPic?.translationY = (guidelineTop?.height ?: 0) + trans + resources.getDimension(R.dimen.dp_2)
    }

    // ─── Refresh ─────────────────────────────────────────────────────────────

    private fun refreshUi() {
        // The order of these three calls does not matter; each one reads only `unit` and `height`.
        updateUnitButtons()
        updateUnitLabels()
        updateValueDisplay()
    }

    /** "ft" / "in" labels and their visibility */
    private fun updateUnitLabels() {
        if (unit == 3) {
            valueUnitText?.text = getString(R.string.measure_weight_type_ft).lowercase(LayoutDirectionChecker.currentLocale())
            valueInText?.visibility = View.VISIBLE
            valueInUnit?.visibility = View.VISIBLE
        } else {
            valueUnitText?.text = getString(R.string.measure_weight_type_cm).lowercase(LayoutDirectionChecker.currentLocale())
            valueInText?.visibility = View.GONE
            valueInUnit?.visibility = View.GONE
        }
    }

    /** Rebuild the numeric display and resync the ruler view */
    private fun updateValueDisplay() {
        // Snaps `height` to whole inches before it is shown and handed to the ruler.
        if (unit == 3) {
            // FT selected: extract feet + inches
            var ft = height.toInt()
            var inch = MathUtils.round((height - ft) * 12)
            // Rounding can reach 12 inches. For example, 5.99 ft gives 11.88, which rounds to 12
            // and becomes 6 ft 0 in.
            if (inch == 12) {
                ft++
                inch = 0
            }
            val displayHeight = ft + inch / 12.0
            height = displayHeight
            valueText?.text = ft.toString()
            valueInText?.text = inch.toString()
            // Here 0.083 is close to 1/12 ft, which is one inch per ruler step.
            rulerView?.setRange((height).toFloat(), 3.25f, 8.17f, 0.083f, 12)
            rulerView?.requestLayout()
        } else {
            // The text shows the truncated value, while `height` keeps its fraction.
            val cm = height.toInt()
            valueText?.text = cm.toString()
            rulerView?.setRange(height.toFloat(), 100f, 250f, 1f, 10)
            rulerView?.requestLayout()
        }
    }

    /** Highlight the selected unit button */
    private fun updateUnitButtons() {
        // The selected unit gets the highlight background and the other button's background is
        // cleared.
        if (unit == 3) {
            unitCm?.background = null
            unitCm?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
            unitFt?.setBackgroundResource(R.drawable.bg_guide_height_unit)
            unitFt?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        } else {
            unitFt?.background = null
            unitFt?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
            unitCm?.setBackgroundResource(R.drawable.bg_guide_height_unit)
            unitCm?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_height_selection

    override fun getBottomButtonId(): Int? = R.id.height_bottom_bt

    override fun getTitleResId(): Int? = R.string.measure_select_height_1_title

    override fun getPageKey(): String = StringDecoder.decode("", "")

    /**
     * This is left empty because initViews reloads the state from the guide data instead.
     */
    override fun restoreState(savedInstanceState: Bundle?) {}

    override fun onViewReady() {
        // Fires both for user drags and for programmatic setValue calls. It recomputes `height`
        // and repositions the views.
        rulerView?.setOnValueChangeListener(object : RulerView.OnValueChangeListener {
            override fun onValueChanged(f: Float, fromUser: Boolean) {
                if (unit == 3) {
                    var inch: Int
                    var ft = f.toInt()
                    // In FT mode the value is split into feet and rounded inches, with the same
                    // 12-inch rollover used in updateValueDisplay.
                    inch = MathUtils.roundFloat((f - ft) * 12)
                    if (inch == 12) {
                        ft += 1
                        inch = 0
                    }
                    valueText?.text = ft.toString()
                    valueInText?.text = inch.toString()
                    height = ft + inch / 12.0
                } else {
                    valueText?.text = f.toInt().toString()
                    height = f.toDouble()
                }
                translateViews()
            }
        })
        // Guideline heights are 0 until the first layout pass. The listener waits until the top
        // guideline has a height, positions the views once, and then removes itself.
        guidelineTop?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (guidelineTop == null) return
                if (guidelineTop!!.height > 0) {
                    translateViews()
                    guidelineTop!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        })
        // Taps on these buttons are delivered to onDoubleOnclick.
        unitCm?.let { registerDoubleClick(it, 100) }
        unitFt?.let { registerDoubleClick(it, 100) }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        personPic = findViewById<ImageView>(R.id.person_pic)
        unitCm = findViewById<TextView>(R.id.guide_height_unit_cm)
        unitFt = findViewById<TextView>(R.id.guide_height_unit_ft)
        valueInUnit = findViewById<TextView>(R.id.guide_tv_value_in_unit)
        indicatorView = findViewById<View>(R.id.view_indicator)
        rulerView = findViewById<RulerView>(R.id.ruler_view)
        bottomButton = findViewById<View>(R.id.height_bottom_bt)
        valueText = findViewById<TextView>(R.id.guide_tv_value)
        valueInText = findViewById<TextView>(R.id.guide_tv_value_in)
        guidelineTop = findViewById<View>(R.id.guideline_top)
        guidelineBottom = findViewById<View>(R.id.guideline_bottom)
        valueUnitText = findViewById<TextView>(R.id.guide_tv_value_unit)

        touchHeightView = findViewById<TouchHeightView>(R.id.touch_height_view)
        // While dragging, onScrollDelta moves the ruler by a scaled amount through setValue. When
        // the drag ends, onScrollFinished sets the clamped and rounded selection through
        // setValue2.
        touchHeightView?.setObserver(object : TouchHeightView.ScrollObserver {
            override fun onScrollFinished() {
                val value = selectedValueForUnit()
                val ruler = rulerView
                ruler?.setValue2(value)
            }

            override fun onScrollDelta(y: Float) {
                val value = touchToValue(y)
                val ruler = rulerView
                ruler?.setValue(value)
            }
        })

        // Any gender other than 1 uses the female image.
        when (WelcomeGuideActivity.guideData().gender()) {
            1 -> {
                personPic?.setImageResource(R.drawable.ic_height_male)
            }
            2 -> {
                personPic?.setImageResource(R.drawable.ic_height_female)
            }
            else -> {
                personPic?.setImageResource(R.drawable.ic_height_female)
            }
        }

        // Localise unit button labels
        unitCm?.text = getString(R.string.measure_weight_type_cm).lowercase(LayoutDirectionChecker.currentLocale())
        unitFt?.text = getString(R.string.measure_weight_type_ft).lowercase(LayoutDirectionChecker.currentLocale())
        valueInUnit?.text = getString(R.string.in_height).lowercase(LayoutDirectionChecker.currentLocale())

        // Restore persisted selection
        unit = WelcomeGuideActivity.guideData().heightUnit()
        height = WelcomeGuideActivity.guideData().height()
        if (height == 0.0) {
            // Default height per gender: 175 cm / 5'9" or 165 cm / 5'5"
            if (WelcomeGuideActivity.guideData().gender() == 1) {
                height = if (unit == 0) {
                    175.0
                } else {
                    // 5.75 ft splits into 5 ft and round(0.75 * 12) = 9 in, so the default stays
                    // exactly 5.75.
                    val ft = 5.75f.toInt()
                    val inch = MathUtils.roundFloat((5.75f - ft) * 12)
                    (ft + inch / 12.0f).toDouble()
                }
            } else {
                height = if (unit == 0) {
                    165.0
                } else {
                    val ft = 5.4166665f.toInt()
                    // 0.4166665 * 12 is about 4.999998, which rounds to 5 in and gives 5 + 5/12
                    // ft.
                    val inch = MathUtils.roundFloat((5.4166665f - ft) * 12)
                    (ft + inch / 12.0f).toDouble()
                }
            }
        }

        refreshUi()
        // Posted so that the alignment runs after layout, when on-screen positions are known.
        indicatorView?.post { alignIndicator(this@HeightSelectionActivity) }

        setGuideProgress(3, 3, 2, 5, getString(R.string.debug_height))
    }

    override fun hasToolbar(): Boolean = false

    override fun hasBackButton(): Boolean = true

    override fun saveState(outState: Bundle) {
        // Unlike saveSelection, this does not save a weight unit.
        WelcomeGuideActivity.guideData().saveHeightUnit(unit)
        WelcomeGuideActivity.guideData().saveHeight(height)
    }

    override fun onDoubleOnclick(view: View) {
        when (view.id) {
            R.id.guide_height_unit_cm -> {
                // Tapping the unit that is already active does nothing, which prevents a second
                // conversion.
                if (unit == 0) return
                unit = 0
                // `height` in feet is multiplied by 12 to give inches before it is converted to
                // centimetres.
                height = UnitConverter.inchToCm(height * 12, 3)
                refreshUi()
            }

            R.id.guide_height_unit_ft -> {
                if (unit == 3) return
                unit = 3
                // After this line `height` holds inches. It is split into feet and rounded inches
                // so the stored value lands on a whole inch. For example, 69 in gives 5 ft and
                // round(0.75 * 12) = 9 in, which is 5.75.
                height = UnitConverter.cmToInch(height, 3)
                val cm = height
                val ft = (cm / 12.0).toInt()
                val inch = MathUtils.round(((cm / 12.0) - ft) * 12)
                height = ft + inch / 12.0
                refreshUi()
            }
        }
    }

    companion object {
        /** Sizes the ruler so that its centre lines up with the indicator. */
        private fun alignIndicator(ac: HeightSelectionActivity) {
            val indicatorView = ac.indicatorView ?: return
            val bottomButton = ac.bottomButton ?: return
            val indicatorLocation = IntArray(2)
            indicatorView.getLocationOnScreen(indicatorLocation)
            val bottomButtonLocation = IntArray(2)
            bottomButton.getLocationOnScreen(bottomButtonLocation)
            val c = (bottomButtonLocation[1] + bottomButton.height).toFloat() - (indicatorLocation[1] + (indicatorView.height / 2f))
            ac.rulerView?.layoutParams?.height = (2 * c).toInt()
            ac.rulerView?.requestLayout()
        }
    }
}
