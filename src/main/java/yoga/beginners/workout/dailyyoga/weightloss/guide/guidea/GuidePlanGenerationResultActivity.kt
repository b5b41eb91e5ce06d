/*
 * Shows the result screen at the end of onboarding: a personal plan summary built from the stored
 * start weight, target weight, unit, focus areas and gender, with staged animations, and then
 * routes the user onward. initPage binds every view, reads the weights, fills the texts through
 * the setup helpers, and starts the header animations. After 200 ms these hand off to
 * bindWeightResult, which picks a gain, loss or no-change chart, places the weight and week labels
 * over it once layout has run, and then runs playTextAnimations and the delayed date-dialog
 * spring. Navigation lives in onResumeAction, which picks the home, pay or lottery screen and then
 * closes the onboarding stack kept by ActivityStack.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import app.billing.BillingPriceHelper as PremiumUtils
import display.ScreenUtils
import androidx.dynamicanimation.animation.DynamicAnimation as MotionProperties
import androidx.dynamicanimation.animation.SpringAnimation as SpringMotion
import explore.AppSettings
import app.common.StringDecoder
import app.ui.widgets.CalendarViewHolder
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.airbnb.lottie.LottieAnimationView
import base.BaseActivity
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.Format
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.abs
import app.settings.AppPrefs
import app.settings.DateUtils
import app.settings.MathUtils2
import app.settings.OnboardingPrefs
import app.settings.WorkoutProgressUtils
import locale.LocaleHelper
import analytics.EventLogger
import tracking.Analytics
import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.LotteryActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.PlanActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.ActivityStack
import yoga.beginners.workout.dailyyoga.weightloss.guide.view.DateDialogView
import yoga.beginners.workout.dailyyoga.weightloss.iap.PayActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.ActivityChecks
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore
import yoga.beginners.workout.dailyyoga.weightloss.utils.RetentionTracker
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.SYSTEM_AND_IME_TYPES
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyPaddingWithBlock
import yoga.beginners.workout.dailyyoga.weightloss.views.CustomTypefaceSpan
import yoga.beginners.workout.dailyyoga.weightloss.views.MalePointsView as GoalPersonViewB
import yoga.beginners.workout.dailyyoga.weightloss.views.MalePointsView
import yoga.beginners.workout.dailyyoga.weightloss.views.PrepiumRippleView
import yoga.beginners.workout.dailyyoga.weightloss.views.WeekPlanView

/**
 * Fields are lateinit views bound in initPage. Any method that touches them must run after
 * initPage, which the base class drives through its hooks.
 */
class GuidePlanGenerationResultActivity : BaseActivity() {
    private lateinit var rippleView: PrepiumRippleView
    private lateinit var bottomContentLayout: ConstraintLayout
    private lateinit var lottieView: LottieAnimationView
    private lateinit var weekPlan1: WeekPlanView
    private lateinit var titleView: TextView
    private lateinit var calendarLayout: RelativeLayout
    private lateinit var weekPlan2: WeekPlanView
    private lateinit var weekPlan4: WeekPlanView
    private lateinit var weekPlan3: WeekPlanView
    private lateinit var weightDialogView: DateDialogView
    /**
     * Public and lateinit. It is assigned only in setupCalendar, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var calendarViewHolder: CalendarViewHolder
    private lateinit var summaryView: TextView
    private lateinit var durationSubView: TextView
    private lateinit var endDateView: TextView
    private lateinit var firstWeightView: TextView
    private lateinit var firstHalfWeightView: TextView
    private lateinit var secondWeightView: TextView
    private lateinit var firstWeekView: TextView
    private lateinit var firstHalfWeekView: TextView
    private lateinit var secondWeekView: TextView
    private lateinit var startGuideline: Guideline
    private lateinit var endGuideline: Guideline
    private lateinit var startWeightView: TextView
    private lateinit var startDateView: TextView
    private lateinit var dateView: TextView
    private lateinit var goalPersonContainer: FrameLayout
    private lateinit var successView: TextView
    private lateinit var personalSubView1: TextView
    private lateinit var personalSubView2: TextView
    /**
     * Main-looper handler that posts the 200 ms header hand-off and the 1640 ms date-dialog
     * reveal.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * True when AppSettings reports English. setupWeightTexts and setupStartWeightText read it to
     * decide whether the end date gets its own dateView or is embedded in the success headline.
     */
    private var showDate = true

    override fun getLayoutId(): Int = R.layout.activity_plan_generation_result_new

    override fun getPageName(): String = StringDecoder.decode("", "")

    override fun getToolbarId(): Int = R.id.plan_generation_join_bt

    override fun getButtonTextRes(): Int = R.string.join_now

    override fun isAdAllowed(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so any page setup the base class starts from there
        // already sees the locale flag.
        showDate = AppSettings.getInstance().isEnglish(this)
        super.onCreate(savedInstanceState)
    }

    override fun isImmersive(): Boolean = false

