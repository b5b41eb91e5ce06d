/*
 * Lets the user pick a height, in feet and inches or in centimetres, during onboarding, and stores
 * it before moving on to the current-weight step. `initViews` reads the stored unit and value from
 * `UserPreferences`, or picks a default, and then draws the ruler. After that, the ruler callback,
 * the drag gestures of `TouchHeightView` and the unit bar all update the shared `value` and
 * `unitType`. `refreshUi` redraws the labels and the ruler after each unit switch. On Next or
 * Skip, the height is written back to preferences and logged in whole centimetres, and then the
 * next screen opens.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.StringDecoder
import app.settings.MathUtils2
import app.settings.OnboardingPrefs
import base.GuideRedirectActivity
import kotlin.math.roundToInt
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.VibrateHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.RulerView
import yoga.beginners.workout.dailyyoga.weightloss.views.TouchHeightView
import yoga.beginners.workout.dailyyoga.weightloss.views.UnitSelectBar

class BGuideHeightActivity : GuideRedirectActivity() {

    private var mTvUnit: TextView? = null
    private var mViewIndicator: View? = null

    private var mRulerView: RulerView? = null
    private var mHeightBt: View? = null
    private var mTvValue: TextView? = null
    private var mTvValueIn: TextView? = null
    private var mGuidelineTop: View? = null
    private var mGuidelineBottom: View? = null
    private var mTvValueUnit: TextView? = null
    private var mTouchHeightView: TouchHeightView? = null
    private var mTitle: TextView? = null
    private var mUnitSelectBar: UnitSelectBar? = null
    private var mTvHolder: TextView? = null
    /**
     * Height in the current unit: in ft/in mode it is decimal feet (5.5 means 5 ft 6 in), in cm
     * mode it is centimetres.
     */
    private var value: Double = 0.0

    // 3 = ft/in, 0 = cm
    private var unitType: Int = 3

    /**
     * Turns decimal feet into inches, then into centimetres; for example, 5.5 ft is 66 in, which
     * is about 167.64 cm.
     */
    private fun onMetricSelected() {
        unitType = 0
        val convertedValue = MathUtils2.inchToCm(value * 12, 3)
        value = convertedValue
        refreshUi()
    }

    /**
     * Turns centimetres into inches, then splits them into whole feet and rounded inches. For
     * example, 170 cm is about 66.93 in, which gives 5 ft and round(6.93) = 7 in, so value becomes
     * 5 + 7/12. The inches can round up to 12; `updateRuler` then carries them into the feet.
     */
    private fun onImperialSelected() {
        unitType = 3
        val realValue = MathUtils2.cmToInch(value, 3)
        val ft = (realValue / 12).toInt()
        val inch = ((realValue / 12 - ft) * 12).roundToInt()
        value = ft + inch.toDouble().div(12)
        refreshUi()
    }

    /**
     * Clamps the ruler's value into [3.25, 8.17] ft or [100, 250] cm once a drag ends, rounding
     * centimetres to whole numbers first; it returns 0 if there is no ruler.
     */
    private fun getRulerValue(): Float {
        val mRulerView = mRulerView ?: return 0f
        var rulerValue = mRulerView.getSelectedValue()
        var maxValue = if (unitType == 3) {
            8.17f
        } else {
            250f
        }
        var minValue = if (unitType == 3) {
            3.25f
        } else {
            100f
        }
        if (unitType != 3) {
            rulerValue = rulerValue.roundToInt().toFloat()
        }

        if (rulerValue >= maxValue) {
            rulerValue = maxValue
        }
        if (rulerValue <= minValue) {
            rulerValue = minValue
        }

        return rulerValue
    }

    /**
     * Maps a drag distance to a ruler value: the distance, as a fraction of the touch view's
     * height, times the unit's range, added to the current selection, then clamped. For example, a
     * 100 px drag on a 1000 px view in cm mode adds 0.1 × 150 = 15 cm.
     */
    private fun getOffsetToValue(f: Float): Float {
        if (mRulerView == null || mTouchHeightView == null) {
            return 0f
        }

        var maxValue = if (unitType == 3) {
            8.17f
        } else {
            250f
        }
        var minValue = if (unitType == 3) {
            3.25f
        } else {
            100f
        }

        var value = f / mTouchHeightView!!.height * (maxValue - minValue)
        value += mRulerView!!.getSelectedValue()
        if (value >= maxValue) {
            value = maxValue
        }
        if (value <= minValue) {
            value = minValue
        }
        return value
    }

    private fun setupUnitBar() {
        val imperialLabel = getString(R.string.rp_ft).lowercase(LocaleHelper.getLocale())
        val metricLabel = getString(R.string.cm).lowercase(LocaleHelper.getLocale())

        // The third argument says whether ft/in is selected at the start.
        mUnitSelectBar?.setUnits(
            imperialLabel,
            metricLabel,
            unitType == 3,
            object : UnitSelectBar.OnUnitSelectListener {
                // A true flag leads to ft/in and a false flag to cm, each only when the other unit
                // is active, so picking the active unit again converts nothing.
                override fun onUnitSelected(isMetric: Boolean) {
                    VibrateHelper.vibrate(this@BGuideHeightActivity)
                    if (isMetric) {
                        if (unitType != 3) {
                            onImperialSelected()
                        }
                    } else {
                        if (unitType != 0) {
                            onMetricSelected()
                        }
                    }
                }
            },
        )
    }

    /**
     * Moves the indicator, the ruler and the value labels together by -height × (offset - half) /
     * half. For example, with half = 100 and a guideline 40 px high, an offset of 150 gives -20 px
     * and an offset of 50 gives +20 px.
     */
    private fun updateTranslations() {
        val halfHeight = (mRulerView?.getMaxOptionalOffset() ?: 0f) / 2
        val offset = mRulerView?.getCurrPointOffset() ?: 0f
        val deltaY = if (offset < halfHeight) {
            val height = mGuidelineBottom?.height ?: 0
            -(height * (offset - halfHeight) / halfHeight)
        } else {
            val height = mGuidelineBottom?.height ?: 0
            -(height * (offset - halfHeight) / halfHeight)
        }

        mViewIndicator?.translationY = deltaY
        mRulerView?.translationY = deltaY
        mTvValue?.translationY = deltaY
        mTvValueUnit?.translationY = deltaY
        mTvValueIn?.translationY = deltaY
        mTvUnit?.translationY = deltaY
    }

    /**
     * The height is saved before the jump, so the next screen can read it from preferences.
     */
    private fun saveAndContinue() {
        saveHeight()
        saveHeightStat()
        jumpToActivity(BGuideCurrentWeightActivity::class.java, null)
    }

    private fun saveHeight() {
        UserPreferences.setGoalMode(this, unitType)
        UserPreferences.setWeightConverted(this, value.toFloat(), unitType)
    }

    /**
     * Always reports whole centimetres, whatever the unit; for example, 5.5 ft becomes
     * round(167.64) = 168.
     */
    private fun saveHeightStat() {
        val heightValueUnit = if (unitType == 3) {
            MathUtils2.inchToCm(value * 12, 3).roundToInt()
        } else {
            value.roundToInt()
        }
        AnalyticsLogger.logIntEvent(this, StringDecoder.decode("", ""), heightValueUnit)
        AnalyticsLogger.setUserProperty(StringDecoder.decode("", ""), heightValueUnit.toString())
    }

    private fun refreshUi() {
        updateUnitLabel()
        updateRuler()
    }

    private fun updateUnitLabel() {
        if (unitType == 3) {
            mTvValueUnit?.text = getString(R.string.rp_ft).lowercase(LocaleHelper.getLocale())
            mTvValueIn?.visibility = View.VISIBLE
            mTvUnit?.visibility = View.VISIBLE
        } else {
            mTvValueUnit?.text = getString(R.string.cm).lowercase(LocaleHelper.getLocale())
            mTvValueIn?.visibility = View.GONE
            mTvUnit?.visibility = View.GONE
        }
    }

    /**
     * In ft/in mode, this also puts `value` back onto a whole inch before it is used as the ruler
     * position.
     */
    private fun updateRuler() {
        if (unitType == 3) {
            var valueFt = value.toInt()
            var valueIn = ((value - valueFt) * 12).roundToInt()
            // Rounding can give 12 inches; for example, 5.99 ft gives 5 ft and round(11.88) = 12
            // in, which becomes 6 ft 0 in.
            if (valueIn == 12) {
                valueFt++
                valueIn = 0
            }

            value = valueFt + valueIn / 12.0
            mTvValue?.text = valueFt.toString()
            mTvValueIn?.text = valueIn.toString()
            // The step of 0.083 ft is close to 1/12 ft, one inch, and matches the limits that
            // `getRulerValue` uses.
            mRulerView?.setRange(
                value.toFloat(),
                3.25f,
                8.17f,
                0.083f,
                12,
            )
        } else {
            mTvValue?.text = value.toInt().toString()
            mRulerView?.setRange(value.toFloat(), 100f, 250f, 1f, 10)
        }
        mRulerView?.requestLayout()
    }

    override fun needsConfirmation(): Boolean {
        return true
    }

    /**
     * Going back overwrites the stored height with unit 3 and value 0 rather than keeping the
     * current pick.
     */
    override fun onBackPrepare() {
        UserPreferences.setGoalMode(this, 3)
        UserPreferences.setWeightConverted(this, 0f, 3)
        finish()
    }

    /**
     * Next and Skip both save and go on; they differ only in the flag they give
     * `OnboardingPrefs.setVibrationEnabled`.
     */
    override fun onNext() {
        super.onNext()
        OnboardingPrefs.setVibrationEnabled(false)
        saveAndContinue()
    }

    override fun onSkip() {
        super.onSkip()
        OnboardingPrefs.setVibrationEnabled(true)
        saveAndContinue()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_height_selection
    }

    override fun getButtonId(): Int? {
        return R.id.height_bottom_bt
    }

    override fun getButtonTextId(): Int? {
        return R.string.rp_next
    }

    override fun getLogTag(): String {
        return StringDecoder.decode("", "")
    }

    override fun readArguments(bundle: Bundle?) {}

    /**
     * These locals belong to the listener and keep their values between callbacks.
     */
    override fun initData() {
        var oldValue = 0
        var oldValueFloat: Float = 0f
        var shouldVibrate = false

        mRulerView?.let {
            it.setOnValueChangeListener(
                object : RulerView.OnValueChangeListener {
                    // The ruler callback is what keeps `value` and the labels in sync while the
                    // ruler moves.
                    override fun onValueChanged(value: Float, fromUser: Boolean) {
                        if (unitType == 3) {
                            var valueFt = value.toInt()
                            var valueIn = ((value - valueFt) * 12).roundToInt()
                            if (valueIn == 12) {
                                valueFt++
                                valueIn = 0
                            }

                            mTvValue?.text = valueFt.toString()
                            mTvValueIn?.text = valueIn.toString()
                            this@BGuideHeightActivity.value = (
                                valueFt + valueIn / 12.0
                                )
                            // In ft/in mode, vibration fires only when the displayed inch count
                            // changes, not on each sub-inch move.
                            if (oldValue != valueIn && shouldVibrate) {
                                VibrateHelper.vibrate(it.context)
                            }
                            oldValue = valueIn
                        } else {
                            mTvValue?.text = value.toInt().toString()
                            this@BGuideHeightActivity.value = value.toDouble()
                            if (oldValueFloat != value && shouldVibrate) {
                                VibrateHelper.vibrate(it.context)
                            }
                            oldValueFloat = value
                        }
                        updateTranslations()
                        // Set only after the first callback, so that first callback never
                        // vibrates.
                        shouldVibrate = true
                    }
                },
            )
        }

        mGuidelineTop?.let {
            val viewTreeObserver = it.viewTreeObserver
            viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                }
            })
        }
    }

    /**
     * The stored unit may have changed while this screen was in the background; if so, the bar and
     * the value are switched to it, and nothing happens when it already matches.
     */
    override fun onResume() {
        super.onResume()
        val newUnitType = UserPreferences.getGenderCode(this)
        if (unitType == newUnitType) return
        if (newUnitType == 3) {
            mUnitSelectBar?.setSelect(true)
            onImperialSelected()
        } else {
            mUnitSelectBar?.setSelect(false)
            onMetricSelected()
        }
    }

    override fun initViews(bundle: Bundle?) {
        mTvUnit = findViewById(R.id.guide_tv_value_in_unit)
        mViewIndicator = findViewById(R.id.view_indicator)
        mRulerView = findViewById(R.id.ruler_view)
        mHeightBt = findViewById(R.id.height_bottom_bt)
        mTvValue = findViewById(R.id.guide_tv_value)
        mTvValueIn = findViewById(R.id.guide_tv_value_in)
        mGuidelineTop = findViewById(R.id.guideline_top)
        mGuidelineBottom = findViewById(R.id.guideline_bottom)
        mTvValueUnit = findViewById(R.id.guide_tv_value_unit)
        mTouchHeightView = findViewById(R.id.touch_height_view)
        mTitle = findViewById(R.id.guide_height_title)
        mUnitSelectBar = findViewById(R.id.unit_select_bar)
        mTvHolder = findViewById(R.id.tvValueHolder)

        if (LocaleHelper.isRtl(this)) {
            (mTitle?.layoutParams as ConstraintLayout.LayoutParams?)?.apply {
                marginEnd = resources.getDimensionPixelSize(R.dimen.dp_30)
            }
        }

        mTouchHeightView?.setObserver(
            object : TouchHeightView.ScrollObserver {
                override fun onScrollFinished() {
                    val value = getRulerValue()
                    mRulerView?.setValue2(value)
                }

                override fun onScrollDelta(delta: Float) {
                    val value = getOffsetToValue(delta)
                    mRulerView?.setValue(value)
                }
            },
        )

        mTvUnit?.text = getString(R.string.`in`).lowercase(LocaleHelper.getLocale())
        // The unit must be read before the value, because the stored value is looked up for that
        // unit.
        unitType = UserPreferences.getGenderCode(this)
        value = UserPreferences.getWeightInUnit(this, unitType).toDouble()
        // A stored 0 means there is no height yet, so a default is used: 175 cm or 5 ft 9 in when
        // the completed count is 1, otherwise 165 cm or 5 ft 5 in.
        if (value == 0.0) {
            if (UserPreferences.getCompletedCount(this) == 1) {
                value = if (unitType == 0) {
                    175.0
                } else {
                    // This snaps 5.75 ft to a whole inch: (0.75 × 12) = 9, so the result is 5 +
                    // 9/12.
                    val rv = (5f + ((5.75f - 5f) * 12).roundToInt() / 12f).toDouble()
                    rv
                }
            } else {
                value = if (unitType == 0) {
                    165.0
                } else {
                    // This snaps to a whole inch: (0.4167 × 12) rounds to 5, so the result is 5 +
                    // 5/12.
                    val rv = (5f + ((5.416666666666667f - 5f) * 12).roundToInt() / 12f).toDouble()
                    rv
                }
            }
        }

        setupUnitBar()

        refreshUi()

        // This is posted so that it runs after layout, when the ruler offsets and the guideline
        // height are no longer zero.
        mViewIndicator?.post {
            updateTranslations()
        }
        updateProgressBar(15, 21)
    }

    override fun isSkipEnabled(): Boolean {
        return true
    }

    override fun onDoubleOnclick(view: View) {}

    /**
     * Writes the same two preferences as `saveHeight`, so a restored screen shows the current
     * pick.
     */
    override fun saveState(outState: Bundle) {
        UserPreferences.setGoalMode(this, unitType)
        UserPreferences.setWeightConverted(this, value.toFloat(), unitType)
    }
}
