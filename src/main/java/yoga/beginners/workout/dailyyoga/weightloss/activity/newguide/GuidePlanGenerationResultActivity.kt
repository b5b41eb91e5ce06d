/*
 * Builds the screen that presents a generated workout plan from the stored start weight, target
 * weight and plan keywords. initViews reads both weights and converts them to pounds when the unit
 * setting is non-zero. It rounds their difference to one decimal and fills the success line, the
 * summary, the weight and date labels, the keyword subtext, the calendar, four week cards and one
 * progress chart. The sign of that rounded difference picks one of three Lottie curves and decides
 * where each weight and date label sits, as a fraction of the curve image height. Entry is timed:
 * slide-ins at 0, 520 and 840ms, the curve step 200ms later, staged label fades, then a spring for
 * the target weight 1640ms into the fades. The join button clears the guide session and opens
 * either the main index or the payment screen.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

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
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.airbnb.lottie.LottieAnimationView
import common.AppUtils
import helper.AppLanguageSetter
import helper.ChartTypeChecker
import helper.MathUtils
import helper.TimeUtils
import helper.UserPlanWriter
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import language.LayoutDirectionChecker
import spring.SpringAnimator
import spring.ViewProperty
import app.common.StringDecoder
import calendar.CalendarHelper
import display.DisplayUtils
import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.guide.GuideSession
import yoga.beginners.workout.dailyyoga.weightloss.iap.PayActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.ActivityStateUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.HtmlTextUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils2
import yoga.beginners.workout.dailyyoga.weightloss.views.AltProgressChartView
import yoga.beginners.workout.dailyyoga.weightloss.views.PrepiumRippleView
import yoga.beginners.workout.dailyyoga.weightloss.views.ProgressChartView
import yoga.beginners.workout.dailyyoga.weightloss.views.TypefaceSpan
import yoga.beginners.workout.dailyyoga.weightloss.views.WeekPlanView
import base.BaseActivity

/**
 * Every value shown is computed once in initViews from stored profile data; after that the screen
 * changes only through the posted runnables and animators started there, plus the join button.
 */
class GuidePlanGenerationResultActivity : BaseActivity() {

    // ===== Views =====
    private lateinit var titleView: TextView
    private lateinit var successView: TextView
    /**
     * Receives the date 27 days from today, formatted in setDateTexts.
     */
    private lateinit var dateView: TextView
    /**
     * Shows the starting weight with its unit, set in setDateTexts; its top margin is recomputed
     * against the Lottie curve in updateWeightTexts.
     */
    private lateinit var startWeightView: TextView
    private lateinit var lottieView: LottieAnimationView
    /**
     * Shows the target weight with its unit; it is brought in by the spring animation posted
     * 1640ms into the text sequence, and its top margin tracks the end point of the curve.
     */
    private lateinit var targetWeightView: TextView
    /**
     * Its text is only set here when the weight stays the same; in every case it fades in 1240ms
     * into the text sequence, and when gaining it is re-anchored below the Lottie view.
     */
    private lateinit var endDateView: TextView
    private lateinit var summaryView: TextView  //描述文字
    private lateinit var calendarLayout: RelativeLayout
    private lateinit var personalSubView1: TextView   //个性化文字
    private lateinit var durationSubView: TextView
    private lateinit var personalSubView2: TextView

    /**
     * Four week cards, each filled by setupWeekPlans with one HTML title, a header icon, four
     * action icons and four action labels.
     */
    private lateinit var weekPlan1: WeekPlanView
    private lateinit var weekPlan2: WeekPlanView
    private lateinit var weekPlan3: WeekPlanView
    private lateinit var weekPlan4: WeekPlanView

    /**
     * Created in setupCalendar around calendarLayout; unlike the view fields it is not private.
     */
    lateinit var calendarHelper: CalendarHelper

    /**
     * Started 200ms and stopped 6000ms after initViews posts the two runnables, and stopped again
     * in onDestroy.
     */
    private lateinit var rippleView: PrepiumRippleView
    /**
     * Receives exactly one chart view per addChartView call.
     */
    private lateinit var goalContainer: FrameLayout   // 对应XML中的FrameLayout

    private lateinit var startDateView: TextView // 开始日期视图
    /**
     * The two guideline percentages are only rewritten in the unchanged-weight case.
     */
    private lateinit var startGuideline: androidx.constraintlayout.widget.Guideline
    private lateinit var endGuideline: androidx.constraintlayout.widget.Guideline

    /**
     * Three intermediate weight labels, placed 20%, 20% plus one third and 20% plus two thirds of
     * the way from start to target; hidden when the rounded difference is zero.
     */
    private lateinit var firstWeightView: TextView
    private lateinit var firstHalfWeightView: TextView
    private lateinit var secondWeightView: TextView
    /**
     * Week labels paired with the three intermediate weights; shown, hidden and positioned
     * together with them.
     */
    private lateinit var firstWeekView: TextView
    private lateinit var firstHalfWeekView: TextView
    private lateinit var secondWeekView: TextView

    /**
     * Slides in last, 840ms after the top group starts.
     */
    private lateinit var bottomContentLayout: ConstraintLayout //底部

    /**
     * Main-thread handler for the 200ms weight-label step and the 1640ms target spring; the later
     * step checks ActivityStateUtils.isAlive before touching views.
     */
    private val handler = Handler(Looper.getMainLooper())



    /**
     * Full-screen; initViews therefore offsets the title's top margin itself.
     */
    override fun isFullscreen(): Boolean {
        return true
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_plan_generation_result_new
    }

    override fun getJoinButtonId(): Int? {
        return R.id.plan_generation_join_bt
    }

    override fun getTitleResId(): Int? {
        return R.string.plan_generation_title
    }

    override fun getPageTitle(): String {
        return StringDecoder.decode("", "")
    }

