/*
 * Shows the final onboarding result screen, which presents the user's target weight, a projected
 * completion date, a weight-change chart and a summary of the chosen plan, and then routes the
 * user to home, lottery or payment. bindViews reads the stored current weight, target weight, unit
 * and focus areas, fills every text, and starts a timed chain of animations. The header sections
 * fade in first. At 200ms the Lottie chart starts and its labels are positioned. The label fades
 * follow, and the target-weight marker springs in 1640ms after the chart starts. The sign of the
 * target-minus-current difference selects one of three branches (keep, gain, lose) for the chart
 * asset, label layout and summary text. isMetric decides whether the completion date sits in its
 * own view or inside the headline.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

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
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.Insets
import com.airbnb.lottie.LottieAnimationView
import analytics.EventLogger
import androidx.dynamicanimation.animation.DynamicAnimation as SpringProperties
import androidx.dynamicanimation.animation.SpringAnimation as ViewSpring
import base.BaseActivity
import app.billing.BillingPriceHelper
import app.common.StringDecoder
import display.ScreenUtils
import explore.AppSettings
import java.text.Format
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import locale.LocaleHelper
import app.settings.AppPrefs
import app.settings.DateUtils
import app.settings.MathUtils2
import app.settings.OnboardingPrefs
import app.settings.WorkoutProgressUtils
import tracking.Analytics
import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.LotteryActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.PlanActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.ActivityStack
import yoga.beginners.workout.dailyyoga.weightloss.guide.view.DateDialogView
import yoga.beginners.workout.dailyyoga.weightloss.iap.PayActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.ActivityChecks
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore
import yoga.beginners.workout.dailyyoga.weightloss.utils.RetentionTracker
import yoga.beginners.workout.dailyyoga.weightloss.utils.DEFAULT_TYPE
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyPaddingWithBlock
import yoga.beginners.workout.dailyyoga.weightloss.views.CustomTypefaceSpan
import yoga.beginners.workout.dailyyoga.weightloss.views.MalePointsView as GoalPersonViewB
import yoga.beginners.workout.dailyyoga.weightloss.views.MalePointsView
import yoga.beginners.workout.dailyyoga.weightloss.views.PrepiumRippleView

/**
 * Result screen whose whole content is built once in bindViews; the remaining lifecycle hooks are
 * mostly empty, and the only exits are onEnterPage and the key handling.
 */
class GuidePlanGenerationResultActivityV2 : BaseActivity() {

    /**
     * Started 200ms after binding, cancelled 6000ms after binding, and cancelled again in
     * onDestroy in case the page closes before then.
     */
    private lateinit var rippleView: PrepiumRippleView
    /**
     * Receives the single points view created in addGoalPersonView.
     */
    private lateinit var goalPersonContainer: FrameLayout
    private lateinit var startDate: TextView
    /**
     * The guideline percentages are changed only in the keep-weight layout branch of
     * showWeightAnimation; the other branches keep the values from the layout.
     */
    private lateinit var startGuideline: Guideline
    private lateinit var endGuideline: Guideline
    /**
     * These three week labels are hidden when the weight difference is zero and shown otherwise.
     * Each fades in on its own delay in animateTextsIn.
     */
    private lateinit var firstWeekTv: TextView
    private lateinit var firstHalfWeekTv: TextView
    private lateinit var secondWeekTv: TextView
    /**
     * Faded in as one unit by animateSectionsIn, with an 840ms delay.
     */
    private lateinit var bottomContentLayout: ConstraintLayout

    private lateinit var titleTv: TextView
    private lateinit var successTv: TextView
    private lateinit var dateTv: TextView
    private lateinit var startWeightTv: TextView
    private lateinit var lottieView: LottieAnimationView
    /**
     * Shows the target weight with its unit. It stays in place until showDateDialog springs it in,
     * 1640ms after animateTextsIn starts.
     */
    private lateinit var weightDialogView: DateDialogView
    private lateinit var endDateTv: TextView
    private lateinit var summeryTv: TextView
    private lateinit var personalSubTv1: TextView
    private lateinit var durationSubTv: TextView
    private lateinit var personalSubTv2: TextView
    /**
     * Main-thread handler that runs the delayed chart start and marker pop after the layout has
     * started animating.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var isMetric  = true



    /**
     * Decides where the user goes next. A premium user goes to home. Otherwise, when
     * RemoteConfigStore reports a secondary language or the primary channel, debug builds go to
     * home and others to LotteryActivity. Every remaining case goes to PayActivity with -1L.
     * ActivityStack is cleared after whichever activity is started.
     */
    override fun onEnterPage() {
        super.onEnterPage()
        val isPremium = BillingPriceHelper.isPremiumUser(this)
        if (isPremium) {
            openHomeIndex()
        } else {
            if (RemoteConfigStore.isLanguageSecondary(this) || RemoteConfigStore.isPrimaryChannel(this)) {
                if (RemoteConfigStore.isDebugEnabled()) {
                    openHomeIndex()
                } else {
                    val intent = Intent(this, LotteryActivity::class.java)
                    startActivity(intent)
                }
            } else {
                PayActivity.launch(this, -1L)
            }
        }
        // Runs after the new activity is started, so finishing the stacked guide activities never
        // leaves the task empty.
        stopGuideTracking()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so any view setup the base class triggers from onCreate
        // already sees the final value. When true, the completion date goes in dateTv; when false,
        // it moves into the headline.
        isMetric = AppSettings.getInstance().isEnglish(this)
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_plan_generation_result_v2
    }

