/*
 * Shows a weight prediction page: stored current and target weights yield a status of gain, lose
 * or maintain. The status picks the headline text, the Lottie chart and the fractional chart
 * coordinates where a date dialog and three date labels sit. initData computes the status, then
 * the point maps, then the date lists. initView binds views, sets text, starts a slide and queues
 * Handler messages that scroll the day and month lists and spin the dialog. Placement waits for
 * pre-draw and global-layout callbacks, because view sizes are zero until measured.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlin.math.abs

import base.BaseActivity
import app.common.StringDecoder
import datetime.TimeFormatter
import display.ScreenUtils
import explore.AppSettings
import locale.LocaleHelper
import spacing.ChartPoint
import widget.CenterSmoothScroller
import widget.TextListAdapter

import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.view.DateDialogView
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.views.CustomTypefaceSpan

class GuideAboutYouSummeryActivity : BaseActivity() {

    private var chartLottieView: LottieAnimationView? = null
    private var titleView: TextView? = null
    private var weightChangeView: TextView? = null
    private var descriptionView: TextView? = null
    private var monthView: TextView? = null
    private var todayView: TextView? = null
    private var featureDateView: TextView? = null
    private var advanceDateView: TextView? = null
    private var dateDialogView: DateDialogView? = null
    private var noTouchView: View? = null
    private var dayRecyclerView: RecyclerView? = null
    private var monthRecyclerView: RecyclerView? = null
    /**
     * Key for the left label in positionPoints; middleIndex and rightIndex give keys 1 and 2.
     */
    private var leftIndex: Int = 0
    /**
     * Message ids for the handler below; each must stay distinct because the handler switches on
     * msg.what.
     */
    private val msgAnimateLabel = 2
    private val msgBiggerAnimation = 4
    private val msgScrollDay = 5
    private val msgScrollMonth = 6
    private val msgShowDialog = 7

    private val middleIndex = 1
    private val rightIndex = 2
    /**
     * Always one of the three STATUS_ constants once computeStatus has run, so it also serves as
     * the key into lossPoints and gainPoints.
     */
    private var status: Int = STATUS_GAIN
    /**
     * Keyed by status (0 to 2); values are fractions of the chart size used for the date dialog's
     * margins.
     */
    private val lossPoints: MutableMap<Int, ChartPoint> = LinkedHashMap()
    /**
     * Keyed by status; only x is read, as a fraction of screen width, to size the dialog's slide
     * in startFirstAnimation.
     */
    private val gainPoints: MutableMap<Int, ChartPoint> = LinkedHashMap()
    /**
     * Keyed by leftIndex, middleIndex and rightIndex; x differs per label while y is shared and
     * depends on status.
     */
    private val positionPoints: MutableMap<Int, ChartPoint> = LinkedHashMap()
    /**
     * Filled by buildDateLists in descending date order, so the last item is the earliest date.
     */
    private val dayLabels: MutableList<String> = mutableListOf()
    private val monthLabels: MutableList<String> = mutableListOf()
    private val dialogDates: MutableList<String> = mutableListOf()
    /**
     * Replaced in onCreate before super.onCreate; chooses the layout and whether the headline is
     * static or built with spans.
     */
    private var isEnglish = true

    /**
     * Runs on the main thread so the delayed steps can touch views; returning true marks every
     * message as handled.
     */
    private val handler: Handler = Handler(Looper.getMainLooper()) { msg ->
        when (msg.what) {
            msgAnimateLabel -> {
                // The label starts 11% of the screen width away and slides back to rest while
                // fading in. For example, on a 1080 px screen it travels 118.8 px.
                val distance = ScreenUtils.getScreenWidth(this@GuideAboutYouSummeryActivity) * 0.11f
                slideInWithFade(advanceDateView, -distance)
            }

            msgBiggerAnimation -> {
                playBiggerAnimation()
            }

            msgScrollDay -> {
                // Targets the last index, which holds the earliest date, so the list stops on the
                // date DAYS_FROM_NOW ahead.
                smoothScrollTo(dayRecyclerView, 15f, dayLabels.size - 1)
            }

            msgScrollMonth -> {
                smoothScrollTo(monthRecyclerView, 10f, monthLabels.size - 1)
            }

            msgShowDialog -> {
                dateDialogView?.spinDateScroll()
            }

            else -> {}
        }

        true
    }

    /**
     * Must run after computeStatus, because the shared y of the label positions is chosen from
     * status. For example, STATUS_GAIN places all three labels at 0.13 of the chart height.
     */
    fun initPointMaps() {
        lossPoints.clear()
        lossPoints[0] = ChartPoint(0.135f, 0.47f)
        lossPoints[1] = ChartPoint(0.135f, 0.98f)
        lossPoints[2] = ChartPoint(0.135f, 0.92f)
        gainPoints.clear()
        gainPoints[0] = ChartPoint(0.213f, 0.47f)
        gainPoints[1] = ChartPoint(0.203f, 0.98f)
        gainPoints[2] = ChartPoint(0.204f, 0.92f)

        positionPoints.clear()
        val text = when (status) {
            STATUS_LOSE -> 0.03f
            STATUS_GAIN -> 0.13f
            STATUS_MAINTAIN -> 0.12f
            else -> 0.03f
        }
        positionPoints[leftIndex] = ChartPoint(0.13f, text)
        positionPoints[middleIndex] = ChartPoint(0.65f, text)
        positionPoints[rightIndex] = ChartPoint(0.87f, text)
    }

    private fun smoothScrollTo(
        recycler: RecyclerView?,
        speed: Float,
        position: Int,
    ) {
        recycler ?: return
        // The unchecked cast needs a LinearLayoutManager to be set already; initView sets one
        // before the 500 ms scroll messages fire.
        val manager = recycler.layoutManager as LinearLayoutManager

        val scroller = CenterSmoothScroller(this, manager, speed)
        scroller.targetPosition = position
        recycler.layoutManager?.startSmoothScroll(scroller)
    }

    override fun initView(arguments: Bundle?) {
        val name = resources.getString(R.string.fitness_assessment)
        setupProgress(4, 4, 4, 13, TextFormatter.toTitleCaseWords(name))

        titleView = findViewById(R.id.title_tv)
        weightChangeView = findViewById(R.id.weight_change_tv)
        descriptionView = findViewById(R.id.des_tv)
        monthView = findViewById(R.id.month_tv)
        dateDialogView = findViewById(R.id.date_dialog_view)
        todayView = findViewById(R.id.today_tv)
        featureDateView = findViewById(R.id.feature_date_tv)
        advanceDateView = findViewById(R.id.advance_date_tv)
        chartLottieView = findViewById(R.id.chart_lottie_view)
        noTouchView = findViewById(R.id.no_touch_view)
        dayRecyclerView = findViewById(R.id.day_animate_rv)
        monthRecyclerView = findViewById(R.id.month_animate_rv)
        // Registered early because the listener only acts once the chart and dialog have real
        // sizes after layout.
        setupPreDrawListener()

        // The English layout keeps a separate weight-change line under a fixed title. Other
        // languages fold the weight and date into the title and hide that line.
        if (isEnglish) {
            titleView?.text = getString(R.string.prediction_text)
            weightChangeView?.setVisibility(View.VISIBLE)
        } else {
            titleView?.text = buildPredictionText()
            weightChangeView?.setVisibility(View.GONE)
        }
        descriptionView?.text = getString(R.string.new_guide_plan_des_2_gpt)


        advanceDateView?.text = formatDateOffset(DAYS_FROM_NOW)
        featureDateView?.text = formatDateOffset(DATE_RANGE_DAYS)
        // Runs in both branches, since it also starts the status-specific chart animation even
        // when the text view is hidden.
        setupWeightChangeText()
        startFirstAnimation()

        val dayAdapter = TextListAdapter()
        dayRecyclerView?.adapter = dayAdapter
        dayRecyclerView?.layoutManager = LinearLayoutManager(this)
        dayAdapter.setData(dayLabels)


        val monthAdapter = TextListAdapter()
        monthRecyclerView?.adapter = monthAdapter
        val monthLayoutManager = LinearLayoutManager(this)
        monthRecyclerView?.layoutManager = monthLayoutManager
        monthAdapter.setData(monthLabels)

        dateDialogView?.setDateList(dialogDates)

        // An empty click listener makes this view consume taps, so touches do not reach the views
        // beneath it.
        noTouchView?.setOnClickListener {}

        setupRecyclerLayout()
        // The list scrolls wait 500 ms and the dialog spin waits 1000 ms, giving layout and the
        // first animation time to start.
        handler.sendEmptyMessageDelayed(msgScrollDay, 500)
        handler.sendEmptyMessageDelayed(msgScrollMonth, 500)
        handler.sendEmptyMessageDelayed(msgShowDialog, 1000)
    }

    private fun playBiggerAnimation() {
        val view = dateDialogView ?: return
        // Both animators run from 0 past 1.1 back to 1 over 1000 ms, giving an overshoot before
        // settling.
        val scaleX = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), 0f, 1.1f, 1f)
        val scaleY = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), 0f, 1.1f, 1f)
        AnimatorSet().run {
            duration = 1000
            playTogether(scaleX, scaleY)
            start()
        }
    }

    private fun setupPreDrawListener() {
        val listener = object : ViewTreeObserver.OnPreDrawListener {
            // Example: a 1000 px chart, a 200 px dialog and STATUS_GAIN (point 0.135, 0.98) give a
            // right margin of 135 - 100 = 35 and a bottom margin of 0.98 of the chart height.
            override fun onPreDraw(): Boolean {
                val canvasWidth = chartLottieView?.width ?: 0
                val canvasHeight = chartLottieView?.height ?: 0
                val dialogWidth = dateDialogView?.width ?: 0
                val dialogHeight = dateDialogView?.height ?: 0
                val params =
                    dateDialogView?.layoutParams as ConstraintLayout.LayoutParams
                val maintainPoint = getLossPoint()
                params.setMargins(
                    0, 0,
                    (canvasWidth * maintainPoint.x - dialogWidth / 2).toInt(),
                    (canvasHeight * maintainPoint.y).toInt()
                )
                dateDialogView?.setLayoutParams(params)
                placeWeightText(todayView, leftIndex)
                placeWeightText(featureDateView, rightIndex)
                placeWeightText(advanceDateView, middleIndex)

                // Before layout the sizes are 0, so the listener stays registered and recomputes
                // on the next frame until all three sizes are positive.
                if (canvasWidth > 0 && canvasHeight > 0 && dialogWidth > 0) {
                    chartLottieView?.viewTreeObserver?.removeOnPreDrawListener(this)
                }
                // Returning true lets the pending frame draw.
                return true
            }
        }
        chartLottieView?.viewTreeObserver?.addOnPreDrawListener(listener)
    }

    private fun placeWeightText(textView: TextView?, index: Int) {
        textView ?: return
        val canvasWidth = chartLottieView?.width ?: 0
        val canvasHeight = chartLottieView?.height ?: 0
        val textWidth = textView.width
        val textHeight = textView.height
        val params = textView.layoutParams as ConstraintLayout.LayoutParams
        // Centers the label on the x fraction. For example, a 1000 px chart, the middle x of 0.65
        // and a 100 px text width give 650 - 50 = 600.
        val left = (canvasWidth * getPositionPoint(index).x - textWidth / 2).toInt()
        // The bottom margin is the chart height share minus the text height. For example, a 500 px
        // chart, y 0.13 and a 40 px text give -(40 - 65) = 25.
        val top = -(textHeight - canvasHeight * getPositionPoint(index).y).toInt()
        params.setMargins(left, 0, 0, top)
        textView.setLayoutParams(params)
    }

    private fun startFirstAnimation() {

        val screenWidth = ScreenUtils.getScreenWidth(this)
        // With STATUS_GAIN on a 1080 px screen this is 0.203 * 1080 = 219.24, so the dialog moves
        // to -219.24.
        val offset = screenWidth * getGainPoint().x
        animateSlideUp(dateDialogView, -offset)
        // Timed to match the slide's 1000 ms start delay, so the date label appears as the dialog
        // begins moving.
        handler.sendEmptyMessageDelayed(msgAnimateLabel, 1000)
    }

    private fun getLossPoint(): ChartPoint {
        return lossPoints[status] ?: ChartPoint(0f, 0f)
    }

    private fun getGainPoint(): ChartPoint {
        return gainPoints[status] ?: ChartPoint(0f, 0f)
    }

    private fun getPositionPoint(index: Int): ChartPoint {
        return positionPoints[index] ?: ChartPoint(0f, 0f)
    }

    private fun setupWeightChangeText() {
        // No else branch is needed, because computeStatus only ever assigns one of these three
        // values.
        when (status) {
            STATUS_GAIN -> {
                weightChangeView?.text = buildGainText()
                playGainAnimation()
            }

            STATUS_LOSE -> {
                weightChangeView?.text = buildLoseText()
                playLoseAnimation()
            }

            STATUS_MAINTAIN -> {
                weightChangeView?.text = buildSuccessText()
                playSuccessAnimation()
            }
        }

    }

    private fun playGainAnimation() {
        chartLottieView?.imageAssetsFolder = StringDecoder.decode("", "")
        chartLottieView?.setAnimation(StringDecoder.decode("", ""))
        chartLottieView?.playAnimation()
    }

    private fun playLoseAnimation() {
        chartLottieView?.imageAssetsFolder = StringDecoder.decode("", "")
        chartLottieView?.setAnimation(StringDecoder.decode("", ""))
        chartLottieView?.playAnimation()
    }

    private fun playSuccessAnimation() {
        chartLottieView?.imageAssetsFolder = StringDecoder.decode("", "")
        chartLottieView?.setAnimation(StringDecoder.decode("", ""))
        chartLottieView?.playAnimation()
    }

    private fun buildGainText(): SpannableStringBuilder {

        val weightText = formatWeightChange()
        // In English the date is left out of the sentence, so it is passed as an empty string.
        val dateText = if (isEnglish) "" else formatDateOffset(DATE_RANGE_DAYS) // 83 days
        val fullText = getString(R.string.gain_x_by_gpt, weightText, dateText)

        val spannable = SpannableStringBuilder()
        spannable.append(fullText)
        // indexOf finds the first occurrence, so the highlight covers the weight wherever the
        // resource string puts it.
        spannable.setSpan(
            ForegroundColorSpan(getColor(R.color.guide_highlight_color)),
            fullText.indexOf(weightText), fullText.indexOf(weightText) + weightText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Skipped in English because dateText is empty there and would only yield an empty span at
        // index 0.
        if(!isEnglish) {
            spannable.setSpan(
                ForegroundColorSpan(getColor(R.color.guide_highlight_color)),
                fullText.indexOf(dateText), fullText.indexOf(dateText) + dateText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }

    private fun buildLoseText(): SpannableStringBuilder {

        val weightText = formatWeightChange()
        val dateText = if (isEnglish) "" else formatDateOffset(DATE_RANGE_DAYS) // 83 days
        val fullText = getString(R.string.lose_x_by_gpt, weightText, dateText)

        val spannable = SpannableStringBuilder()
        spannable.append(fullText)
        spannable.setSpan(
            ForegroundColorSpan(getColor(R.color.guide_highlight_color)),
            fullText.indexOf(weightText), fullText.indexOf(weightText) + weightText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        if(!isEnglish) {
            spannable.setSpan(
                ForegroundColorSpan(getColor(R.color.guide_highlight_color)),
                fullText.indexOf(dateText), fullText.indexOf(dateText) + dateText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }

    private fun buildSuccessText(): SpannableStringBuilder {

        // The maintain text carries no weight, so only the date can be highlighted.
        val dateText = if (isEnglish) "" else formatDateOffset(DATE_RANGE_DAYS) // 83 days
        val fullText = getString(R.string.success_by_gpt, dateText)

        val spannable = SpannableStringBuilder()
        spannable.append(fullText)
        if(!isEnglish) {
            spannable.setSpan(
                ForegroundColorSpan(getColor(R.color.guide_highlight_color)),
                fullText.indexOf(dateText), fullText.indexOf(dateText) + dateText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }

    private fun buildDateLists() {
        dayLabels.clear()
        monthLabels.clear()
        dialogDates.clear()

        val cal = Calendar.getInstance()
        // The dates start DATE_RANGE_DAYS ahead and step back one day per loop.
        cal.add(Calendar.DAY_OF_MONTH, DATE_RANGE_DAYS)

        val dayFormatter = SimpleDateFormat(StringDecoder.decode("", ""), LocaleHelper.instance.getLocale())
        val dateFormatter = SimpleDateFormat(StringDecoder.decode("", ""), LocaleHelper.instance.getLocale())

        // Runs 29 times, for offsets 83 down to 55 inclusive, so dayLabels holds 29 dates from
        // latest to earliest.
        for (i in DAYS_FROM_NOW until DATE_RANGE_DAYS + 1) {
            val date = dateFormatter.format(cal.time)
            // A month string is added only when it differs from the previous one. Days falling in
            // the same month collapse to one entry, so monthLabels is usually much shorter than
            // dayLabels.
            if (monthLabels.isEmpty() || monthLabels.last() != date) {
                monthLabels.add(date)
            }
            val day = dayFormatter.format(cal.time)
            dayLabels.add(day)
            cal.add(Calendar.DAY_OF_MONTH, -1)
        }
        // Holds two entries, the later date (83 days) first and the earlier date (55 days) second.
        dialogDates.addAll(getDateRange())
    }

    private fun getDateRange(): List<String> {
        return listOf(formatDateOffset(DATE_RANGE_DAYS), formatDateOffset(DAYS_FROM_NOW))
    }

    private fun formatDateOffset(days: Int): String {
        val cal = Calendar.getInstance()
        cal.add(Calendar.DAY_OF_MONTH, days)
        return TimeFormatter.formatTime(cal.timeInMillis, applicationContext)
    }

    private fun computeStatus() {
        val userPref = UserPreferences.instance
        val index = userPref.getRepeatCount(this)
        val targetWeight = userPref.getHeightAsUnit(this, index)
        val currentWeight = userPref.getWeightKg(this, index)
        // Rounding to one decimal means tiny differences count as maintain. For example, 70.04
        // minus 70.0 gives 0.04, which rounds to 0.0 and yields STATUS_MAINTAIN, while 0.26 rounds
        // to 0.3 and yields STATUS_GAIN.
        val weightDelta = roundToOneDecimal((currentWeight - targetWeight).toDouble())

        status =
            if (weightDelta > 0.0) STATUS_GAIN else if (weightDelta < 0.0) STATUS_LOSE else STATUS_MAINTAIN
    }


    private fun roundToOneDecimal(value: Double): Double =
        BigDecimal(value).setScale(1, RoundingMode.HALF_UP).toDouble()

    private fun formatWeightChange(): String {
        val pref = UserPreferences.instance
        val index = pref.getRepeatCount(this)
        val targetWeight = pref.getHeightAsUnit(this, index)
        val currentWeight = pref.getWeightKg(this, index)
        // Not rounded here; abs drops the sign because status already states the direction.
        val delta = currentWeight - targetWeight
        return String.format(
            StringDecoder.decode("", ""),
            abs(delta)
        ) + getUnitLabel()
    }

    private fun formatTargetWeight(): String {
        val pref = UserPreferences.instance
        val index = pref.getRepeatCount(this)
        val targetWeight = pref.getHeightAsUnit(this, index)
        return String.format(
            StringDecoder.decode("", ""),
            targetWeight
        ) + getUnitLabel()
    }

    private fun getUnitLabel(): String {
        val index = UserPreferences.instance.getRepeatCount(this)
        // A repeat count of 0 selects pounds; any other value selects kilograms.
        return if (index == 0) getString(R.string.lbs) else getString(R.string.kg_small)
    }

    private fun measureWidth(view: TextView): Int {
        // UNSPECIFIED lets the text take its natural width, unconstrained by the parent.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        return view.measuredWidth
    }

    private fun setupRecyclerLayout() {
        setupRecyclerWidth(monthRecyclerView)
    }

    /**
     * Widens the month list to fit its longest label, so scrolling between months does not clip
     * text.
     */
    private fun setupRecyclerWidth(recyclerView: RecyclerView?) {
        recyclerView ?: return
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                var maxWidth = 0
                for (monthLabel in monthLabels) {
                    // monthView serves as a measuring tool. It is left showing the last label, and
                    // if it is null the width stays 0.
                    monthView?.text = monthLabel
                    monthView?.let { label ->
                        val width = measureWidth(label)
                        if (width > maxWidth) {
                            maxWidth = width
                        }
                    }

                }
                val params = recyclerView.layoutParams
                params.width = maxWidth
                recyclerView.requestLayout()
                // Removed after the first callback, because changing the width triggers another
                // layout pass that would call this again.
                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    private fun buildPredictionText(): SpannableString {
        var content: SpannableString
        when (status) {
            STATUS_LOSE -> {
                content = buildFormattedText(R.string.prediction_text_gpt, formatWeightChange())
            }

            STATUS_GAIN -> {
                content =
                    buildFormattedText(R.string.prediction_text_gain_gpt, formatWeightChange())
            }

            STATUS_MAINTAIN -> {
                // Uses the target weight instead of the change, since in the maintain case the
                // rounded change is zero.
                content = buildFormattedText(
                    R.string.prediction_text_maintain_gpt,
                    formatTargetWeight()
                )
            }
            else -> {
                content = buildFormattedText(R.string.prediction_text_gpt, formatWeightChange())
            }
        }
        return content
    }

    private fun buildFormattedText(resId: Int, weight: String): SpannableString {

        val date = formatDateOffset(DAYS_FROM_NOW)

        // The formatted string still holds the markers that the regex matches. Their positions are
        // in terms of fullText, not displayText.
        val fullText = getString(resId, weight, date)
        val boldRange = Regex(StringDecoder.decode("", "")).findAll(fullText)
        val displayText = fullText
            .replace(StringDecoder.decode("", ""), "")
            .replace(StringDecoder.decode("", ""), "")

        val displaySpannable = SpannableString(displayText)
        var totalTagLength = 0
        for (match in boldRange) {
            // Each earlier match is treated as having lost 7 characters to the replacements, so
            // later positions shift left by that total. For example, matches at 10..25 and 40..50
            // give spans 10..19 and 33..37.
            val start = match.range.first - totalTagLength
            val end = match.range.last - totalTagLength - 6
            displaySpannable.setSpan(
                CustomTypefaceSpan(StringDecoder.decode("", ""), ResourcesCompat.getFont(this, R.font.asap_bold)),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            displaySpannable.setSpan(RelativeSizeSpan(1.5f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            displaySpannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(this, R.color.black)
                ), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            totalTagLength += 7
        }

        // Located in displayText after the markers are removed, so the indexes need no shifting;
        // only the first occurrence is colored.
        displaySpannable.setSpan(
            ForegroundColorSpan(getColor(R.color.guide_highlight_color)),
            displayText.indexOf(weight), displayText.indexOf(weight) + weight.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        displaySpannable.setSpan(
            ForegroundColorSpan(getColor(R.color.guide_highlight_color)),
            displayText.indexOf(date), displayText.indexOf(date) + date.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return displaySpannable
    }

    override fun initListener() {}

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onSkipClick() {
        super.onSkipClick()
        startNextActivity(GuideFitnessCompareActivity::class.java, null)
    }

    override fun onNextClick() {
        super.onNextClick()
        startNextActivity(GuideFitnessCompareActivity::class.java, null)
    }

    override fun isNextEnabled(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        // Read when the layout is chosen, so isEnglish must already hold the user's setting.
        return if (isEnglish) {
            R.layout.activity_about_you_summery_en
        } else {
            R.layout.activity_about_you_summery
        }
    }

    override fun initData(arguments: Bundle?) {
        computeStatus()
        initPointMaps()
        buildDateLists()
    }

    protected override fun onSaveInstanceState(outState: Bundle) {}

    override fun onSaveState(outState: Bundle) {}

    override fun onDoubleOnclick(view: View) {}

    override fun onBackClick() {

    }

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    override fun getNextViewId(): Int? {
        return R.id.next_tv
    }

    override fun getNextTextId(): Int? {
        return R.string.rp_next
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so that any override invoked during it reads the user's
        // setting rather than the default true.
        isEnglish = AppSettings.getInstance().isEnglish(this)
        super.onCreate(savedInstanceState)
    }

    private fun animateSlideUp(view: View?, offset: Float) {
        view ?: return
        // Animates from 0 to the given offset. It waits 1000 ms, then runs for 560 ms.
        val animator = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), 0f, offset)
        AnimatorSet().run {
            duration = 560
            startDelay = 1000
            playTogether(animator)
            start()
        }
    }


    private fun slideInWithFade(view: View?, offset: Float) {
        view ?: return
        // Starts at -offset, so the caller's negative distance makes the view begin on the
        // positive side and slide back to 0 while fading from 0 to 1.
        val slideAnimator = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), -offset, 0f)
        val fadeAnimator = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), 0f, 1f)
        AnimatorSet().run {
            duration = 560
            playTogether(slideAnimator, fadeAnimator)
            // Ensures a view that starts hidden becomes visible as soon as the animation begins.
            addListener(ShowOnStartListener(view))
            start()
        }
    }

    companion object {
        @JvmField
        val TAG: String = StringDecoder.decode("", "")

        /**
         * Both values are day offsets from today. The dialog and label dates span from the nearer
         * offset to the farther one.
         */
        private const val DAYS_FROM_NOW = 55
        private const val DATE_RANGE_DAYS = 83
        /**
         * These values double as keys into lossPoints and gainPoints, so they must stay 0 to 2.
         */
        private const val STATUS_LOSE = 0
        private const val STATUS_GAIN = 1
        private const val STATUS_MAINTAIN = 2
    }

}