    /**
     * Users who have purchased go to LWIndexActivity with two boolean extras and
     * FLAG_ACTIVITY_CLEAR_TASK; all others open PayActivity with arguments 9 and -1. In both cases
     * trackAndExit runs afterwards, so the guide session is cleared only once the next screen has
     * already been requested.
     */
    override fun onNextClick() {
        super.onNextClick()
        if (AppUtils.hasPurchased(this)) {
            val intent = Intent(this, LWIndexActivity::class.java)
            intent.putExtra(StringDecoder.decode("", ""), true)
            intent.putExtra(StringDecoder.decode("", ""), false)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        } else {
            PayActivity.start(this, 9, -1)
        }
        trackAndExit()
    }

    override fun onCreateExtras(bundle: Bundle?) {
    }

    override fun onCreateAfter() {
    }

    /**
     * Binds every view first, because the steps below read and write them. Weights are converted
     * before any text is built, since every formatter receives the already-converted values.
     * animateContentIn runs last so that all texts exist before they fade in.
     */
    override fun initViews(bundle: Bundle?) {
        titleView = findViewById(R.id.title_tv)
        successView = findViewById(R.id.success_tv)
        dateView = findViewById(R.id.date_tv)
        startWeightView = findViewById(R.id.start_weight_tv)
        lottieView = findViewById(R.id.lottie_view)
        targetWeightView = findViewById(R.id.target_weight_tv)
        endDateView = findViewById(R.id.end_date)
        summaryView = findViewById(R.id.summery_tv)
        calendarLayout = findViewById(R.id.calendar_ll)
        personalSubView1 = findViewById(R.id.personal_sub_tv_1)
        durationSubView = findViewById(R.id.duration_sub_tv)
        personalSubView2 = findViewById(R.id.personal_sub_tv_2)
        weekPlan1 = findViewById(R.id.week_plan_1)
        weekPlan2 = findViewById(R.id.week_plan_2)
        weekPlan3 = findViewById(R.id.week_plan_3)
        weekPlan4 = findViewById(R.id.week_plan_4)

        rippleView = findViewById<PrepiumRippleView>(R.id.prepium_ripple_view)
        goalContainer = findViewById(R.id.goal_person_container)

        startDateView = findViewById<TextView>(R.id.start_date)
        startGuideline = findViewById<androidx.constraintlayout.widget.Guideline>(R.id.start_guideline)
        endGuideline = findViewById<androidx.constraintlayout.widget.Guideline>(R.id.end_guideline)

        firstWeightView = findViewById(R.id.first_weight_tv)
        firstHalfWeightView = findViewById(R.id.first_half_weight_tv)
        secondWeightView = findViewById(R.id.second_weight_tv)
        firstWeekView = findViewById(R.id.first_week_tv)
        firstHalfWeekView = findViewById(R.id.first_half_week_tv)
        secondWeekView = findViewById(R.id.second_week_tv)

        bottomContentLayout = findViewById(R.id.bottom_content_layout)

        // Uses the ScreenUtils2 height when it reports 0 and 44dp otherwise; the title is then
        // placed 26dp below that height.
        val statusBarHeight = if (ScreenUtils2.getStatusBarHeight(this) == 0) ScreenUtils2.getStatusBarHeight(this) else DisplayUtils.dp2px(this, 44f)
        val layoutParams = titleView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = statusBarHeight + DisplayUtils.dp2px(this, 26f)
        titleView.layoutParams = layoutParams


        // 启动涟漪动画（延迟200ms开始）
        rippleView.postDelayed({
            startRippleAnimation()
        }, 200)

        // 6 秒后停止动画
        rippleView.postDelayed({
            stopRippleAnimation()
        }, 6000)


        // 获取并处理体重数据
        var startWeight = AppLanguageSetter.getStartWeight(this)
        var targetWeight = AppLanguageSetter.getTargetWeight(this)

        if (AppLanguageSetter.getWeightUnit(this) != 0) {
            startWeight = MathUtils.kgToLb(startWeight, 1).toFloat()
            targetWeight = MathUtils.kgToLb(targetWeight, 1).toFloat()
        }
        // Target minus start, so losing weight gives a negative value; for example start 70 and
        // target 62.5 give -7.5. Because the value is rounded to one decimal, every later zero
        // check sees the rounded value, and a raw difference of 0.04 counts as no change.
        val targetDiff = targetWeight - startWeight
        val roundedTargetDiff = roundToOneDecimal(targetDiff)
        val formattedStartWeight = formatNumber(startWeight.toDouble())
        val formattedTargetWeight = formatNumber(targetWeight.toDouble())

        // setSuccessText receives only the target; setDateTexts receives both weights and writes
        // the start and target labels; setSummaryText receives only the rounded difference.
        setSuccessText(formattedTargetWeight)
        setDateTexts(formattedStartWeight, formattedTargetWeight, roundedTargetDiff)
        setSummaryText(roundedTargetDiff)

        setPersonalSubtext()
        setupCalendar()
        setupWeekPlans()
        addChartView()

        // Receives the converted but unrounded start weight and the rounded difference; the three
        // intermediate labels are derived from these two values.
        animateContentIn(startWeight, roundedTargetDiff)

    }

    /**
     * Plays three slide-and-fade groups, each 800ms long: the top texts at 0ms, the summary at
     * 520ms and the bottom block at 840ms, so the entrance runs until about 1640ms. The
     * weight-curve step is scheduled separately on the handler.
     */
    private fun animateContentIn(
        startWeight: Float, targetDiff: Float
    ){
        // 1. 第一个属性动画：批量动画上方元素（标题、成功文本、日期文本）
        val topElementsAnimator = createSlideAnimator(
            titleView,
            successView,
            dateView,
        )

        // 2. 第二个属性动画：单独动画描述文字，延迟520ms执行
        val summaryAnimator = createSlideAnimator(summaryView)
        summaryAnimator.startDelay = 520L  // 延迟520毫秒

        // 3. 第三个属性动画：单独动画底部区域，延迟840ms执行
        val calendarAnimator = createSlideAnimator(bottomContentLayout)
        calendarAnimator.startDelay = 840L // 延迟840毫秒

        // 同时执行三个动画
        val combinedAnimator = AnimatorSet()
        // playTogether starts all three at once; the staggering comes only from the startDelay
        // values set on the two later sets.
        combinedAnimator.playTogether(topElementsAnimator, summaryAnimator, calendarAnimator)

        // 启动动画
        combinedAnimator.start()

        // 200ms后更新体重文本
        handler.postDelayed({
            updateWeightTexts(startWeight, targetDiff)
        }, 200)

    }