    /**
     * Supplies the base class with the id and the label resource of this layout's join button.
     */
    override fun getJoinButtonId(): Int? {

        return R.id.plan_generation_join_bt
    }

    override fun getJoinButtonText(): Int? {

        return R.string.join_now
    }

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    /**
     * Binds every view, then fills the texts before starting the animations. The animations read
     * visibility and text set here, for example the end-date label that setWeightTexts overwrites
     * in the keep-weight case.
     */
    override fun bindViews(savedInstanceState: Bundle?) {
        titleTv = findViewById(R.id.title_tv)

        successTv = findViewById(R.id.success_tv)
        dateTv = findViewById(R.id.date_tv)
        startWeightTv = findViewById(R.id.start_weight_tv)
        lottieView = findViewById(R.id.lottie_view)
        weightDialogView = findViewById(R.id.weight_dialog_view)
        endDateTv = findViewById(R.id.end_date)
        summeryTv = findViewById(R.id.summery_tv)
        personalSubTv1 = findViewById(R.id.personal_sub_tv_1)
        durationSubTv = findViewById(R.id.duration_sub_tv)
        personalSubTv2 = findViewById(R.id.personal_sub_tv_2)
        rippleView = findViewById(R.id.prepium_ripple_view)
        goalPersonContainer = findViewById(R.id.goal_person_container)
        startDate = findViewById(R.id.start_date)
        startGuideline = findViewById(R.id.start_guideline)
        endGuideline = findViewById(R.id.end_guideline)
        firstWeekTv = findViewById(R.id.first_week_tv)
        firstHalfWeekTv = findViewById(R.id.first_half_week_tv)
        secondWeekTv = findViewById(R.id.second_week_tv)
        bottomContentLayout = findViewById(R.id.bottom_content_layout)

        titleTv.text = TextFormatter.toTitleCase(
            getString(R.string.based_on_your_answers)
        )
        // Extra 26dp added below whatever top inset applies, computed once and reused each time
        // the inset callback runs.
        val extraTopDp = ScreenUtils.dpToPx(this, 26f)
        titleTv.applyPaddingWithBlock(DEFAULT_TYPE, false) { view, insets ->
            updateTitleTopMargin(extraTopDp, view, insets)
        }

        // The 200ms delayed start checks that the activity is still alive. The 6000ms cancel has
        // no such check because cancelling a view that is already stopped only ends the effect.
        rippleView.postDelayed({
            if (!isFinishing && !isDestroyed) {
                rippleView.start()
            }
        }, 200)
        rippleView.postDelayed({ rippleView.cancel() }, 6000)

        // Only a unit value other than 0 (which the labels treat as lbs, so this is kg) rounds
        // both weights to one decimal place with MathUtils2.roundTo. Values in lbs are used as
        // stored.
        var actualWeightKg = AppPrefs.getLastInputWeight(this)
        var targetGoalWeight = AppPrefs.getTargetWeight(this)
        if (AppPrefs.getWeightUnit(this) != 0) {
            actualWeightKg = MathUtils2.roundTo(actualWeightKg.toDouble(), 1).toFloat()
            targetGoalWeight = MathUtils2.roundTo(targetGoalWeight.toDouble(), 1).toFloat()
        }

        val currentWeight = formatWeight(actualWeightKg.toDouble())
        val targetWeight = formatWeight(targetGoalWeight.toDouble())
        // The sign of this rounded difference picks the branch used throughout: below zero means
        // lose, above zero means gain, and exactly zero means keep. For example, a current weight
        // of 70 and a target of 65 give -5.0, which is the lose branch.
        val weightChangeKg = MathUtils2.roundTo(targetGoalWeight - actualWeightKg, 1).toFloat()
        // Week labels are set before setWeightTexts so that the keep-weight case can replace the
        // end label with the date. animateSectionsIn runs last because it schedules the chart,
        // which depends on the texts and visibilities set above.
        setWeekLabels()
        setHeadlineSpan(targetWeight)
        setWeightTexts(targetWeight, currentWeight, weightChangeKg)
        setSummaryText(weightChangeKg)
        setBodyAreaText()
        addGoalPersonView()
        animateSectionsIn(actualWeightKg, weightChangeKg)

    }

