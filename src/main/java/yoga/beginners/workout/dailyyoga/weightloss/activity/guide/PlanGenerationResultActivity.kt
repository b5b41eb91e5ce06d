/*
 * Shows the result screen at the end of the guide, built from the answers held in
 * WelcomeGuideActivity.store: plan difficulty and picture, capability map, focus areas, action
 * filters, a pager of user evaluations and a ripple animation. initViews binds the views first,
 * then hands text sizing to callbacks posted on the views, so they run after layout, when widths
 * are known. The evaluation pager advances through a Handler runnable; the autoScrolling flag,
 * pager scroll states and onResume/onPause decide when it is posted or removed. Join opens
 * LWIndexActivity or PayActivity, then calls ActivityStack.finishAll and resets the store, and the
 * back key is consumed.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextPaint
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import locale.LocaleHelper as TabletChecker
import com.bumptech.glide.Glide
import yoga.beginners.workout.dailyyoga.weightloss.utils.PremiumChecker as AppUtils
import kotlin.math.max
import kotlin.math.min
import locale.LocaleHelper as LayoutDirectionChecker
import app.common.StringDecoder
import xj.EvaluateAdapter
import base.BaseActivity as BaseGuideActivity
import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.ActivityStack
import yoga.beginners.workout.dailyyoga.weightloss.iap.PayActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextMeasurer
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideCapabilityMapView
import yoga.beginners.workout.dailyyoga.weightloss.views.PrepiumRippleView
import yoga.beginners.workout.dailyyoga.weightloss.views.UserFakeCarouselView
import yoga.beginners.workout.dailyyoga.weightloss.workout.views.ViewPager2Indicator

class PlanGenerationResultActivity : BaseGuideActivity() {

    private lateinit var planDifficulty: TextView
    private lateinit var focusArea: TextView
    private lateinit var actionFilterView: TextView
    private lateinit var exerciseDuration: TextView
    private lateinit var joinTitle: TextView
    private lateinit var joinDesc: TextView
    private lateinit var coachSpeaker: TextView
    private lateinit var planText: TextView
    private lateinit var focusAreaContent: TextView
    private lateinit var actionFilterContent: TextView
    private lateinit var exerciseDurationContent: TextView
    private lateinit var capabilityMap: GuideCapabilityMapView
    private lateinit var coachImage: ImageView
    private lateinit var difficultyImage: ImageView
    private lateinit var rippleView: PrepiumRippleView
    private lateinit var joinPicCarousel: UserFakeCarouselView
    private lateinit var evaluatePager: ViewPager2
    private lateinit var indicator: ViewPager2Indicator

    /**
     * Avatar drawables and evaluateTexts are matched by index; loadData fills both with three
     * entries each, and the adapter is built from them on first use in setupPager.
     */
    val avatarResIds = ArrayList<Int>()
    val evaluateTexts = ArrayList<String>()
    private val evaluateAdapter by lazy {
        EvaluateAdapter(R.layout.vp_evaluate_item, avatarResIds, evaluateTexts)
    }
    /**
     * Main-looper handler, so autoScrollTask touches the pager on the UI thread; autoScrollDelay
     * is the 4000 ms pause between automatic page turns.
     */
    private var handler = Handler(Looper.getMainLooper())
    private var autoScrollDelay = 4000L
    /**
     * True while an automatic turn is queued or running; it stops the idle-state callback from
     * queuing a second task while one is already pending.
     */
    var autoScrolling = false
        private set

    override fun getLayoutId(): Int {
        return R.layout.activity_plan_generation_result
    }

    override fun getActionButtonId(): Int? {
        return R.id.plan_generation_join_bt
    }

    override fun getTitleResId(): Int? {
        return R.string.title_result_desc
    }

    override fun getSubtitle(): String {
        return StringDecoder.decode("", "")
    }

    /**
     * Clears before adding so a repeated call still leaves exactly three avatars and three texts.
     */
    override fun loadData(savedInstanceState: Bundle?) {
        avatarResIds.clear()
        avatarResIds.add(R.drawable.guide_evaluate_user01)
        avatarResIds.add(R.drawable.guide_evaluate_user02)
        avatarResIds.add(R.drawable.guide_evaluate_user03)
        evaluateTexts.clear()
        evaluateTexts.add(getString(R.string.evaluate_user_01))
        evaluateTexts.add(getString(R.string.evaluate_user_02))
        evaluateTexts.add(getString(R.string.evaluate_user_03))
    }

    override fun bindListeners() {
    }

    /**
     * Only a delay of 0 posts autoScrollTask, which then runs after autoScrollDelay; the flag is
     * set in both cases.
     */
    private fun scheduleAutoScroll(delay: Int) {
        autoScrolling = true
        if (delay == 0) {
            handler.postDelayed(autoScrollTask, autoScrollDelay)
        }
    }

    /**
     * Removes any queued autoScrollTask and clears the flag, so the next idle state may schedule
     * again.
     */
    private fun cancelAutoScroll() {
        autoScrolling = false
        handler.removeCallbacks(autoScrollTask)
    }

    /**
     * Each run smooth-scrolls one page forward and queues the next run, so once started the pager
     * keeps advancing every 4000 ms until cancelAutoScroll.
     */
    private val autoScrollTask = Runnable {
        val nextItem = evaluatePager.currentItem + 1
        evaluatePager.setCurrentItem(nextItem, true)
        scheduleAutoScroll(0)
    }

    private fun setupPager() {
        evaluatePager.adapter = evaluateAdapter
        // Keeps every distinct evaluation page (three here) attached off screen.
        evaluatePager.offscreenPageLimit = avatarResIds.size
        indicator.setupWithViewPager(evaluatePager, avatarResIds.size)

        // Starts at a large index so autoScrollTask can keep adding 1 to currentItem for a long
        // time without reaching Int.MAX_VALUE.
        val initialItem = Int.MAX_VALUE / 2
        evaluatePager.setCurrentItem(initialItem, false)

        // ViewPager2 scroll states: 0 is idle, 1 is dragging by the user.
        evaluatePager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                when (state) {
                    // When a user drag settles to idle, auto-scroll restarts; after an automatic
                    // turn the flag is still true, so no duplicate task is queued.
                    0 -> if (!autoScrolling) {
                        scheduleAutoScroll(0)
                    }
                    // A user drag stops the automatic turns so they do not fight the finger.
                    1 -> cancelAutoScroll()
                }
            }
        })
    }

    override fun initViews(savedInstanceState: Bundle?) {
        actionFilterView = findViewById(R.id.plan_generation_action_filter)
        coachSpeaker = findViewById(R.id.plan_generation_coach_speaker)
        planText = findViewById(R.id.plan_generation_plan_text)
        planDifficulty = findViewById(R.id.plan_generation_plan_difficulty)
        focusArea = findViewById(R.id.plan_generation_focus_area)
        exerciseDuration = findViewById(R.id.plan_generation_exercise_dur)
        focusAreaContent = findViewById(R.id.plan_generation_focus_area_content)
        actionFilterContent = findViewById(R.id.plan_generation_action_filter_content)
        exerciseDurationContent = findViewById(R.id.plan_generation_exercise_dur_content)
        joinTitle = findViewById(R.id.plan_generation_join_title)
        joinDesc = findViewById(R.id.plan_generation_join_desc)
        capabilityMap = findViewById(R.id.plan_generation_capability_map)
        coachImage = findViewById(R.id.plan_generation_coach)
        difficultyImage = findViewById(R.id.plan_generation_plan_difficulty_pic)
        rippleView = findViewById(R.id.prepium_ripple_view)
        evaluatePager = findViewById(R.id.vp_evaluate)
        indicator = findViewById(R.id.indicator)
        joinPicCarousel = findViewById(R.id.plan_generation_join_pic)
        joinPicCarousel.setAvatars(
            listOf(
                R.drawable.ic_user_avatar_1,
                R.drawable.ic_user_avatar_2,
                R.drawable.ic_user_avatar_3,
                R.drawable.ic_user_avatar_4,
                R.drawable.ic_user_avatar_5,
                R.drawable.ic_user_avatar_6,
            )
        )
        // On tablets the coach speech allows two lines and takes its size in pixels from dp_24.
        if (TabletChecker.isTablet(this)) {
            coachSpeaker.maxLines = 2
            coachSpeaker.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.dp_24)
            )
        }
        // Gravity.LEFT is absolute, unlike START, so under right-to-left layout these labels still
        // align to the left edge.
        if (LayoutDirectionChecker.isRtl(this)) {
            planDifficulty.gravity = Gravity.LEFT
            planText.gravity = Gravity.LEFT
            focusArea.gravity = Gravity.LEFT
            exerciseDuration.gravity = Gravity.LEFT
            focusAreaContent.gravity = Gravity.LEFT
            actionFilterContent.gravity = Gravity.LEFT
            exerciseDurationContent.gravity = Gravity.LEFT
        }
        // set text
        exerciseDurationContent.text = getString(
            R.string.result_time_suffix,
            StringDecoder.decode("", "")
        )
        // Difficulty label width is the screen width minus dp_160, for example 1080 px minus 480
        // px leaves 600 px.
        val rightSpaceWidth =
            ScreenUtils.getScreenWidth(this) - planDifficulty.resources.getDimensionPixelSize(R.dimen.dp_160)
        planDifficulty.layoutParams?.width = rightSpaceWidth
        planDifficulty.requestLayout()
        // join
        val needWorkoutList = getString(R.string.join_desc).split(getString(R.string.join_desc_split))
        joinTitle.text = needWorkoutList[0].replace(
            getString(R.string.app_name),
            "",
            false
        )
        joinDesc.text = needWorkoutList[1]
        // capability map
        capabilityMap.setLevels(
            WelcomeGuideActivity.store.level.index,
            WelcomeGuideActivity.store.flexibility.value,
            WelcomeGuideActivity.store.strength.value,
            WelcomeGuideActivity.store.balance.index
        )
        // coach
        Glide.with(this).load(R.drawable.ic_coach).into(coachImage)
        // difficulty
        val gender = WelcomeGuideActivity.store.gender
        val level = WelcomeGuideActivity.store.level.index
        // Level 2 and 3 have their own label and artwork; any other index, including 0 or 1, falls
        // back to the beginner plan.
        when (level) {
            2 -> {
                planDifficulty.text = getString(2131820967)
                // Gender value 1 selects the drawables with the male suffix; every other value
                // uses the default ones.
                if (gender == 1) {
                    Glide.with(this).load(R.drawable.bg_plan_intermediate_male)
                        .into(difficultyImage)
                } else {
                    Glide.with(this).load(R.drawable.bg_plan_intermediate)
                        .into(difficultyImage)
                }
            }

            3 -> {
                planDifficulty.text = getString(2131820588)
                if (gender == 1) {
                    Glide.with(this).load(R.drawable.bg_plan_advanced_male)
                        .into(difficultyImage)
                } else {
                    Glide.with(this).load(R.drawable.bg_plan_advanced)
                        .into(difficultyImage)
                }
            }

            else -> {
                planDifficulty.text = getString(R.string.beginner)
                if (gender == 1) {
                    Glide.with(this).load(R.drawable.bg_plan_beginner_male)
                        .into(difficultyImage)
                } else {
                    Glide.with(this).load(R.drawable.bg_plan_beginner)
                        .into(difficultyImage)
                }
            }
        }
        // focus area
        val focusAreaList = ArrayList<String>()
        // Focus areas are stored as string resource ids and resolved to text here before wrapping.
        WelcomeGuideActivity.store.focusAreaResIds.forEach {
            focusAreaList.add(getString(it))
        }
        // Posted because wrapping needs the TextView's measured width, which is 0 before the first
        // layout.
        postWrappedText(focusAreaContent, focusAreaList)
        // filter area
        postWrappedText(actionFilterContent, WelcomeGuideActivity.store.actionFilters)
        // bind text size
        bindTextSizes()

        // Ripple starts 200 ms after setup and is cancelled at 6000 ms, so it plays for roughly
        // 5.8 seconds.
        rippleView.postDelayed({ startRippleAnimation() }, 200)

        rippleView.postDelayed({ stopRippleAnimation() }, 6000)
        // evaluate
        setupPager()
    }

    override fun restoreState(savedInstanceState: Bundle?) {

    }

    /**
     * Stops the carousel and ripple before the base teardown so their animations stop along with
     * the screen.
     */
    override fun onDestroy() {
        joinPicCarousel.stopAutoScroll()
        rippleView.cancel()
        super.onDestroy()
    }

    private fun postWrappedText(targetView: TextView, list: List<String>) {
        targetView.post {
            layoutWrappedText(targetView, list)
        }
    }

    /**
     * An empty list shows not_specified. Otherwise every item is measured for a one-line fit and
     * the smallest size is applied to all, so items look uniform; sizes 30, 24 and 28 px give 24
     * px. Items are then joined, each but the last with its decoded suffix, breaking lines by
     * width.
     */
    private fun layoutWrappedText(targetView: TextView, list: List<String>) {
        if (list.size == 0) {
            targetView.text = getString(R.string.not_specified)
        } else {
            var minSenTextSize =
                TextMeasurer.getFitTextSize(list[0] + StringDecoder.decode("", ""), targetView, 1)
            list.forEach {
                val textSize = TextMeasurer.getFitTextSize(
                    it + StringDecoder.decode("", ""),
                    targetView,
                    1
                )
                minSenTextSize = min(textSize, minSenTextSize)
            }
            // The size must be set before the loop, because appendWrappedLine measures with
            // targetView.paint, which carries this text size.
            targetView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSenTextSize)
            var text = ""
            // The last item gets no suffix appended.
            list.forEachIndexed { index, sen ->
                if (index == list.lastIndex) {
                    targetView.paint?.let {
                        text = appendWrappedLine(it, text, sen, targetView.width)
                    }
                } else {
                    text = appendWrappedLine(
                        targetView.paint,
                        text,
                        sen + StringDecoder.decode("", ""),
                        targetView.width
                    )
                }
            }
            targetView.text = text.substring(0, text.length)
        }
    }

    // Appends the word, starting a new line when it does not fit after the last line
    private fun appendWrappedLine(textPaint: TextPaint, text: String, word: String, maxWidth: Int): String {
        // Only the part after the last newline matters, since earlier lines are already closed.
        val lines = text.split("\n")
        if (lines.isEmpty()) {
            return ""
        }
        // For example, last line "Hips, " measuring 180 px plus word "Legs" at 60 px gives 240 px;
        // with maxWidth 220 the word moves to a new line.
        val textSize = textPaint.measureText(lines[lines.lastIndex] + word)
        return if (textSize > maxWidth) {
            text + "\n" + word
        } else {
            text + word
        }
    }

    /**
     * Premium users go straight to LWIndexActivity with two boolean extras; others are sent to
     * PayActivity with -1L.
     */
    override fun onJoinClick() {
        if (AppUtils.isPremium(this)) {
            Intent(this, LWIndexActivity::class.java).apply {
                putExtra(StringDecoder.decode("", ""), true)
                putExtra(StringDecoder.decode("", ""), false)
            }.let {
                startActivity(it)
            }
        } else {
            PayActivity.launch(this, -1L)
        }
        // Runs after the new activity is started, so the guide stack is finished and the store
        // cleared only once the next screen is requested.
        completeGuide()
    }

    /**
     * Resetting the store discards the collected guide answers, so a later guide run starts from
     * empty values.
     */
    private fun completeGuide() {
        ActivityStack.getInstance().finishAll()
        WelcomeGuideActivity.store.reset()
    }

    override fun onSkipAction() {
    }

    override fun onBackAction() {
    }

    /**
     * Label width is 60 % of the screen minus three dimensions, but never below dp_130 (dp_140 for
     * duration). On a 1080 px screen, 648 px minus 318 px of dimensions gives 330 px, so a 390 px
     * dp_130 wins.
     */
    private fun bindTextSizes() {
        // bind focus area
        val planViewMaxWidth =
            ScreenUtils.getScreenWidth(this) * 0.6f -
                resources.getDimension(R.dimen.dp_56) -
                resources.getDimension(R.dimen.dp_36) -
                resources.getDimension(R.dimen.dp_14)
        val needWidth = max(planViewMaxWidth, resources.getDimension(R.dimen.dp_130))
        fitTextView(
            focusArea,
            needWidth,
            getString(R.string.result_plan_focus_area)
        )
        fitTextView(
            actionFilterView,
            needWidth,
            getString(R.string.result_plan_filter)
        )
        // bind exercise duration
        val newNeedWidth = max(planViewMaxWidth, resources.getDimension(R.dimen.dp_140))
        fitTextView(
            exerciseDuration, newNeedWidth,
            getString(R.string.result_plan_time_duration)
        )
    }

    private fun startRippleAnimation() {
        // The 200 ms delayed start may fire after the user has left, so a finishing or destroyed
        // activity skips it.
        if (isFinishing || isDestroyed) return
        rippleView.start()
    }

    private fun stopRippleAnimation() {
        rippleView.cancel()
    }

    private fun fitTextView(
        targetView: TextView,
        needWidth: Float,
        title: String
    ) {
        // Views without layout params are left untouched; otherwise the width is set and title
        // fitting is posted so it runs in a later main-thread message, after the new width has
        // been requested.
        val layoutParams = targetView.layoutParams
        if (layoutParams != null) {
            layoutParams.width = needWidth.toInt()
            targetView.layoutParams = layoutParams
            // fit title size
            targetView.post {
                fitTitleSize(title, targetView)
            }
            targetView.requestLayout()
        }
    }

    private fun fitTitleSize(
        title: String,
        targetView: TextView,
    ) {
        val textSize =
            TextMeasurer.getFitTextSize(title, targetView, 1)
        // Title size is the one-line fit size capped at sp_16, so short titles do not grow larger
        // than that.
        val maxFitSize = min(
            textSize,
            resources.getDimension(R.dimen.sp_16)
        )
        targetView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxFitSize)
    }

    companion object {}

    /**
     * Pausing removes the pending page turn; onResume queues it again, so turns only happen while
     * the screen is visible.
     */
    override fun onPause() {
        super.onPause()
        cancelAutoScroll()
    }

    override fun onResume() {
        super.onResume()
        scheduleAutoScroll(0)
    }

    override fun onDoubleOnclick(v: View) {
    }

    override fun shouldShowBottomBar(): Boolean {
        return false
    }

    override fun shouldShowStatusBar(): Boolean {
        return false
    }

    /**
     * Back presses are consumed here, so the guide result can only be left through join.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
