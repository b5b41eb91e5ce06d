/*
 * Drives an onboarding screen where the user picks a height on a vertical ruler, either in feet
 * and inches or in centimetres. initViews finds the views, loads the stored unit and value (or a
 * default), and then draws the value and the ruler range; a posted layoutRuler pass sizes the
 * ruler from on-screen positions. Ruler callbacks and drags on TouchHeightView write back into
 * heightValue and shift several views together through updateViewOffsets. Switching units converts
 * heightValue in place. Next, skip, back and state saving all write the unit and value through
 * UserPreferences.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import base.BaseActivity
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.StringDecoder
import app.settings.MathUtils2
import app.settings.OnboardingPrefs
import app.settings.MathUtils
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.VibrateHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.RulerView
import yoga.beginners.workout.dailyyoga.weightloss.views.TouchHeightView
import yoga.beginners.workout.dailyyoga.weightloss.views.UnitSelectBar

/**
 * Height selection screen — allows the user to pick their height in cm or ft/in.
 */
class GuideHeightActivity : BaseActivity() {

    // Unit constants
    private val UNIT_CM = 0
    private val UNIT_FEET = 3

    /**
     * Gap in pixels between the bottom of tvValueHolder and the top of the indicator, set in
     * layoutRuler and clamped to zero or more; updateViewOffsets uses it as the travel distance
     * for the upper half of the ruler.
     */
    private var bottomOffset = 0
    /**
     * Holds feet as a decimal (feet + inches/12, for example 5.75 for 5 ft 9 in) when unitMode is
     * UNIT_FEET, and plain centimetres when it is UNIT_CM.
     */
    private var heightValue = 0.0

    // 当前的单位
    private var unitMode = UNIT_FEET // 3: ft/in, 0: cm

    private var personImage: ImageView? = null
    private var unitValueLabel: TextView? = null
    private var indicatorView: View? = null
    private var rulerView: RulerView? = null
    private var bottomButtonView: View? = null
    private var valueView: TextView? = null
    private var inchValueView: TextView? = null
    private var guidelineTop: View? = null
    private var guidelineBottom: View? = null
    private var unitView: TextView? = null
    private var touchHeightView: TouchHeightView? = null
    private var titleView: TextView? = null
    private var unitSelectBar: UnitSelectBar? = null
    private var tvValueHolder: TextView? = null

    override fun getLayoutRes(): Int = R.layout.activity_height_selection_new

    override fun getNextButtonId(): Int?
        = R.id.height_bottom_bt

    override fun getNextTextRes(): Int?
        = R.string.rp_next

    override fun isBackEnabled(): Boolean = true

    override fun showBottomBar(): Boolean = true

    override fun onDoubleOnclick(view: View) {}

    override fun initViews(savedInstanceState: Bundle?) {
        personImage = findViewById(R.id.person_pic)
        unitValueLabel = findViewById(R.id.guide_tv_value_in_unit)
        indicatorView = findViewById(R.id.view_indicator)
        rulerView = findViewById(R.id.ruler_view)
        bottomButtonView = findViewById(R.id.height_bottom_bt)
        valueView = findViewById(R.id.guide_tv_value)
        inchValueView = findViewById(R.id.guide_tv_value_in)
        guidelineTop = findViewById(R.id.guideline_top)
        guidelineBottom = findViewById(R.id.guideline_bottom)
        unitView = findViewById(R.id.guide_tv_value_unit)
        touchHeightView = findViewById(R.id.touch_height_view)
        titleView = findViewById(R.id.guide_height_title)
        unitSelectBar = findViewById(R.id.unit_select_bar)
        tvValueHolder = findViewById(R.id.tvValueHolder)

        if (LocaleHelper.isRtl(this)) {
            // In right-to-left layouts the title gets an end margin of R.dimen.dp_30.
            val lp = titleView?.layoutParams as ConstraintLayout.LayoutParams?
            lp?.marginEnd = resources.getDimensionPixelSize(R.dimen.dp_30)
        }

        // A drag moves the ruler live by the mapped delta, and releasing it snaps the ruler to the
        // clamped, and in cm rounded, current value.
        touchHeightView?.setObserver(object : TouchHeightView.ScrollObserver {
            override fun onScrollFinished() {
                val value = currentRulerValue
                rulerView?.setValue2(value)
            }

            override fun onScrollDelta(delta: Float) {
                val newValue = valueForDelta(delta)
                rulerView?.setValue(newValue)
            }
        })

        // The value from getCompletedCount picks the figure: 1 shows the male image, and any other
        // value shows the female one.
        val gender = UserPreferences.getCompletedCount(this)
        when (gender) {
            1 -> personImage?.setImageResource(R.drawable.ic_height_male)
            2 -> personImage?.setImageResource(R.drawable.ic_height_female)
            else -> personImage?.setImageResource(R.drawable.ic_height_female)
        }

        unitValueLabel?.text = getString(R.string.`in`).lowercase(LocaleHelper.currentLocale())

        unitMode = UserPreferences.getGenderCode(this)
        heightValue = UserPreferences.getWeightInUnit(this, unitMode).toDouble()
        // A stored value of zero means nothing is saved yet, so a default is used. In feet mode,
        // 5.75 splits into 5 ft and round(0.75*12)=9 in, which gives 5.75 again; 5.4166665 gives
        // round(4.999998)=5 in, which is 5 + 5/12.
        if (heightValue == 0.0) {
            if (UserPreferences.getCompletedCount(this) == 1) {
                heightValue = if (unitMode == UNIT_CM) {
                    175.0
                } else {
                    val feet = 5.75f.toInt()
                    val inches = MathUtils.roundToInt((5.75f - feet) * 12)
                    (feet + (inches / 12.0f)).toDouble()
                }
            } else {
                heightValue = if (unitMode == UNIT_CM) {
                    165.0
                } else {
                    val feet = 5.4166665f.toInt()
                    val inches = MathUtils.roundToInt((5.4166665f - feet) * 12)
                    (feet + (inches / 12.0f)).toDouble()
                }
            }
        }

        setupUnitBar()
        refreshDisplay()
        // Posting defers layoutRuler until the views are laid out, so getLocationOnScreen and
        // height return real values.
        indicatorView?.post { layoutRuler() }

        val titleStr = getString(R.string.body_data)
        setTitleBar(2, 4, 1, 8, TextFormatter.toTitleCaseWords(titleStr))
    }