    override fun showsToolbar(): Boolean {
        return false
    }

    override fun allowBackPress(): Boolean {
        return true
    }

    override fun onSetupExtra(savedInstanceState: Bundle?) {
    }

    override fun onSetupListeners() {}

    override fun initData() {}

    override fun saveState(outState: Bundle) {

    }

    /**
     * Places the title below the top system bar inset, falling back to 44dp when there is none
     */
    private fun updateTitleTopMargin(extraTopDp: Int, view: View, insets: Insets) {
        // A top inset of zero or less (no status bar reported) falls back to a fixed 44dp. For
        // example, an inset of 0 at density 3 gives 132px plus the 78px from the 26dp extra, so
        // the margin is 210px.
        val topSystemBars = insets.top
        val basePadding = if (topSystemBars <= 0) ScreenUtils.dpToPx(this, 44f) else topSystemBars

        // The cast requires the title's parent to be a ConstraintLayout. Reassigning layoutParams
        // makes the new margin take effect.
        val lp = view.layoutParams as ConstraintLayout.LayoutParams
        lp.topMargin = basePadding + extraTopDp
        view.layoutParams = lp
    }

    /**
     * Formats numeric weight values for UI display
     */
    private fun formatWeight(value: Double): String {
        // Whole values are passed as an Int and fractional values as a Double, each with its own
        // pattern from StringDecoder. So 65.0 is formatted from the integer 65, while 65.5 keeps
        // its fraction.
        return if (value % 1.0 == 0.0) {
            String.format(StringDecoder.decode("", ""), value.toInt())
        } else {
            String.format(StringDecoder.decode("", ""), value)
        }
    }

    /**
     * Calculates and formats the target completion date
     */
    private fun formatTargetDate(): String {
        // The projected date is today plus 27 days in the device's default time zone, so day N
        // becomes day N+27 with month and year rollover handled by Calendar.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        calendar.add(Calendar.DAY_OF_YEAR, 1 + 26)

        // The SimpleDateFormat built from the locale's language tag is used only when
        // DateUtils.isToday reports the shifted time as today. Otherwise
        // DateUtils.createDateTimeFormat supplies the format for the current locale.
        val formatter: Format = if (!DateUtils.isToday(calendar.timeInMillis)) {
            DateUtils.createDateTimeFormat(LocaleHelper.getLocale())
        } else {
            SimpleDateFormat(
                DateUtils.getLanguageDateTag(LocaleHelper.getLocale()),
                LocaleHelper.getLocale()
            )
        }

        // Formatting the start-of-day time means that any time fields in the chosen pattern read
        // the start of that day rather than the current time.
        val normalizedTime = DateUtils.startOfDay(calendar.timeInMillis)
        return formatter.format(normalizedTime)
    }

    /**
     * Initializes timeline labels under the weight dialog
     */
    private fun setWeekLabels() {
        // The three multi-week labels share one plural-style string whose argument comes from
        // StringDecoder. The end label may be replaced by the completion date later in bindViews.
        firstWeekTv.text = getString(R.string.one_week_gpt)
        firstHalfWeekTv.text = getString(R.string.x_weeks_gpt, StringDecoder.decode("", ""))
        secondWeekTv.text = getString(R.string.x_weeks_gpt, StringDecoder.decode("", ""))
        endDateTv.text = getString(R.string.x_weeks_gpt, StringDecoder.decode("", ""))
    }


    /**
     * Ensures the date dialog view is visible before animating it
     */
    private fun showDateDialog() {
        // Called only through showDateDialogIfAlive, after the label fades have ended.
        weightDialogView.alpha = 1f
        popInView(weightDialogView)
    }

    /**
     * Springs the view's scale from 0.2 up to full size
     */
    private fun popInView(view: View) {
        // Alpha is forced to 1 because the springs drive only scale. With a damping ratio of 0.5
        // the spring is underdamped, so the view overshoots past full size before settling at 1.
        // Stiffness 100 keeps the motion slow.
        view.alpha = 1f
        val scaleXSpring = ViewSpring(view, SpringProperties.SCALE_X, 1f)
        scaleXSpring.setStartValue(0.2f)
        scaleXSpring.getSpring().setStiffness(100f)
        scaleXSpring.getSpring().setDampingRatio(0.5f)
        val scaleYSpring = ViewSpring(view, SpringProperties.SCALE_Y, 1f)
        scaleYSpring.setStartValue(0.2f)
        scaleYSpring.getSpring().setStiffness(100f)
        scaleYSpring.getSpring().setDampingRatio(0.5f)
        // Two independent springs with identical settings, started back to back, so the X and Y
        // scales stay in step.
        scaleXSpring.start()
        scaleYSpring.start()
    }

