/*
 * Shows an onboarding summary of the user's body data and projected weight goal. computeMode
 * compares the stored current and goal weights to pick one of three modes (0 lose, 1 gain, 2
 * maintain). That mode selects the summary text, the Lottie chart animation and the per-mode
 * ratios in the position maps. The date dialog, the date labels and the current-weight label are
 * placed by turning those ratios of the chart's measured size into ConstraintLayout margins once
 * views have a size. A main-looper handler starts the date dialog's scale animation one second
 * after the views are set up.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.airbnb.lottie.LottieAnimationView

import base.BaseActivity
import app.common.StringDecoder
import explore.AppSettings
import spacing.ChartPoint
import datetime.TimeFormatter
import display.ScreenUtils

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar
import java.util.LinkedHashMap

import kotlin.math.abs

import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.view.DateDialogView
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.views.CustomTypefaceSpan

/**
 * Each text that shows a date uses formatDateAfterDays(83), so the summary, the description and
 * the date labels all name the same day when built in one pass.
 */
class GuideBodySummeryActivity : BaseActivity() {
    companion object {
        @JvmField
        val TAG = StringDecoder.decode("", "")
    }

    private var animationView: LottieAnimationView? = null
    private var titleTv: TextView? = null
    private var weightChangeTv: TextView? = null
    private var currentWeightTv: TextView? = null
    private var desTv: TextView? = null
    private var dateDialogView: DateDialogView? = null
    private var todayTv: TextView? = null
    private var featureDateTv: TextView? = null
    private var advanceDateTv: TextView? = null
    private var leftPos: Int = 0
    /**
     * Runs on the main looper, so the animations it starts touch views on the UI thread; returning
     * true marks each message as handled.
     */
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == MSG_SLIDE) {
            slideInView(
                advanceDateTv,
                -0.1f * ScreenUtils.getScreenHeight(this)
            )
        } else if (msg.what == MSG_BIGGER) {
            startBiggerAnimation()
        }
        true
    }
    private val MSG_SLIDE = 2
    private val MSG_BIGGER = 4
    private val centerPos: Int = 1
    private val rightPos: Int = 2
    private val thirdPos: Int = 3
    /**
     * Per-mode ratios of the chart's width (x) and height (y) that place the date dialog, read
     * through getChartScale with mode as the key.
     */
    private val chartPositions = LinkedHashMap<Int, ChartPoint>()
    private val chartPositionsAlt = LinkedHashMap<Int, ChartPoint>()
    /**
     * Keyed by leftPos, centerPos and rightPos rather than by mode; the shared y ratio comes from
     * mode in initPositions.
     */
    private val labelPositions = LinkedHashMap<Int, ChartPoint>()
    /**
     * Per-mode ratios for the current-weight label, read through getTargetPosition.
     */
    private val targetPositions = LinkedHashMap<Int, ChartPoint>()
    // 0 = lose, 1 = gain, 2 = maintain
    private var mode = 2
    /**
     * Replaced in onCreate by AppSettings.isEnglish before the base class creates the page.
     */
    private var useSimpleTitle = true

    override fun isTransparentStatus(): Boolean {
        return true
    }

    override fun getPageKey(): String {
        return StringDecoder.decode("", "")
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_body_summery
    }

    override fun isCustomBackEnabled(): Boolean {
        return true
    }


    /**
     * Reads mode for the summary text and the title, so computeMode in initData must already have
     * run for the right texts and animation to appear.
     */
    override fun initViews(instance: Bundle?) {
        setTitle(2, 4, 8, 8, TextFormatter.toTitleCaseWords(getString(R.string.body_data)))
        titleTv = findViewById(R.id.title_tv)
        weightChangeTv = findViewById(R.id.weight_change_tv)
        desTv = findViewById(R.id.des_tv)
        dateDialogView = findViewById(R.id.dialog_date_view)
        featureDateTv = findViewById(R.id.feature_date_tv)
        advanceDateTv = findViewById(R.id.advance_date_tv)
        todayTv = findViewById(R.id.today_tv)
        animationView = findViewById(R.id.chart_lottie_view)
        currentWeightTv = findViewById(R.id.current_weight_tv)
        setupChartLayout()
        // The plain title goes with the separate weight-change line; the spanned title carries the
        // change itself, so that line is hidden.
        if (useSimpleTitle) {
            titleTv?.text = getString(R.string.new_guide_plan_title_1)
            weightChangeTv?.visibility = View.VISIBLE
        } else {
            titleTv?.text = buildTitleSpan()
            weightChangeTv?.visibility = View.GONE
        }
        desTv?.text = getString(R.string.predict_date_on_lose_gpt, StringDecoder.decode("", ""))
        currentWeightTv?.text = formatCurrentWeight()
        featureDateTv?.text = formatDateAfterDays(83)
        // The date dialog shows the formatted goal weight even though its setter is named for a
        // date.
        dateDialogView?.setDateText(formatTargetWeight())
        updateSummaryText()
        scheduleBiggerAnimation()
    }

    override fun getNextButtonId(): Int? {
        return R.id.next_tv
    }

    override fun getNextLabelResId(): Int? {
        return R.string.rp_next
    }

    /**
     * Both navigation directions open the same part screen, with the same title, subtitle and code
     * 112.
     */
    override fun openPrevPart() {
        super.openPrevPart()
        GuidePartActivity.LAUNCHER.start(
            this,
            getString(R.string.part_x, StringDecoder.decode("", "")),
            getString(R.string.about_you),
            112
        )
    }

    override fun openNextPart() {
        super.openNextPart()
        GuidePartActivity.LAUNCHER.start(
            this,
            getString(R.string.part_x, StringDecoder.decode("", "")),
            getString(R.string.about_you),
            112
        )
    }

    override fun initData(instance: Bundle?) {
        computeMode()
        initPositions()
    }

    /**
     * useSimpleTitle is set before super.onCreate so that the value is already in place during any
     * setup the base class runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        useSimpleTitle = AppSettings.getInstance().isEnglish(this)
        super.onCreate(savedInstanceState)
    }

    fun startBiggerAnimation() {
        biggerAnimation(dateDialogView)
    }

    /**
     * Clears each map before filling it, so calling this again after mode changes rebuilds the
     * ratios instead of keeping old entries.
     */
    fun initPositions() {
        chartPositions.clear()
        chartPositions[0] = ChartPoint(0.135f, 0.47f)
        chartPositions[1] = ChartPoint(0.135f, 0.950f)
        chartPositions[2] = ChartPoint(0.135f, 0.90f)

        chartPositionsAlt.clear()
        chartPositionsAlt[0] = ChartPoint(0.22f, 0.47f)
        chartPositionsAlt[1] = ChartPoint(0.21f, 0.950f)
        chartPositionsAlt[2] = ChartPoint(0.21f, 0.920f)

        labelPositions.clear()
        // The label row sits slightly higher or lower by mode, for example 0.09 of the chart
        // height in maintain mode.
        val labelTopRatio = when (mode) {
            0 -> 0.08f
            1 -> 0.07f
            2 -> 0.09f
            else -> 0.07f
        }
        targetPositions.clear()
        targetPositions[0] = ChartPoint(0.14f, 0.990f)
        targetPositions[1] = ChartPoint(0.14f, 0.470f)
        targetPositions[2] = ChartPoint(0.14f, 0.900f)

        // Left, center and right labels sit at 14%, 50% and 87% of the chart width.
        labelPositions[leftPos] = ChartPoint(0.14f, labelTopRatio)
        labelPositions[centerPos] = ChartPoint(0.50f, labelTopRatio)
        labelPositions[rightPos] = ChartPoint(0.87f, labelTopRatio)
    }
    override fun onPageShown() {

    }

    override fun onReady() {

    }

    override fun onDoubleOnclick(view: View) {

    }

    override fun onSaveState(outState: Bundle) {

    }

    /**
     * Runs three 1000 ms animators together on the view, two going from 0 to 1 and one from 0.5 to
     * 1.
     */
    fun biggerAnimation(root: View?) {
        if (root == null) return
        val zeroToOneAnimator = ObjectAnimator.ofFloat(root, StringDecoder.decode("", ""), 0f, 1f)
        val zeroToOneAnimator2 = ObjectAnimator.ofFloat(root, StringDecoder.decode("", ""), 0f, 1f)
        val halfToOneAnimator = ObjectAnimator.ofFloat(root, StringDecoder.decode("", ""), 0.5f, 1f)

        val animatorSet = AnimatorSet()
        animatorSet.duration = 1000
        animatorSet.playTogether(zeroToOneAnimator, zeroToOneAnimator2, halfToOneAnimator)
        animatorSet.start()
    }

    /**
     * Runs two 560 ms animators together, one going from -distance to 0 and one from 0 to 1. With
     * a screen height of 2000 the handler passes -200, so the first starts at 200 and ends at 0.
     * The listener makes the view visible as soon as the set starts.
     */
    fun slideInView(root: View?, distance: Float) {
        if (root == null) return

        val offsetAnimator = ObjectAnimator.ofFloat(root, StringDecoder.decode("", ""), -distance, 0f)
        val zeroToOneAnimator = ObjectAnimator.ofFloat(root, StringDecoder.decode("", ""), 0f, 1f)

        val set = AnimatorSet()
        set.duration = 560
        set.playTogether(offsetAnimator, zeroToOneAnimator)
        set.addListener(VisibilityAnimatorListener(root))
        set.start()
    }

    // Makes the view visible when the animation starts
    class VisibilityAnimatorListener(private val targetView: View) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            targetView.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    /**
     * Sends MSG_BIGGER to the handler after 1000 ms, which then calls startBiggerAnimation on the
     * main thread.
     */
    fun scheduleBiggerAnimation() {
        handler.sendEmptyMessageDelayed(MSG_BIGGER, 1000)
    }


    /**
     * Adds days to the current local date and time, so the result shifts with the day it is called
     * on.
     */
    fun formatDateAfterDays(days: Int): String {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, days)

        return TimeFormatter.formatTime(calendar.timeInMillis, applicationContext)
    }

    /**
     * Positions are recomputed before each draw until the chart and the dialog both have non-zero
     * sizes, then the listener removes itself. Before that it keeps running with zero sizes.
     */
    private fun setupChartLayout() {
        val listener = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val chartWidth = animationView?.width ?: 0
                val chartHeight = animationView?.height ?: 0

                val dialogWidth = dateDialogView?.width ?: 0
                val dialogHeight = dateDialogView?.height ?: 0

                val lp = dateDialogView?.layoutParams as ConstraintLayout.LayoutParams

                // Centers the dialog on the chart's x ratio. With a chart width of 1000, x = 0.135
                // and a dialog width of 400: 135 - 200 = -65. dialogWidth / 2 is integer division.
                val desiredLeft = (chartWidth * getChartScale().x - dialogWidth / 2).toInt()
                var horizontalShift = 0

                // If centering would push the dialog past the left edge, the dialog is narrowed by
                // twice the overflow plus a 4dp gap. With -65 and a 4dp value of 12 px, the
                // overflow is 77, the width becomes 400 - 154 = 246, the left margin is 77 and the
                // right margin is -142.
                if (desiredLeft <= 0 && dialogWidth > 0) {
                    val overflow = abs(desiredLeft) + ScreenUtils.dpToPx(this@GuideBodySummeryActivity, 4f)
                    val totalShrink = 2 * overflow
                    lp.width = dialogWidth - totalShrink
                    horizontalShift = totalShrink / 2
                    val topPadding = (chartHeight * getChartScale().y).toInt()
                    lp.setMargins(horizontalShift, 0, desiredLeft - horizontalShift, topPadding)
                } else {
                    val topPadding = (chartHeight * getChartScale().y).toInt()
                    lp.setMargins(0, 0, desiredLeft, topPadding)
                }
                // The label and target positions are posted, so they are measured after this pass
                // and can lag the dialog by a frame.
                postLabelPosition(todayTv, leftPos)
                postLabelPosition(advanceDateTv, centerPos)
                postLabelPosition(featureDateTv, rightPos)
                postTargetPosition(currentWeightTv)

                dateDialogView?.layoutParams = lp

                // All three sizes must be positive before the listener is removed; otherwise the
                // margins would stay computed from zero sizes.
                if (chartWidth > 0 && chartHeight > 0 && dialogWidth > 0) {
                    animationView?.viewTreeObserver?.removeOnPreDrawListener(this)
                }
                return true
            }

        }
        animationView?.viewTreeObserver?.addOnPreDrawListener(listener)
    }

    /**
     * Falls back to (0, 0) when mode has no entry, which places the dialog against the chart's
     * origin edge.
     */
    fun getChartScale(): ChartPoint {
        return chartPositions[mode] ?: ChartPoint(0f, 0f)
    }

    private fun getLabelPosition(screenIndex: Int): ChartPoint {
        return labelPositions[screenIndex] ?: ChartPoint(0f, 0f)
    }

    private fun getTargetPosition(): ChartPoint {
        return targetPositions[mode] ?: ChartPoint(0f, 0f)
    }


    /**
     * Sets the weight-change text and loads the matching chart animation; for a mode outside 0 to
     * 2, neither is changed.
     */
    fun updateSummaryText() {
        when (mode) {
            0 -> {
                weightChangeTv?.text = buildLoseText()
                playLoseAnimation()
            }
            1 -> {
                weightChangeTv?.text = buildGainText()
                playGainAnimation()
            }
            2 -> {
                weightChangeTv?.text = buildSuccessText()
                playMaintainAnimation()
            }
        }
    }

    private fun formatCurrentWeight(): String {
        // The value from getRepeatCount is passed through as the unit selector, the same value
        // getWeightUnit tests.
        val value = UserPreferences.getHeightAsUnit(this, UserPreferences.getRepeatCount(this))
        return String.format(StringDecoder.decode("", ""), value) + getWeightUnit()
    }

    private fun formatTargetWeight(): String {
        val targetKg = UserPreferences.getWeightKg(this,
            UserPreferences.getRepeatCount(this)
        )
        return String.format(StringDecoder.decode("", ""), targetKg) + getWeightUnit()
    }

    /**
     * A value of 0 from getRepeatCount shows lbs; any other value shows kg.
     */
    fun getWeightUnit(): String {
        return if (UserPreferences.getRepeatCount(this) == 0) {
            getString(R.string.lbs)
        } else {
            getString(R.string.kg_small)
        }
    }

    /**
     * The change is an absolute value; whether it is a loss or a gain is shown by which text
     * resource mode selects.
     */
    private fun formatWeightChange(): String {
        val unitValue = UserPreferences.getRepeatCount(this)
        val currentKg = UserPreferences.getHeightAsUnit(this, unitValue)
        val targetKg = UserPreferences.getWeightKg(this, unitValue)
        val change = abs(targetKg - currentKg)
        return String.format(StringDecoder.decode("", ""), change) + getWeightUnit()
    }

    /**
     * Uses BigDecimal with HALF_UP, so a difference of 0.04 rounds to 0.0 and -4.96 rounds to
     * -5.0.
     */
    private fun roundToOneDecimal(value: Double): Double {
        return BigDecimal(value).setScale(1, RoundingMode.HALF_UP).toDouble()
    }

    /**
     * The spans find the change and the date by their first occurrence in the finished string, so
     * each is colored only where it first appears.
     */
    fun buildLoseText(): SpannableStringBuilder {
        val changeText = formatWeightChange()
        val dateText = formatDateAfterDays(83)
        val full = getString(R.string.lose_x_by_gpt, changeText, dateText)
        return SpannableStringBuilder().apply {
            append(full)
            setSpan(
                ForegroundColorSpan(getColor(R.color.guide_highlight_color)),
                full.indexOf(changeText),
                full.indexOf(changeText) + changeText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(
                ForegroundColorSpan(getColor(R.color.guide_highlight_color)),
                full.indexOf(dateText),
                full.indexOf(dateText) + dateText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    fun buildGainText(): SpannableStringBuilder {
        val changeText = formatWeightChange()
        val dateText = formatDateAfterDays(83)
        val full = getString(R.string.gain_x_by_gpt, changeText, dateText)
        return SpannableStringBuilder().apply {
            append(full)
            setSpan(
                ForegroundColorSpan(getColor(R.color.guide_highlight_color)),
                full.indexOf(changeText),
                full.indexOf(changeText) + changeText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(
                ForegroundColorSpan(getColor(R.color.guide_highlight_color)),
                full.indexOf(dateText),
                full.indexOf(dateText) + dateText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Maintain mode has no change amount, so only the date is highlighted.
     */
    fun buildSuccessText(): SpannableStringBuilder {
        val dateText = formatDateAfterDays(83)
        val full = getString(R.string.success_by_gpt, dateText)
        return SpannableStringBuilder().apply {
            append(full)
            setSpan(
                ForegroundColorSpan(getColor(R.color.guide_highlight_color)),
                full.indexOf(dateText),
                full.indexOf(dateText) + dateText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Each play method loads an asset folder and an animation file before playing, so the chart
     * restarts with the new content.
     */
    fun playGainAnimation() {
        animationView?.setImageAssetsFolder(StringDecoder.decode("", ""))
        animationView?.setAnimation(StringDecoder.decode("", ""))
        animationView?.playAnimation()
    }

    fun playLoseAnimation() {
        animationView?.setImageAssetsFolder(StringDecoder.decode("", ""))
        animationView?.setAnimation(StringDecoder.decode("", ""))
        animationView?.playAnimation()
    }

    fun playMaintainAnimation() {
        animationView?.setImageAssetsFolder(StringDecoder.decode("", ""))
        animationView?.setAnimation(StringDecoder.decode("", ""))
        animationView?.playAnimation()
    }
    /**
     * A goal above the current value gives mode 1 and a goal below gives mode 0. A difference that
     * rounds to 0.0 gives mode 2, for example current 70.0 and goal 70.04.
     */
    private fun computeMode() {
        val unitValue = UserPreferences.getRepeatCount(this)
        val currentHeight = UserPreferences.getHeightAsUnit(this, unitValue)
        val goalWeight = UserPreferences.getWeightKg(this, unitValue)
        // Rounding first keeps tiny float differences from selecting lose or gain.
        val diff = roundToOneDecimal((goalWeight - currentHeight).toDouble())

        mode = when {
            diff > 0.0 -> 1
            diff < 0.0 -> 0
            else -> 2
        }
    }

    /**
     * Builds the formatted title, applies bold font, 1.5x size and black color to each regex
     * match, then highlights the value and the date in the accent color.
     */
    private fun buildHighlightedSpan(value: String, resId: Int): SpannableString {
        val dateText = formatDateAfterDays(83)
        val text = getString(resId, value, dateText)
        // The matches are found in the raw text, but the spans are set on cleanedText, so each
        // match's indices are adjusted by the running shift.
        val pattern = Regex(StringDecoder.decode("", ""))

        val matches = pattern.findAll(text)

        // The two replacements remove text before the spans are built, so the displayed string is
        // shorter than the matched one.
        val cleanedText = text
            .replace(StringDecoder.decode("", ""), "")
            .replace(StringDecoder.decode("", ""), "")

        val spannable = SpannableString(cleanedText)

        // shift grows by 7 after each match and is subtracted from every later match's start and
        // end.
        var shift = 0;
        for (match in matches) {
            // The end is also reduced by 6 beyond the shift, so each styled range stops short of
            // the match's last index.
            val start = match.range.first - shift
            val end = match.range.last - shift - 6

            // Apply styles
            spannable.setSpan(
                CustomTypefaceSpan(StringDecoder.decode("", ""), ResourcesCompat.getFont(this, R.font.asap_bold)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                RelativeSizeSpan(1.5f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.black)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            shift += 7
        }

        // These two spans are located by indexOf in cleanedText, so they use final positions and
        // need no shift.
        spannable.setSpan(
            ForegroundColorSpan(getColor(R.color.guide_highlight_color)),
            cleanedText.indexOf(value), cleanedText.indexOf(value)+value.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannable.setSpan(
            ForegroundColorSpan(getColor(R.color.guide_highlight_color)),
            cleanedText.indexOf(dateText), cleanedText.indexOf(dateText)+dateText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannable
    }

    /**
     * Maintain mode shows the current weight; the other modes show the absolute change, and an
     * unknown mode falls back to the lose title.
     */
    private fun buildTitleSpan(): SpannableString {
        return when (mode) {
            0 -> buildHighlightedSpan(formatWeightChange(), R.string.new_guide_plan_title_1_gpt)
            1 -> buildHighlightedSpan(formatWeightChange(), R.string.new_guide_plan_title_1_gain_gpt)
            2 -> buildHighlightedSpan(formatCurrentWeight(), R.string.new_guide_plan_title_1_maintain_gpt)
            else -> buildHighlightedSpan(formatWeightChange(), R.string.new_guide_plan_title_1_gpt)
        }
    }

    /**
     * Runs after the label is laid out, so its width and height are real. The label is centered on
     * its x ratio and lifted by a negative bottom margin.
     */
    fun postLabelPosition(label: TextView?, index: Int) {
        label?.post {
            // Get the chart size and label dimensions
            val parentWidth = animationView?.width ?: 0
            val parentHeight = animationView?.height ?: 0
            val labelWidth = label.width
            val labelHeight = label.height
            val leftMargin = parentWidth * getLabelPosition(index).x - labelWidth / 2
            // With a chart height of 800, y = 0.09 and a label height of 40: 72 - 20 = 52, so the
            // bottom margin is -52.
            val bottomMargin = -(parentHeight * getLabelPosition(index).y - labelHeight / 2)
            val lp = label.layoutParams as ConstraintLayout.LayoutParams
            lp.setMargins(leftMargin.toInt(), 0, 0, bottomMargin.toInt())
            label.layoutParams = lp
        }
    }


    /**
     * Works like postLabelPosition but uses the per-mode target ratio and a positive bottom
     * margin.
     */
    fun postTargetPosition(targetTv: TextView?) {
        targetTv?.post {
            // Get the chart size and label dimensions
            val parentWidth = animationView?.width ?: 0
            val parentHeight = animationView?.height ?: 0
            val labelWidth = targetTv.width
            val labelHeight = targetTv.height
            val leftMargin = parentWidth * getTargetPosition().x - labelWidth / 2
            // With a chart height of 800, y = 0.99 (mode 0) and a label height of 40, the bottom
            // margin is 792 - 20 = 772.
            val bottomMargin = parentHeight * getTargetPosition().y - labelHeight / 2
            val lp = targetTv.layoutParams as ConstraintLayout.LayoutParams
            lp.setMargins(leftMargin.toInt(), 0, 0, bottomMargin.toInt())
            targetTv.layoutParams = lp
        }
    }

}
