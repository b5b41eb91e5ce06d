/*
 * Builds a guide-flow summary screen that compares the user's start and target weights, picks one
 * of three chart states and animates date labels and a date dialog laid over a Lottie chart.
 * initData derives weightState from the stored weights, fills the ratio tables keyed by that
 * state, and builds the day, month and date label lists. initView, the handler and the layout
 * listeners read those results. initView binds the views, attaches wheel adapters and queues
 * delayed handler messages that scroll the wheels, slide and fade views in, and play a second
 * Lottie animation. A pre-draw listener keeps placing the dialog and three date labels from the
 * chart's size until the chart and dialog report a size.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bk.FloatPair
import c4.DisplayUtils
import com.airbnb.lottie.LottieAnimationView
import hm.MathUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import lk.DateFormatter
import s7.LayoutDirectionChecker
import app.common.StringDecoder
import yh.CollectionUtils
import ak.CenterScroller
import ak.WheelAdapter
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.newguide.view.DateDialogView
import zj.BaseActivity

class GuideAboutYouSummeryActivity : BaseActivity() {
    companion object {
        val TAG = StringDecoder.decode("", "")

    }

    private var titleTv: TextView? = null
    private var weightChangeTv: TextView? = null
    private var desTv: TextView? = null
    private var chartLottieView: LottieAnimationView? = null
    private var greatLottieView: LottieAnimationView? = null
    private var todayTv: TextView? = null
    private var featureDateTv: TextView? = null
    private var advanceDateTv: TextView? = null
    private var dateDialogView: DateDialogView? = null
    private var noTouchView: View? = null
    private var dayAnimateRv: RecyclerView? = null
    private var monthAnimateRv: RecyclerView? = null
    private var monthTv: TextView? = null
    /**
     * One label per day, ordered from 83 days ahead down to 55 days ahead; the day wheel scrolls
     * to the last entry.
     */
    private val dayLabels: MutableList<String> = mutableListOf()

    /**
     * Month names for the same range, with consecutive repeats dropped, so each month appears
     * once.
     */
    private val monthLabels: MutableList<String> = mutableListOf()


    /**
     * Keys into columnRatios that give the column of todayTv (left), advanceDateTv (mid) and
     * featureDateTv (right).
     */
    private var leftIndex: Int = 0
    private val midIndex: Int = 1
    private val rightIndex: Int = 2


    /**
     * Runs on the main looper, so each branch may touch views; returning true marks the message
     * handled. The non-null assertions throw if the matching view was not found in the layout.
     */
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        when (msg.what) {
            MSG_SLIDE_ADVANCE -> {
                // With a 1080 px wide screen, from is 118.8, and fadeSlideIn receives -118.8.
                val from = DisplayUtils.getScreenWidth(this) * 0.11f
                fadeSlideIn(advanceDateTv, -from)
            }

            MSG_PLAY_GREAT -> {
                greatLottieView?.playAnimation()
            }

            MSG_BIGGER_ANIMATION -> {
                bounceDateDialog()
            }

            MSG_SCROLL_DAY -> {
                // The last index is the entry for 55 days ahead, the same date shown in
                // advanceDateTv.
                smoothScrollTo(dayAnimateRv!!, 15f, dayLabels.size - 1)

            }

            MSG_SCROLL_MONTH -> {
                smoothScrollTo(monthAnimateRv!!, 10f, monthLabels.size - 1)

            }

            MSG_SCROLL_DATE -> {
                // dateLabels always holds two entries, so this scrolls to index 1, the 55-day
                // label.
                smoothScrollTo(dateDialogView!!.dateRv!!, 10f, dateLabels.size - 1)

            }
        }
        true
    }

    /**
     * Runs two animators together for 560 ms: the first from -bgOffsetX to 0, the second from 0 to
     * 1, on the properties named by the decoded strings. A null view does nothing.
     */
    fun fadeSlideIn(view: View?, bgOffsetX: Float) {
        if (view != null) {
            val bgTranslation = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), -bgOffsetX, 0f)
            val bgAlpha = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), 0f, 1f)

            val set = AnimatorSet()
            set.setDuration(560)
            set.playTogether(bgTranslation, bgAlpha)
            set.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    // The view becomes visible only when the set starts, so a view hidden in the
                    // layout stays hidden until the animation begins.
                    view.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animator: Animator) {
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            })

            set.start()
        }
    }

    /**
     * Needs a LinearLayoutManager on rv, or the cast throws; the scroll is handed to a
     * CenterScroller that targets index and gets range.
     */
    fun smoothScrollTo(rv: RecyclerView, range: Float, index: Int) {
        val layoutManager = rv.layoutManager as LinearLayoutManager
        val scroller =
            CenterScroller(this, layoutManager, range)
        scroller.targetPosition = index
        rv.layoutManager?.startSmoothScroll(scroller)
    }

    /**
     * Animates the decoded property from 0 to offsetY over 560 ms, after a 1000 ms start delay; a
     * null view does nothing.
     */
    fun slideViewIn(v: View?, offsetY: Float) {
        if (v != null) {
            val bgTranslation = ObjectAnimator.ofFloat(v, StringDecoder.decode("", ""), 0f, offsetY)
            val slideSet = AnimatorSet()
            slideSet.duration = 560
            slideSet.startDelay = 1000
            slideSet.playTogether(bgTranslation)
            slideSet.start()
        }
    }

    /**
     * Keyed by weightState: first is a fraction of chart width and second a fraction of chart
     * height, used for the date dialog's right and bottom margins.
     */
    private val marginRatios = mutableMapOf<Int, FloatPair>()

    /**
     * Keyed by weightState; first is the fraction of screen width that animateDateDialogIn slides
     * the dialog by.
     */
    private val offsetRatios = mutableMapOf<Int, FloatPair>()

    /**
     * Keyed by leftIndex, midIndex and rightIndex: first is the horizontal fraction of chart width
     * for a label's center, second the vertical fraction of chart height.
     */
    private val columnRatios = mutableMapOf<Int, FloatPair>()

    /**
     * Holds 1 until loadWeightTrend sets it; it chooses the text, the chart animation and the
     * ratio-table entries.
     */
    private var weightState: Int = 1
    /**
     * The what codes the handler switches on; each is posted with a delay from initView or
     * animateDateDialogIn.
     */
    private val MSG_SLIDE_ADVANCE: Int = 2

    private val MSG_PLAY_GREAT: Int = 3

    private val MSG_BIGGER_ANIMATION: Int = 4

    private val MSG_SCROLL_DAY: Int = 5


    private val MSG_SCROLL_MONTH: Int = 6


    private val MSG_SCROLL_DATE: Int = 7

    /**
     * Filled by getEndpointDates with the 83-day label followed by the 55-day label.
     */
    private val dateLabels: MutableList<String> = mutableListOf()

    fun bounceDateDialog() {
        biggerAnimation(dateDialogView)
    }

    override fun showProgressBar(): Boolean {
        return true
    }

    override fun isGuideFlow(): Boolean {
        return true
    }


    /**
     * Centers tv horizontally on its column and offsets it vertically from the chart's height.
     * Example: chart 1000 x 600, label 200 x 50, mid column (0.65, 0.13): left margin 1000*0.65 -
     * 100 = 550, bottom margin -(50 - 78).toInt() = 28.
     */
    fun positionLabel(tv: TextView?, index: Int) {
        if (tv == null) return

        val width = chartLottieView?.width ?: 0
        val height = chartLottieView?.height ?: 0

        val tvWidth = tv.width
        val tvHeight = tv.height

        // Requires tv to sit directly in a ConstraintLayout, or the cast throws.
        val params = tv.layoutParams as ConstraintLayout.LayoutParams
        params.setMargins(
            (width * getColumnRatio(index).first - tvWidth / 2).toInt(),
            0,
            0,
            -(tvHeight - height * getColumnRatio(index).second).toInt()
        )
        tv.layoutParams = params
    }

    /**
     * Falls back to (0, 0) for an index that initMarginRatios has not filled, which places the
     * label at the chart's left edge.
     */
    fun getColumnRatio(index: Int): FloatPair {
        return columnRatios[index] ?: FloatPair(0f, 0f)
    }

    /**
     * Both animators run from 0 up to 1.1 and back to 1 over 1000 ms on the decoded properties,
     * giving an overshoot; a null view does nothing.
     */
    fun biggerAnimation(v: View?) {
        if (v != null) {
            val animation = ObjectAnimator.ofFloat(v, StringDecoder.decode("", ""), *floatArrayOf(0f, 1.1f, 1f))
            val animation2 = ObjectAnimator.ofFloat(v, StringDecoder.decode("", ""), *floatArrayOf(0f, 1.1f, 1f))
            val animationSet = AnimatorSet()
            animationSet.setDuration(1000)
            animationSet.playTogether(animation, animation2)
            animationSet.start()
        }
    }


    override fun initToolbar() {
    }


    /**
     * Calls the base handler first, then opens GuidePartActivity with two strings and 120;
     * onSkipClick passes the same arguments.
     */
    override fun onNextClick() {
        super.onNextClick()
        val right1 = getString(2131821731)
        GuidePartActivity.launch(
            this,
            getString(2131820916),
            right1,
            120
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about_you_summery
    }

    override fun getNextViewId(): Int? {
        return R.id.next_tv
    }

    /**
     * Same launch as onNextClick, so skipping and continuing lead to the same next screen.
     */
    override fun onSkipClick() {
        super.onSkipClick()
        val right1 = getString(2131821731)
        GuidePartActivity.launch(
            this,
            getString(2131820916),
            right1,
            120
        )
    }

    override fun onRestoreState(savedInstanceState: Bundle) {

    }

    override fun showBackButton(): Boolean {
        return true
    }

    override fun initListener() {
    }

    override fun getNextTextRes(): Int? {
        return 2131821297
    }

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    /**
     * The ordering here matters: the pre-draw listener is registered before any layout pass, and
     * updateWeightText reads the weightState that initData set.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setupProgress(
            3,
            4,
            7,
            7,
            getString(2131820575)
        )
        titleTv = findViewById(R.id.title_tv)
        weightChangeTv = findViewById(R.id.weight_change_tv)
        desTv = findViewById(R.id.des_tv)
        monthTv = findViewById(R.id.month_tv)
        dateDialogView = findViewById<DateDialogView>(R.id.date_dialog_view)
        todayTv = findViewById(R.id.today_tv)
        featureDateTv = findViewById(R.id.feature_date_tv)
        advanceDateTv = findViewById(R.id.advance_date_tv)
        chartLottieView = findViewById(R.id.chart_lottie_view)
        greatLottieView = findViewById(R.id.great_lottie_view)
        noTouchView = findViewById(R.id.no_touch_view)
        dayAnimateRv = findViewById(R.id.day_animate_rv)
        monthAnimateRv = findViewById(R.id.month_animate_rv)
        alignViewsOnPreDraw()
        titleTv?.text = getString(2131821085)
        desTv?.text = getString(2131821083)
        // 55 and 83 match the ends of the range used by buildDateLabels, so these labels agree
        // with where the wheels stop.
        advanceDateTv?.text = formatDateOffset(55)
        featureDateTv?.text = formatDateOffset(83)
        dateDialogView?.dateTv?.text = formatDateOffset(55)
        greatLottieView?.setAnimation(StringDecoder.decode("", ""))
        // Timed so the second Lottie plays after 1000 ms, when the dialog's slide (1000 ms start
        // delay) begins.
        handler.sendEmptyMessageDelayed(MSG_PLAY_GREAT, 1000)
        updateWeightText()
        animateDateDialogIn()
        // Each wheel gets its own adapter and a vertical LinearLayoutManager, which smoothScrollTo
        // depends on.
        val dayAdapter = WheelAdapter()
        dayAnimateRv?.adapter = dayAdapter
        dayAnimateRv?.layoutManager = LinearLayoutManager(this)

        dayAdapter.setItems(dayLabels)


        val monthAdapter = WheelAdapter()
        monthAnimateRv?.adapter = monthAdapter
        monthAnimateRv?.layoutManager = LinearLayoutManager(this)

        monthAdapter.setItems(monthLabels)


        val dateAdapter = WheelAdapter(R.layout.item_wheel_white)
        dateDialogView?.dateRv?.adapter = dateAdapter
        dateDialogView?.dateRv?.layoutManager = LinearLayoutManager(this)

        dateAdapter.setItems(dateLabels)

        // Swallows clicks on the overlay
        noTouchView?.setOnClickListener { }
        // Sizes the month wheel to its widest label on the next layout pass.
        setupMonthList()
        // The day and month wheels start scrolling after 500 ms; the dialog's date wheel after
        // 1000 ms, as the dialog begins to slide.
        handler.sendEmptyMessageDelayed(MSG_SCROLL_DAY, 500)
        handler.sendEmptyMessageDelayed(MSG_SCROLL_MONTH, 500)
        handler.sendEmptyMessageDelayed(MSG_SCROLL_DATE, 1000)
    }


    /**
     * Slides the dialog by a fraction of screen width and queues the advance-label fade-in at 1000
     * ms. Example: 1080 px screen, state 1 ratio 0.203 gives from = 219.24, so the slide ends at
     * -219.24.
     */
    fun animateDateDialogIn() {
        val offsetRatio = getOffsetRatio()
        val from = DisplayUtils.getScreenWidth(this) * offsetRatio.first
        slideViewIn(dateDialogView, -from)
        handler.sendEmptyMessageDelayed(MSG_SLIDE_ADVANCE, 1000)

    }

    /**
     * Falls back to (0, 0) for a state with no entry, so the dialog would not move.
     */
    fun getOffsetRatio(): FloatPair {
        return offsetRatios[weightState] ?: FloatPair(0f, 0f)
    }

    fun setupMonthList() {
        alignRecyclerWidth(monthAnimateRv!!)
    }

    /**
     * On the first global layout, sets the recycler's width to the widest month label, measured
     * through monthTv. monthTv is left showing the last month in the list afterwards.
     */
    fun alignRecyclerWidth(recyclerView: RecyclerView) {
        val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                var maxWidth = 0
                monthLabels.forEach { month ->
                    val mTv = monthTv
                    if (mTv != null) {
                        mTv.text = month
                        val width = measureWidth(mTv)
                        maxWidth = width.coerceAtLeast(maxWidth)
                    }
                }
                // An empty monthLabels, or a missing monthTv, leaves maxWidth at 0.
                recyclerView.layoutParams.width = maxWidth
                recyclerView.requestLayout()
                // Removed after one pass so that requestLayout does not trigger this sizing again.
                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * UNSPECIFIED passed as both specs lets the view report its natural size, ignoring any parent
     * limits.
     */
    fun measureWidth(view: View): Int {
        view.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        return view.measuredWidth
    }

    /**
     * Clears all three lists first so that a repeat call does not duplicate labels.
     */
    fun buildDateLabels() {
        dayLabels.clear()
        monthLabels.clear()
        dateLabels.clear()
        val today = Calendar.getInstance()
        // Starts at 83 days ahead and steps back one day per loop.
        today.add(Calendar.DATE, 83)

        val formatter = SimpleDateFormat(StringDecoder.decode("", ""), LayoutDirectionChecker.instance.getLocale())
        val monthFormatter = SimpleDateFormat(StringDecoder.decode("", ""), LayoutDirectionChecker.instance.getLocale())

        // 29 iterations, covering offsets 83 down to 55 inclusive.
        for (step in 55 until 84) {
            val last = monthFormatter.format(today.time)
            // Adds a month only when it differs from the last one added; the days run in order, so
            // this keeps one entry per month.
            if (monthLabels.isEmpty() || CollectionUtils.last(monthLabels) != last) {
                monthLabels.add(last)
            }
            dayLabels.add(formatter.format(today.time))
            today.add(Calendar.DATE, -1)
        }
        dateLabels.addAll(getEndpointDates())
    }

    fun getMarginRatio(): FloatPair {
        return marginRatios[weightState] ?: FloatPair(0f, 0f)

    }

    /**
     * Must run after loadWeightTrend, because factor is chosen from weightState.
     */
    fun initMarginRatios() {
        marginRatios.clear()
        marginRatios[0] = FloatPair(0.135f, 0.47f)
        marginRatios[1] = FloatPair(0.135f, 0.98f)
        marginRatios[2] = FloatPair(0.135f, 0.92f)

        offsetRatios.clear()
        offsetRatios[0] = FloatPair(0.213f, 0.47f)
        offsetRatios[1] = FloatPair(0.203f, 0.98f)
        offsetRatios[2] = FloatPair(0.204f, 0.92f)

        // The shared vertical fraction for all three label columns: 0.13 for state 1, 0.12 for
        // state 2, 0.03 otherwise (state 0).
        val factor = when (weightState) {

            1 -> 0.13f
            2 -> 0.12f
            else -> 0.03f
        }

        columnRatios.clear()
        columnRatios[leftIndex] = FloatPair(0.13f, factor)
        columnRatios[midIndex] = FloatPair(0.65f, factor)
        columnRatios[rightIndex] = FloatPair(0.87f, factor)
    }

    /**
     * Runs before every draw of the chart and resets the dialog's margins and the three label
     * positions from current sizes. It returns true so that drawing proceeds.
     */
    private fun alignViewsOnPreDraw() {

        val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {

                val width = chartLottieView?.width ?: 0
                val height = chartLottieView?.height ?: 0
                val rvWidth = dateDialogView?.width ?: 0
                val rvHeight = dateDialogView?.height ?: 0
                // Requires dateDialogView to exist inside a ConstraintLayout; a null view or
                // another parent makes this cast throw.
                val params = dateDialogView?.layoutParams as ConstraintLayout.LayoutParams
                val horizontalRatio = getMarginRatio().first
                val verticalRatio = getMarginRatio().second
                // Example: chart 1000 x 600, dialog width 300, state 1: right margin 1000*0.135 -
                // 150 = -15, bottom margin 600*0.98 = 588.
                params.setMargins(
                    0, 0, (width * horizontalRatio - rvWidth / 2).toInt(), (height * verticalRatio).toInt()
                )
                dateDialogView?.layoutParams = params
                positionLabel(todayTv, leftIndex)
                positionLabel(featureDateTv, rightIndex)
                positionLabel(advanceDateTv, midIndex)
                // Keep listening until the chart and the dialog have been laid out
                if (width > 0 && height > 0 && rvWidth > 0) {
                    chartLottieView?.viewTreeObserver?.removeOnPreDrawListener(this)
                }
                return true
            }
        }
        chartLottieView?.viewTreeObserver?.addOnPreDrawListener(preDrawListener)
    }

    /**
     * BigDecimal(value) keeps the exact binary value, and HALF_UP rounds it to one decimal place;
     * e.g. 0.04 becomes 0.0 and 0.06 becomes 0.1.
     */
    private fun roundToOneDecimal(value: Double): Double {
        return BigDecimal(value)
            .setScale(1, RoundingMode.HALF_UP)
            .toDouble()
    }

    /**
     * The order (83 days, then 55 days) puts the 55-day entry last, which MSG_SCROLL_DATE scrolls
     * to.
     */
    fun getEndpointDates(): List<String> {
        val list = mutableListOf<String>()
        list.add(formatDateOffset(83))
        list.add(formatDateOffset(55))
        return list
    }

    private fun loadWeightTrend() {
        val startWeight = WelcomeActivity.sharedInstance.startWeight
        val targetWeight = WelcomeActivity.sharedInstance.targetWeight
        // Rounding first means a difference under 0.05 counts as unchanged (state 2) instead of a
        // gain or loss.
        val delta = roundToOneDecimal(targetWeight - startWeight)

        // 1: target above start, 0: target below start, 2: unchanged
        weightState = if (delta > 0) {
            1
        } else if (delta < 0) {
            0
        } else {
            2
        }
    }

    /**
     * State 1 shows buildSameWeightText with playMaintainAnimation, state 0 shows
     * buildLossWeightText with playLossAnimation, and state 2 shows buildGainWeightText with
     * playGainAnimation.
     */
    fun updateWeightText() {
        when (weightState) {
            1 -> {
                weightChangeTv?.text = buildSameWeightText()
                playMaintainAnimation()
            }

            0 -> {
                weightChangeTv?.text = buildLossWeightText()
                playLossAnimation()
            }

            2 -> {
                weightChangeTv?.text = buildGainWeightText()
                playGainAnimation()
            }
        }
    }

    /**
     * Sets the image asset folder before loading the animation, so that images the composition
     * references resolve; the loss and gain variants follow the same steps.
     */
    fun playMaintainAnimation() {
        chartLottieView?.imageAssetsFolder = StringDecoder.decode("", "")
        chartLottieView?.setAnimation(StringDecoder.decode("", ""))
        chartLottieView?.playAnimation()
    }

    fun playLossAnimation() {
        chartLottieView?.imageAssetsFolder = StringDecoder.decode("", "")
        chartLottieView?.setAnimation(StringDecoder.decode("", ""))
        chartLottieView?.playAnimation()
    }

    fun playGainAnimation() {
        chartLottieView?.imageAssetsFolder = StringDecoder.decode("", "")
        chartLottieView?.setAnimation(StringDecoder.decode("", ""))
        chartLottieView?.playAnimation()
    }


    /**
     * Formats the string resource with the weight change and colors the first occurrence of that
     * value. The formatted text must contain valueText, or indexOf returns -1 for the span bounds.
     */
    fun buildSameWeightText(): SpannableStringBuilder {
        val valueText = getWeightChangeText()
        val text = getString(2131820871, valueText, "")
        return SpannableStringBuilder().apply {
            append(text)
            setSpan(
                ForegroundColorSpan(
                    getColor(R.color.guide_highlight_color)
                ),
                text.indexOf(valueText),
                text.indexOf(valueText) + valueText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Same highlighting as buildSameWeightText, with another string resource.
     */
    fun buildLossWeightText(): SpannableStringBuilder {
        val valueText = getWeightChangeText()
        val text = getString(2131821040, valueText, "")
        return SpannableStringBuilder().apply {
            append(text)
            setSpan(
                ForegroundColorSpan(
                    getColor(R.color.guide_highlight_color)
                ),
                text.indexOf(valueText),
                text.indexOf(valueText) + valueText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Converts both weights with MathUtils.convertWeight when weightUnit is not 0, then formats
     * the absolute difference and appends the unit suffix. The value is not passed through
     * roundToOneDecimal.
     */
    fun getWeightChangeText(): String {
        var start = WelcomeActivity.sharedInstance.startWeight
        var target = WelcomeActivity.sharedInstance.targetWeight
        if (WelcomeActivity.sharedInstance.weightUnit != 0) {
            start = MathUtils.convertWeight(
                start,
                0
            )
            target = MathUtils.convertWeight(
                target,
                0
            )
        }
        // Absolute value, so the text shows the size of the change and the string resource carries
        // its direction.
        val delta = Math.abs(target - start)
        val deltaText = String.format(StringDecoder.decode("", ""), delta)
        return deltaText + getUnitSuffix()
    }

    /**
     * Passes an empty argument and adds no highlight, because no weight value appears in this
     * text.
     */
    fun buildGainWeightText(): SpannableStringBuilder {
        val text = getString(2131821373, "")
        return SpannableStringBuilder().apply { append(text) }
    }

    /**
     * Picks the unit string by the same weightUnit test that getWeightChangeText uses, so the
     * suffix matches the conversion applied.
     */
    fun getUnitSuffix(): String {
        return if (WelcomeActivity.sharedInstance.weightUnit == 0) {
            getString(2131820999)
        } else {
            getString(2131820987)
        }
    }


    /**
     * Counts offset calendar days from now, in the default time zone, then formats with
     * DateFormatter using the application context.
     */
    fun formatDateOffset(offset: Int): String {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, offset)
        return DateFormatter.formatDate(calendar.timeInMillis, applicationContext)
    }

    override fun onSaveInstanceState(outState: Bundle) {

    }

    override fun onDoubleOnclick(v: View) {

    }


    /**
     * loadWeightTrend must come first, since initMarginRatios reads weightState; buildDateLabels
     * fills the lists that the wheel adapters show.
     */
    override fun initData(savedInstanceState: Bundle?) {
        loadWeightTrend()
        initMarginRatios()
        buildDateLabels()
    }

}