    /**
     * Routing runs in this base-class hook. A premium user goes straight home. A non-premium user
     * whose language is not secondary and whose channel is not primary gets the pay screen with
     * -1L. Otherwise the lottery opens once, until RemoteConfigStore reports it done, and after
     * that the user goes home.
     */
    override fun onResumeAction() {
        super.onResumeAction()

        if (PremiumUtils.isPremiumUser(this)) {
            openHome()
        } else {
            if (!RemoteConfigStore.isLanguageSecondary(this)
                && !RemoteConfigStore.isPrimaryChannel(this)
            ) {
                PayActivity.launch(this, -1L)
            } else if (!RemoteConfigStore.isLotteryDone()) {
                startActivity(Intent(this, LotteryActivity::class.java))
            } else {
                openHome()
            }
        }

        // Runs after whichever screen was started, so the onboarding activities registered in
        // ActivityStack are closed in every branch.
        finishStack()
    }

    private fun finishStack() {
        ActivityStack.getInstance().finishAll()
    }

    /**
     * Only reached from openHome in the secondary-region case. It stacks the plan screen over the
     * home screen and passes the stored plan id as an extra.
     */
    private fun openPlan() {
        val intent = Intent(this, PlanActivity::class.java)
        intent.putExtra(StringDecoder.decode("", ""), UserPreferences.getPlanId(this))
        intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        startActivity(intent)
    }

    /**
     * 跳首页
     */
    private fun openHome() {
        val intent = Intent(this, LWIndexActivity::class.java)
        intent.putExtra(StringDecoder.decode("", ""), true)
        intent.putExtra(StringDecoder.decode("", ""), false)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        if (RemoteConfigStore.isSecondaryRegion(this)) {
            val guideResult = RetentionTracker.getRetentionLabel()
            EventLogger.logEvent(
                this@GuidePlanGenerationResultActivity,
                StringDecoder.decode("", ""),
                guideResult,
            )
            Analytics.logEvent(applicationContext, StringDecoder.decode("", ""))
            openPlan()
        }
    }

    override fun onStopAction() {
        super.onStopAction()
    }

    override fun onDoubleOnclick(view: View) {
    }

    override fun onPageReady() {
    }

    override fun onPageShown() {
    }

