/*
 * Shows the onboarding plan-result screen: it reads the saved current and goal weights and the
 * focus areas, then fills a headline, a summary, a weight-progress chart, plan details, a calendar
 * and four week-plan cards. The rounded difference between goal and current weight is computed
 * once in initViews and picks one of three paths: loss, gain or no change. That choice sets the
 * chart animation, which intermediate labels appear, where they are placed and which summary text
 * is used. Everything is revealed by a timed chain: header, summary and bottom fade and slide in,
 * the chart is bound 200 ms later, its labels fade in on their own delays, and the target bubble
 * springs in last. The action button sends premium users to the index screen and everyone else to
 * the purchase screen, then finishes every activity in the shared stack.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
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
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.DynamicAnimation as SpringProperties
import app.billing.BillingPriceHelper
import app.common.StringDecoder
import locale.LocaleHelper
import app.settings.AppPrefs
import app.settings.DateUtils
import app.settings.MathUtils2
import app.settings.OnboardingPrefs
import app.ui.widgets.CalendarViewHolder
import display.ScreenUtils
import base.GuideRedirectActivity
import com.airbnb.lottie.LottieAnimationView
import explore.AppSettings
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.Format
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.ActivityStack
import yoga.beginners.workout.dailyyoga.weightloss.guide.view.DateDialogView
import yoga.beginners.workout.dailyyoga.weightloss.iap.PayActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.ActivityChecks
import yoga.beginners.workout.dailyyoga.weightloss.utils.SYSTEM_AND_IME_TYPES
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyPaddingWithBlock
import yoga.beginners.workout.dailyyoga.weightloss.utils.toTitleCase
import yoga.beginners.workout.dailyyoga.weightloss.views.CustomTypefaceSpan
import yoga.beginners.workout.dailyyoga.weightloss.views.GenderFocusView
import yoga.beginners.workout.dailyyoga.weightloss.views.PrepiumRippleView
import yoga.beginners.workout.dailyyoga.weightloss.views.WeekPlanView

class BGuidePlanGenerationResultActivity : GuideRedirectActivity() {
    /**
     * Main-thread handler for the delayed steps: binding the chart 200 ms after the entry
     * animations start, and showing the target bubble 1640 ms after the label animations start.
     * Its callbacks are not removed in onDestroy, so only the bubble callback guards against a
     * finished activity.
     */
    private var mainHandler = Handler(Looper.getMainLooper())
    /**
     * True when AppSettings reports English. In that case the target date goes in its own
     * dateView. Otherwise dateView is hidden and the date is embedded, highlighted, inside the
     * success headline instead.
     */
    private var showDate = true
    private lateinit var titleView: TextView
    private lateinit var successView: TextView
    private lateinit var dateView: TextView
    private lateinit var startWeightView: TextView
    private lateinit var firstWeightView: TextView
    private lateinit var firstHalfWeightView: TextView
    private lateinit var secondWeightView: TextView
    private lateinit var lottieView: LottieAnimationView
    private lateinit var weightDialogView: DateDialogView
    private lateinit var endDateView: TextView
    private lateinit var summaryView: TextView
    private lateinit var calendarContainer: RelativeLayout
    private lateinit var personalSubView1: TextView
    private lateinit var durationSubView: TextView
    private lateinit var personalSubView2: TextView
    private lateinit var weekPlanView1: WeekPlanView
    private lateinit var weekPlanView2: WeekPlanView
    private lateinit var weekPlanView3: WeekPlanView
    private lateinit var weekPlanView4: WeekPlanView

    /**
     * Wraps calendarContainer. It is created and refreshed once in initCalendar and is not touched
     * again in this class.
     */
    lateinit var calendarViewHolder: CalendarViewHolder
    /**
     * Nullable, unlike the other views, so every use goes through a safe call. This covers both
     * delayed callbacks and onDestroy.
     */
    private var rippleView: PrepiumRippleView? = null
    private lateinit var goalPersonContainer: FrameLayout
    private lateinit var startDateView: TextView
    private lateinit var firstWeekView: TextView
    private lateinit var firstHalfWeekView: TextView
    private lateinit var secondWeekView: TextView
    private lateinit var startGuideline: Guideline
    private lateinit var endGuideline: Guideline
    private lateinit var bottomContentLayout: ConstraintLayout

    /**
     * Clears the whole ActivityStack, this screen included. onNext calls it only after the next
     * screen has been started.
     */
    private fun finishAllActivities() {
        ActivityStack.getInstance().finishAll()

    }
    override fun needsConfirmation(): Boolean {
        return true
    }
    
    override fun readArguments(extras: Bundle?) {

    }
    
    override fun initData() {

    }
    
    /**
     * Binds every view first, then fills texts, then starts animations. The bind helpers below
     * rely on that order; for example, setupWeekLabels must run before bindWeightTexts so the
     * no-change date can overwrite the end label.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        
        titleView = findViewById(R.id.title_tv)
        successView = findViewById(R.id.success_tv)
        dateView = findViewById(R.id.date_tv)
        startWeightView = findViewById(R.id.start_weight_tv)
        lottieView = findViewById(R.id.lottie_view)
        weightDialogView = findViewById(R.id.weight_dialog_view)
        endDateView = findViewById(R.id.end_date)
        summaryView = findViewById(R.id.summery_tv)
        calendarContainer = findViewById(R.id.calendar_ll)
        personalSubView1 = findViewById(R.id.personal_sub_tv_1)
        durationSubView = findViewById(R.id.duration_sub_tv)
        personalSubView2 = findViewById(R.id.personal_sub_tv_2)
        weekPlanView1 = findViewById(R.id.week_plan_1)
        weekPlanView2 = findViewById(R.id.week_plan_2)
        weekPlanView3 = findViewById(R.id.week_plan_3)
        weekPlanView4 = findViewById(R.id.week_plan_4)
        rippleView = findViewById(R.id.prepium_ripple_view)
        goalPersonContainer = findViewById(R.id.goal_person_container)
        startDateView = findViewById(R.id.start_date)
        startGuideline = findViewById(R.id.start_guideline)
        endGuideline = findViewById(R.id.end_guideline)
        firstWeightView = findViewById(R.id.first_weight_tv)
        firstHalfWeightView = findViewById(R.id.first_half_weight_tv)
        secondWeightView = findViewById(R.id.second_weight_tv)
        firstWeekView = findViewById(R.id.first_week_tv)
        firstHalfWeekView = findViewById(R.id.first_half_week_tv)
        secondWeekView = findViewById(R.id.second_week_tv)
        bottomContentLayout = findViewById(R.id.bottom_content_layout)
        titleView.text = getString(R.string.based_on_your_answers).toTitleCase()
        val titleTopOffset = ScreenUtils.dpToPx(this, 26f)
        // Top margin is the status/IME top inset, or 44dp when the inset is zero, plus a fixed
        // 26dp. Example at density 3 with a 72px inset: 72 + 78 = 150px. With no inset it is 132 +
        // 78 = 210px.
        titleView.applyPaddingWithBlock(SYSTEM_AND_IME_TYPES) { view, insets ->
            val top = insets.top.takeIf { it > 0 } ?: ScreenUtils.dpToPx(this, 44f)
            val params = view.layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = top + titleTopOffset
            view.layoutParams = params
        }
        

        // The ripple starts 200 ms after setup and only if the activity is still alive. It is
        // cancelled again at 6 s and in onDestroy, whichever comes first.
        rippleView?.postDelayed({
            if (!isFinishing && !isDestroyed) {
                rippleView?.start()
            }
        }, 200)
        rippleView?.postDelayed({
            rippleView?.cancel()
        }, 6000)

        // Unit code 0 means pounds throughout this class; any other value means kilograms. Only
        // the kilogram values pass through MathUtils2.roundTo. The shown strings and the
        // difference are then computed from these same adjusted values.
        var lastInputWeight = AppPrefs.getLastInputWeight(this)
        var targetWeight = AppPrefs.getTargetWeight(this)
        if (AppPrefs.getWeightUnit(this) != 0) {
            lastInputWeight =
                MathUtils2.roundTo(lastInputWeight.toDouble(), 1).toFloat()
            targetWeight = MathUtils2.roundTo(targetWeight.toDouble(), 1).toFloat()
        }
        // Goal minus current, rounded half-up to one decimal. Negative means loss, positive means
        // gain, 0 means keep. Example: current 80.0, goal 72.5 gives -7.5, which takes the loss
        // branch everywhere below.
        val roundedDiff = roundOneDecimal(targetWeight - lastInputWeight)
        val lastStr = formatDecimal(lastInputWeight.toDouble())
        val targetStr = formatDecimal(targetWeight.toDouble())

        setupWeekLabels()

        bindSuccessText(targetStr)
        bindWeightTexts(targetStr, lastStr, roundedDiff)
        bindSummaryText(roundedDiff)
        bindPlanDetails()
        initCalendar()
        bindWeekPlans()
        addGoalPersonView()
        // Must run last: it starts the entry animations and schedules bindResultWeights, which
        // needs the chart views already filled.
        startSummaryAnimations(lastInputWeight, roundedDiff)
    }
    
    override fun saveState(outState: Bundle) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the flag is already set if the base class's onCreate
        // builds the views and runs the bind helpers that read it.
        showDate = AppSettings.getInstance().isEnglish(this)
        super.onCreate(savedInstanceState)
    }


    /**
     * Stops the ripple even if the 6 s cancel callback has not fired yet.
     */
    override fun onDestroy() {
        rippleView?.cancel()
        super.onDestroy()
    }

    override fun isSkipEnabled(): Boolean {
        return false
    }

    override fun onDoubleOnclick(view: View) {

    }

    override fun onBackPrepare() {

    }

    /**
     * Consumes the hardware back key, so this screen cannot be left with it. Other keys go to the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Whole numbers are formatted from their Int value and anything with a fraction from the
     * Double, each with its own decoded pattern. Example: 72.0 takes the Int path with 72, and
     * 72.5 takes the Double path.
     */
    private fun formatDecimal(value: Double): String {
        return if (value % 1.0 == 0.0) {
            String.format(StringDecoder.decode("", ""), value.toInt())
        } else {
            String.format(StringDecoder.decode("", ""), value)
        }
    }

    /**
     * Goes through BigDecimal of the float's exact binary value, so rounding follows that value.
     * Example: 0.15f is slightly above 0.15 and becomes 0.2; -7.46f becomes -7.5.
     */
    private fun roundOneDecimal(value: Float): Float {
        return BigDecimal(value.toDouble()).setScale(1, RoundingMode.HALF_UP).toFloat()
    }

    /**
     * Target date is today plus 27 days, truncated to the start of that day and formatted in the
     * app's current locale. The formatter is chosen by whether DateUtils.isToday holds for that
     * moment.
     */
    private fun getTargetDateText(): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        calendar.add(Calendar.DAY_OF_YEAR, 27)
        val formatter: Format
        if (!DateUtils.isToday(calendar.timeInMillis)) {
            formatter = DateUtils.createDateTimeFormat(LocaleHelper.getCurrentLocale())
        } else {
            val locale = LocaleHelper.getCurrentLocale()
            formatter = SimpleDateFormat(DateUtils.getLanguageDateTag(locale), locale)
        }
        return formatter.format(DateUtils.startOfDay(calendar.timeInMillis))
    }

    /**
     * Label value at base plus 0.2 and one third of the change. Example: base 70, diff -10 gives
     * 70 - 2 - 3.333 = 64.667, shown as 64.7 plus unit.
     */
    private fun formatWeightPlus53(first: Float, diff: Float, unit: String): String {
        val value = first + diff * 0.2f + diff / 3
        return formatDecimal(roundOneDecimal(value).toDouble()) + unit
    }

    /**
     * Label value at base plus 0.2 of the change. Example: base 70, diff -10 gives 68 plus unit;
     * diff +6 gives 71.2.
     */
    private fun formatWeightPlus20(first: Float, diff: Float, unit: String): String {
        val value = first + diff * 0.2f
        return formatDecimal(roundOneDecimal(value).toDouble()) + unit
    }

    /**
     * Label value at base plus 0.2 and two thirds of the change. Example: base 70, diff -10 gives
     * 70 - 2 - 6.667 = 61.333, shown as 61.3 plus unit.
     */
    private fun formatWeightPlus73(first: Float, diff: Float, unit: String): String {
        val value = first + diff * 0.2f + (2 * diff / 3)
        return formatDecimal(roundOneDecimal(value).toDouble()) + unit
    }

    /**
     * Fixed axis labels under the chart. endDateView's label is replaced by the real date in
     * bindWeightTexts when there is no weight change.
     */
    private fun setupWeekLabels() {
        firstWeekView.text = getString(R.string.one_week_gpt)
        firstHalfWeekView.text = getString(R.string.x_weeks_gpt, StringDecoder.decode("", ""))
        secondWeekView.text = getString(R.string.x_weeks_gpt, StringDecoder.decode("", ""))
        endDateView.text = getString(R.string.x_weeks_gpt, StringDecoder.decode("", ""))
    }

    /**
     * Sets the start-weight label and the goal text in the target bubble, each with the lowercase
     * unit. The target date is computed here, so it matches the one bindSuccessText computes on
     * the same day.
     */
    private fun bindWeightTexts(targetStr: String, startStr: String, roundedDiff: Float) {
        val weightUnit: String = if (AppPrefs.getWeightUnit(this) == 0) {
            getString(R.string.lbs).lowercase()
        } else {
            getString(R.string.kg).lowercase()
        }
        startWeightView.text = startStr + weightUnit
        weightDialogView.setDateText(targetStr + weightUnit)
        val dateText = getTargetDateText()
        if (showDate) {
            dateView.text = dateText
        } else {
            dateView.visibility = View.GONE
        }
        // With no change the chart has no week steps, so the end label shows the actual target
        // date instead of a week count.
        if (roundedDiff == 0.0f) {
            endDateView.text = dateText
        }
    }

    /**
     * Runs 200 ms after the entry animations start, through mainHandler. It fills the chart for
     * the sign of diff, then positions the labels once the views are laid out, and finally starts
     * their fade-ins. All three branches make the chart fully opaque first.
     */
    private fun bindResultWeights(lastInputWeight: Float, diff: Float) {
        lottieView.alpha = 1.0f
        val weightUnitSuffix = if (AppPrefs.getWeightUnit(this) == 0) {
            getString(R.string.lbs).lowercase()
        } else {
            getString(R.string.kg).lowercase()
        }

        val lottieAsset: String
        val lottieFolder: String
        // No change: one animation asset, and all three intermediate weight labels and week labels
        // are hidden. Only start and end remain.
        if (diff == 0.0f) {
            lottieAsset = StringDecoder.decode("", "")
            lottieFolder = StringDecoder.decode("", "")
            firstWeightView.visibility = View.GONE
            firstHalfWeightView.visibility = View.GONE
            secondWeightView.visibility = View.GONE
            firstWeekView.visibility = View.GONE
            firstHalfWeekView.visibility = View.GONE
            secondWeekView.visibility = View.GONE
        } else if (diff > 0.0f) {
            lottieAsset = StringDecoder.decode("", "")
            lottieFolder = StringDecoder.decode("", "")
            firstWeightView.visibility = View.VISIBLE
            firstHalfWeightView.visibility = View.VISIBLE
            secondWeightView.visibility = View.VISIBLE
            firstWeekView.visibility = View.VISIBLE
            firstHalfWeekView.visibility = View.VISIBLE
            secondWeekView.visibility = View.VISIBLE
            firstWeightView.text = formatWeightPlus20(lastInputWeight, diff, weightUnitSuffix)
            firstHalfWeightView.text = formatWeightPlus53(lastInputWeight, diff, weightUnitSuffix)
            secondWeightView.text = formatWeightPlus73(lastInputWeight, diff, weightUnitSuffix)
        } else {
            lottieAsset = StringDecoder.decode("", "")
            lottieFolder = StringDecoder.decode("", "")
            firstWeightView.visibility = View.VISIBLE
            firstHalfWeightView.visibility = View.VISIBLE
            secondWeightView.visibility = View.VISIBLE
            firstWeekView.visibility = View.VISIBLE
            firstHalfWeekView.visibility = View.VISIBLE
            secondWeekView.visibility = View.VISIBLE
            firstWeightView.text = formatWeightPlus20(lastInputWeight, diff, weightUnitSuffix)
            firstHalfWeightView.text = formatWeightPlus53(lastInputWeight, diff, weightUnitSuffix)
            secondWeightView.text = formatWeightPlus73(lastInputWeight, diff, weightUnitSuffix)
        }
        // The images folder is set before the animation, so the asset can resolve its images when
        // it is loaded and played.
        lottieView.setImageAssetsFolder(lottieFolder)
        lottieView.setAnimation(lottieAsset)
        lottieView.playAnimation()
        // Posted so this runs after layout: the label heights subtracted below are then measured
        // values, not zero. The same params objects are reassigned at the end so the new margins
        // take effect.
        lottieView.post {
            // Chart height follows the screen width at a 413:750 ratio
            val lottieHeightPx = (ScreenUtils.screenWidth(this) * 413 / 750.0f).toInt()
            val lottieParams = lottieView.layoutParams as ConstraintLayout.LayoutParams
            val startWeightParams = startWeightView.layoutParams as ConstraintLayout.LayoutParams
            val firstWeightParams = firstWeightView.layoutParams as ConstraintLayout.LayoutParams
            val firstHalfWeightParams = firstHalfWeightView.layoutParams as ConstraintLayout.LayoutParams
            val secondWeightParams = secondWeightView.layoutParams as ConstraintLayout.LayoutParams
            val weightDialogParams = weightDialogView.layoutParams as ConstraintLayout.LayoutParams
            val startDateParams = startDateView.layoutParams as ConstraintLayout.LayoutParams
            val firstWeekParams = firstWeekView.layoutParams as ConstraintLayout.LayoutParams
            val firstHalfWeekParams = firstHalfWeekView.layoutParams as ConstraintLayout.LayoutParams
            val secondWeekParams = secondWeekView.layoutParams as ConstraintLayout.LayoutParams
            val endDateParams = endDateView.layoutParams as ConstraintLayout.LayoutParams
            // Each label's top margin is a fraction of the chart height minus dp_4 and the label's
            // own height, so the label's bottom sits just above that point of the curve. Example:
            // screen width 1080 gives height 594; in the gain case the start label uses 594 × 0.78
            // = 463, minus dp_4 and its height.
            if (diff == 0.0f) {
                lottieParams.topMargin = resources.getDimensionPixelSize(R.dimen.dp_60)
                val startGuidelineParams = startGuideline.layoutParams as ConstraintLayout.LayoutParams
                // Only the no-change case moves the start and end guidelines, to 19.3% and 85.1%
                // of the width. The other cases keep the layout's guideline positions.
                startGuidelineParams.guidePercent = 0.193f
                startGuideline.layoutParams = startGuidelineParams
                val endGuidelineParams = endGuideline.layoutParams as ConstraintLayout.LayoutParams
                endGuidelineParams.guidePercent = 0.851f
                endGuideline.layoutParams = endGuidelineParams
                startWeightParams.topMargin = (lottieHeightPx * 0.208f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - startWeightView.height
                weightDialogParams.topMargin = (lottieHeightPx * 0.131f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - weightDialogView.height
            } else if (diff > 0.0f) {
                lottieParams.topMargin = resources.getDimensionPixelSize(R.dimen.dp_50)
                startWeightParams.topMargin = (lottieHeightPx * 0.78f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - startWeightView.height
                firstWeightParams.topMargin = (lottieHeightPx * 0.666f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - firstWeightView.height
                firstHalfWeightParams.topMargin = (lottieHeightPx * 0.516f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - firstHalfWeightView.height
                secondWeightParams.topMargin = (lottieHeightPx * 0.444f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - secondWeightView.height
                weightDialogParams.topMargin = (lottieHeightPx * 0.18f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - weightDialogView.height
                // In the gain case each date/week label drops its bottom constraint and hangs 2dp
                // up into the space just below the chart's bottom edge.
                startDateParams.bottomToBottom = ConstraintSet.UNSET
                startDateParams.topToBottom = R.id.lottie_view
                startDateParams.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_2)

                firstWeekParams.bottomToBottom = ConstraintSet.UNSET
                firstWeekParams.topToBottom = R.id.lottie_view
                firstWeekParams.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_2)

                firstHalfWeekParams.bottomToBottom = ConstraintSet.UNSET
                firstHalfWeekParams.topToBottom = R.id.lottie_view
                firstHalfWeekParams.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_2)

                secondWeekParams.bottomToBottom = ConstraintSet.UNSET
                secondWeekParams.topToBottom = R.id.lottie_view
                secondWeekParams.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_2)

                endDateParams.bottomToBottom = ConstraintSet.UNSET
                endDateParams.topToBottom = R.id.lottie_view
                endDateParams.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_2)
            } else {
                lottieParams.topMargin = resources.getDimensionPixelSize(R.dimen.dp_40)
                startWeightParams.topMargin = (lottieHeightPx * 0.0707f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - startWeightView.height
                firstWeightParams.topMargin = (lottieHeightPx * 0.1717f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - firstWeightView.height
                firstHalfWeightParams.topMargin = (lottieHeightPx * 0.3383f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - firstHalfWeightView.height
                secondWeightParams.topMargin = (lottieHeightPx * 0.404f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - secondWeightView.height
                weightDialogParams.topMargin = (lottieHeightPx * 0.5505f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4) - weightDialogView.height
                startDateParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_4)
                firstWeekParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_4)
                firstHalfWeekParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_4)
                secondWeekParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_4)
                endDateParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_4)
            }
            lottieView.layoutParams = lottieParams
            startWeightView.layoutParams = startWeightParams
            firstWeightView.layoutParams = firstWeightParams
            firstHalfWeightView.layoutParams = firstHalfWeightParams
            secondWeightView.layoutParams = secondWeightParams
            weightDialogView.layoutParams = weightDialogParams
            startDateView.layoutParams = startDateParams
            firstWeekView.layoutParams = firstWeekParams
            firstHalfWeekView.layoutParams = firstHalfWeekParams
            secondWeekView.layoutParams = secondWeekParams
            endDateView.layoutParams = endDateParams
        }
        // Label fade-ins are started now, in the same call, while the margins above are still
        // pending in the posted block. Their delays of 320 ms and more cover that gap.
        startTextAnimations(diff)
    }

    /**
     * Last step of the reveal chain, run by startTextAnimations' delayed callback. The bubble
     * becomes opaque and springs to full size.
     */
    private fun showWeightDialog() {
        weightDialogView.alpha = 1.0f
        animateScaleIn(weightDialogView)
    }

    /**
     * Two independent springs drive scaleX and scaleY to 1 from whatever scale the view has.
     * Stiffness 100 with damping ratio 0.5 is underdamped, so the view overshoots and settles with
     * a bounce.
     */
    private fun animateScaleIn(view: View) {
        view.alpha = 1.0f
        val scaleX = SpringAnimation(view, SpringProperties.SCALE_X, 1.0f)
        scaleX.minimumVisibleChange = 0.2f
        scaleX.spring.stiffness = 100f
        scaleX.spring.dampingRatio = 0.5f
        val scaleY = SpringAnimation(view, SpringProperties.SCALE_Y, 1.0f)
        scaleY.minimumVisibleChange = 0.2f
        scaleY.spring.stiffness = 100f
        scaleY.spring.dampingRatio = 0.5f
        scaleX.start()
        scaleY.start()
    }

    private fun initCalendar() {
        Calendar.getInstance().timeInMillis = System.currentTimeMillis();
        // The holder is built over calendarContainer and refreshed immediately, so the calendar is
        // filled before the entry animation reveals the bottom area.
        calendarViewHolder = CalendarViewHolder(calendarContainer)
        calendarViewHolder.refresh()
    }

    /**
     * All three groups fade in over 800 ms while sliding up 80px. The header starts at once, the
     * summary at 520 ms and the bottom area at 840 ms, so the groups appear in sequence.
     */
    private fun startSummaryAnimations(lastInputWeight: Float, diff: Float) {
        val headerAnimator = createFadeSlideAnimator(titleView, successView, dateView)
        val summaryAnimator = createFadeSlideAnimator(summaryView)
        summaryAnimator.startDelay = 520
        val bottomAnimator = createFadeSlideAnimator(bottomContentLayout)
        bottomAnimator.startDelay = 840

        AnimatorSet().apply {
            playTogether(headerAnimator, summaryAnimator, bottomAnimator)
        }.start()

        // The chart binding is delayed 200 ms after the entry animations start. Unlike the bubble
        // callback, this one has no activity-state check.
        mainHandler.postDelayed({ bindResultWeights(lastInputWeight, diff) }, 200)
    }

    /**
     * Each label animates a decoded float property from 0 to 1 over 120 ms. All delays count from
     * this call, itself about 200 ms after the screen's entry animation. With no change only start
     * weight, start date and end date run; the start pair then waits 520 ms instead of 320 ms.
     */
    private fun startTextAnimations(diff: Float) {
        val isNoChange = diff == 0.0f
        val startWeightAnimator =
            ObjectAnimator.ofFloat(startWeightView, StringDecoder.decode("", ""), 0f, 1f)
        startWeightAnimator.setDuration(120).startDelay = if (isNoChange) 520 else 320
        val startDateAnimator =
            ObjectAnimator.ofFloat(startDateView, StringDecoder.decode("", ""), 0f, 1f)
        startDateAnimator.setDuration(120).startDelay = if (isNoChange) 520 else 320

        val endDateAnimator =
            ObjectAnimator.ofFloat(endDateView, StringDecoder.decode("", ""), 0f, 1f)
        // The end label always comes last at 1240 ms. Example in the change case: start at 320,
        // first step 560, middle 800–960, end 1240.
        endDateAnimator.setDuration(120).startDelay = 1240
        val transformAnimatorSet = AnimatorSet()
        if (!isNoChange) {
            val firstWeightAnim =
                ObjectAnimator.ofFloat(firstWeightView, StringDecoder.decode("", ""), 0f, 1f)
            firstWeightAnim.setDuration(120).startDelay = 560

            val firstWeekTextAnim =
                ObjectAnimator.ofFloat(firstWeekView, StringDecoder.decode("", ""), 0f, 1f)
            firstWeekTextAnim.setDuration(120).startDelay = 560

            val firstHalfWeightAnim = ObjectAnimator.ofFloat(
                firstHalfWeightView,
                StringDecoder.decode("", ""),
                0f,
                1f
            )
            firstHalfWeightAnim.setDuration(120).startDelay = 800

            val firstHalfWeekAnim =
                ObjectAnimator.ofFloat(firstHalfWeekView, StringDecoder.decode("", ""), 0f, 1f)
            firstHalfWeekAnim.setDuration(120).startDelay = 960

            val secondWeightAnim =
                ObjectAnimator.ofFloat(secondWeightView, StringDecoder.decode("", ""), 0f, 1f)
            secondWeightAnim.setDuration(120).startDelay = 960

            val secondWeekTextAnim =
                ObjectAnimator.ofFloat(secondWeekView, StringDecoder.decode("", ""), 0f, 1f)
            secondWeekTextAnim.setDuration(120).startDelay = 800

            transformAnimatorSet.playTogether(
                startWeightAnimator,
                startDateAnimator,
                firstWeightAnim,
                firstWeekTextAnim,
                firstHalfWeightAnim,
                firstHalfWeekAnim,
                secondWeightAnim,
                secondWeekTextAnim,
                endDateAnimator
            )
        } else {
            // With no change the hidden intermediate labels get no animators, so they never fade
            // in.
            transformAnimatorSet.playTogether(startWeightAnimator, startDateAnimator, endDateAnimator)
        }
        transformAnimatorSet.start()
        // The bubble appears 1640 ms after the label animations start, 400 ms after the end label
        // begins. The check skips it if the activity is no longer active by then.
        mainHandler.postDelayed({
            if (!ActivityChecks.isActive(this@BGuidePlanGenerationResultActivity)) {
                return@postDelayed
            }
            showWeightDialog()
        }, 1640)

    }

    /**
     * Negates the animated value: the slide animator runs from -80 to 0, so translationY goes from
     * 80px to 0 and the views rise into place. Null entries in the array are skipped.
     */
    private fun updateTranslationY(viewArray: Array<out View?>, animation: ValueAnimator) {
        val translation = -(animation.animatedValue as Float)
        for (view in viewArray) {
            view?.translationY = translation
        }
    }

    /**
     * Any nonzero difference uses the loss or gain template, chosen by sign. The absolute
     * difference and the unit are passed in, so -7.5 and +7.5 both show the same magnitude text.
     */
    private fun bindSummaryText(roundedDiff: Float) {
        if (roundedDiff < 0.0f || roundedDiff > 0.0f) {
            val weightUnit = if (AppPrefs.getWeightUnit(this) == 0) getString(R.string.lbs).lowercase(Locale.ROOT) else getString(R.string.kg).lowercase(Locale.ROOT)
            val weightText = formatDecimal(abs(roundedDiff).toDouble()) + weightUnit
            val summaryText =
                if (roundedDiff < 0.0f) getString(R.string.summery_lose_weight_text_gpt, StringDecoder.decode("", ""), weightText)
                else getString(R.string.summery_increase_weight_text_gpt, StringDecoder.decode("", ""), weightText)
            // Two bold black spans: three characters from the first match of the decoded marker,
            // and the full weight text from its first match. 0x21 equals
            // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge is not styled.
            val firstBoldIndex = summaryText.indexOf(StringDecoder.decode("", ""))
            val firstBoldEndIndex = firstBoldIndex + 3
            val secondBoldIndex = summaryText.indexOf(weightText)
            val secondBoldEndIndex = secondBoldIndex + weightText.length
            val spannableSummary = SpannableString(summaryText)
            spannableSummary.setSpan(CustomTypefaceSpan(StringDecoder.decode("", ""), ResourcesCompat.getFont(this, R.font.asap_bold)), firstBoldIndex, firstBoldEndIndex, 0x21)
            spannableSummary.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.black)), firstBoldIndex, firstBoldEndIndex, 0x21)
            spannableSummary.setSpan(CustomTypefaceSpan(StringDecoder.decode("", ""), ResourcesCompat.getFont(this, R.font.asap_bold)), secondBoldIndex, secondBoldEndIndex, 0x21)
            spannableSummary.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.black)), secondBoldIndex, secondBoldEndIndex, 0x21)
            summaryView.text = spannableSummary
        } else {
            // No-change template: only the three-character marker span is styled. No weight figure
            // appears in this text.
            val summaryText = getString(R.string.summery_keep_weight_text_gpt, StringDecoder.decode("", ""))
            val firstBoldIndex = summaryText.indexOf(StringDecoder.decode("", ""))
            val firstBoldEndIndex = firstBoldIndex + 3
            val spannableSummary = SpannableString(summaryText)
            spannableSummary.setSpan(CustomTypefaceSpan(StringDecoder.decode("", ""), ResourcesCompat.getFont(this, R.font.asap_bold)), firstBoldIndex, firstBoldEndIndex, 0x21)
            spannableSummary.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.black)), firstBoldIndex, firstBoldEndIndex, 0x21)
            summaryView.text = spannableSummary
        }

    }

    /**
     * The goal weight with its unit is set bold in the highlight color. When showDate is false the
     * target date is inserted into the headline with the same styling, and the text is shrunk to
     * sp_26 to fit the longer line.
     */
    private fun bindSuccessText(targetStr: String) {
        val weightUnitStr = if (AppPrefs.getWeightUnit(this) == 0) targetStr + getString(R.string.lbs).lowercase(Locale.ROOT) else targetStr + getString(R.string.kg).lowercase(Locale.ROOT)
        val dateText = if (showDate) "" else getTargetDateText()
        val successText = getString(R.string.you_will_be_gpt, weightUnitStr, dateText)
        // The span range is found by searching for the weight text in the formatted headline, so
        // the span follows the text wherever the translation places it.
        val start = successText.indexOf(weightUnitStr)
        val end = start + weightUnitStr.length
        val spannable = SpannableStringBuilder(successText)
        val boldTypeface = ResourcesCompat.getFont(this, R.font.asap_bold)
        spannable.setSpan(CustomTypefaceSpan(StringDecoder.decode("", ""), boldTypeface), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        val highlightColor = ContextCompat.getColor(this, R.color.color_7240FF)
        spannable.setSpan(ForegroundColorSpan(highlightColor), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        if (!showDate) {
            val dateStart = successText.indexOf(dateText)
            val dateEnd = dateStart + dateText.length
            spannable.setSpan(CustomTypefaceSpan(StringDecoder.decode("", ""), ResourcesCompat.getFont(this, R.font.asap_bold)), dateStart, dateEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_7240FF)), dateStart, dateEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            // The size is set in raw pixels from a dimension resource, so the sp scaling is
            // already part of that value.
            val smallSize = resources.getDimensionPixelSize(R.dimen.sp_26)
            successView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize.toFloat());
        }

        successView.setText(spannable)
    }

    /**
     * Fills the three plan-detail lines: focus areas, duration and kcal per day. Focus areas come
     * from the saved onboarding list.
     */
    private fun bindPlanDetails() {
        val focusList = OnboardingPrefs.getFocusAreasList(this)
        val hasFullBody = focusList.contains(StringDecoder.decode("", ""))
        // If the saved list contains the full-body entry, or is empty, only "full body" is shown,
        // whatever else was chosen.
        if (hasFullBody || focusList.isEmpty()) {
            personalSubView1.text = getString(R.string.full_body)
        } else {
            val focusBuilder = StringBuilder()
            // Each recognized item adds its label and a decoded separator in list order.
            // Unrecognized items add nothing, so an all-unknown list leaves the text empty.
            for (item in focusList) {
                when (item) {
                    StringDecoder.decode("", "") -> {
                        focusBuilder.append(getString(R.string.spine)).append(StringDecoder.decode("", ""))
                    }
                    StringDecoder.decode("", "") -> {
                        focusBuilder.append(getString(R.string.belly)).append(StringDecoder.decode("", ""))
                    }
                    StringDecoder.decode("", "") -> {
                        focusBuilder.append(getString(R.string.hip_area))
                            .append(StringDecoder.decode("", ""))
                    }
                    StringDecoder.decode("", "") -> {
                        focusBuilder.append(getString(R.string.leg)).append(StringDecoder.decode("", ""))
                    }
                    StringDecoder.decode("", "") -> {
                        focusBuilder.append(getString(R.string.arm)).append(StringDecoder.decode("", ""))
                    }
                }
            }
            var focusText = focusBuilder.toString()
            if (!TextUtils.isEmpty(focusText)) {
                // Removes the last two characters, which come after the final appended label.
                focusText = focusText.substring(0, focusText.length - 2)
            }
            personalSubView1.text = focusText
        }
        // Duration and kcal lines use fixed decoded arguments, so they are the same for every
        // user.
        val durationContent = String.format(getString(R.string.x_mins, StringDecoder.decode("", "")))
        durationSubView.text = durationContent
        val kcalContent = String.format(getString(R.string.x_kcal_per_day), StringDecoder.decode("", ""))
        personalSubView2.text = kcalContent
    }

    /**
     * Four week cards, each with a title "week N:" plus a title-cased theme, a header icon, four
     * action icons and four duration strings. All values are fixed.
     */
    private fun bindWeekPlans() {
        val week1Title = getString(R.string.week_index, StringDecoder.decode("", "")) + ":" + getString(R.string.wake_up_body_gpt).toTitleCase()
        // Spaces are removed from each formatted duration so number and unit print joined on the
        // card.
        val week1a1 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val week1b1 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val week1a2 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val week1b2 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")

        weekPlanView1.updateContent(week1Title, R.drawable.ic_smile,
            R.drawable.ic_action_1, R.drawable.ic_action_2,
            R.drawable.ic_action_3, R.drawable.ic_action_4,
            week1a1, week1b1, week1a2, week1b2
        )

        val week2Title = getString(R.string.week_index, StringDecoder.decode("", "")) + ":" + getString(R.string.week_2_des_gpt).toTitleCase()
        val week2a1 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val week2b1 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val week2a2 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val week2b2 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")

        weekPlanView2.updateContent(week2Title, R.drawable.ic_hot,
            R.drawable.ic_action_5, R.drawable.ic_action_6,
            R.drawable.ic_action_7, R.drawable.ic_action_8,
            week2a1, week2b1, week2a2, week2b2
        )

        val week3Title = getString(R.string.week_index, StringDecoder.decode("", "")) + ":" + getString(R.string.improve_flexibility).toTitleCase()
        val week3a1 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val week3b1 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val week3a2 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val week3b2 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")

        weekPlanView3.updateContent(week3Title, R.drawable.ic_energy,
            R.drawable.ic_action_9, R.drawable.ic_action_10,
            R.drawable.ic_action_11, R.drawable.ic_action_12,
            week3a1, week3b1, week3a2, week3b2
        )

        val week4Title = getString(R.string.week_index, StringDecoder.decode("", "")) + ":" + getString(R.string.stress_relief_relaxation).toTitleCase()
        val week4a1 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val week4b1 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val week4a2 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")
        val week4b2 = getString(R.string.x_s_gpt, StringDecoder.decode("", "")).replace(" ", "")

        weekPlanView4.updateContent(week4Title, R.drawable.ic_good,
            R.drawable.ic_action_13, R.drawable.ic_action_14,
            R.drawable.ic_action_15, R.drawable.ic_action_16,
            week4a1, week4b1, week4a2, week4b2
        )
    }

    /**
     * The figure shows the same saved focus list used for the plan-detail text, so both always
     * agree.
     */
    private fun addGoalPersonView() {
        val genderFocusView = GenderFocusView(this)
        genderFocusView.setVisibleParts(OnboardingPrefs.getFocusAreasList(this))
        goalPersonContainer.addView(genderFocusView)
        // In right-to-left locales the three detail lines are aligned to the end edge.
        if (LocaleHelper.isRtl(this)) {
            personalSubView1.gravity = Gravity.END
            durationSubView.gravity = Gravity.END
            personalSubView2.gravity = Gravity.END
        }
    }

    /**
     * Builds an 800 ms accelerate-decelerate set that fades the views from 0 to 1 and slides them
     * up from 80px below. It is not started here; callers set startDelay and start it. The same
     * vararg array is shared by both update listeners.
     */
    private fun createFadeSlideAnimator(vararg views: View?): AnimatorSet {
        val alphaAnimator = ValueAnimator.ofFloat(0f, 1f)
        alphaAnimator.interpolator = AccelerateDecelerateInterpolator()
        alphaAnimator.duration = 800
        alphaAnimator.addUpdateListener { anim -> updateAlpha(views, anim) }

        // Runs from -80 to 0; updateTranslationY negates the value, so the views end at
        // translationY 0.
        val translationAnimator = ValueAnimator.ofFloat(-80f, 0f)
        translationAnimator.interpolator = AccelerateDecelerateInterpolator()
        translationAnimator.duration = 800
        translationAnimator.addUpdateListener { anim -> updateTranslationY(views, anim) }

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(alphaAnimator, translationAnimator)

        return animatorSet
    }

    /**
     * Applies the animated value directly as alpha to each non-null view. At the first frame the
     * views are fully transparent.
     */
    private fun updateAlpha(viewArray: Array<out View?>, animation: ValueAnimator) {
        val alpha = animation.animatedValue as Float
        for (view in viewArray) {
            view?.alpha = alpha
        }
    }

    /**
     * Premium users go to LWIndexActivity with two decoded boolean extras. Others open the
     * purchase screen with -1 as its argument. Either way the whole activity stack is then
     * finished.
     */
    override fun onNext() {
        super.onNext()
        if (BillingPriceHelper.isPremiumUser(this)) {
            val intent = Intent(this, LWIndexActivity::class.java)
            intent.putExtra(StringDecoder.decode("", ""), true)
            intent.putExtra(StringDecoder.decode("", ""), false)
            // FLAG_ACTIVITY_CLEAR_TASK is added to the intent for the premium route only.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        } else {
            PayActivity.launch(this, -1L)
        }
        // Runs after the next screen has been started, so the app keeps a screen while the old
        // stack closes.
        finishAllActivities()
    }

    override fun onSkip() {
        super.onSkip()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_plan_generation_result_b
    }

    /**
     * The base class looks up this button and its label text from these two overrides.
     */
    override fun getButtonId(): Int? {
        return R.id.plan_generation_join_bt

    }

    override fun getButtonTextId(): Int? {
        return R.string.join_now

    }

    override fun getLogTag(): String = StringDecoder.decode("", "")
}