    /**
     * Plays the weight animation and positions the labels around it
     */
    private fun showWeightAnimation(actualWeightKg: Float, weightChangeKg: Float) {
        // Selects the Lottie animation and image folder by the sign of the difference, and shows
        // the week labels only when the weight changes. It then places the labels against the
        // chart once it has a size, and starts the label fades.
        lottieView.alpha = 1f
        val unit = if (AppPrefs.getWeightUnit(this) == 0) getString(R.string.lbs).lowercase() else getString(R.string.kg).lowercase()
        val lottiePath: String
        val lottieImagePath: String
        if (weightChangeKg == 0f) {
            lottiePath = StringDecoder.decode("", "")
            lottieImagePath = StringDecoder.decode("", "")
            firstWeekTv.visibility = View.GONE
            firstHalfWeekTv.visibility = View.GONE
            secondWeekTv.visibility = View.GONE
        } else if (weightChangeKg > 0f) {
            lottiePath = StringDecoder.decode("", "")
            lottieImagePath = StringDecoder.decode("", "")
            firstWeekTv.visibility = View.VISIBLE
            firstHalfWeekTv.visibility = View.VISIBLE
            secondWeekTv.visibility = View.VISIBLE
        } else {
            lottiePath = StringDecoder.decode("", "")
            lottieImagePath = StringDecoder.decode("", "")
            firstWeekTv.visibility = View.VISIBLE
            firstHalfWeekTv.visibility = View.VISIBLE
            secondWeekTv.visibility = View.VISIBLE
        }

        // The image folder is set before the animation is loaded, so the animation's image
        // references resolve against the matching folder.
        lottieView.setImageAssetsFolder(lottieImagePath)
        lottieView.setAnimation(lottiePath)
        lottieView.playAnimation()
        // Posted so that the code runs after layout, when startWeightTv.height and
        // weightDialogView.height are measured. Subtracting those heights puts each view's bottom
        // edge at the computed offset rather than its top.
        lottieView.post {
            val textParams = startWeightTv.layoutParams as ConstraintLayout.LayoutParams
            val dialogParams = weightDialogView.layoutParams as ConstraintLayout.LayoutParams

            val startDateParams = startDate.layoutParams as ConstraintLayout.LayoutParams
            val firstWeekParams = firstWeekTv.layoutParams as ConstraintLayout.LayoutParams
            val firstHalfWeekParams = firstHalfWeekTv.layoutParams as ConstraintLayout.LayoutParams
            val secondWeekParams = secondWeekTv.layoutParams as ConstraintLayout.LayoutParams
            val endDateParams = endDateTv.layoutParams as ConstraintLayout.LayoutParams

            // The chart width is taken as 413/750 of the screen width, and every label offset is a
            // fraction of it. For example, a 1080px screen gives 594px. In the gain case the
            // start-weight text's bottom then sits at 463px minus dp_4 (0.78 × 594 = 463.3,
            // truncated), and the marker's bottom sits at 106px minus dp_4.
            val lottieWidth = (ScreenUtils.getScreenWidth(this) * 413 / 750f).toInt()
            val lottieParams = lottieView.layoutParams as ConstraintLayout.LayoutParams

            when {
                // Keep weight: the chart sits lower (dp_60), and the guidelines narrow the label
                // area to 19.3%–85.1% of the width. The start text (0.208) and marker (0.131) are
                // both near the top of the chart.
                weightChangeKg == 0f -> {
                    lottieParams.topMargin = resources.getDimensionPixelSize(R.dimen.dp_60)

                    val startParams = startGuideline.layoutParams as ConstraintLayout.LayoutParams
                    startParams.guidePercent = 0.193f
                    startGuideline.layoutParams = startParams

                    val endParams = endGuideline.layoutParams as ConstraintLayout.LayoutParams
                    endParams.guidePercent = 0.851f
                    endGuideline.layoutParams = endParams

                    val textTopOffset = (lottieWidth * 0.208f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4)
                    textParams.topMargin = textTopOffset - startWeightTv.height
                    val popupTopOffset = (lottieWidth * 0.131f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4)
                    dialogParams.topMargin = popupTopOffset - weightDialogView.height
                }
                // Gain: the start weight sits low (0.78) and the target marker sits high (0.18).
                // Every date and week label is detached from its bottom anchor and hung just under
                // the chart, overlapping it by dp_2.
                weightChangeKg > 0f -> {
                    lottieParams.topMargin = resources.getDimensionPixelSize(R.dimen.dp_50)

                    val textTopOffset = (lottieWidth * 0.78f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4)
                    textParams.topMargin = textTopOffset - startWeightTv.height
                    val popupTopOffset = (lottieWidth * 0.18f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4)
                    dialogParams.topMargin = popupTopOffset - weightDialogView.height

                    startDateParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    startDateParams.topToBottom = R.id.lottie_view
                    startDateParams.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_2)

                    firstWeekParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    firstWeekParams.topToBottom = R.id.lottie_view
                    firstWeekParams.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_2)

                    firstHalfWeekParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    firstHalfWeekParams.topToBottom = R.id.lottie_view
                    firstHalfWeekParams.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_2)

                    secondWeekParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    secondWeekParams.topToBottom = R.id.lottie_view
                    secondWeekParams.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_2)