    override fun onDestroy() {
        // Cancels the ripple so it stops even when the activity dies before the 6000 ms stopRipple
        // callback fires.
        rippleView.cancel()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed and goes nowhere, so this page can only be left through the
        // routing in onResumeAction.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Binds all views first, because every setup helper called at the end writes into them.
     */
    override fun initPage(savedInstanceState: Bundle?) {
        titleView = findViewById<TextView>(R.id.title_tv)
        successView = findViewById<TextView>(R.id.success_tv)
        dateView = findViewById<TextView>(R.id.date_tv)
        startWeightView = findViewById<TextView>(R.id.start_weight_tv)
        lottieView = findViewById<LottieAnimationView>(R.id.lottie_view)
        weightDialogView = findViewById<DateDialogView>(R.id.weight_dialog_view)
        endDateView = findViewById<TextView>(R.id.end_date)
        summaryView = findViewById<TextView>(R.id.summery_tv)
        calendarLayout = findViewById<RelativeLayout>(R.id.calendar_ll)
        personalSubView1 = findViewById<TextView>(R.id.personal_sub_tv_1)
        durationSubView = findViewById<TextView>(R.id.duration_sub_tv)
        personalSubView2 = findViewById<TextView>(R.id.personal_sub_tv_2)
        weekPlan1 = findViewById<WeekPlanView>(R.id.week_plan_1)
        weekPlan2 = findViewById<WeekPlanView>(R.id.week_plan_2)
        weekPlan3 = findViewById<WeekPlanView>(R.id.week_plan_3)
        weekPlan4 = findViewById<WeekPlanView>(R.id.week_plan_4)
        rippleView = findViewById<PrepiumRippleView>(R.id.prepium_ripple_view)
        goalPersonContainer = findViewById<FrameLayout>(R.id.goal_person_container)
        startDateView = findViewById<TextView>(R.id.start_date)
        startGuideline = findViewById<Guideline>(R.id.start_guideline)
        endGuideline = findViewById<Guideline>(R.id.end_guideline)
        firstWeightView = findViewById<TextView>(R.id.first_weight_tv)
        firstHalfWeightView = findViewById<TextView>(R.id.first_half_weight_tv)
        secondWeightView = findViewById<TextView>(R.id.second_weight_tv)
        firstWeekView = findViewById<TextView>(R.id.first_week_tv)
        firstHalfWeekView = findViewById<TextView>(R.id.first_half_week_tv)
        secondWeekView = findViewById<TextView>(R.id.second_week_tv)
        bottomContentLayout = findViewById<ConstraintLayout>(R.id.bottom_content_layout)

        titleView.text = TextFormatter.toTitleCase(getString(R.string.based_on_your_answers))
        val targetTopMargin = ScreenUtils.dpToPx(this, 26f)
        // Top spacing follows the system and IME insets. If the top inset is 0, 44dp is used in
        // its place. The margin is that inset plus 26dp, so with a 63 px inset and 52 px for 26dp,
        // topMargin becomes 115 px.
        titleView.applyPaddingWithBlock(SYSTEM_AND_IME_TYPES) { target, insets ->
            val topInset = if (insets.top > 0) insets.top else {
                ScreenUtils.dpToPx(this@GuidePlanGenerationResultActivity, 44f)
            }
            val lp = target.layoutParams as ConstraintLayout.LayoutParams
            lp.topMargin = topInset + targetTopMargin
            target.layoutParams = lp
        }

        // The ripple runs from about 200 ms to 6000 ms after initPage posts these callbacks. Both
        // are posted on the view, so they run on the main thread.
        rippleView.postDelayed({ startRipple() }, 200)
        rippleView.postDelayed({ stopRipple() }, 6000)
        var start = AppPrefs.getLastInputWeight(this)
        var end = AppPrefs.getTargetWeight(this)
        // Unit 0 is pounds, as the lbs/kg choice elsewhere shows. Only the other unit (kg) rounds
        // both weights to one decimal through MathUtils2 before any text is built.
        if (AppPrefs.getWeightUnit(this) != 0) {
            start = MathUtils2.roundTo(start.toDouble(), 1).toFloat()
            end = MathUtils2.roundTo(end.toDouble(), 1).toFloat()
        }
        // A negative diff means weight loss and a positive one means gain. Rounding removes float
        // noise: 65.3f - 70.1f comes out near -4.7999, which becomes -4.8.
        val diff = roundToOneDecimal(end - start)
        val startText = formatNumber(start.toDouble())
        val endText = formatNumber(end.toDouble())
        // setupTitles must run before setupWeightTexts, because in the no-change case
        // setupWeightTexts overwrites endDateView's week label with the end date.
        setupTitles()
        setupStartWeightText(endText)
        // The target text is passed first. Inside setupWeightTexts the parameter named start
        // therefore holds the target, which goes to the date dialog, and the one named end holds
        // the starting weight, which goes to startWeightView.
        setupWeightTexts(endText, startText, diff)
        setupSummaryText(diff)
        setupPersonalInfo()
        setupCalendar()
        setupWeekPlans()
        setupGoalPersonView()
        // Started last, so the views it fades in already hold their final texts.
        startHeaderAnimations(start, diff)
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    /**
     * 启动水波动画。
     */
    private fun startRipple() {
        // This runs 200 ms after posting, when the activity may already be finishing. The guard
        // keeps the ripple from starting on a dead screen.
        if (!isFinishing && !isDestroyed) {
            rippleView.start()
        }
    }

    /**
     *停止水波动画。
     */
    private fun stopRipple() {
        // Unguarded; onDestroy calls cancel as well, so a second cancel must be harmless to
        // PrepiumRippleView.
        rippleView.cancel()
    }

    /**
     * 显示日期弹窗动画。
     */
    private fun showDateDialog() {
        // Alpha is forced to 1 before the spring. The dialog's scale therefore springs while it is
        // fully visible.
        weightDialogView.alpha = 1f
        animateCardSpring(weightDialogView)
    }

    override fun onSaveState(outState: Bundle) {
    }

    /**
     * 将数值按整数或小数格式化。
     */
    private fun formatNumber(value: Double): String {
        // A value with no fractional part uses the first format string with an Int, so 65.0 is
        // passed as 65. Any other value, such as 64.8, keeps the Double for the second format.
        // -5.0 % 1.0 gives -0.0, which equals 0.0, so negative whole numbers also take the Int
        // branch.
        val isInt = value % 1.0 == 0.0
        return if (isInt) {
            String.format(StringDecoder.decode("", ""), value.toInt())
        } else {
            String.format(StringDecoder.decode("", ""), value)
        }
    }

    /**
     * 四舍五入到一位小数。
     */
    private fun roundToOneDecimal(value: Float): Float {
        // The float is widened to double and rounded HALF_UP, which means away from zero on ties:
        // -4.75f, which is exact in binary, becomes -4.8. Values that are not exact in binary
        // round on their stored value, so 0.15f (stored slightly above 0.15) becomes 0.2.
        return BigDecimal(value.toDouble())
            .setScale(1, RoundingMode.HALF_UP)
            .toFloat()
    }

    /**
     * 获取第四周结束日期文本。
     */
    private fun getEndDateText(): String {
        // Adds 27 days to now. Counting today as day 1, this is day 28, the last day of the
        // four-week plan.
        val cal = Calendar.getInstance()
        cal.timeInMillis = System.currentTimeMillis()
        cal.add(Calendar.DAY_OF_YEAR, 27)
        val isToday = DateUtils.isToday(cal.timeInMillis)
        // When the computed day is not today, the locale-specific format from
        // DateUtils.createDateFormat is used. Otherwise a SimpleDateFormat is built from
        // DateUtils.getLanguageDateTag for the current locale.
        val fmt: Format = if (!isToday) {
            DateUtils.createDateFormat(LocaleHelper.getLocale())
        } else {
            val locale = LocaleHelper.getLocale()
            SimpleDateFormat(DateUtils.getLanguageDateTag(locale), locale)
        }
        // Formats the start of that day, so the time of day never affects the text.
        return fmt.format(DateUtils.startOfDay(cal.timeInMillis))
    }

    /**
     * 起始体重加 1/5 与 1/3 变化量后的体重文本。
     */
    private fun buildFourthWeightText(start: Float, diff: Float, weightUnit: String): String {
        // Used for the middle label. It moves start by diff × (0.2 + 1/3) ≈ 0.533 × diff, so start
        // 70 with diff -6 gives 70 - 1.2 - 2 = 66.8.
        val newValue = roundToOneDecimal(start + diff * 0.2f + diff * 1f / 3f)
        return formatNumber(newValue.toDouble()) + weightUnit
    }

    /**
     * 起始体重加 1/5 变化量后的体重文本。
     */
    private fun buildFirstWeightText(start: Float, diff: Float, weightUnit: String): String {
        // Used for the one-week label. It moves start by a fifth of diff, so 70 with diff -6 gives
        // 68.8.
        val newValue = roundToOneDecimal(start + diff * 0.2f)
        return formatNumber(newValue.toDouble()) + weightUnit
    }

    /**
     * 起始体重加 1/5 与 2/3 变化量后的体重文本。
     */
    private fun buildThirdWeightText(start: Float, diff: Float, weightUnit: String): String {
        // Used for the last intermediate label. It moves start by diff × (0.2 + 2/3) ≈ 0.867 ×
        // diff, so 70 with diff -6 gives 70 - 1.2 - 4 = 64.8.
        val newValue = roundToOneDecimal(start + diff * 0.2f + diff * 2f / 3f)
        return formatNumber(newValue.toDouble()) + weightUnit
    }

    /**
     * 设置各周节点标签文案。
     */
    private fun setupTitles() {
        // Sets week labels for the chart's x axis. bindWeightResult hides the three intermediate
        // ones when diff is 0.
        firstWeekView.text = getString(R.string.one_week_gpt)
        firstHalfWeekView.text = getString(R.string.x_weeks_gpt, StringDecoder.decode("", ""))
        secondWeekView.text = getString(R.string.x_weeks_gpt, StringDecoder.decode("", ""))
        endDateView.text = getString(R.string.x_weeks_gpt, StringDecoder.decode("", ""))
    }

    /**
     * 启动顶部信息和中部内容的滑入淡入动画。
     */
    private fun startHeaderAnimations(start: Float, change: Float) {
        // Three 800 ms fade-slide sets start at 0, 520 and 840 ms, so the bottom content settles
        // at 840 + 800 = 1640 ms.
        val headerAnimator = createFadeSlideAnimator(titleView, successView, dateView)
        val summaryAnimator = createFadeSlideAnimator(summaryView).apply {
            startDelay = 520
        }
        val contentAnimator = createFadeSlideAnimator(bottomContentLayout).apply {
            startDelay = 840
        }
        AnimatorSet().apply {
            playTogether(headerAnimator, summaryAnimator, contentAnimator)
            this.start()
        }
        // The weight chart starts 200 ms after the header animations. Its own delays, including
        // the 1640 ms dialog reveal, count from that point.
        handler.postDelayed(
            {
                runHeaderResult(start, change)
            },
            200
        )
    }

    private fun runHeaderResult(start: Float, change: Float) {
        bindWeightResult(start, change)
    }

    /**
     * 根据体重变化显示体重标签并播放曲线动画。
     */
    private fun bindWeightResult(start: Float, diff: Float) {
        lottieView.alpha = 1f
        val weightUnit = if (AppPrefs.getWeightUnit(this) == 0) {
            getString(R.string.lbs).lowercase()
        } else {
            getString(R.string.kg).lowercase()
        }
        val lottieJson: String
        val lotteImg: String
        if (diff == 0f) {
            lottieJson = StringDecoder.decode("", "")
            lotteImg = StringDecoder.decode("", "")
            firstWeightView.visibility = View.GONE
            firstHalfWeightView.visibility = View.GONE
            secondWeightView.visibility = View.GONE
            firstWeekView.visibility = View.GONE
            firstHalfWeekView.visibility = View.GONE
            secondWeekView.visibility = View.GONE
        } else {
            if (diff > 0f) {
                lottieJson = StringDecoder.decode("", "")
                lotteImg = StringDecoder.decode("", "")
            } else {
                lottieJson = StringDecoder.decode("", "")
                lotteImg = StringDecoder.decode("", "")
            }
            firstWeightView.visibility = View.VISIBLE
            firstHalfWeightView.visibility = View.VISIBLE
            secondWeightView.visibility = View.VISIBLE
            firstWeekView.visibility = View.VISIBLE
            firstHalfWeekView.visibility = View.VISIBLE
            secondWeekView.visibility = View.VISIBLE

            firstWeightView.text = buildFirstWeightText(start, diff, weightUnit)
            firstHalfWeightView.text = buildFourthWeightText(start, diff, weightUnit)
            secondWeightView.text = buildThirdWeightText(start, diff, weightUnit)
        }

        lottieView.setImageAssetsFolder(lotteImg)
        lottieView.setAnimation(lottieJson)
        lottieView.playAnimation()
        // Posted so that it runs after the pending layout pass, when each label's measured height
        // is known. The margins below subtract those heights.
        lottieView.post {
            // Position the weight and week labels over the lottie chart
            val startWeightLp = startWeightView.layoutParams as ConstraintLayout.LayoutParams
            val firstWeightLp = firstWeightView.layoutParams as ConstraintLayout.LayoutParams
            val firstHalfWeightLp = firstHalfWeightView.layoutParams as ConstraintLayout.LayoutParams
            val secondWeightLp = secondWeightView.layoutParams as ConstraintLayout.LayoutParams
            val weightDialogLp =
                weightDialogView.layoutParams as ConstraintLayout.LayoutParams

            val startDateLp = startDateView.layoutParams as ConstraintLayout.LayoutParams
            val firstWeekLp = firstWeekView.layoutParams as ConstraintLayout.LayoutParams
            val firstHalfWeekLp = firstHalfWeekView.layoutParams as ConstraintLayout.LayoutParams
            val secondWeekLp = secondWeekView.layoutParams as ConstraintLayout.LayoutParams
            val endDateLp = endDateView.layoutParams as ConstraintLayout.LayoutParams

            // The chart is taken as 413/750 of the screen width. With a 1080 px screen, 1080 × 413
            // / 750 = 594.72, which truncates to 594.
            val lottieHeight: Int = (ScreenUtils.screenWidth(this) * 413 / 750f).toInt()
            val laLlp: ConstraintLayout.LayoutParams = lottieView.layoutParams as ConstraintLayout.LayoutParams
            // Each label's topMargin is a fraction of the chart height minus dp_4 minus the
            // label's own height, so the label's bottom sits dp_4 above a point on the chart. In
            // the gain case with a 594 px chart, the start weight uses 0.78 × 594 ≈ 463 px.
            if (diff == 0f) {
                laLlp.topMargin = resources.getDimensionPixelSize(R.dimen.dp_60)
                val startGuideLp = startGuideline.layoutParams as ConstraintLayout.LayoutParams
                // In the no-change case only, the start and end guidelines move to 19.3% and 85.1%
                // of the parent width.
                startGuideLp.guidePercent = 0.193f
                startGuideline.layoutParams = startGuideLp
                val endGuideLp = endGuideline.layoutParams as ConstraintLayout.LayoutParams
                endGuideLp.guidePercent = 0.851f
                endGuideline.layoutParams = endGuideLp

                startWeightLp.topMargin =
                    (lottieHeight * 0.208f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - startWeightView.height
                weightDialogLp.topMargin =
                    (lottieHeight * 0.131f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - weightDialogView.height
            } else if (diff > 0f) {
                laLlp.topMargin = resources.getDimensionPixelSize(R.dimen.dp_50)
                startWeightLp.topMargin =
                    (lottieHeight * 0.78f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - startWeightView.height
                firstWeightLp.topMargin =
                    (lottieHeight * 0.666f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - firstWeightView.height
                firstHalfWeightLp.topMargin =
                    (lottieHeight * 0.516f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - firstHalfWeightView.height
                secondWeightLp.topMargin =
                    (lottieHeight * 0.444f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - secondWeightView.height
                weightDialogLp.topMargin =
                    (lottieHeight * 0.18f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - weightDialogView.height
                // Anchor the date labels to the lottie view
                startDateLp.bottomToBottom = -1
                startDateLp.topToBottom = R.id.lottie_view
                startDateLp.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_2)
                firstWeekLp.bottomToBottom = -1
                firstWeekLp.topToBottom = R.id.lottie_view
                firstWeekLp.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_2)
                firstHalfWeekLp.bottomToBottom = -1
                firstHalfWeekLp.topToBottom = R.id.lottie_view
                firstHalfWeekLp.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_2)
                secondWeekLp.bottomToBottom = -1
                secondWeekLp.topToBottom = R.id.lottie_view
                secondWeekLp.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_2)
                endDateLp.bottomToBottom = -1
                endDateLp.topToBottom = R.id.lottie_view
                endDateLp.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_2)
            } else {
                laLlp.topMargin = resources.getDimensionPixelSize(R.dimen.dp_40)
                startWeightLp.topMargin =
                    (lottieHeight * 0.0707f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - startWeightView.height
                firstWeightLp.topMargin =
                    (lottieHeight * 0.1717f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - firstWeightView.height
                firstHalfWeightLp.topMargin =
                    (lottieHeight * 0.3383f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - firstHalfWeightView.height
                secondWeightLp.topMargin =
                    (lottieHeight * 0.404f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - secondWeightView.height
                weightDialogLp.topMargin =
                    (lottieHeight * 0.5505f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - weightDialogView.height
                // In the loss case the existing bottom constraints are kept and only a dp_4 bottom
                // margin is added to each date and week label.
                startDateLp.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_4)
                firstWeekLp.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_4)
                firstHalfWeekLp.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_4)
                secondWeekLp.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_4)
                endDateLp.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_4)
            }

            // Apply updates
            lottieView.layoutParams = laLlp
            startWeightView.layoutParams = startWeightLp
            firstWeightView.layoutParams = firstWeightLp
            firstHalfWeightView.layoutParams = firstHalfWeightLp
            secondWeightView.layoutParams = secondWeightLp
            weightDialogView.layoutParams = weightDialogLp
            startDateView.layoutParams = startDateLp
            firstWeekView.layoutParams = firstWeekLp
            firstHalfWeekView.layoutParams = firstHalfWeekLp
            secondWeekView.layoutParams = secondWeekLp
            endDateView.layoutParams = endDateLp
        }

        // Called right away rather than inside the post. The label fades are therefore scheduled
        // before the margins above are applied.
        playTextAnimations(diff)
    }

    private fun playTextAnimations(diff: Float) {
        val noChange = diff == 0f
        // Without a weight change, only the start and end labels animate, and they start 200 ms
        // later (520 ms instead of 320 ms).
        val delay = if (noChange) 520L else 320L
        val dialogShowDelay = 1640L
        val duration = 120L
        // Every label animator drives the same decoded property from 0 to 1 over 120 ms. Only
        // their start delays differ.
        val startWeightAnimator =
            ObjectAnimator.ofFloat(startWeightView, StringDecoder.decode("", ""), 0f, 1f).apply {
                this.duration = duration
                startDelay = delay
            }
        val startDateAnimator =
            ObjectAnimator.ofFloat(startDateView, StringDecoder.decode("", ""), 0f, 1f).apply {
                this.duration = duration
                startDelay = delay
            }

        // The end label appears at 1240 ms in both branches.
        val textAnimatorAdd =
            ObjectAnimator.ofFloat(endDateView, StringDecoder.decode("", ""), 0f, 1f).apply {
                this.duration = duration
                startDelay = 1240
            }

        val textAnimators = AnimatorSet()
        // Intermediate labels are staggered from about 560 ms to 960 ms, so the labels appear
        // roughly along the curve before the end label.
        if (!noChange) {
            val firstWeightAni =
                ObjectAnimator.ofFloat(firstWeightView, StringDecoder.decode("", ""), 0f, 1f).apply {
                    this.duration = duration
                    startDelay = 560
                }
            val firstWeekAni =
                ObjectAnimator.ofFloat(firstWeekView, StringDecoder.decode("", ""), 0f, 1f).apply {
                    this.duration = duration
                    startDelay = 560
                }
            val halfWeightAni =
                ObjectAnimator.ofFloat(firstHalfWeightView, StringDecoder.decode("", ""), 0f, 1f).apply {
                    this.duration = duration
                    startDelay = 800
                }
            val firstHalfWeekAnim =
                ObjectAnimator.ofFloat(firstHalfWeekView, StringDecoder.decode("", ""), 0f, 1f).apply {
                    this.duration = duration
                    startDelay = 960L
                }
            val secondWeightAnim =
                ObjectAnimator.ofFloat(secondWeightView, StringDecoder.decode("", ""), 0f, 1f).apply {
                    this.duration = duration
                    startDelay = 960L
                }
            val secondWeekAnim =
                ObjectAnimator.ofFloat(secondWeekView, StringDecoder.decode("", ""), 0f, 1f).apply {
                    this.duration = duration
                    startDelay = 800L
                }
            textAnimators.playTogether(
                startWeightAnimator,
                startDateAnimator,
                firstWeightAni,
                firstWeekAni,
                halfWeightAni,
                firstHalfWeekAnim,
                secondWeightAnim,
                secondWeekAnim,
                textAnimatorAdd
            )
        } else {
            textAnimators.playTogether(
                startWeightAnimator,
                startDateAnimator,
                textAnimatorAdd
            )
        }
        textAnimators.start()

        // The date dialog springs in at 1640 ms. The check drops the callback if the activity is
        // no longer active by then.
        handler.postDelayed({
            if (!ActivityChecks.isActive(this@GuidePlanGenerationResultActivity)) return@postDelayed
            showDateDialog()
        }, dialogShowDelay)
    }

    /**
     * 为卡片启动缩放弹簧动画。
     */
    private fun animateCardSpring(card: View) {
        // Each spring moves the card from its current scale toward 1. Stiffness 100 with damping
        // 0.5 gives a slow spring that overshoots. Both axes use the same settings, so the card
        // scales evenly.
        card.alpha = 1f
        val scaleXAnim = SpringMotion(card, MotionProperties.SCALE_X, 1f).apply {
            setMinimumVisibleChange(0.2f)
            spring.setStiffness(100f)
            spring.setDampingRatio(0.5f)
        }
        val scaleYAnim = SpringMotion(card, MotionProperties.SCALE_Y, 1f).apply {
            setMinimumVisibleChange(0.2f)
            spring.setStiffness(100f)
            spring.setDampingRatio(0.5f)
        }
        scaleXAnim.start()
        scaleYAnim.start()
    }

    /**
     * 初始化当前日期的日历。
     */
    private fun setupCalendar() {
        // Creates the calendar holder over calendarLayout and fills it with refresh(). The local
        // Calendar here is not passed on.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        calendarViewHolder = CalendarViewHolder(calendarLayout)
        calendarViewHolder.refresh()
    }

    /**
     * 设置起始体重、目标体重和结束日期文案。
     */
    private fun setupWeightTexts(
        start: String,
        end: String,
        diff: Float,
    ) {
        // Unit 0 maps to lowercased lbs and any other value to kg, the same mapping used in
        // bindWeightResult, setupStartWeightText and setupSummaryText.
        val weightUnit = if (AppPrefs.getWeightUnit(this) == 0) {
            getString(R.string.lbs).lowercase()
        } else {
            getString(R.string.kg).lowercase()
        }
        val diffValue = start + weightUnit
        val startValue = end + weightUnit
        startWeightView.text = startValue
        weightDialogView.setDateText(diffValue)

        val dateText = getEndDateText()
        // English shows the end date in its own view. Other languages hide that view, and
        // setupStartWeightText puts the date into the headline instead.
        if (showDate) {
            dateView.text = dateText
        } else {
            dateView.visibility = View.GONE
        }
        // With no change the intermediate week labels are hidden, so the last x-axis label shows
        // the actual end date instead of a week count.
        if (diff == 0f) {
            endDateView.text = dateText
        }
    }

    /**
     * 填充关注区域和锻炼指标文案。
     */
    private fun setupPersonalInfo() {
        // The full-body label is used when the full-body value is present or the list is empty.
        // Otherwise each known area appends its name plus a separator, and unmatched values add
        // nothing.
        val focusAreas = OnboardingPrefs.getFocusAreasList(this)
        val fullBody = focusAreas.contains(StringDecoder.decode("", ""))
        if (!fullBody && focusAreas.isNotEmpty()) {
            val builder = StringBuilder()
            for (focusArea in focusAreas) {
                when (focusArea) {
                    StringDecoder.decode("", "") -> {
                        builder.append(getString(R.string.belly)).append(StringDecoder.decode("", ""))
                    }

                    StringDecoder.decode("", "") -> {
                        builder.append(getString(R.string.arm)).append(StringDecoder.decode("", ""))
                    }

                    StringDecoder.decode("", "") -> {
                        builder.append(getString(R.string.leg)).append(StringDecoder.decode("", ""))
                    }

                    StringDecoder.decode("", "") -> {
                        builder.append(getString(R.string.hip_area)).append(StringDecoder.decode("", ""))
                    }

                    StringDecoder.decode("", "") -> {
                        builder.append(getString(R.string.spine)).append(StringDecoder.decode("", ""))
                    }
                }
            }
            var names = builder.toString()
            // Drops the last two characters added after the final name. The check skips the trim
            // when no area matched, so an empty builder is never cut, and the view then shows
            // empty text.
            if (!TextUtils.isEmpty(names)) {
                names = names.substring(0, names.length - 2)
            }
            personalSubView1.text = names
        } else {
            personalSubView1.text = getString(R.string.full_body)
        }

        // Duration and calories come from fixed decoded strings and are fed into the minutes and
        // kcal-per-day templates.
        val durationMinutes = StringDecoder.decode("", "")
        val calories = StringDecoder.decode("", "")
        this.durationSubView.text = String.format(getString(R.string.x_mins, durationMinutes))
        val caloriesText = getString(R.string.x_kcal_per_day)
        this.personalSubView2.text = String.format(caloriesText, calories)
    }

    /**
     * 添加目标人物视图，并在 RTL 布局下将文案右对齐。
     */
    private fun setupGoalPersonView() {
        // Both branches construct MalePointsView, because GoalPersonViewB is an import alias for
        // the same class. Both mark the stored focus areas on it.
        val isMen = WorkoutProgressUtils.isMale(this)
        if (isMen) {
            val goalPersonView = MalePointsView(this)
            goalPersonView.showPoints(OnboardingPrefs.getFocusAreasList(this))
            goalPersonContainer.addView(goalPersonView)
        } else {
            val goalPersonView = GoalPersonViewB(this)
            goalPersonView.showPoints(OnboardingPrefs.getFocusAreasList(this))
            goalPersonContainer.addView(goalPersonView)
        }

        // In right-to-left locales the three info texts align to the end.
        if (LocaleHelper.isRtl(this)) {
            personalSubView1.gravity = Gravity.END
            durationSubView.gravity = Gravity.END
            personalSubView2.gravity = Gravity.END
        }
    }

    /**
     * 设置高亮的目标体重标题。
     */
    private fun setupStartWeightText(end: String) {
        // Despite its name, weightUnit holds the full target text, number plus unit, such as the
        // end text followed by kg.
        val weightUnit = if (AppPrefs.getWeightUnit(this) == 0) {
            val unit = getString(R.string.lbs).lowercase()
            end + unit
        } else {
            val unit = getString(R.string.kg).lowercase()
            end + unit
        }
        // In English, where showDate is true, the date is left out of the headline because
        // dateView shows it. Otherwise the end date fills the second template slot.
        val monthStr = if (showDate) "" else getEndDateText()
        val fullText = getString(R.string.you_will_be_gpt, weightUnit, monthStr)
        // The highlight spans start at the first occurrence of the target text in the formatted
        // string, and the same goes for the date below. If the template repeats that text earlier,
        // the highlight falls on the earlier copy.
        val weightStart = fullText.indexOf(weightUnit)
        val weightEnd = weightUnit.length + weightStart

        val ssb = SpannableStringBuilder(fullText)
        ssb.setSpan(
            CustomTypefaceSpan(
                StringDecoder.decode("", ""),
                ResourcesCompat.getFont(this, R.font.asap_bold)
            ), weightStart, weightEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        ssb.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_7240FF)),
            weightStart,
            weightEnd,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        if (!showDate) {
            val dateStart = fullText.indexOf(monthStr)
            val dateEnd = monthStr.length + dateStart
            ssb.setSpan(
                CustomTypefaceSpan(
                    StringDecoder.decode("", ""),
                    ResourcesCompat.getFont(this, R.font.asap_bold)
                ), dateStart, dateEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            ssb.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_7240FF)),
                dateStart,
                dateEnd,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            // The headline shrinks to sp_26 only when it also carries the date.
            val resizeTextSizePx =
                resources.getDimensionPixelSize(R.dimen.sp_26).toFloat()
            successView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resizeTextSizePx)
        }
        successView.text = ssb
    }

    /**
     * 用粗体颜色处理规划摘要文本。
     */
    private fun setupSummaryText(diff: Float) {
        // Written as <0 || >0, so a NaN diff, like zero, takes the keep-weight branch.
        if (diff < 0 || diff > 0) {
            // The sign is dropped because the loss or gain template already says which way the
            // weight moves.
            val value = formatNumber(abs(diff).toDouble())
            val valueWithUnit = if (AppPrefs.getWeightUnit(this) == 0) {
                val unit = getString(R.string.lbs).lowercase()
                value + unit
            } else {
                val unit = getString(R.string.kg).lowercase()
                value + unit
            }

            val baseContent = if (diff < 0) {
                getString(R.string.summery_lose_weight_text_gpt, StringDecoder.decode("", ""), valueWithUnit)
            } else {
                getString(R.string.summery_increase_weight_text_gpt, StringDecoder.decode("", ""), valueWithUnit)
            }

            // Bolds and blackens exactly three characters from the first match of the decoded
            // marker, then does the same for the weight value.
            val highlightStart = baseContent.indexOf(StringDecoder.decode("", ""))
            val highlightEnd = highlightStart + 3
            val weightStart = baseContent.indexOf(valueWithUnit)
            val weightEnd = valueWithUnit.length + weightStart

            val ssb = SpannableString(baseContent)

            ssb.setSpan(
                CustomTypefaceSpan(
                    StringDecoder.decode("", ""),
                    ResourcesCompat.getFont(this, R.font.asap_bold)
                ),
                highlightStart,
                highlightEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ssb.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.black)),
                highlightStart,
                highlightEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // 应用粗体黑色样式到体重数值范围
            ssb.setSpan(
                CustomTypefaceSpan(
                    StringDecoder.decode("", ""),
                    ResourcesCompat.getFont(this, R.font.asap_bold)
                ), weightStart, weightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ssb.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.black)),
                weightStart,
                weightEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            summaryView.text = ssb
        } else {
            // Without a change, only the three-character marker is styled. No weight value appears
            // in this text.
            val baseContent = getString(R.string.summery_keep_weight_text_gpt, StringDecoder.decode("", ""))
            val highlightStart = baseContent.indexOf(StringDecoder.decode("", ""))
            val highlightEnd = highlightStart + 3

            val ssb = SpannableString(baseContent)

            val boldFontSpan = CustomTypefaceSpan(
                StringDecoder.decode("", ""),
                ResourcesCompat.getFont(this, R.font.asap_bold)
            )
            val blackColor = ForegroundColorSpan(ContextCompat.getColor(this, R.color.black))
            ssb.setSpan(boldFontSpan, highlightStart, highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(blackColor, highlightStart, highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            summaryView.text = ssb
        }
    }

    /**
     * 将周计划文案和微任务填入计划卡片。
     */
    private fun setupWeekPlans() {
        // Each card's title is the week index, a colon and a title-cased theme. The four task
        // strings have spaces removed before they go to updateContent with the header icon and the
        // four action icons.
        val week1Title = getString(R.string.week_index, StringDecoder.decode("", "")) + ":" +
            TextFormatter.toTitleCase(getString(R.string.wake_up_body_gpt))
        val item11 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val item12 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val item13 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val item14 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        weekPlan1.updateContent(
            week1Title,
            R.drawable.ic_smile,
            R.drawable.ic_action_1,
            R.drawable.ic_action_2,
            R.drawable.ic_action_3,
            R.drawable.ic_action_4,
            item11,
            item12,
            item13,
            item14
        )

        val week2Title = getString(R.string.week_index, StringDecoder.decode("", "")) + ":" +
            TextFormatter.toTitleCase(getString(R.string.week_2_des_gpt))
        val item21 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val item22 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val item23 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val item24 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        weekPlan2.updateContent(
            week2Title,
            R.drawable.ic_hot,
            R.drawable.ic_action_5,
            R.drawable.ic_action_6,
            R.drawable.ic_action_7,
            R.drawable.ic_action_8,
            item21,
            item22,
            item23,
            item24
        )

        val week3Title = getString(R.string.week_index, StringDecoder.decode("", "")) + ":" +
            TextFormatter.toTitleCase(getString(R.string.improve_flexibility))
        val item31 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val item32 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val item33 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val item34 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        weekPlan3.updateContent(
            week3Title,
            R.drawable.ic_energy,
            R.drawable.ic_action_9,
            R.drawable.ic_action_10,
            R.drawable.ic_action_11,
            R.drawable.ic_action_12,
            item31,
            item32,
            item33,
            item34
        )

        val week4Title = getString(R.string.week_index, StringDecoder.decode("", "")) + ":" +
            TextFormatter.toTitleCase(getString(R.string.stress_relief_relaxation))
        val item41 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val item42 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val item43 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val item44 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        weekPlan4.updateContent(
            week4Title,
            R.drawable.ic_good,
            R.drawable.ic_action_13,
            R.drawable.ic_action_14,
            R.drawable.ic_action_15,
            R.drawable.ic_action_16,
            item41,
            item42,
            item43,
            item44
        )
    }

    /**
     * 构建淡入并向上滑动显示的动画。
     */
    private fun createFadeSlideAnimator(vararg views: View?): AnimatorSet {
        // Fades from 0 to 1 over 800 ms with ease-in-out. Null entries in views are skipped.
        val alphaAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 800
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                views.forEach { it?.alpha = value }
            }
        }
        // The animated value runs -80 to 0 and is applied negated, so translationY goes from 80 px
        // down to 0 and the views rise into place.
        val translationAnimator = ValueAnimator.ofFloat(-80f, 0f).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 800
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                views.forEach { it?.translationY = -value }
            }
        }
        // Returned without starting. startHeaderAnimations sets the delays and starts the sets
        // together.
        return AnimatorSet().apply {
            playTogether(alphaAnimator, translationAnimator)
        }
    }
}