    override fun setupListeners() {
        rulerView?.let { ruler ->
            ruler.setOnValueChangeListener(object : RulerView.OnValueChangeListener {
                // Per-listener memory of the last inch or cm value, so vibration fires only when
                // the shown step changes. userMoved stays false during the first callback, so the
                // initial value set on the ruler does not vibrate.
                private var lastInchValue = 0
                private var lastCmValue = 0f
                private var userMoved = false

                override fun onValueChanged(value: Float, fromUser: Boolean) {
                    if (unitMode == UNIT_FEET) {
                        val feet = value.toInt()
                        var inches = MathUtils.roundToInt((value - feet) * 12)
                        var displayFeet = feet
                        // Rounding can reach 12 inches, for example 5.99 ft gives round(11.88)=12;
                        // this carries it into the feet, so the display reads 6 ft 0 in and
                        // heightValue becomes 6.0.
                        if (inches == 12) {
                            inches = 0
                            displayFeet++
                        }
                        valueView?.text = displayFeet.toString()
                        inchValueView?.text = inches.toString()
                        heightValue = displayFeet + (inches / 12.0)
                        if (lastInchValue != inches && userMoved) {
                            VibrateHelper.vibrate(ruler.context)
                        }
                        lastInchValue = inches
                    } else {
                        valueView?.text = value.toInt().toString()
                        heightValue = value.toDouble()
                        if (lastCmValue != value && userMoved) {
                            VibrateHelper.vibrate(ruler.context)
                        }
                        lastCmValue = value
                    }
                    updateViewOffsets()
                    userMoved = true
                }
            })
        }

        // The listener stays attached and runs on every layout until bottomOffset is nonzero, then
        // aligns the views once and removes itself.
        guidelineTop?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (guidelineTop == null || bottomOffset == 0) return
                updateViewOffsets()
                guidelineTop?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })
    }

    private fun setupUnitBar() {
        val unitFt = getString(R.string.rp_ft).lowercase(LocaleHelper.currentLocale())
        val unitCm = getString(R.string.cm).lowercase(LocaleHelper.currentLocale())
        // The third argument preselects the feet option when the current mode is feet. Picking the
        // already active unit only vibrates and converts nothing.
        unitSelectBar?.setUnits(unitFt, unitCm, unitMode == UNIT_FEET, object : UnitSelectBar.OnUnitSelectListener {
            override fun onUnitSelected(isFeet: Boolean) {
                VibrateHelper.vibrate(this@GuideHeightActivity)
                if (isFeet) {
                    if (unitMode != UNIT_FEET) switchToFeet()
                } else {
                    if (unitMode != UNIT_CM) switchToCm()
                }
            }
        })
    }

    private fun refreshDisplay() {
        updateUnitLabel()
        updateValueViews()
    }

    private fun updateUnitLabel() {
        if (unitMode == UNIT_FEET) {
            unitView?.text = getString(R.string.rp_ft).lowercase(LocaleHelper.currentLocale())
            inchValueView?.visibility = View.VISIBLE
            unitValueLabel?.visibility = View.VISIBLE
        } else {
            unitView?.text = getString(R.string.cm).lowercase(LocaleHelper.currentLocale())
            inchValueView?.visibility = View.GONE
            unitValueLabel?.visibility = View.GONE
        }
    }

    /**
     * In feet mode heightValue is first normalised to whole inches with the same carry as the
     * ruler listener. Both ranges match the clamps used in valueForDelta and currentRulerValue.
     */
    private fun updateValueViews() {
        if (unitMode == UNIT_FEET) {
            val feet = heightValue.toInt()
            var inches = MathUtils.roundToInt((heightValue - feet) * 12)
            var displayFeet = feet
            if (inches == 12) {
                inches = 0
                displayFeet++
            }
            heightValue = displayFeet + (inches / 12.0)
            valueView?.text = displayFeet.toString()
            inchValueView?.text = inches.toString()
            rulerView?.setRange(heightValue.toFloat(), 3.25f, 8.17f, 0.083f, 12)
        } else {
            valueView?.text = heightValue.toInt().toString()
            rulerView?.setRange(heightValue.toFloat(), 100f, 250f, 1f, 10)
        }
        rulerView?.requestLayout()
    }

    /**
     * Converts a value in centimetres to feet snapped to whole inches. If cmToInch(175) returns
     * about 68.898, that is 5.7415 ft, so 5 ft and round(8.898)=9 in, giving 5.75.
     */
    private fun switchToFeet() {
        unitMode = UNIT_FEET
        heightValue = MathUtils2.cmToInch(heightValue, 3)
        val feet = heightValue / 12.0
        val rounded = feet.toInt().toDouble()
        val inches = MathUtils.roundToInt((feet - rounded) * 12.0) / 12.0
        heightValue = rounded + inches
        refreshDisplay()
    }

    private fun switchToCm() {
        unitMode = UNIT_CM
        // heightValue in feet is first turned into inches (times 12) before being converted to
        // centimetres, so cm mode stores a fractional cm value until the ruler reports a new one.
        heightValue = MathUtils2.inchToCm((heightValue * 12), 3)
        refreshDisplay()
    }

    override fun onNextClick() {
        super.onNextClick()
        // Next stores false and skip stores true in OnboardingPrefs.vibrationEnabled; both then
        // save the height and move on to GuideCurrentWeightActivity.
        OnboardingPrefs.vibrationEnabled = false
        saveAndNavigate()
    }

    override fun onSkipClick() {
        super.onSkipClick()
        OnboardingPrefs.vibrationEnabled = true
        saveAndNavigate()
    }

    override fun onBackClick() {
        // Back writes feet mode and a value of 0 through the same setters persistHeight uses, then
        // closes the screen without saving analytics.
        UserPreferences.setGoalMode(this, UNIT_FEET)
        UserPreferences.setWeightConverted(this, 0f, UNIT_FEET)
        finish()
    }

    private fun saveAndNavigate() {
        persistHeight()
        saveHeightAnalytics()
        navigateTo(GuideCurrentWeightActivity::class.java, null)
    }

    override fun saveInstanceState(outState: Bundle) {
        UserPreferences.setGoalMode(this, unitMode)
        UserPreferences.setWeightConverted(this, heightValue.toFloat(), unitMode)
    }

    private fun persistHeight() {
        UserPreferences.setGoalMode(this, unitMode)
        UserPreferences.setWeightConverted(this, heightValue.toFloat(), unitMode)
    }

    private fun saveHeightAnalytics() {
        val recordedHeight: Int
        if (unitMode == UNIT_FEET) {
            // Analytics always receive whole centimetres: in feet mode the decimal feet are turned
            // into inches (times 12), converted to cm and rounded.
            recordedHeight = MathUtils.roundToInt(MathUtils2.inchToCm(heightValue * 12, 3))
        } else {
            recordedHeight = MathUtils.roundToInt(heightValue)
        }
        AnalyticsLogger.logIntEvent(this, StringDecoder.decode("", ""), recordedHeight)
        AnalyticsLogger.setUserProperty(StringDecoder.decode("", ""), recordedHeight.toString())
    }

    /**
     * On return to the screen, the unit read from getGenderCode wins. If it differs from unitMode,
     * the selector and the value are switched to match it.
     */
    override fun onResume() {
        super.onResume()
        val target = UserPreferences.getGenderCode(this)
        if (unitMode == target) return

        if (target == UNIT_FEET) {
            unitSelectBar?.setSelect(true)
            switchToFeet()
        } else {
            unitSelectBar?.setSelect(false)
            switchToCm()
        }
    }

    /** 往上/下滑动偏移量【滚动表盘与 View 值的映射】 */
    private fun valueForDelta(delta: Float): Float {
        // Maps a drag distance onto the ruler scale: the full height of the touch view equals the
        // whole range. In cm mode with a 1500 px view, a delta of 150 adds 150/1500*150 = 15 cm to
        // the selected value, and the result is clamped to 100..250.
        if (rulerView == null || touchHeightView == null) return 0f
        val min: Float
        val max: Float
        if (unitMode == UNIT_FEET) {
            min = 3.25f
            max = 8.17f
        } else {
            min = 100f
            max = 250f
        }
        val value = delta / touchHeightView!!.height * (max - min) + rulerView!!.getSelectedValue()
        if (value >= max) {
            return max
        } else if (value <= min) {
            return min
        } else {
            return value
        }
    }

    /**
     * Value used when a drag ends. Feet mode keeps the ruler's fractional value, while cm mode
     * rounds it first; both are clamped to the unit's range.
     */
    private val currentRulerValue: Float
        get() {
            if (rulerView == null) return 0f
            val value: Float
            val min: Float
            val max: Float
            if (unitMode == UNIT_FEET) {
                value = rulerView!!.getSelectedValue()
                min = 3.25f
                max = 8.17f
            } else {
                // Centimetres snap to whole values
                value = MathUtils.roundToInt(rulerView!!.getSelectedValue()).toFloat()
                min = 100f
                max = 250f
            }
            if (value >= max) {
                return max
            } else if (value <= min) {
                return min
            }
            return value
        }

    /**
     * Sizes the ruler to twice the distance from the indicator's vertical centre to the bottom of
     * the next button, then measures bottomOffset from tvValueHolder down to the indicator.
     */
    private fun layoutRuler() {
        if (indicatorView == null || bottomButtonView == null) return
        val indicatorLoc = IntArray(2)
        indicatorView!!.getLocationOnScreen(indicatorLoc)
        val buttonLoc = IntArray(2)
        bottomButtonView!!.getLocationOnScreen(buttonLoc)

        val buttonBottom = buttonLoc[1] + bottomButtonView!!.height
        val indicatorCenter = indicatorLoc[1].toFloat() + indicatorView!!.height / 2f
        val halfSpan = buttonBottom.toFloat() - indicatorCenter

        if (rulerView != null) {
            val lp = rulerView!!.layoutParams
            if (lp != null) {
                lp.height = (halfSpan * 2f).toInt()
            }
        }

        val holderLoc = IntArray(2)
        tvValueHolder?.getLocationOnScreen(holderLoc)
        bottomOffset = indicatorLoc[1] - (holderLoc[1] + tvValueHolder!!.height)

        // A negative gap, meaning the holder overlaps the indicator, is moved into the ruler's
        // bottom margin (dp_2 plus the negative offset), and bottomOffset is reset to 0 so that
        // later offsets never push views by a negative amount.
        if (bottomOffset < 0) {
            val params = rulerView?.layoutParams as ConstraintLayout.LayoutParams?
            if (params != null) {
                params.bottomMargin = resources.getDimension(R.dimen.dp_2).toInt() + bottomOffset
            }
            rulerView?.layoutParams = params
            bottomOffset = 0
        }

        rulerView?.requestLayout()
        updateViewOffsets()
    }

    /**
     * Slides the indicator, ruler and value labels together according to where the current point
     * sits on the ruler. With midPoint m, currY=0 gives +h (the guideline height, a shift down),
     * currY=m gives 0, and currY=2m gives -bottomOffset. Negative or missing heights count as 0.
     */
    private fun updateViewOffsets() {
        val currY = rulerView?.getCurrPointOffset() ?: 0f
        val optOffset = rulerView?.getMaxOptionalOffset() ?: 0f
        val midPoint = optOffset / 2f

        // If currY is smaller, use guidelineBottom height; otherwise use bottomOffset.
        // Avoid possible null `guidelineBottom` by using local variables.
        val gHeight = guidelineBottom?.height
        val baseHeight = if (currY < midPoint) {
            gHeight
        } else {
            bottomOffset
        }
        var safeHeight = baseHeight ?: 0
        if (safeHeight < 0) safeHeight = 0

        val offset = -(safeHeight.toFloat() * (currY - midPoint) / midPoint)
        indicatorView?.translationY = offset
        rulerView?.translationY = offset
        valueView?.translationY = offset
        unitView?.translationY = offset
        inchValueView?.translationY = offset
        unitValueLabel?.translationY = offset
        // The person image additionally sits lower by bottomOffset plus dp_2, so it keeps its
        // place relative to the value holder.
        personImage?.translationY = offset + bottomOffset + resources.getDimension(R.dimen.dp_2)
    }

    override fun onPreCreate(savedInstanceState: Bundle?) {
    }

    override fun getPageName(): String = StringDecoder.decode("", "")
}