                    endDateParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    endDateParams.topToBottom = R.id.lottie_view
                    endDateParams.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_2)
                }
                else -> {
                    lottieParams.topMargin = resources.getDimensionPixelSize(R.dimen.dp_40)

                    val textTopOffset = (lottieWidth * 0.0707f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4)
                    textParams.topMargin = textTopOffset - startWeightTv.height
                    val popupTopOffset = (lottieWidth * 0.5505f).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_4)
                    dialogParams.topMargin = popupTopOffset -weightDialogView.height

                    startDateParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_4)

                    firstWeekParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_4)

                    firstHalfWeekParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_4)

                    secondWeekParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_4)

                    endDateParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_4)
                }
            }

            // The params objects were changed in place, and reassigning them requests the relayout
            // so that all eight views move in the same pass.
            lottieView.layoutParams = lottieParams
            startWeightTv.layoutParams = textParams
            weightDialogView.layoutParams = dialogParams
            startDate.layoutParams = startDateParams
            firstWeekTv.layoutParams = firstWeekParams
            firstHalfWeekTv.layoutParams = firstHalfWeekParams
            secondWeekTv.layoutParams = secondWeekParams
            endDateTv.layoutParams = endDateParams
        }

        // Called right away, not inside the post, so the label fades start with the Lottie
        // playback while the margins are applied on the next frame.
        animateTextsIn(weightChangeKg)
    }

    /**
     * Animates weight labels into view, then shows the marker dialog
     */
    private fun animateTextsIn(weightChangeKg: Float) {
        // Timeline: the start text and start date fade at 320ms, or 520ms when keeping weight. The
        // week labels fade at 560, 800 and 960ms, with the second-week label fading before the
        // half-week label. The end label fades at 1240ms in both cases. Each fade lasts 120ms, so
        // the last one ends at 1360ms, 280ms before the marker pops at 1640ms.
        val keepWeight = weightChangeKg == 0f

        // ObjectAnimator resolves the animated property by the name StringDecoder returns. Every
        // label animator here uses the same call and runs from 0 to 1.
        val markerAnim = ObjectAnimator.ofFloat(startWeightTv, StringDecoder.decode("", ""), 0f, 1f).apply {
            duration = 120
            startDelay = if (keepWeight) 520 else 320
        }

        val markerDateAnim =
            ObjectAnimator.ofFloat(startDate, StringDecoder.decode("", ""), 0f, 1f).apply {
                duration = 120
                startDelay = if (keepWeight) 520 else 320
            }

        val endDateAnim = ObjectAnimator.ofFloat(
            endDateTv,
            StringDecoder.decode("", ""),
            0f,
            1f
        ).apply {
            duration = 120
            startDelay = if (keepWeight) 1240 else 1240
        }

        val weeksLabelsAnim = AnimatorSet().apply {
            // In the keep-weight case the week labels are hidden, so only the start and end
            // animators are played.
            if (keepWeight) {
                playTogether(
                    markerAnim,
                    markerDateAnim,
                    endDateAnim,
                )
            } else {
                val weekAnim = ObjectAnimator.ofFloat(firstWeekTv, StringDecoder.decode("", ""), 0f, 1f).apply {
                    duration = 120
                    startDelay = 560
                }
                val halfWeekAnim = ObjectAnimator.ofFloat(firstHalfWeekTv, StringDecoder.decode("", ""), 0f, 1f).apply {
                    duration = 120
                    startDelay = 960
                }
                val twoWeeksAnim = ObjectAnimator.ofFloat(secondWeekTv, StringDecoder.decode("", ""), 0f, 1f).apply {
                    duration = 120
                    startDelay = 800
                }
                playTogether(markerAnim, markerDateAnim, weekAnim, halfWeekAnim, twoWeeksAnim, endDateAnim)
            }
        }

        weeksLabelsAnim.start()

        // The activity is passed explicitly so that the delayed callback checks liveness before
        // touching views.
        handler.postDelayed({ showDateDialogIfAlive(this) }, 1640)
    }


    /**
     * Headline + date
     */
    private fun setWeightTexts(targetWeight: String, currentWeight: String, weightChangeKg: Float) {
        // Unit 0 appends the lbs label and any other unit appends kg. The same rule is repeated in
        // setSummaryText and setHeadlineSpan, so all three texts agree.
        val weightWithUnit = if (AppPrefs.getWeightUnit(this) == 0) {
            targetWeight + getString(R.string.lbs).lowercase()
        } else {
            targetWeight + getString(R.string.kg).lowercase()
        }
        val currentWeightWithUnit =  if (AppPrefs.getWeightUnit(this) == 0) {
            currentWeight + getString(R.string.lbs).lowercase()
        } else {
            currentWeight + getString(R.string.kg).lowercase()
        }
        startWeightTv.text = currentWeightWithUnit
        // The start text shows the current weight, and the springing marker shows the target
        // weight.
        weightDialogView.setDateText(weightWithUnit)

        val completionDate = formatTargetDate()
        // Only metric users see the date in its own view. For others the view is removed from
        // layout, and setHeadlineSpan puts the date into the headline.
        if (isMetric) {
            dateTv.text = completionDate
        } else {
            dateTv.visibility = View.GONE
        }

        // With no weight change the end label shows the completion date, replacing the weeks text
        // set by setWeekLabels.
        if (weightChangeKg == 0f) {
            endDateTv.text = completionDate
        }
    }

    /**
     * Summery
     */
    private fun setSummaryText(weightChangeKg: Float) {

        // This test is true for zero and also for NaN, so any difference that is neither negative
        // nor positive gets the keep-weight text.
        if (!(weightChangeKg < 0f) && !(weightChangeKg > 0f)) {
            val summaryTextContent = getString(R.string.summery_keep_weight_text_gpt, StringDecoder.decode("", ""))
            val day = StringDecoder.decode("", "")
            // The bold black style covers the three characters that start at the first occurrence
            // of the day token.
            val dayStart = summaryTextContent.indexOf(day)
            val dayEnd = dayStart + 3
            val spannableStringLb = SpannableString(summaryTextContent).apply {
                setSpan(
                    CustomTypefaceSpan(
                        StringDecoder.decode("", ""),
                        ResourcesCompat.getFont(this@GuidePlanGenerationResultActivityV2, R.font.asap_bold)
                    ),  dayStart, dayEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            this@GuidePlanGenerationResultActivityV2,
                            R.color.black
                        )
                    ),
                    dayStart,
                    dayEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            summeryTv.text = spannableStringLb
            return
        }

        // The absolute value is used because the lose and gain strings phrase the direction
        // themselves. For example, -5.0 shows as 5 followed by the unit.
        val formattedWeight = formatWeight(abs(weightChangeKg).toDouble())
        val textForHightlight1 = if (AppPrefs.getWeightUnit(this) == 0) {
            formattedWeight + getString(R.string.lbs).lowercase()
        } else {
            formattedWeight + getString(R.string.kg).lowercase()
        }
        val summaryTextContent = if (weightChangeKg < 0f) {
            getString(R.string.summery_lose_weight_text_gpt, StringDecoder.decode("", ""), textForHightlight1)
        } else {
            getString(R.string.summery_increase_weight_text_gpt, StringDecoder.decode("", ""), textForHightlight1)
        }

        val dayStart1 = summaryTextContent.indexOf(StringDecoder.decode("", ""))
        val dayEnd1 = dayStart1 + 3
        // The weight span starts at the first occurrence of the amount text in the finished
        // sentence. If the same text appears earlier in the string, that earlier copy is the one
        // that gets styled.
        val weightOrIncrease1Start = summaryTextContent.indexOf(textForHightlight1)
        val weightOrIncrease1End = weightOrIncrease1Start + textForHightlight1.length
        val spannableStringLb1 = SpannableString(summaryTextContent).apply {
            setSpan(
                CustomTypefaceSpan(
                    StringDecoder.decode("", ""),
                    ResourcesCompat.getFont(this@GuidePlanGenerationResultActivityV2, R.font.asap_bold)

                ),  dayStart1, dayEnd1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this@GuidePlanGenerationResultActivityV2,
                        R.color.black
                    )
                ),
                dayStart1,
                dayEnd1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(
                CustomTypefaceSpan(
                    StringDecoder.decode("", ""),
                    ResourcesCompat.getFont(this@GuidePlanGenerationResultActivityV2, R.font.asap_bold)
                ),  weightOrIncrease1Start, weightOrIncrease1End, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this@GuidePlanGenerationResultActivityV2,
                        R.color.black
                    )
                ),
                weightOrIncrease1Start,
                weightOrIncrease1End,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        summeryTv.text = spannableStringLb1
    }

    /**
     * Fades and slides the header, summary and bottom sections into view
     */
    private fun animateSectionsIn(actualWeightKg: Float, weightChangeKg: Float) {

        // Header at 0ms, summary at 520ms and bottom section at 840ms, each lasting 800ms. So the
        // last section finishes at 1640ms, the same moment the marker pops 1640ms after the chart
        // starts.
        val headSetAnim = createFadeSet(
            titleTv,
            successTv,
            dateTv,
        )
        val summarySetAnim = createFadeSet(
            summeryTv
        )
        summarySetAnim.startDelay = 520
        val bottomSetAnim = createFadeSet(
            bottomContentLayout
        )
        bottomSetAnim.startDelay = 840

        AnimatorSet().apply {
            playTogether(
                headSetAnim,
                summarySetAnim,
                bottomSetAnim,
            )
            start()
        }

        // The chart and its label sequence start 200ms in, while the header fade is still running.
        handler.postDelayed({ updateWeightDisplayLater(this, actualWeightKg, weightChangeKg) }, 200)
    }

    /**
     * Builds one 800ms animator set that fades every given view from 0 to 1 and moves it from 80px
     * below its place up to its place. The translation is set to the negated animated value, so
     * the values -80 to 0 become 80 to 0. Null entries are skipped.
     */
    private fun createFadeSet(vararg views: View?): AnimatorSet {
        val fade = ValueAnimator.ofFloat(0f, 1f).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 800
            addUpdateListener { anim ->
                val value = anim.animatedValue as Float
                for (view in views) {
                    view?.alpha = value
                }
            }
        }
        val move = ValueAnimator.ofFloat(-80f, 0f).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 800
            addUpdateListener { anim ->
                val value = anim.animatedValue as Float
                for (view in views) {
                    view?.translationY = -value
                }
            }
        }

        return AnimatorSet().apply {
            playTogether(fade, move)
        }
    }

    /**
     * Adds one points view built from the stored focus-area list to goalPersonContainer. The
     * branch is chosen by WorkoutProgressUtils.isMale, and the view receives the same list in both
     * branches.
     */
    private fun addGoalPersonView() {
        if (WorkoutProgressUtils.isMale(this)) {
            val malePoint = MalePointsView(this)
            malePoint.showPoints(OnboardingPrefs.getFocusAreasList(this))
            goalPersonContainer.addView(malePoint)
        } else {
            val femalePoint = GoalPersonViewB(this)
            femalePoint.showPoints(OnboardingPrefs.getFocusAreasList(this))
            goalPersonContainer.addView(femalePoint)
        }

        // In right-to-left locales the three plan detail texts are aligned to END so that they
        // follow the reading direction.
        if (LocaleHelper.isRtl(this)) {
            personalSubTv1.gravity = Gravity.END
            durationSubTv.gravity = Gravity.END
            personalSubTv2.gravity = Gravity.END
        }
    }

    /**
     * Lists the chosen areas by name when the list is non-empty and lacks the all-areas token. An
     * empty list, or one containing that token, shows full body instead.
     */
    private fun setBodyAreaText() {
        val focusAreas = OnboardingPrefs.getFocusAreasList(this)
        val allArea = focusAreas.contains(StringDecoder.decode("", ""))
        if (!allArea && focusAreas.isNotEmpty()) {
            var _str = ""
            val builder = StringBuilder()
            // Each recognised key appends its localized name followed by the decoded separator, in
            // list order. Unrecognised keys add nothing.
            focusAreas.forEach {
                when (it) {
                    StringDecoder.decode("", "") -> {
                        builder.append(getString(R.string.belly).plus(StringDecoder.decode("", "")))
                    }
                    StringDecoder.decode("", "") -> {
                        builder.append(getString(R.string.arm).plus(StringDecoder.decode("", "")))
                    }
                    StringDecoder.decode("", "") -> {
                        builder.append(getString(R.string.spine).plus(StringDecoder.decode("", "")))
                    }
                    StringDecoder.decode("", "") -> {
                        builder.append(getString(R.string.hip_area).plus(StringDecoder.decode("", "")))
                    }
                    StringDecoder.decode("", "") -> {
                        builder.append(getString(R.string.leg).plus(StringDecoder.decode("", "")))
                    }
                }
            }
            _str = builder.toString()
            // Two characters are cut from the end to drop what follows the last name. If no key
            // was recognised the builder is empty, so the cut is skipped and the label is set to
            // an empty string rather than full body.
            if (!TextUtils.isEmpty(_str)) {
                _str = _str.substring(0, _str.length - 2)
            }
            personalSubTv1.text = _str
        } else {
            personalSubTv1.text = getString(R.string.full_body)
        }

        // Fills the session duration and daily calorie texts from their string resources with
        // decoded arguments.
        durationSubTv.text = String.format(getString(R.string.x_mins, StringDecoder.decode("", "")))
        personalSubTv2.text = String.format(getString(R.string.x_kcal_per_day), StringDecoder.decode("", ""))

    }

    /**
     * Builds the headline from the target weight with its unit and, for non-metric users, the
     * completion date. The weight is styled bold and purple. For non-metric users the date gets
     * the same style and the text size is raised.
     */
    private fun setHeadlineSpan (targetWeight: String) {
        val targetWeightUnit = if (AppPrefs.getWeightUnit(this) == 0) {
            targetWeight + getString(R.string.lbs).lowercase(Locale.ROOT)
        } else {
            targetWeight + getString(R.string.kg).lowercase(Locale.ROOT)
        }

        // Metric users pass an empty date argument because their date is shown in dateTv instead.
        val completionDate = if (isMetric) {
            ""
        } else {
            formatTargetDate()
        }

        val headlineText = getString(R.string.you_will_be_gpt, targetWeightUnit, completionDate)
        val targetWeightStart = headlineText.indexOf(targetWeightUnit)
        val targetWeightEnd = targetWeightStart + targetWeightUnit.length
        val targetWeightStyledText = SpannableStringBuilder(headlineText).apply {
            setSpan(
                CustomTypefaceSpan(
                    StringDecoder.decode("", ""),
                    ResourcesCompat.getFont(this@GuidePlanGenerationResultActivityV2, R.font.asap_bold)
                ),
                targetWeightStart,
                targetWeightEnd,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this@GuidePlanGenerationResultActivityV2,
                        R.color.color_7240FF
                    )
                ),
                targetWeightStart,
                targetWeightEnd,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        // Styled only when the date is part of the headline. The span covers the first place the
        // date string appears.
        if (!isMetric) {
            val completionDateStart = headlineText.indexOf(completionDate)
            val completionDateEnd = completionDateStart + completionDate.length
            targetWeightStyledText.apply {
                setSpan(
                    CustomTypefaceSpan(
                        StringDecoder.decode("", ""),
                        ResourcesCompat.getFont(this@GuidePlanGenerationResultActivityV2, R.font.asap_bold)
                    ),
                    completionDateStart,
                    completionDateEnd,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            this@GuidePlanGenerationResultActivityV2,
                            R.color.color_7240FF
                        )
                    ),
                    completionDateStart,
                    completionDateEnd,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            // The sp dimension is already converted to pixels, so it is applied with
            // COMPLEX_UNIT_PX to avoid scaling it a second time.
            val size = resources.getDimensionPixelSize(R.dimen.sp_26)
            successTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
        }
        successTv.text = targetWeightStyledText
    }

    override fun onAfterCreate() {
        super.onAfterCreate()
    }

    /**
     * Shows the date dialog only if the activity is still alive
     */
    private fun showDateDialogIfAlive(activity: GuidePlanGenerationResultActivityV2) {
        // The call runs 1640ms after it was posted, so the activity may have closed by then. In
        // that case the marker is not shown.
        if (!ActivityChecks.isActive(activity)) return
        activity.showDateDialog()
    }

    /**
     * Starts the weight animation after the sections have begun to appear
     */
    private fun updateWeightDisplayLater(activity: GuidePlanGenerationResultActivityV2, actualWeightKg: Float, weightChangeKg: Float) {
        // Reached only through the 200ms handler post in animateSectionsIn.
        activity.showWeightAnimation(
            actualWeightKg, weightChangeKg
        )
    }

    override fun onDestroy() {
        // Stops the ripple if the page closes before its scheduled 6000ms cancel.
        rippleView.cancel()
        super.onDestroy()
    }

    override fun onDoubleOnclick(view: View) {

    }

    /**
     * Consumes the Back key before any base handling. Every other key falls through to the
     * superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Swallow Back completely; do NOT call finish() or super.
            return true // 表示事件已处理
        }
        return super.onKeyDown(keyCode, event)
    }


    private fun stopGuideTracking() {
        // Finishes every activity that ActivityStack tracks. onEnterPage calls this after starting
        // the next screen.
        ActivityStack.getInstance().finishAll()
    }

    /**
     * Starts the home screen with two boolean extras and FLAG_ACTIVITY_CLEAR_TASK. In the
     * secondary region it also logs a retention event and an analytics event, then opens
     * PlanActivity on top of home.
     */
    private fun openHomeIndex() {
        val intent = Intent(this, LWIndexActivity::class.java).apply {
            putExtra(StringDecoder.decode("", ""), true)
            putExtra(StringDecoder.decode("", ""), false)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        startActivity(intent)
        if (RemoteConfigStore.isSecondaryRegion(this)) {
            EventLogger.log(this, StringDecoder.decode("", ""), RetentionTracker.getRetentionLabel())
            Analytics.logEvent(getApplicationContext(), StringDecoder.decode("", ""))
            openPlanActivity()
        }
    }

    private fun openPlanActivity() {
        // The stored plan id is passed to PlanActivity together with a second decoded string
        // extra.
        val planDay = UserPreferences.getPlanId(this)
        val intent = Intent(this, PlanActivity::class.java)
        intent.putExtra(StringDecoder.decode("", ""), planDay)
        intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        startActivity(intent)
    }
}
