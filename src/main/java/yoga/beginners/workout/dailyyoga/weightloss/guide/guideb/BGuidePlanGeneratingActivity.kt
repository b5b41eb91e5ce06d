/*
 * Runs a timed plan-generation screen in which one progress animator counts from the saved
 * percentage to 100, and updateProgress drives every other step from the whole-number percentage
 * it produces. Milestones pause the count for a second. They also swap a scrolling people strip
 * for three rows of flipping avatars that then auto-scroll. Later they cross-fade to a rating
 * panel with two Lottie animations, and at 100 they open the result screen and finish all tracked
 * activities. onPause and onResume pause and resume the progress, people-scroll and row-scroll
 * animators, and pendingResume carries a paused count across backgrounding. After recreation the
 * restored progress shortens every duration, and onWindowFocusChanged picks the matching scene,
 * while initViews copies the guide answers into app preferences and today's weight record.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import app.common.StringDecoder
import app.settings.AppPrefs
import app.settings.DateUtils
import app.settings.OnboardingPrefs
import app.weight.WeightRepository
import base.GuideRedirectActivity
import display.ScreenUtils
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.ActivityStack
import yoga.beginners.workout.dailyyoga.weightloss.guide.adapter.LoadingAdapter
import yoga.beginners.workout.dailyyoga.weightloss.utils.ActivityChecks
import yoga.beginners.workout.dailyyoga.weightloss.utils.AgeHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.views.HorProgressView

class BGuidePlanGeneratingActivity : GuideRedirectActivity() {

    /**
     * Bundle keys under which saveState writes, and initViews reads back, progress and savedValue.
     */
    private val progressStateKey = StringDecoder.decode("", "")
    private val savedValueStateKey = StringDecoder.decode("", "")
    private val extraStateKey = StringDecoder.decode("", "")

    /**
     * Length in milliseconds of each milestone pause at 15, 30 and 60 percent.
     */
    private val postDelayMs = 1000L

    /**
     * isResumed mirrors onResume/onPause so that a delayed resume does nothing on a paused screen;
     * pendingResume records that the progress animator still needs resuming at the next onResume.
     */
    private var isResumed = false
    private var pendingResume = false

    private lateinit var loadingLayout: FrameLayout
    private lateinit var progressBar: HorProgressView
    private lateinit var progressValue: TextView
    private lateinit var joinTitle: AppCompatTextView
    private lateinit var joinDesc: AppCompatTextView
    private lateinit var recyclerRow1: RecyclerView
    private lateinit var recyclerRow2: RecyclerView
    private lateinit var recyclerRow3: RecyclerView
    private lateinit var peopleScroll: HorizontalScrollView
    private lateinit var actionLayout: LinearLayout
    private lateinit var rateLayout: ConstraintLayout
    private lateinit var medalAnimation: LottieAnimationView
    private lateinit var ribbonView: LottieAnimationView

    /**
     * progress is the whole-number percentage from 0 to 100 last shown; it sets the progress
     * animator's start and every stage duration.
     */
    private var savedValue = 0
    private var progress = 0

    private lateinit var row1Images: ArrayList<Int>
    private lateinit var row2Images: ArrayList<Int>
    private lateinit var row3Images: ArrayList<Int>

    /**
     * Lazy, so each adapter is built on first use in setupRecycler; its image list must already be
     * assigned by then, or reading the lateinit list throws.
     */
    private val row1Adapter by lazy { LoadingAdapter(row1Images) }
    private val row2Adapter by lazy { LoadingAdapter(row2Images) }
    private val row3Adapter by lazy { LoadingAdapter(row3Images) }

    // Scrolls the three rows continuously, the middle row in the opposite direction.
    private fun startAutoScroll() {
        // Waits for a layout pass so row 1's first item has a measured width, and runs only once,
        // because the listener removes itself even when no view holder exists yet, in which case
        // no loop animator starts.
        recyclerRow1.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                recyclerRow1.findViewHolderForAdapterPosition(0)?.let { vh ->
                    vh.itemView?.let { view ->
                        val visibleWidth = actionLayout.width
                        val itemSpacing = resources.getDimension(R.dimen.dp_16).toInt()
                        val itemWidth = view.width + itemSpacing
                        val totalWidth = row1Adapter.itemCount * itemWidth
                        // Example: 8 items of 100px plus a 48px spacing give 1184px; with a
                        // 1000px-wide action layout, the rows travel 184px.
                        val distance = totalWidth - visibleWidth
                        loopAnimator = ValueAnimator.ofInt(0, distance).apply {
                            // Twice the remaining share of 8100ms: at progress 35 that is 5265ms
                            // times 2, or 10530ms.
                            val loopDuration = (8100 * ((100 - progress) / 100f)).toLong() * 2
                            duration = loopDuration
                            var lastDx = 0
                            addUpdateListener { animator ->
                                val dx = animator.animatedValue as Int
                                // scrollBy is relative, so the absolute animated value becomes a
                                // per-frame step since lastDx, and row 2 receives the negated
                                // step.
                                val deltaX = dx - lastDx

                                // Zero steps are skipped, so lastDx advances only when a scroll
                                // actually happened.
                                if (deltaX > 0) {
                                    recyclerRow1.scrollBy(deltaX, 0)
                                    recyclerRow2.scrollBy(-deltaX, 0)
                                    recyclerRow3.scrollBy(deltaX, 0)
                                    lastDx = dx
                                }
                            }
                            start()
                        }
                    }
                }
                recyclerRow1.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    private var loopAnimator: ValueAnimator? = null

    /**
     * Null-safe helpers: cancel and pause act only on running animators and resume only on paused
     * ones, so callers may pass animators not created yet.
     */
    private fun cancelAnimators(vararg animators: Animator?) {
        animators.forEach { animator ->
            if (animator != null && animator.isRunning) {
                animator.cancel()
            }
        }
    }

    private fun pauseAnimators(vararg animators: Animator?) {
        animators.forEach { animator ->
            if (animator != null && animator.isRunning) {
                animator.pause()
            }
        }
    }

    fun resumeAnimators(vararg animator: Animator?) {
        animator.forEach { animator ->
            if (animator != null && animator.isPaused) {
                animator.resume()
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_plan_generating_new
    }

    override fun saveState(outState: Bundle) {
        outState.putInt(progressStateKey, progress)
        outState.putInt(savedValueStateKey, savedValue)
    }

    override fun getButtonId(): Int? {
        return null
    }

    override fun getButtonTextId(): Int? {
        return null
    }

    override fun needsConfirmation(): Boolean {
        return true
    }

    override fun isSkipEnabled(): Boolean {
        return false
    }

    override fun getLogTag(): String {
        return StringDecoder.decode("", "")
    }

    /**
     * Finds row 2 here, ahead of initViews, and fills the three image lists that the lazy adapters
     * wrap.
     */
    override fun readArguments(extras: Bundle?) {
        recyclerRow2 = findViewById<RecyclerView>(R.id.rv_guide02)

        row1Images = arrayListOf(
            R.drawable.guide_line01_user01, R.drawable.guide_line01_user02, R.drawable.guide_line01_user03,
            R.drawable.guide_line01_user04, R.drawable.guide_line01_user05, R.drawable.guide_line01_user06,
            R.drawable.guide_line01_user07, R.drawable.guide_line01_user08
        )
        row2Images = arrayListOf(
            R.drawable.guide_line02_user01, R.drawable.guide_line02_user02, R.drawable.guide_line02_user03,
            R.drawable.guide_line02_user04, R.drawable.guide_line02_user05, R.drawable.guide_line02_user06,
            R.drawable.guide_line02_user07, R.drawable.guide_line02_user08
        )
        row3Images = arrayListOf(
            R.drawable.guide_line03_user01, R.drawable.guide_line03_user02, R.drawable.guide_line03_user03,
            R.drawable.guide_line03_user04, R.drawable.guide_line03_user05, R.drawable.guide_line03_user06,
            R.drawable.guide_line03_user07, R.drawable.guide_line03_user08
        )

        // Posted so that it runs later, once the adapter is attached; with no adapter or no items
        // it does nothing. Row 2 starts at its last item because startAutoScroll moves it by
        // negative steps, toward its start.
        recyclerRow2.post {
            val itemCount = recyclerRow2.adapter?.itemCount ?: 0
            if (itemCount > 0) recyclerRow2.scrollToPosition(itemCount - 1)
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // Restores the saved percentage; a missing key keeps the current value.
            progress = savedInstanceState.getInt(progressStateKey, progress)
            savedValue = savedInstanceState.getInt(savedValueStateKey, savedValue)
        }

        loadingLayout = findViewById<FrameLayout>(R.id.report_loading_fl)
        progressBar = findViewById<HorProgressView>(R.id.report_progress_bar)
        progressValue = findViewById<TextView>(R.id.report_progress_value)
        joinTitle = findViewById<AppCompatTextView>(R.id.join_tv)
        joinDesc = findViewById<AppCompatTextView>(R.id.join_desc)
        recyclerRow1 = findViewById<RecyclerView>(R.id.rv_guide01)
        recyclerRow3 = findViewById<RecyclerView>(R.id.rv_guide03)
        peopleScroll = findViewById<HorizontalScrollView>(R.id.hv_people)
        actionLayout = findViewById<LinearLayout>(R.id.ll_action)
        rateLayout = findViewById<ConstraintLayout>(R.id.rate_layout)
        medalAnimation = findViewById<LottieAnimationView>(R.id.medal_animation_view)
        ribbonView = findViewById<LottieAnimationView>(R.id.ribbon_view)

        progressBar.setIsRound(true)
        progressBar.enableBlur()

        progressValue.text = progress.toString()

        setupRecycler(recyclerRow1, row1Adapter)
        setupRecycler(recyclerRow2, row2Adapter)
        setupRecycler(recyclerRow3, row3Adapter)

        // The string must contain the split separator, since index 1 is read. The part before it
        // loses the place token and is title-cased for the heading, and the part after it becomes
        // the description.
        val part1 = TextFormatter.toTitleCase(
            getString(R.string.use_user_count01_gpt).split(getString(R.string.split))[0]
                .replace(getString(R.string.place), "")
        )
        val part2 = getString(R.string.use_user_count01_gpt).split(getString(R.string.split))[1]
        joinTitle.text = part1
        joinDesc.text = part2

        // Runs on every layout of the title and keeps the description at 70 percent of the title's
        // pixel size; for example, a 40px title gives a 28px description.
        val layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            joinDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, joinTitle.textSize * 0.7F)
        }
        joinTitle.addOnLayoutChangeListener(layoutChangeListener)

        // The count starts at once, but the scene itself starts later in onWindowFocusChanged,
        // once the views have been measured.
        startProgressAnimation()

        syncUserProfile()
    }

    override fun initData() {}

    override fun onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimators(scrollAnimator, loopAnimator)
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
        // Only a running animator is paused and marked here; one already paused at a milestone is
        // left to resumeProgressIfVisible, which sets pendingResume when the screen is not
        // resumed.
        if (progressAnimator?.isRunning == true) {
            progressAnimator?.pause()
            pendingResume = true
        }
        pauseAnimators(scrollAnimator, loopAnimator)
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
        if (pendingResume && progressAnimator?.isPaused == true) {
            progressAnimator?.resume()
            pendingResume = false
        }
        resumeAnimators(scrollAnimator, loopAnimator)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // scrollAnimator stays null until startPeopleScroll assigns it, so a focus gain starts the
        // scene that matches progress. startPeopleScroll needs measured widths, which exist by the
        // time focus arrives.
        if (hasFocus && scrollAnimator == null) {
            startStageForProgress()
        }
    }

    private fun startStageForProgress() {
        // For example, a recreation that restores progress 50 goes straight to stage two, and one
        // that restores 80 goes straight to the rating panel.
        when {
            progress < 30 -> startPeopleScroll()
            progress in 31..74 -> showStageTwoAnimation()
            progress > 75 -> showFinalStage()
        }
    }

    private fun syncUserProfile() {
        AppPrefs.markNotNewUser(this)
        // The age year is 1990 when isFlagSet is true; otherwise it is getTargetMinutes plus 1945,
        // so 50 gives 1995.
        val ageYear = if (UserPreferences.instance.isFlagSet(this)) {
            1990
        } else {
            UserPreferences.instance.getTargetMinutes(this) + 1945
        }
        AppPrefs.setBirthdayYear(this, AgeHelper.INSTANCE.getAgeGroup())
        AppPrefs.setAgeYear(this, ageYear)
        // Values are copied under the setters shown: getGenderCode feeds setHeightUnit,
        // getWeightInUnit feeds setHeight, getHeightAsUnit feeds setWeight, getRepeatCount feeds
        // setWeightUnit and getWeightKg feeds setTargetWeight.
        val heightUnit = UserPreferences.instance.getGenderCode(this)
        val weightInUnit = UserPreferences.instance.getWeightInUnit(this, 0).toDouble()
        val unitHeight = weightInUnit.toFloat()
        AppPrefs.setHeight(this, unitHeight)
        AppPrefs.setHeightUnit(this, heightUnit)
        val repeatCount = UserPreferences.instance.getRepeatCount(this)
        val heightAsUnit = UserPreferences.instance.getHeightAsUnit(this, 0).toDouble()
        val weightKg = UserPreferences.instance.getWeightKg(this, 0).toDouble()
        val weight = heightAsUnit.toFloat()
        AppPrefs.setWeight(this, weight)
        AppPrefs.setWeightUnit(this, repeatCount)
        AppPrefs.setTargetWeight(this, weightKg.toFloat())
        val timeInMillis = System.currentTimeMillis()
        // Writes today's entry keyed by the start of the current day, passing heightAsUnit and
        // then weightInUnit, plus the current time.
        WeightRepository.updateRecord(
            this,
            DateUtils.startOfDayMillis(timeInMillis),
            heightAsUnit,
            weightInUnit,
            System.currentTimeMillis()
        )
        val code = UserPreferences.instance.getCompletedCount(this)
        AppPrefs.setGender(this, code)
        // Plan 2 maps to reminder mode 1, plan 3 to mode 2, anything else to mode 0.
        val planId = UserPreferences.instance.getPlanId(this)
        if (planId != 1) {
            if (planId != 2) {
                if (planId != 3) {
                    OnboardingPrefs.instance.scheduleReminder(this, 0)
                } else {
                    OnboardingPrefs.instance.scheduleReminder(this, 2)
                }
            } else {
                OnboardingPrefs.instance.scheduleReminder(this, 1)
            }
        } else {
            OnboardingPrefs.instance.scheduleReminder(this, 0)
        }

        OnboardingPrefs.instance.saveProfileDefaults()
    }

    private fun showStageTwoAnimation() {
        // actionLayout is made visible first so it can fade to full alpha over 500ms while the
        // people strip fades out alongside it.
        actionLayout.visibility = View.VISIBLE
        peopleScroll.animate().alpha(0F).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                peopleScroll.visibility = View.GONE
                // Once the strip is gone, its scroll animator is stopped.
                cancelAnimators(scrollAnimator)
            }
        }).setDuration(500)
        actionLayout.animate().alpha(1F).setDuration(500)

        val part1 = TextFormatter.toTitleCase(
            getString(R.string.use_user_count02_gpt).split(getString(R.string.split))[0]
                .replace(getString(R.string.place), "")
        )
        val part2 = getString(R.string.use_user_count02_gpt).split(getString(R.string.split))[1]
        joinTitle.text = part1
        // The description is hidden before its new text is set, so the text does not show before
        // animateJoinText fades it in.
        joinDesc.alpha = 0F
        joinDesc.text = part2
        animateJoinText()

        // Each row flips its visible items, but only row 3 gets a listener, so auto-scrolling
        // begins after row 3's last flip ends.
        animateRecyclerItems(recyclerRow1, null)
        animateRecyclerItems(recyclerRow2, null)
        animateRecyclerItems(recyclerRow3, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                startAutoScroll()
            }
        })
    }

    private fun showFinalStage() {
        // Cross-fades actionLayout out and rateLayout in over 500ms. Once rateLayout is nearly
        // opaque, the row loop animator is cancelled; repeat calls on later frames do nothing
        // because it is no longer running.
        ValueAnimator.ofFloat(1F, 0F).apply {
            duration = 500
            addUpdateListener { animator ->
                actionLayout.alpha = animator.animatedValue as Float
                rateLayout.alpha = 1.0f - (animator.animatedValue as Float)

                if (rateLayout.alpha > 0.99) {
                    cancelAnimators(loopAnimator)
                }
            }
            start()
        }

        recyclerRow1.visibility = View.INVISIBLE
        recyclerRow2.visibility = View.INVISIBLE
        recyclerRow3.visibility = View.INVISIBLE

        peopleScroll.visibility = View.INVISIBLE
        rateLayout.visibility = View.VISIBLE
        joinTitle.visibility = View.INVISIBLE
        joinDesc.visibility = View.INVISIBLE

        // The asset folder and animation names come from decoded strings, and both Lottie views
        // start playing as soon as the panel is shown.
        medalAnimation.setImageAssetsFolder(StringDecoder.decode("", ""))
        medalAnimation.setAnimation(StringDecoder.decode("", ""))
        medalAnimation.playAnimation()

        ribbonView.setAnimation(StringDecoder.decode("", ""))
        ribbonView.playAnimation()
    }

    private fun animateJoinText() {
        joinDesc.alpha = 0f

        // Both texts rise by 20dp while fading in over 300ms each; the description starts 200ms
        // later, so the set ends at 500ms.
        val translationPx = ScreenUtils.dpToPx(this, 20f)

        val titleAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300
            addUpdateListener {
                joinTitle.alpha = it.animatedValue as Float
                joinTitle.translationY = -translationPx * it.animatedValue as Float
            }
        }

        val descAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300
            startDelay = 200
            addUpdateListener {
                joinDesc.alpha = it.animatedValue as Float
                joinDesc.translationY = -translationPx * it.animatedValue as Float
            }
        }

        AnimatorSet().apply {
            playTogether(titleAnim, descAnim)
            start()
        }
    }

    private var scrollAnimator: ValueAnimator? = null
    private var progressAnimator: ValueAnimator? = null

    private fun startProgressAnimation() {
        // Counts linearly from the saved fraction to 1 over the remaining share of 8100ms: 8100ms
        // from 0 and 4860ms from 40. Milestone pauses add to this time.
        progressAnimator = ValueAnimator.ofFloat(progress / 100f, 1f).apply {
            duration = (8100 * ((100 - progress) / 100f)).toLong()
            interpolator = LinearInterpolator()
            addUpdateListener { updateProgress(it) }
            start()
        }
    }

    private fun startPeopleScroll() {
        val horizontalScrollChild = peopleScroll.getChildAt(0)
        val scrollWidth = peopleScroll.width
        // The travel is the content width minus the viewport width; for example, 2400px of content
        // in a 1080px view scrolls 1320px.
        val totalScrollWidth = horizontalScrollChild.measuredWidth - scrollWidth

        scrollAnimator = ValueAnimator.ofInt(0, totalScrollWidth).apply {
            // Takes 66 percent of the remaining count time, which is 5346ms when starting from 0.
            val baseDuration = (8100 * ((100 - progress) / 100f)).toLong()
            val scrollDuration = baseDuration * 0.66
            duration = scrollDuration.toLong()
            addUpdateListener { animator ->
                val scrollValue = animator.animatedValue as Int
                peopleScroll.scrollTo(scrollValue, 0)
            }
            start()
        }

        // Delayed by 300ms, and skipped if ActivityChecks.isActive reports the activity as no
        // longer active.
        joinDesc.postDelayed({
            if(ActivityChecks.isActive(this)){
                animateJoinText()
            }
        }, 300)
    }

    private fun updateProgress(animator: ValueAnimator) {
        // Floors the fraction to a whole percent. Work is done only when that integer changes, so
        // a milestone runs once per value reached.
        val newProgress = ((animator.animatedValue as Float) * 100).toInt()

        if (progress != newProgress) {
            progress = newProgress
            progressValue.text = progress.toString()
            progressBar.currentProgress = progress / 100f

            // At 15, 30 and 60 the count pauses for postDelayMs; 35 switches to the avatar rows
            // and 75 to the rating panel. At 100 the result screen opens with no extras, and all
            // activities tracked by ActivityStack are finished.
            when (progress) {
                15 -> pauseProgressThenResume()
                30 -> pauseProgressThenResume()
                35 -> showStageTwoAnimation()
                60 -> pauseProgressThenResume()
                75 -> showFinalStage()
                100 -> {
                    jumpToActivity(BGuidePlanGenerationResultActivity::class.java, null)
                    ActivityStack.getInstance().finishAll()
                }
            }
        }
    }

    private fun pauseProgressThenResume() {
        progressAnimator?.pause()
        // The delayed resume is posted on progressBar, so it runs through that view's message
        // queue.
        progressBar.postDelayed({ resumeProgressIfVisible() }, postDelayMs)
    }

    private fun resumeProgressIfVisible() {
        // Resumes only while the screen is in the foreground; otherwise pendingResume hands the
        // job to onResume.
        if (isResumed && progressAnimator?.isPaused == true) {
            progressAnimator?.resume()
        }
        if (!isResumed) {
            pendingResume = true
        }
    }

    private fun setupRecycler(recyclerView: RecyclerView, adapter: LoadingAdapter) {
        // Nested scrolling is off and items run horizontally; the rows move only when code calls
        // scrollBy.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
        val spacing = resources.getDimension(R.dimen.dp_16).toInt()
        // The decoration adds dp_16 before every item except the first, the same spacing
        // startAutoScroll adds to each item width.
        recyclerView.addItemDecoration(SpacingDecoration(spacing))
    }

    private fun animateRecyclerItems(
        recyclerView: RecyclerView,
        doAfterAnimation: AnimatorListenerAdapter?
    ) {
        // Only children currently laid out are flipped, and invisible ones are skipped.
        for (i in 0 until recyclerView.childCount) {
            val view = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
            if (view.itemView.visibility != View.VISIBLE) continue

            val imageView = view.itemView.findViewById<ImageView>(R.id.img)
            val maskView = view.itemView.findViewById<View>(R.id.maskView)
            // The mask is shown and the image turned edge-on at -90 degrees, so the mask can turn
            // away before the image turns in.
            maskView.visibility = View.VISIBLE
            imageView.rotationY = -90f
            // A large camera distance limits distortion during the 3D turn: at density 3 the scale
            // is 24000, and each view gets 48000.
            val scale = view.itemView.context.resources.displayMetrics.density * 8000
            maskView.cameraDistance = 2 * scale
            imageView.cameraDistance = 2 * scale

            // Property names are decoded strings. The mask turns from 0 to 90 degrees while
            // accelerating, and FlipEndListener then hides it and shows the image.
            val flipOutAnim = ObjectAnimator.ofFloat(
                maskView, StringDecoder.decode("", ""), 0f, 90f
            ).apply {
                interpolator = AccelerateInterpolator()
                addListener(FlipEndListener(maskView, imageView))
                duration = 500
            }

            val flipInAnim = ObjectAnimator.ofFloat(
                imageView, StringDecoder.decode("", ""), -90f, 0f
            ).apply {
                interpolator = DecelerateInterpolator()
                // Starts when the mask's 500ms turn ends, so each item takes 1000ms in total.
                startDelay = flipOutAnim.duration
                duration = 500
            }

            AnimatorSet().apply {
                // The caller's listener goes only on the last child's set, which has the largest
                // start delay, so it fires after the final flip; with 4 visible children that is a
                // 600ms delay plus 1000ms, or 1600ms.
                if (i == recyclerView.childCount - 1 && doAfterAnimation != null) {
                    addListener(doAfterAnimation)
                }
                playTogether(flipOutAnim, flipInAnim)
                startDelay = i * 200L
                start()
            }
        }
    }

    /**
     * Sets a left inset only; position 0 gets none, so the first item sits flush with the row
     * start.
     */
    class SpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemPosition = parent.getChildAdapterPosition(view)
            if (itemPosition == 0) {
                outRect.left = 0
            } else {
                outRect.left = spacing
            }
        }
    }

    /**
     * Runs when the mask's turn finishes and swaps the mask out for the image.
     */
    class FlipEndListener(
        private val maskView: View,
        private val imageView: ImageView
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            maskView.visibility = View.INVISIBLE
            imageView.visibility = View.VISIBLE
        }
    }

    override fun onSkip() {
        super.onSkip()
    }

    override fun onNext() {

    }

    override fun onBackPrepare() {
    }

    override fun onDoubleOnclick(view: android.view.View) {

    }
}