    /**
     * Picks one of three Lottie assets and label layouts by the sign of the rounded difference,
     * writes the intermediate weights and starts the Lottie playback. After the next layout pass
     * it moves every label onto the curve, and finally it starts the staged text fades.
     */
    private fun updateWeightTexts(startWeight: Float, targetDiff: Float) {

        lottieView.alpha = 1f

        // The unit suffix is lowercased with the default locale, matching the other texts built in
        // this class.
        val weightUnit = if (AppLanguageSetter.getWeightUnit(this) == 0) {
            getString(R.string.plan_generation_weight_unit_kg).lowercase(Locale.getDefault())
        } else {
            getString(R.string.plan_generation_weight_unit_lb).lowercase(Locale.getDefault())
        }

        val lottieJson: String
        val lottieImagesFolder: String
        // Exactly zero hides all six intermediate labels. Positive (gain) and negative (loss)
        // values both show them and, here, differ only in the Lottie assets.
        when {
            targetDiff == 0f -> {
                lottieJson = StringDecoder.decode("", "")
                lottieImagesFolder = StringDecoder.decode("", "")

                firstWeightView.visibility = View.GONE
                firstHalfWeightView.visibility = View.GONE
                secondWeightView.visibility = View.GONE
                // 同步隐藏周标签
                firstWeekView.visibility = View.GONE
                firstHalfWeekView.visibility = View.GONE
                secondWeekView.visibility = View.GONE
            }

            targetDiff > 0f -> {
                lottieJson = StringDecoder.decode("", "")
                lottieImagesFolder = StringDecoder.decode("", "")

                firstWeightView.visibility = View.VISIBLE
                firstHalfWeightView.visibility = View.VISIBLE
                secondWeightView.visibility = View.VISIBLE
                // 显示周标签
                firstWeekView.visibility = View.VISIBLE
                firstHalfWeekView.visibility = View.VISIBLE
                secondWeekView.visibility = View.VISIBLE

                // 为每个追加的 TextView 设置文本
                firstWeightView.text = formatStartWeight(startWeight, targetDiff, weightUnit)
                firstHalfWeightView.text = formatMidWeight(startWeight, targetDiff, weightUnit)
                secondWeightView.text = formatEndWeight(startWeight, targetDiff, weightUnit)

            }

            else -> {
                lottieJson = StringDecoder.decode("", "")
                lottieImagesFolder = StringDecoder.decode("", "")

                firstWeightView.visibility = View.VISIBLE
                firstHalfWeightView.visibility = View.VISIBLE
                secondWeightView.visibility = View.VISIBLE
                // 显示周标签
                firstWeekView.visibility = View.VISIBLE
                firstHalfWeekView.visibility = View.VISIBLE
                secondWeekView.visibility = View.VISIBLE

                // Loss example: start 70 and difference -10 give 68, 64.7 and 61.3; the target
                // label still shows 60.
                firstWeightView.text = formatStartWeight(startWeight, targetDiff, weightUnit)
                firstHalfWeightView.text = formatMidWeight(startWeight, targetDiff, weightUnit)
                secondWeightView.text = formatEndWeight(startWeight, targetDiff, weightUnit)
            }
        }

        // The folder and the animation chosen above are applied together, and playback starts at
        // once, 200ms after the slide-ins.
        lottieView.setImageAssetsFolder(lottieImagesFolder)
        lottieView.setAnimation(lottieJson)
        lottieView.playAnimation()

        // Deferred with post so that each label's measured height is available; read before
        // layout, the heights would be 0 and every label would be offset by its own height. Each
        // label is placed so that its bottom edge lies at a fraction of the Lottie image height,
        // less dp_4.
        lottieView.post {
            // 按设计稿宽度750计算LOTTIE图片高度
            val lottieHeight = (413 * DisplayUtils.getScreenWidth(this@GuidePlanGenerationResultActivity) / 750f).toInt()
            val startLp = startWeightView.layoutParams as ConstraintLayout.LayoutParams
            val firstLp = firstWeightView.layoutParams as ConstraintLayout.LayoutParams
            val firstHalfLp = firstHalfWeightView.layoutParams as ConstraintLayout.LayoutParams
            val secondLp = secondWeightView.layoutParams as ConstraintLayout.LayoutParams
            val targetLp = targetWeightView.layoutParams as ConstraintLayout.LayoutParams
            // 获取日期视图的 LayoutParams
            val startDateLp = startDateView.layoutParams as ConstraintLayout.LayoutParams
            val firstWeekLp = firstWeekView.layoutParams as ConstraintLayout.LayoutParams
            val firstHalfWeekLp = firstHalfWeekView.layoutParams as ConstraintLayout.LayoutParams
            val secondWeekLp = secondWeekView.layoutParams as ConstraintLayout.LayoutParams
            val endDateLp = endDateView.layoutParams as ConstraintLayout.LayoutParams

            // 准备Lottie动画容器
            val lottieLp = lottieView.layoutParams as ConstraintLayout.LayoutParams

            // 根据体重情况设置不同的Y坐标比例
            when {
                // Unchanged weight: only the start and target labels are placed, the Lottie view
                // gets a dp_60 top margin, and the guidelines are moved.
                targetDiff == 0f -> {
                    lottieLp.topMargin = resources.getDimensionPixelSize(R.dimen.dp_60)
                    // 只显示起始点和目标点
                    // 更新两个Guideline的位置
                    val startGuidelineLp = startGuideline.layoutParams as ConstraintLayout.LayoutParams
                    // The start guideline goes to 19.3% and the end guideline to 85.1% of the
                    // parent.
                    startGuidelineLp.guidePercent = 0.193f
                    startGuideline.layoutParams = startGuidelineLp

                    val endGuidelineLp = endGuideline.layoutParams as ConstraintLayout.LayoutParams
                    endGuidelineLp.guidePercent = 0.851f
                    endGuideline.layoutParams = endGuidelineLp
                    // 按Lottie图片高度的比例计算标签位置
                    // 起始标签
                    val startY = (0.208f * lottieHeight).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4)
                    startLp.topMargin = (startY - startWeightView.height)

                    // 目标标签
                    val targetY = (0.131f * lottieHeight).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4)
                    targetLp.topMargin = (targetY - targetWeightView.height)
                }
                // Gain: the Lottie view gets a dp_50 top margin. The fractions fall across the
                // five labels (0.78, 0.666, 0.516, 0.444, then 0.18), so each later weight sits
                // higher along a rising curve.
                targetDiff > 0f -> {
                    lottieLp.topMargin = resources.getDimensionPixelSize(R.dimen.dp_50)
                    // 增重情况
                    // 起始标签
                    val startY = (0.78f * lottieHeight).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4)
                    startLp.topMargin = (startY - startWeightView.height)

                    // 第一个标签
                    val firstY = (0.666f * lottieHeight).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4)
                    firstLp.topMargin = (firstY - firstWeightView.height)
                    // In this case only, the date and week labels drop their bottom constraint and
                    // hang below the Lottie view, overlapping it by dp_2 through the negative
                    // margin; all five get the same treatment.
                    startDateLp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    startDateLp.topToBottom = R.id.lottie_view
                    startDateLp.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_2)

                    firstWeekLp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    firstWeekLp.topToBottom = R.id.lottie_view
                    firstWeekLp.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_2)

                    firstHalfWeekLp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    firstHalfWeekLp.topToBottom = R.id.lottie_view
                    firstHalfWeekLp.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_2)

                    secondWeekLp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    secondWeekLp.topToBottom = R.id.lottie_view
                    secondWeekLp.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_2)

                    endDateLp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    endDateLp.topToBottom = R.id.lottie_view
                    endDateLp.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_2)


                    // 中间标签
                    val firstHalfY = (0.516f * lottieHeight).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4)
                    firstHalfLp.topMargin = (firstHalfY - firstHalfWeightView.height)

                    // 第二个标签
                    val secondY = (0.444f * lottieHeight).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4)
                    secondLp.topMargin = (secondY - secondWeightView.height)

                    // 目标标签
                    val targetY = (0.18f * lottieHeight).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4)
                    targetLp.topMargin = (targetY - targetWeightView.height)

                }
                else -> {
                    // Loss: the Lottie view gets a dp_40 top margin. The fractions rise from
                    // 0.0707 to 0.5505, so the labels step downward. The date and week labels keep
                    // their bottom constraints and get a dp_4 bottom margin instead.
                    lottieLp.topMargin = resources.getDimensionPixelSize(R.dimen.dp_40)
                    // 减重情况
                    // 起始标签
                    val targetY = (0.0707f * lottieHeight).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4)
                    startLp.topMargin = (targetY - startWeightView.height)
                    // 第一个标签
                    val firstTOP = (0.1717f * lottieHeight).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4)
                    firstLp.topMargin = (firstTOP - firstWeightView.height)

                    // 中间标签
                    val firstHalfTOP = (0.3383f * lottieHeight).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4)
                    firstHalfLp.topMargin = (firstHalfTOP - firstHalfWeightView.height)

                    // 第二个标签
                    val secondTOP = (0.404f * lottieHeight).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4)
                    secondLp.topMargin = (secondTOP - secondWeightView.height)

                    // 目标标签
                    val firstHalfY = (0.5505f * lottieHeight).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4)
                    targetLp.topMargin = (firstHalfY - targetWeightView.height)

                    startDateLp.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_4)
                    firstWeekLp.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_4)
                    firstHalfWeekLp.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_4)
                    secondWeekLp.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_4)
                    endDateLp.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_4)

                }
            }
            // Changing LayoutParams fields does not relayout on its own; assigning each one back
            // through layoutParams requests the layout.
            lottieView.layoutParams = lottieLp

            // 应用所有 LayoutParams 更改
            startWeightView.layoutParams = startLp
            firstWeightView.layoutParams = firstLp
            firstHalfWeightView.layoutParams = firstHalfLp
            secondWeightView.layoutParams = secondLp
            targetWeightView.layoutParams = targetLp
            startDateView.layoutParams = startDateLp
            firstWeekView.layoutParams = firstWeekLp
            firstHalfWeekView.layoutParams = firstHalfWeekLp
            secondWeekView.layoutParams = secondWeekLp
            endDateView.layoutParams = endDateLp
        }

        // Called right after the post is queued, so the fade timers begin before the label
        // positions are applied; the shortest fade delay is 320ms.
        startTextAnimations(targetDiff)
    }

    /**
     * 开始所有文本的动画
     */
    private fun startTextAnimations(targetDiff: Float) {
        // 首先让开始体重快速渐显
        val isWeightUnchanged = targetDiff == 0F

        // Every fade runs 120ms on the named property from 0 to 1, with delays counted from
        // globalAlpha.start(). With an unchanged weight, the start weight and date fade at 520ms
        // and the end date at 1240ms. Otherwise the start weight and date fade at 320ms, the first
        // weight and week at 560ms, the first-half weight and second week at 800ms, the second
        // weight and first-half week at 960ms, and the end date at 1240ms.
        val fadeInStartWeight = ObjectAnimator.ofFloat(startWeightView, StringDecoder.decode("", ""), 0f, 1f).apply {
            duration = 120L
            startDelay = if (isWeightUnchanged) 520L else 320L
        }

        val fadeInStartWeek = ObjectAnimator.ofFloat(startDateView, StringDecoder.decode("", ""), 0f, 1f).apply {
            duration = 120L
            startDelay = if (isWeightUnchanged) 520L else 320L
        }

        val fadeInEndWeek = ObjectAnimator.ofFloat(endDateView, StringDecoder.decode("", ""), 0f, 1f).apply {
            duration = 120L
            startDelay = 1240L
        }

        // 为所有文本设置动画
        val globalAlpha = AnimatorSet()
        // The six intermediate animators are built only when their views are visible, matching the
        // GONE state set in updateWeightTexts.
        if (!isWeightUnchanged) {
            val midWeight = ObjectAnimator.ofFloat(firstWeightView, StringDecoder.decode("", ""), 0f, 1f).apply {
                duration = 120L
                startDelay = 560L
            }
            val lowWeight = ObjectAnimator.ofFloat(firstHalfWeightView, StringDecoder.decode("", ""), 0f, 1f).apply {
                duration = 120L
                startDelay = 800L
            }
            val endWeight = ObjectAnimator.ofFloat(secondWeightView, StringDecoder.decode("", ""), 0f, 1f).apply {
                duration = 120L
                startDelay = 960L
            }

            val firstWeek = ObjectAnimator.ofFloat(firstWeekView, StringDecoder.decode("", ""), 0f, 1f).apply {
                duration = 120L
                startDelay = 560L
            }
            val midWeek = ObjectAnimator.ofFloat(firstHalfWeekView, StringDecoder.decode("", ""), 0f, 1f).apply {
                duration = 120L
                startDelay = 960L
            }
            val endWeek = ObjectAnimator.ofFloat(secondWeekView, StringDecoder.decode("", ""), 0f, 1f).apply {
                duration = 120L
                startDelay = 800L
            }

            globalAlpha.playTogether(
                fadeInStartWeight, fadeInStartWeek, midWeight, firstWeek, lowWeight, midWeek, endWeight,endWeek,fadeInEndWeek)
        } else {
            globalAlpha.playTogether(fadeInStartWeight, fadeInStartWeek,fadeInEndWeek)
        }
        globalAlpha.start()


        // 延迟播放目标体重的弹簧动画（在其他文本显示后）
        handler.postDelayed({
            // Runs 1640ms after the fades start; when ActivityStateUtils.isAlive reports false,
            // the spring is skipped.
            if (!ActivityStateUtils.isAlive(this)) return@postDelayed
            fadeInTargetWeight()
        }, 1640L)
    }

    /**
     * 显示目标体重
     */
    private fun fadeInTargetWeight() {
        // Sets the alpha to 1 first; the spring then applies its own start value of 0.2.
        targetWeightView.alpha = 1f
        springFadeIn(targetWeightView)
    }

    /**
     * Runs two spring animations on the same view, for alpha and scale. Both go from a start value
     * of 0.2 to a final 1 with stiffness 100 and damping ratio 0.5. They are started one after the
     * other and run independently.
     */
    private fun springFadeIn(view: View) {
        view.alpha = 1f

        val alphaAnim = SpringAnimator(view, ViewProperty.ALPHA, 1f).apply {
            setStartValue(0.2f)
            getSpring().setStiffness(100f)
            getSpring().setDampingRatio(0.5f)
        }
        val scaleAnim = SpringAnimator(view, ViewProperty.SCALE, 1f).apply {
            setStartValue(0.2f)
            getSpring().setStiffness(100f)
            getSpring().setDampingRatio(0.5f)
        }

        alphaAnim.start()
        scaleAnim.start()
    }

    /**
     * Wraps calendarLayout in a new CalendarHelper and calls setup once; calling this again would
     * replace the stored instance.
     */
    private fun setupCalendar() {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        calendarHelper = CalendarHelper(calendarLayout)
        calendarHelper.setup()
    }

    /**
     * currentDate receives the formatted start weight and targetDate the formatted target weight
     * from initViews; targetDiff only decides whether endDateView gets the date.
     */
    private fun setDateTexts(currentDate: String, targetDate: String, targetDiff: Float) {
        val unit = AppLanguageSetter.getWeightUnit(this)
        if (unit == 0) {
            val weightUnit = getString(R.string.plan_generation_weight_unit_kg).lowercase(Locale.getDefault())
            // startWeightView ends up with currentDate plus the unit and targetWeightView with
            // targetDate plus the unit; the two unit branches differ only in the unit string.
            val startDateText = "$targetDate$weightUnit"
            val targetDateText = "$currentDate$weightUnit"
            startWeightView.text = targetDateText
            targetWeightView.text = startDateText
        } else {
            val weightUnit = getString(R.string.plan_generation_weight_unit_lb).lowercase(Locale.getDefault())
            val startDateText = "$targetDate$weightUnit"
            val targetDateText = "$currentDate$weightUnit"
            startWeightView.text = targetDateText
            targetWeightView.text = startDateText
        }
        // The plan date lies 27 days ahead of now. Late in the year it can fall in the next year,
        // which selects the other format below.
        val calendar = Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis()
            add(Calendar.DAY_OF_YEAR, 27)
        }
        // A date outside the current year uses TimeUtils.getDateFormat; a date inside it uses a
        // SimpleDateFormat built from TimeUtils.getDatePattern. Both use the locale from
        // LayoutDirectionChecker.
        val format = if (!TimeUtils.isThisYear(calendar.timeInMillis)) {
            TimeUtils.getDateFormat(LayoutDirectionChecker.getLocale())
        } else {
            SimpleDateFormat(TimeUtils.getDatePattern(LayoutDirectionChecker.getLocale()), LayoutDirectionChecker.getLocale())
        }
        // Formats the start of that day rather than the current time of day.
        val timeStr = format.format(TimeUtils.getDayStart(calendar.timeInMillis))
        dateView.text = timeStr
        // Only the unchanged-weight case copies the date into endDateView; in the other cases its
        // text is not set here.
        if (targetDiff == 0f) {
            endDateView.text = timeStr
        }
    }

    /**
     * Turns the keywords from UserPlanWriter into one joined line of localized phrases, each with
     * a suffix appended. A particular keyword in the list, or an empty list, selects the generic
     * tailored-plan sentence instead.
     */
    private fun setPersonalSubtext() {
        val keywords = UserPlanWriter.getKeywords(this)
        val useDefaultText = keywords.contains(StringDecoder.decode("", ""))
        if (!useDefaultText && keywords.isNotEmpty()) {
            val validKeywordList = mutableListOf<String>()
            keywords.forEach {
                // Each recognized keyword maps to one string resource. Output order follows the
                // stored keyword order, duplicates repeat, and unrecognized keywords add nothing.
                when (it) {
                    StringDecoder.decode("", "") -> {validKeywordList.add(getString(R.string.enjoyable_workout)+StringDecoder.decode("", ""))}
                    StringDecoder.decode("", "") -> {validKeywordList.add(getString(R.string.preferred_workout_time)+StringDecoder.decode("", ""))}
                    StringDecoder.decode("", "") -> {validKeywordList.add(getString(R.string.convenient_exercise_environment)+StringDecoder.decode("", ""))}
                    StringDecoder.decode("", "") -> {validKeywordList.add(getString(R.string.weight_management)+StringDecoder.decode("", ""))}
                    StringDecoder.decode("", "") -> {validKeywordList.add(getString(R.string.body_shaping)+StringDecoder.decode("", ""))}
                }
            }
            val result = StringBuilder()
            validKeywordList.forEach { result.append(it) }
            var resultStr = result.toString()
            // 去掉末尾的分隔符
            if (!TextUtils.isEmpty(resultStr)) {
                // Drops the last two characters of the joined text. When no keyword was recognized
                // the text is empty, this step is skipped, and personalSubView1 is left blank.
                resultStr = resultStr.substring(0, resultStr.length - 2)
            }

            personalSubView1.text = resultStr
        } else {
            personalSubView1.text = getString(R.string.an_exclusive_exercise_plan_tailored_to_your_goals)
        }
        // Both duration lines fill their resource pattern with a constant argument rather than
        // anything computed in this class.
        durationSubView.text = String.format(getString(R.string.daily_for_a_sub_0101059, StringDecoder.decode("", "")))

        val tvSub2Text = getString(R.string.consistently_for_0309_to_achieve_your_weight_loss_and_fitness_goals)

        personalSubView2.text =String.format(tvSub2Text, StringDecoder.decode("", ""))

    }

    /**
     * Whole values take the first branch after toInt(); others keep the double. For example, 70.0
     * % 1 == 0.0 picks the first branch and 70.5 the second. The interpolated weights and the
     * difference arrive here already rounded to one decimal.
     */
    private fun formatNumber(value: Double): String {
        return if (value % 1 == 0.0) {
            // 如果是整数，去掉小数部分
            String.format(StringDecoder.decode("", ""), value.toInt())
        } else {
            // 如果是小数，保留一位小数
            String.format(StringDecoder.decode("", ""), value)
        }
    }

    /**
     * Rounds through BigDecimal of the float's double value with HALF_UP, so halves go away from
     * zero. For example, 2.25f is exact and becomes 2.3, 7.45f is stored slightly below 7.45 and
     * becomes 7.4, and -9.96 becomes -10.0, which formatNumber then prints as a whole number.
     */
    private fun roundToOneDecimal(value: Float): Float {
        return BigDecimal(value.toDouble())
            .setScale(1, RoundingMode.HALF_UP)
            .toFloat()
    }

    /**
     * 格式化起始体重：起始体重 + 体重差*20%
     */
    private fun formatStartWeight(startWeight: Float, targetDiff: Float, weightUnit: String): String {
        // Adds 20% of the difference: start 70 with difference -7.5 gives 70 - 1.5 = 68.5.
        val result = startWeight + (targetDiff * 0.2f)
        val roundedResult = roundToOneDecimal(result)
        return "${formatNumber(roundedResult.toDouble())}$weightUnit"
    }

    /**
     * 格式化中间体重
     */
    private fun formatMidWeight(startWeight: Float, targetDiff: Float, weightUnit: String): String {
        // Adds one third of the difference on top: 68.5 - 2.5 = 66.
        val result = startWeight + (targetDiff * 0.2f) + (targetDiff / 3)
        val roundedResult = roundToOneDecimal(result)
        return "${formatNumber(roundedResult.toDouble())}$weightUnit"
    }

    /**
     * 格式化结束体重
     */
    private fun formatEndWeight(startWeight: Float, targetDiff: Float, weightUnit: String): String {
        // Adds two thirds on top, which is 86.7% of the difference in all: 68.5 - 5 = 63.5, still
        // 1 above a target of 62.5.
        val result = startWeight + (targetDiff * 0.2f) + (2 * targetDiff / 3)
        val roundedResult = roundToOneDecimal(result)
        return "${formatNumber(roundedResult.toDouble())}$weightUnit"
    }

    /**
     * ChartTypeChecker picks ProgressChartView when it returns true and AltProgressChartView
     * otherwise. Both get the same keywords, are mirrored with rotationY for right-to-left
     * layouts, and are added into goalContainer.
     */
    private fun addChartView() {
        val chartType = ChartTypeChecker.useProgressChart(this)
        if (chartType) {
            val progressChartView = ProgressChartView(this)
            // 如果是RTL语言，设置Y轴翻转
            if (LayoutDirectionChecker.isRtl(this)) {
                progressChartView.rotationY = 180f
            }
            progressChartView.setKeywords(UserPlanWriter.getKeywords(this))
            goalContainer.addView(progressChartView)
        } else {
            val progressChartView = AltProgressChartView(this)
            // 如果是RTL语言，设置Y轴翻转
            if (LayoutDirectionChecker.isRtl(this)) {
                progressChartView.rotationY = 180f
            }
            progressChartView.setKeywords(UserPlanWriter.getKeywords(this))
            goalContainer.addView(progressChartView)
        }
    }
    /**
     * 设置成功文本，并对期望体重部分应用 Asap Bold 字体和 7240FF 颜色
     * @param goalText 期望体重数值文本（不含单位，如 "70"）
     */
    private fun setSuccessText(goalText: String) {
        // 构建期望体重文本
        val expectedWeight = if (AppLanguageSetter.getWeightUnit(this) == 0) {
            // kg 单位
            val kgUnit = getString(R.string.plan_generation_weight_unit_kg).lowercase(Locale.getDefault())
            "$goalText$kgUnit"
        } else {
            // lb 单位
            val lbUnit = getString(R.string.plan_generation_weight_unit_lb).lowercase(Locale.getDefault())
            "$goalText$lbUnit"
        }

        // 获取格式化字符串
        val formattedText = getString(R.string.plan_generation_success, expectedWeight)

        // 定位期望体重的起始和结束索引
        val startIndex = formattedText.indexOf(expectedWeight)
        // The span covers the first occurrence of the weight-with-unit text in the formatted
        // sentence, including the unit.
        val endIndex = startIndex + expectedWeight.length

        // 使用 SpannableStringBuilder 支持多个样式
        val spannable = SpannableStringBuilder(formattedText)

        // 自定义 asap_bold 字体
        val asapBoldTypeface = ResourcesCompat.getFont(this, R.font.asap_bold)
        // The bold typeface and the color_7240FF colour go over the same range as two separate
        // spans.
        spannable.setSpan(
            TypefaceSpan(StringDecoder.decode("", ""), asapBoldTypeface), // 使用自定义 TypefaceSpan
            startIndex,
            endIndex,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        // 应用颜色样式 (7240FF)
        val textColor = ContextCompat.getColor(this, R.color.color_7240FF)
        spannable.setSpan(
            ForegroundColorSpan(textColor),
            startIndex,
            endIndex,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        // 设置文本
        successView.text = spannable
    }
    /**
     * 设置摘要文本，对热量和体重文本应用 Asap Bold 字体和黑色
     * @param targetDiff 目标体重与起始体重之差
     */
    private fun setSummaryText(targetDiff: Float) {
        // Three cases by the sign of the rounded difference. Negative uses
        // plan_generation_summary_gain_desc with the absolute difference, so -7.5 appears as 7.5
        // plus the unit; positive uses plan_generation_summary_goal_desc. Zero uses
        // plan_generation_summary_keep_desc and returns early with only one styled range.
        val formattedText: String
        val caloriesRange: String
        val weightUnit: String
        if (targetDiff < 0f) {
            val weightDiff = formatNumber(abs(targetDiff).toDouble())
            weightUnit = if (AppLanguageSetter.getWeightUnit(this) == 0) {
                val kgUnit = getString(R.string.plan_generation_weight_unit_kg).lowercase(Locale.getDefault())
                "$weightDiff$kgUnit"
            } else {
                val lbUnit = getString(R.string.plan_generation_weight_unit_lb).lowercase(Locale.getDefault())
                "$weightDiff$lbUnit"
            }
            caloriesRange = StringDecoder.decode("", "")
            formattedText = getString(R.string.plan_generation_summary_gain_desc, caloriesRange, weightUnit)
        } else if (targetDiff > 0f) {
            val weightDiff = formatNumber(targetDiff.toDouble())
            weightUnit = if (AppLanguageSetter.getWeightUnit(this) == 0) {
                val kgUnit = getString(R.string.plan_generation_weight_unit_kg).lowercase(Locale.getDefault())
                "$weightDiff$kgUnit"
            } else {
                val lbUnit = getString(R.string.plan_generation_weight_unit_lb).lowercase(Locale.getDefault())
                "$weightDiff$lbUnit"
            }
            caloriesRange = StringDecoder.decode("", "")
            formattedText = getString(R.string.plan_generation_summary_goal_desc, caloriesRange, weightUnit)
        } else {
            // 当targetDiff为0时，使用不同的文案
            formattedText = getString(R.string.plan_generation_summary_keep_desc, StringDecoder.decode("", ""))
            // In the zero case, three characters are styled, starting where indexOf finds the
            // search string.
            val rangeStartIndex = formattedText.indexOf(StringDecoder.decode("", ""))
            val rangeEndIndex = rangeStartIndex + 3

            val summarySpannable = SpannableString(formattedText)

            val asapBoldTypeface = ResourcesCompat.getFont(this, R.font.asap_bold)
            summarySpannable.setSpan(
                TypefaceSpan(StringDecoder.decode("", ""), asapBoldTypeface),
                rangeStartIndex,
                rangeEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            summarySpannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.black)),
                rangeStartIndex,
                rangeEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            summaryView.text = summarySpannable
            return
        }



        // 定位占位符位置
        val rangeStartIndex = formattedText.indexOf(caloriesRange)
        // The first span has a fixed length of 3 characters; the weight span uses the full length
        // of the weight-with-unit text.
        val rangeEndIndex = rangeStartIndex + 3
        val weightStartIndex = formattedText.indexOf(weightUnit)
        val weightEndIndex = weightStartIndex + weightUnit.length



        // 使用 SpannableString 设置样式
        val summarySpannable = SpannableString(formattedText)

        // 自定义 asap_bold 字体
        val asapBoldTypeface = ResourcesCompat.getFont(this, R.font.asap_bold)

        // 对热量范围应用字体和颜色
        summarySpannable.setSpan(
            TypefaceSpan(StringDecoder.decode("", ""), asapBoldTypeface),
            rangeStartIndex,
            rangeEndIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The colour is fetched once here and then fetched again for the weight span; both use the
        // black colour resource.
        val textColor = ContextCompat.getColor(this, R.color.black)
        summarySpannable.setSpan(
            ForegroundColorSpan(textColor),
            rangeStartIndex,
            rangeEndIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 对体重文本应用字体和颜色
        summarySpannable.setSpan(
            TypefaceSpan(StringDecoder.decode("", ""), asapBoldTypeface),
            weightStartIndex,
            weightEndIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        summarySpannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.black)),
            weightStartIndex,
            weightEndIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 设置文本
        summaryView.text = summarySpannable
    }

    /**
     * Each card's four labels reuse plan_generation_week_plan_action_1 with a different integer:
     * week 1 takes 20, 20, 20, 30; week 2 takes 30, 30, 20, 40; week 3 takes 20, 30, 30, 40; week
     * 4 takes 30, 30, 30, 40. Each title goes through HtmlTextUtils.formatHtml first.
     */
    private fun setupWeekPlans() {

        val weekText1 = getString(R.string.plan_generation_week_plan_title_1)
        val html1 = HtmlTextUtils.formatHtml(weekText1)
        weekPlan1
            .setPlan(
                html1, R.drawable.ic_smile,
                R.drawable.ic_action_1,
                R.drawable.ic_action_2,
                R.drawable.ic_action_3,
                R.drawable.ic_action_4,
                getString(R.string.plan_generation_week_plan_action_1, 20),
                getString(R.string.plan_generation_week_plan_action_1, 20),
                getString(R.string.plan_generation_week_plan_action_1, 20),
                getString(R.string.plan_generation_week_plan_action_1, 30)
            )

        val weekText2 = getString(R.string.plan_generation_week_plan_title_2)
        val html2 = HtmlTextUtils.formatHtml(weekText2)
        weekPlan2
            .setPlan(
            html2,R.drawable.ic_hot,R.drawable.ic_action_5,R.drawable.ic_action_6,R.drawable.ic_action_7,R.drawable.ic_action_8,
            getString(R.string.plan_generation_week_plan_action_1, 30),
            getString(R.string.plan_generation_week_plan_action_1, 30),
            getString(R.string.plan_generation_week_plan_action_1, 20),
            getString(R.string.plan_generation_week_plan_action_1, 40)
        )

        val weekText3 = getString(R.string.plan_generation_week_plan_title_3)
        val html3 = HtmlTextUtils.formatHtml(weekText3)
        weekPlan3
            .setPlan(
            html3,R.drawable.ic_energy,R.drawable.ic_action_9,R.drawable.ic_action_10,R.drawable.ic_action_11,R.drawable.ic_action_12,
            getString(R.string.plan_generation_week_plan_action_1, 20),
            getString(R.string.plan_generation_week_plan_action_1, 30),
            getString(R.string.plan_generation_week_plan_action_1, 30),
            getString(R.string.plan_generation_week_plan_action_1, 40),
        )

        val weekText4 = getString(R.string.plan_generation_week_plan_title_4)
        val html4 = HtmlTextUtils.formatHtml(weekText4)
        weekPlan4
            .setPlan(
            html4,R.drawable.ic_good,R.drawable.ic_action_13,R.drawable.ic_action_14,R.drawable.ic_action_15,R.drawable.ic_action_16,
            getString(R.string.plan_generation_week_plan_action_1, 30),
            getString(R.string.plan_generation_week_plan_action_1, 30),
            getString(R.string.plan_generation_week_plan_action_1, 30),
            getString(R.string.plan_generation_week_plan_action_1, 40),
        )

    }

    /**
     * Nothing is restored from the bundle; every value is recomputed from stored settings in
     * initViews.
     */
    override fun onRestoreState(bundle: Bundle) {
        // 不处理
    }

    override fun onResumeHook() {
        // 不处理
    }

    override fun onStartHook() {
        super.onStartHook()
    }

    /**
     * No toolbar; the title is a plain view positioned in initViews.
     */
    override fun isToolbarVisible(): Boolean {
        return false
    }

    override fun onDoubleOnclick(view: View) {
    }






    /**
     * Swipe-back is off; together with onKeyDown swallowing BACK, this screen offers no back
     * navigation, and leaving goes through onNextClick.
     */
    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    /**
     * 启动涟漪动画
     */
    private fun startRippleAnimation() {
        // The delayed start can fire after the activity has begun finishing; this check skips
        // starting the ripple then.
        if (!isFinishing && !isDestroyed) {
            rippleView.startRipple()
        }
    }

    /**
     * 停止涟漪动画
     */
    private fun stopRippleAnimation() {
        // Also called from onDestroy, so it can run twice.
        rippleView.stopRipple()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // BACK is consumed and ignored; all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // 统一的属性动画创建方法
    private fun createSlideAnimator(vararg views: View?): AnimatorSet {
        // 从下方80px向上滑动到原始位置（0px偏移）+ 透明度从0到1
        val alphaAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            // Both animators share the interpolator and the 800ms duration, so alpha and offset
            // stay in step. Every listed view gets the same value on each frame, and null entries
            // are skipped by the safe call.
            interpolator = AccelerateDecelerateInterpolator()
            duration = 800L
            addUpdateListener { animator ->
                val value = animator.animatedValue as Float
                for (view in views) {
                    view?.alpha = value
                }
            }
        }

        // The values are raw pixels, not dp, so the travel distance is the same number of pixels
        // on every screen density.
        val translationAnimator = ValueAnimator.ofFloat(-80f, 0f).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 800L
            addUpdateListener { animator ->
                val value = animator.animatedValue as Float
                for (view in views) {
                    view?.translationY = -value // translationY 从 80 变为 0
                }
            }
        }

        // 组合两个动画
        return AnimatorSet().apply {
            // Returned unstarted; animateContentIn starts it as part of its own set.
            playTogether(alphaAnimator, translationAnimator)
        }
    }


    /**
     * Stops the ripple before the base teardown.
     */
    override fun onDestroy() {
        rippleView.stopRipple()
        super.onDestroy()
    }

    /**
     * Clears the shared GuideSession and calls release on the WelcomeActivity instance returned by
     * its static getter.
     */
    private fun trackAndExit() {
        // 清理 GuideSession
        GuideSession.getInstance().clear()
        val activity = WelcomeActivity.getInstance()
        activity.release()
    }

}
