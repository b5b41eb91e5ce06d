package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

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
import geometry.FloatPair
import com.airbnb.lottie.LottieAnimationView
import display.DisplayUtils
import weight.MathUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar
import java.util.LinkedHashMap
import kotlin.math.abs
import date.DateFormatter
import text.TextStyler
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.newguide.view.DateDialogView
import base.BaseActivity

class GuideBodySummeryActivity : BaseActivity() {
    companion object {
        @JvmField
        val TAG = StringDecoder.decode("", "")
    }
    private var titleTv: TextView? = null
    private var weightChangeTv: TextView? = null
    private var desTv: TextView? = null
    private var dialogDateView: DateDialogView? = null
    private var featureDateTv: TextView? = null
    private var advanceDateTv: TextView? = null
    private var todayTv: TextView? = null
    private var chartView: LottieAnimationView? = null
    private var greatView: LottieAnimationView? = null
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == msgShakeAdvance) {
            val offset = DisplayUtils.getScreenWidth(this) * 0.1f
            slideInFade(advanceDateTv, -offset)
        } else if (msg.what == msgPlayGreat) {
            val v = greatView ?: return@Handler true
            v.playAnimation()
        } else if (msg.what == msgBigger) {
            playBiggerAnimation()
        }
        return@Handler true
    }
    private val msgShakeAdvance = 2
    private val msgPlayGreat = 3
    private val msgBigger = 4

    private var todayIndex = 0
    private val advanceIndex = 1
    private val featureIndex = 2

    private val marginFactors = LinkedHashMap<Int, FloatPair>()
    private val alternateFactors = LinkedHashMap<Int, FloatPair>()
    private val indexFactors = LinkedHashMap<Int, FloatPair>()

    // 1: target above current weight, 0: below, 2: unchanged
    private var weightTrend = 2

    override fun getLayoutId(): Int {
        return R.layout.activity_body_summery
    }

    override fun getNextButtonId(): Int? {
        return R.id.next_tv
    }

    override fun getSubtitleResId(): Int? {
       return R.string.current_step
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun getAnalyticsName(): String? {
        return StringDecoder.decode("", "")
    }

    override fun onPreCreate(savedInstanceState: Bundle?) {
        computeWeightTrend()
        setupFactors()
    }

    override fun onPostCreate() {

    }
    fun setupFactors() {
        marginFactors.clear()
        marginFactors[0] = FloatPair(0.135f, 0.47f)
        marginFactors[1] = FloatPair(0.135f, 0.95f)
        marginFactors[2] = FloatPair(0.135f, 0.9f)

        alternateFactors.clear()
        alternateFactors[0] = FloatPair(0.22f, 0.47f)
        alternateFactors[1] = FloatPair(0.21f, 0.95f)
        alternateFactors[2] = FloatPair(0.21f, 0.92f)

        indexFactors.clear()
        var yFactor = 0.07f
        when (weightTrend) {
            2 -> yFactor = 0.09f
            1 -> yFactor = 0.07f
            0 -> yFactor = 0.08f
        }
        indexFactors[todayIndex] = FloatPair(0.14f, yFactor)
        indexFactors[advanceIndex] = FloatPair(0.5f, yFactor)
        indexFactors[featureIndex] = FloatPair(0.87f, yFactor)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val mainTitle = getString(R.string.hi_there_welcome_path)
        initGuideHeader(2, 4, 7, 7, mainTitle)
        titleTv = findViewById(R.id.title_tv)
        weightChangeTv = findViewById(R.id.weight_change_tv)
        desTv = findViewById(R.id.des_tv)
        dialogDateView = findViewById(R.id.dialog_date_view)
        featureDateTv = findViewById(R.id.feature_date_tv)
        advanceDateTv = findViewById(R.id.advance_date_tv)
        todayTv = findViewById(R.id.today_tv)
        chartView = findViewById(R.id.chart_lottie_view)
        greatView = findViewById(R.id.great_lottie_view)
        positionViews()
        titleTv?.text = getString(R.string.overview)
        desTv?.text = getString(R.string.overview_tips)
        featureDateTv?.text = dateText(83)
        TextStyler.setTextSize(titleTv, resources, R.dimen.sp_22)
        TextStyler.setTextSize(desTv, resources, R.dimen.sp_20)
        TextStyler.setTextSize(weightChangeTv, resources, R.dimen.sp_30)
        dialogDateView?.getDateTv()?.let {
            it.text = dateText(83)
            it.setTextColor(getColor(R.color.white))
        }
        greatView?.setAnimation(StringDecoder.decode("", ""))
        handler.sendEmptyMessageDelayed(msgPlayGreat, 1000)
        updateSummaryText()
        scheduleBigger()
    }

    override fun shouldShowBanner(): Boolean {
        return true
    }

    override fun onSaveState(output: Bundle) {
    }

    override fun onSkipClicked() {
        super.onSkipClicked()
        val title = getString(R.string.weekly_schedule)
        val subtitle = getString(R.string.train_regularly_to_achieve_fit_results_mid)
        GuidePartActivity.launch(this, title, subtitle, 112)
    }

    override fun onBeforeLayout() {
    }
    override fun onDoubleOnclick(view: View) {
    }
    override fun isSwipeBackEnabled(): Boolean {
        return true
    }

    override fun onNextClick() {
        super.onNextClick()
        val title = getString(R.string.weekly_schedule)
        val subtitle = getString(R.string.train_regularly_to_achieve_fit_results_mid)
        GuidePartActivity.launch(this, title, subtitle, 112)
    }

    private fun positionViews() {
        chartView?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val chartW = chartView?.width ?: 0
                val chartH = chartView?.height ?: 0
                val dialogW = dialogDateView?.width ?: 0
                val dialogH = dialogDateView?.height ?: 0
                val lpDialog = dialogDateView?.layoutParams as ConstraintLayout.LayoutParams
                lpDialog.setMargins(
                    0,
                    0,
                    (chartW * currentMargin().first() - dialogW / 2).toInt(),
                    (chartH * currentMargin().second()).toInt()
                )
                postPlaceView(todayTv, todayIndex)
                postPlaceView(advanceDateTv, advanceIndex)
                postPlaceView(featureDateTv, featureIndex)
                dialogDateView?.layoutParams = lpDialog
                if (chartW > 0 && chartH > 0 && dialogW > 0) {
                    chartView?.viewTreeObserver?.removeOnPreDrawListener(this)
                }
                return true
            }
        })
    }

    fun postPlaceView(view: TextView?, index: Int) {
        val v = view ?: return
        v.post { placeView(v, index) }
    }

    private fun computeWeightTrend() {
        val start = WelcomeActivity.sharedInstance.currentWeight()
        val end = WelcomeActivity.sharedInstance.targetWeight()
        val diff = roundToOneDecimal(end - start)
        weightTrend = if (diff > 0) 1 else if (diff < 0) 0 else 2
    }

    private fun roundToOneDecimal(n: Double): Double {
        val bd = BigDecimal(n).setScale(1, RoundingMode.HALF_UP)
        return bd.toDouble()
    }

    fun weightChangeText(): String {
        val s = WelcomeActivity.sharedInstance
        var start = s.currentWeight()
        var end = s.targetWeight()
        if (s.weightUnit() != 0) {
            start = MathUtils.convert(start, 0)
            end = MathUtils.convert(end, 0)
        }
        val diff = abs(end - start)
        return String.format(StringDecoder.decode("", ""), diff) + unitSuffix()
    }

    fun dateText(offsetDays: Int): String {
        val c = Calendar.getInstance()
        c.add(Calendar.DAY_OF_MONTH, offsetDays)
        return DateFormatter.format(c.timeInMillis, applicationContext)
    }

    fun currentMargin(): FloatPair {
        return marginFactors[weightTrend] ?: FloatPair(0f, 0f)
    }

    fun indexFactor(index: Int): FloatPair {
        return indexFactors[index] ?: FloatPair(0f, 0f)
    }

    private fun placeView(view: TextView, index: Int) {
        val chartW = chartView?.width ?: 0
        val chartH = chartView?.height ?: 0
        val w = view.width
        val h = view.height
        indexFactor(index).first()
        val fx = (w / 2).toFloat()
        indexFactor(index).second()
        val fy = h / 2
        val lp = view.layoutParams as ConstraintLayout.LayoutParams
        lp.setMargins((chartW * indexFactor(index).first() - fx).toInt(), 0, 0, -(h - chartH * indexFactor(index).second()).toInt())
        view.layoutParams = lp
    }

    fun buildSummaryText(): SpannableStringBuilder {
        val weight = weightChangeText()
        val date = dateText(83)
        val full = getString(R.string.summary_a_b_c_d, weight, date)
        val span = SpannableStringBuilder()
        span.append(full)
        val w1 = full.indexOf(weight)
        span.setSpan(ForegroundColorSpan(getColor(R.color.guide_highlight_color)), w1, w1 + weight.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val d1 = full.indexOf(date)
        span.setSpan(ForegroundColorSpan(getColor(R.color.guide_highlight_color)), d1, d1 + date.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    fun buildSummaryTextAlt(): SpannableStringBuilder {
        val weight = weightChangeText()
        val date = dateText(83)
        val full = getString(R.string.summary_lose_changes, weight, date)
        val span = SpannableStringBuilder()
        span.append(full)
        val w1 = full.indexOf(weight)
        span.setSpan(ForegroundColorSpan(getColor(R.color.guide_highlight_color)), w1, w1 + weight.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val d1 = full.indexOf(date)
        span.setSpan(ForegroundColorSpan(getColor(R.color.guide_highlight_color)), d1, d1 + date.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    fun buildDateText(): SpannableStringBuilder {
        val date = dateText(83)
        val full = getString(R.string.date_x, date)
        val span = SpannableStringBuilder()
        span.append(full)
        val d1 = full.indexOf(date)
        span.setSpan(ForegroundColorSpan(getColor(R.color.guide_highlight_color)), d1, d1 + date.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    fun playChartStateOne() {
        chartView?.setImageAssetsFolder(StringDecoder.decode("", ""))
        chartView?.setAnimation(StringDecoder.decode("", ""))
        chartView?.playAnimation()
    }

    fun playChartStateZero() {
        chartView?.setImageAssetsFolder(StringDecoder.decode("", ""))
        chartView?.setAnimation(StringDecoder.decode("", ""))
        chartView?.playAnimation()
    }

    fun playChartStateTwo() {
        chartView?.setImageAssetsFolder(StringDecoder.decode("", ""))
        chartView?.setAnimation(StringDecoder.decode("", ""))
        chartView?.playAnimation()
    }

    fun updateSummaryText() {
        when (weightTrend) {
            1 -> {
                weightChangeTv?.text = buildSummaryText()
                playChartStateOne()
            }
            0 -> {
                weightChangeTv?.text = buildSummaryTextAlt()
                playChartStateZero()
            }
            2 -> {
                weightChangeTv?.text = buildDateText()
                playChartStateTwo()
            }
        }
    }

    fun unitSuffix(): String {
        return if (WelcomeActivity.sharedInstance.weightUnit() == 0) getString(R.string.kg) else getString(R.string.lb)
    }

    fun slideInFade(view: View?, fromX: Float) {
        val target = view ?: return
        val translation = ObjectAnimator.ofFloat(target, StringDecoder.decode("", ""), -fromX, 0f)
        val alpha = ObjectAnimator.ofFloat(target, StringDecoder.decode("", ""), 0f, 1f)
        val set = AnimatorSet()
        set.duration = 560
        set.playTogether(translation, alpha)
        set.addListener(VisibleOnStartListener(target))
        set.start()
    }

    fun scheduleBigger() {
        handler.sendEmptyMessageDelayed(msgBigger, 1000)
    }
    fun biggerAnimation(view: View?) {
        val target = view ?: return
        val sx = ObjectAnimator.ofFloat(target, StringDecoder.decode("", ""), 0f, 1f)
        val sy = ObjectAnimator.ofFloat(target, StringDecoder.decode("", ""), 0f, 1f)
        val alpha = ObjectAnimator.ofFloat(target, StringDecoder.decode("", ""), 0.5f, 1f)
        val set = AnimatorSet()
        set.duration = 1000
        set.playTogether(sx, sy, alpha)
        set.start()
    }

    fun playBiggerAnimation() {
        val v = dialogDateView ?: return
        biggerAnimation(v)
    }
}
