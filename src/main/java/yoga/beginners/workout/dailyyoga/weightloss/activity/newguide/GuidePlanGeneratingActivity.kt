/*
 * Runs a timed "plan generating" screen driven by one linear progress animator that counts from
 * the saved percentage to 100 and changes the layout at fixed percentages. Three horizontal rows
 * of avatars and a scrolling strip of people come first, then the avatars flip and the rows drift,
 * then a rating panel with Lottie animations appears. At 100 the result screen opens. Lifecycle
 * callbacks pause and resume the progress and scroll animators. The percentage and savedK survive
 * recreation through the saved state Bundle. Separately, savePlanData copies the guide answers
 * into user settings once per initView.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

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
import helpers.MathUtils
import helpers.TimeUtils
import helpers.UserPlanWriter
import helpers.UserProfileStore
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.guide.GuideSession
import yoga.beginners.workout.dailyyoga.weightloss.activity.guide.adapter.LoadingAdapter
import yoga.beginners.workout.dailyyoga.weightloss.utils.HtmlTextUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.ActivityStateUtils
import yoga.beginners.workout.dailyyoga.weightloss.views.HorProgressView
import base.BaseActivity
import display.DensityUtils
import records.WeightRecordHelper

class GuidePlanGeneratingActivity : BaseActivity() {

    /**
     * Written to and read from the saved Bundle alongside progress; nothing else in this class
     * reads or changes it.
     */
    private var savedK: Int = 0

    /**
     * True between onResume and onPause; resumeProgressAnimator checks it so a timed resume never
     * restarts the animator while the activity is in the background.
     */
    private var resumed = false
    /**
     * Set when a pause or timed resume happens while not in the foreground, so that onResume
     * resumes progressAnimator then.
     */
    private var pendingResume = false

    /**
     * Whole percent from 0 to 100, written only by onProgressUpdate or restored from the Bundle.
     */
    private var progress = 0
    private var progressAnimator: ValueAnimator? = null
    private var scrollAnimator: ValueAnimator? = null
    private var scrollToEndAnimator: ValueAnimator? = null

    private val keyProgress = StringDecoder.decode("", "")
    private val keySavedK = StringDecoder.decode("", "")
    private val keyUnused = StringDecoder.decode("", "")

    /**
     * How long the progress animator stays paused at the hold points 15, 30 and 60 before
     * pauseThenResume resumes it.
     */
    private val durationMs = 1000L

    /**
     * The lazy adapters read avatars1..3 when first used, so initData must assign those lists
     * before setupRecycler touches the adapters.
     */
    private val adapter1 by lazy {
        LoadingAdapter(avatars1)
    }
    private val adapter2 by lazy {
        LoadingAdapter(avatars2)
    }
    private val adapter3 by lazy {
        LoadingAdapter(avatars3)
    }
    /**
     * Null-safe; only animators that are running are cancelled, and anything else is ignored.
     */
    private fun cancelAnimators(vararg animators: Animator?) {
        animators.forEach {
            if (it?.isRunning == true) it.cancel()
        }
    }
    /**
     * Only running animators are paused, so a later resumeAnimators call affects only those.
     */
    private fun pauseAnimators(vararg animators: Animator?) {
        animators.forEach {
            if (it?.isRunning == true) it.pause()
        }
    }

    /**
     * Only paused animators are resumed; a cancelled or never-started animator stays as it is.
     */
    fun resumeAnimators(vararg animators: Animator?) {
        animators.forEach {
            if (it?.isPaused == true) it.resume()
        }
    }

    override fun getLayoutId(): Int =
        R.layout.activity_plan_generating_new

    override fun initData(savedInstanceState: Bundle?) {
        rvGuide02 = findViewById(R.id.rv_guide02)
        avatars1 = arrayListOf(
            R.drawable.guide_line01_user01,
            R.drawable.guide_line01_user02,
            R.drawable.guide_line01_user03,
            R.drawable.guide_line01_user04,
            R.drawable.guide_line01_user05,
            R.drawable.guide_line01_user06,
            R.drawable.guide_line01_user07,
            R.drawable.guide_line01_user08,
        )
        avatars2 = arrayListOf(
            R.drawable.guide_line02_user01,
            R.drawable.guide_line02_user02,
            R.drawable.guide_line02_user03,
            R.drawable.guide_line02_user04,
            R.drawable.guide_line02_user05,
            R.drawable.guide_line02_user06,
            R.drawable.guide_line02_user07,
            R.drawable.guide_line02_user08,
        )
        avatars3 = arrayListOf(
            R.drawable.guide_line03_user01,
            R.drawable.guide_line03_user02,
            R.drawable.guide_line03_user03,
            R.drawable.guide_line03_user04,
            R.drawable.guide_line03_user05,
            R.drawable.guide_line03_user06,
            R.drawable.guide_line03_user07,
            R.drawable.guide_line03_user08,
        )


        // Posted so that the call runs after the views have been through layout, by which time
        // rvGuide02 has its adapter.
        rvGuide02.post {
            scrollToLastItem()
        }
    }

    private fun scrollToLastItem() {
        // With an empty or missing adapter this gives -1, and n1 is skipped.
        val lastPos =  (rvGuide02.adapter?.itemCount ?: 0) - 1
        if (lastPos >= 0) {
            rvGuide02.n1(lastPos)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {

        // The progress value must be restored before startProgressAnimator runs below, so that the
        // animator starts from the saved percentage.
        if (savedInstanceState != null) {
            progress = savedInstanceState.getInt(keyProgress, progress)
            savedK = savedInstanceState.getInt(keySavedK, savedK)
        }

        loadingFrame = findViewById(R.id.report_loading_fl)
        progressBar = findViewById(R.id.report_progress_bar)
        progressValue = findViewById(R.id.report_progress_value)

        joinTitle = findViewById(R.id.join_tv)
        joinDesc = findViewById(R.id.join_desc)

        rvGuide01 = findViewById(R.id.rv_guide01)
        rvGuide03 = findViewById(R.id.rv_guide03)

        peopleScroll = findViewById(R.id.hv_people)
        actionLayout = findViewById(R.id.ll_action)
        rateLayout = findViewById(R.id.rate_layout)

        medalAnimation = findViewById(R.id.medal_animation_view)
        ribbonAnimation = findViewById(R.id.ribbon_view)

        progressBar.setIsRound(true)
        progressBar.reset()
        // The text starts at the restored value, for example "0" on a fresh start.
        progressValue.text = "$progress"

        setupRecycler(rvGuide01, adapter1,)
        setupRecycler(rvGuide02, adapter2,)
        setupRecycler(rvGuide03, adapter3,)



        // The string is split at separator. Part 0, with marker removed, becomes the HTML title
        // and part 1 becomes the description. If the separator is missing, index 1 throws.
        val template = getString(2131821613)
        val separator = getString(R.string.app_name2)
        val marker = getString(R.string.body_state3)
        joinTitle.text = HtmlTextUtils.fromHtml(template.split(separator)[0].replace(marker, ""))

        joinDesc.text = template.split(separator)[1]

        // Runs on every layout pass of the title, so the description size keeps following the
        // title size.
        joinTitle.addOnLayoutChangeListener {  _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            onLayoutChanged()
        }


        // The animator starts immediately. savePlanData then writes the guide answers
        // synchronously on the same call.
        startProgressAnimator()
        savePlanData()

    }

    override fun onResume() {
        super.onResume()

        resumed = true
        // pendingResume is cleared only when a paused animator is actually resumed.
        if (pendingResume) {
            progressAnimator?.run {
                if (isPaused) {
                    resume()
                    pendingResume = false
                }
            }
        }

        resumeAnimators(scrollAnimator, scrollToEndAnimator)
    }
    override fun onPause() {
        super.onPause()
        resumed = false
        progressAnimator?.run {
            if (isRunning) {
                pause()
                pendingResume = true
            }
        }
        pauseAnimators(scrollAnimator, scrollToEndAnimator)
    }
    /**
     * Stages that measure views start here rather than in initView, because the scroll distance
     * needs measured widths. The null check allows only one start per window.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus && scrollAnimator == null) {
            checkProgressStage()
        }

    }

    /**
     * Picks the stage from the restored percentage. For example, 0 starts the people scroll, 50
     * shows the middle state and 90 shows the high state.
     */
    private fun checkProgressStage() {
        when {
            progress < 30 -> startPeopleScroll()
            progress > 30 && progress < 75 -> showMidState()
            progress > 75 -> showHighState()
        }
    }

    /**
     * Holds the bar for durationMs (1000 ms). The delayed resume still respects the foreground
     * state.
     */
    private fun pauseThenResume() {
        progressAnimator?.pause()
        progressBar.postDelayed({
            resumeProgressAnimator()
        }, durationMs)
    }

    private fun resumeProgressAnimator() {

        if (resumed) {
            progressAnimator?.run {
                if (isPaused) resume()
            }
        }
        // When in the background, the resume is deferred to onResume instead of being dropped.
        if (!resumed) pendingResume = true
    }

    private fun startPeopleScroll() {

        val child = peopleScroll.getChildAt(0)
        val container = peopleScroll
        // Scrolls from 0 to the overflow width, meaning content width minus visible width, and
        // relies on measured sizes.
        scrollAnimator = ValueAnimator.ofInt(
            0,
            (child.measuredWidth - container.width)
        ).apply {
            // Takes 66% of the remaining progress time. At progress 40: 8100 × 0.6 = 4860, and
            // 4860 × 0.66 = 3207 ms.
            duration = ((8100 * ((100 - progress) / 100f)).toLong() * 0.66).toLong()
            addUpdateListener {
                updatePeopleScroll(it)
            }
            start()
        }

        // The join text animation starts 300 ms after the scroll starts, independent of how long
        // the scroll lasts.
        joinDesc.postDelayed({
            onPeopleScrollDone()
        }, 300L)

    }

    private fun updatePeopleScroll(animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        peopleScroll.scrollTo(value, 0)
    }

    private fun onPeopleScrollDone() {
        // The delayed callback can fire after the activity is finished, so it stops there.
        if (!ActivityStateUtils.isAlive(this)) return
        animateJoinText()
    }

    private fun startProgressAnimator() {
        // The animator runs from the saved fraction to 1 linearly, so the percentage rises at a
        // constant rate.
        progressAnimator = ValueAnimator.ofFloat(progress / 100f, 1f).apply {
            // The remaining time is proportional to the remaining percent of 8100 ms. From 0 it
            // takes 8100 ms; from 35 it takes 5265 ms.
            duration = (8100 * ((100 - progress) / 100f)).toLong()
            interpolator = LinearInterpolator()
            addUpdateListener {
                onProgressUpdate(it)
            }
            start()
        }
    }

    private fun onProgressUpdate(animation: ValueAnimator) {
        // Converts the fraction to a whole percent by truncation, so 0.359 becomes 35.
        val value = ((animation.animatedValue as Float) * 100).toInt()
        // Many frames map to the same percent. The guard makes text updates and stage triggers run
        // once per whole percent.
        if (progress != value) {
            progress = value
            progressValue.text = "$progress"
            progressBar.setCurrentProgress(progress / 100f)

            // Stage triggers fire only on a frame whose truncated value equals the listed number.
            when (progress) {
                15, 30 -> {
                    pauseThenResume()
                }

                35 -> showMidState()
                60 -> pauseThenResume()
                75 -> showHighState()
                100 -> {
                    // Opens the result screen, then clears the shared guide session.
                    startNewActivity(GuidePlanGenerationResultActivity::class.java, null)
                    GuideSession.getInstance().clear()
                }
            }

        }
    }

    override fun onActivityExit() {

    }

    override fun onAnalytics() {

    }

    override fun setStatusBar() {
        super.setStatusBar()
    }

    override fun vcBaseRoute(): Int? = null

    override fun vcBaseRouteParams(): Int? = null

    override fun getPageName(): String = StringDecoder.decode("", "")

    override fun initListener() {

    }

    override fun supportFloorController(): Boolean = false

    override fun isFullScreen(): Boolean = false

    override fun useImmersiveStatusBar(): Boolean = true

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimators(scrollAnimator, scrollToEndAnimator)
    }

    override fun onDoubleOnclick(v: View) {

    }

    /**
     * Saves the same two keys that initView reads back.
     */
    override fun onSaveState(outState: Bundle) {
        outState.apply {
            putInt(keyProgress, progress)
            putInt(keySavedK, savedK)
        }
    }

    /**
     * The body is empty and does not call super, so pressing back does not leave this screen.
     */
    override fun onBackPressed() {

    }

    private fun setupRecycler(rv: RecyclerView, adapter: LoadingAdapter) {
        // Turns off nested scrolling, so these rows do not pass scroll to a parent; they are moved
        // by code.
        rv.isNestedScrollingEnabled = false
        rv.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        )

        rv.adapter = adapter
        // The adapter is attached just above; this call makes it redraw its avatar list.
        adapter.notifyDataSetChanged()
        // The dp_16 gap is converted to whole pixels once and captured by the decoration.
        val spacing = resources.getDimension(R.dimen.dp_16).toInt()


        rv.addItemDecoration(
            object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // first item (index 0) → no left offset
                    if (parent.h0(view) == 0) {
                        // Only the item for which h0 returns 0 gets no left gap. Every other item
                        // is offset by spacing, which setupScrollSync also adds when it computes
                        // the row length.
                        outRect.left = 0
                    } else {
                        outRect.left = spacing
                    }
                }
            }
        )
    }

    /**
     * The description is set to 70% of the title size in pixels. A 40 px title gives a 28 px
     * description.
     */
    private fun onLayoutChanged() {
        joinDesc.apply {
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                joinTitle.textSize * 0.7f
            )
        }
    }
    private fun flipItems(rv: RecyclerView, listener: AnimatorListenerAdapter?) {
        // Only children already attached are flipped, and an off-screen item keeps its unflipped
        // look.
        val visibleCount = rv.childCount
        for (i in 0 until visibleCount) {
            val holder = rv.j0(rv.getChildAt(i))
            if (holder.itemView.visibility != View.VISIBLE) continue

            // 2) 找到 image 和 mask
            val img = holder.itemView.findViewById<ImageView>(R.id.img)
            // The mask is shown first, and the image starts rotated -90° so it is edge-on until
            // flip2 turns it.
            val mask = holder.itemView.findViewById<View>(R.id.maskView).apply { visibility = View.VISIBLE }

            img.rotationY = -90f

            // A large camera distance keeps the 3D flip from distorting. At density 3 the value is
            // 2 × 3 × 8000 = 48000.
            val scale = holder.itemView.context.resources.displayMetrics.density * 8000
            (mask).cameraDistance = 2f * scale
            (img).cameraDistance = 2f * scale

            // 3) 构建翻转动画
            val flip1 = ObjectAnimator.ofFloat(mask, StringDecoder.decode("", ""), 0f, 90f).apply {
                interpolator = AccelerateInterpolator()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // At the halfway point the mask is hidden and the image shown, so flip2
                        // can continue the turn.
                        mask.visibility = View.INVISIBLE
                        img.visibility = View.VISIBLE
                    }
                })
                duration = 500
            }
            val flip2 = ObjectAnimator.ofFloat(img, StringDecoder.decode("", ""), -90f, 0f).apply {
                interpolator = DecelerateInterpolator()
                // Delaying flip2 by flip1's 500 ms makes the two halves run one after the other
                // inside playTogether, for a 1000 ms flip in total.
                startDelay = flip1.duration
                duration = 500
            }

            val animatorSet = AnimatorSet()
            // The listener is attached only to the last child's set. It has the largest delay, so
            // it finishes last. With 5 children it starts at 800 ms and ends at 1800 ms.
            if (listener != null && i == rv.childCount - 1) {
                animatorSet.addListener(listener)
            }
            animatorSet.playTogether(flip1, flip2)

            // 4) 延迟时间，让所有 item 翻转不同时进行
            animatorSet.startDelay = i * 200L
            animatorSet.start()
        }
    }

    // Copies the answers collected during the guide into the user settings
    private fun savePlanData() {
        // Each value is written through UserProfileStore or UserPlanWriter, and
        // UserPlanWriter.commit is called at the end.
        UserProfileStore.setGuideFinished(this)
        UserProfileStore.setGender(this, WelcomeActivity.getGuideInfo().getGender())
        val heightUnit = WelcomeActivity.getGuideInfo().getHeightUnit()
        val heightValue = WelcomeActivity.getGuideInfo().getHeight()
        // When heightUnit is nonzero, the stored height is convertHeight of the value times 12 in
        // that unit; otherwise the value is stored unchanged.
        val height = if (heightUnit != 0) MathUtils.convertHeight(heightValue * 12, heightUnit) else heightValue
        UserProfileStore.setHeight(this, height.toFloat())
        UserProfileStore.setHeightUnit(this, heightUnit)
        val weightUnit = WelcomeActivity.getGuideInfo().getWeightUnit()
        var weight = WelcomeActivity.getGuideInfo().getWeight()
        var targetWeight = WelcomeActivity.getGuideInfo().getTargetWeight()
        // When weightUnit is nonzero, both current and target weight go through convertWeight with
        // argument 1. The chosen unit is still stored as it was picked.
        if (weightUnit != 0) {
            weight = MathUtils.convertWeight(weight, 1)
            targetWeight = MathUtils.convertWeight(targetWeight, 1)
        }
        UserProfileStore.setWeight(this, weight.toFloat())
        UserProfileStore.setWeightUnit(this, weightUnit)
        UserProfileStore.setTargetWeight(this, targetWeight.toFloat())
        // Adds a weight record dated today with the weight and height worked out above.
        WeightRecordHelper.addRecord(
            this,
            TimeUtils.toDate(System.currentTimeMillis()),
            weight,
            height,
            System.currentTimeMillis()
        )
        UserProfileStore.setGoal(this, WelcomeActivity.getGuideInfo().getGoal())
        // Maps guide levels 1, 2 and 3 to stored levels 0, 1 and 2. Any other value falls back to
        // 0.
        when (WelcomeActivity.getGuideInfo().getLevel()) {
            1 -> UserPlanWriter.setLevel(this, 0)
            2 -> UserPlanWriter.setLevel(this, 1)
            3 -> UserPlanWriter.setLevel(this, 2)
            else -> UserPlanWriter.setLevel(this, 0)
        }
        // Called after all UserPlanWriter setters in this method.
        UserPlanWriter.commit()
    }

    private fun showMidState() {
        actionLayout.visibility = View.VISIBLE
        // The people strip fades out over 500 ms and is then removed from layout. Its scroll
        // animator is cancelled so it stops updating a hidden view.
        peopleScroll.animate()
            .alpha(0f)
            .setListener(object: AnimatorListenerAdapter(){
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    peopleScroll.visibility = View.GONE
                    cancelAnimators(scrollAnimator)
                }
            })
            .setDuration(500)

        actionLayout.animate()
            .alpha(1f)
            .setDuration(500)

        // Uses the same title and description split as initView, but with a different string
        // resource.
        val template = getString(2131821612)
        val separator = getString(R.string.app_name2)
        val marker = getString(R.string.body_state3)
        joinTitle.text = HtmlTextUtils.fromHtml(template.split(separator)[0].replace(marker, ""))
        // The description is made transparent before the new text is set, so the swap does not
        // flash; animateJoinText fades it back in.
        joinDesc.alpha = 0f
        joinDesc.text = template.split(separator)[1]


        animateJoinText()
        flipItems(rvGuide01, null)
        flipItems(rvGuide02, null)
        // Only rvGuide03 gets a listener, so the synchronized drift starts once its last flip
        // ends.
        flipItems(rvGuide03, object: AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                setupScrollSync()
            }
        })

    }
    private fun showHighState() {
        // Crossfades from the action layout to the rating panel over 500 ms.
        ValueAnimator.ofFloat (1f, 0f).apply {
            duration = 500
            addUpdateListener {
                val value = it.animatedValue as Float
                actionLayout.alpha = value
                rateLayout.alpha = 1 - value
                // Once the rating panel is almost fully shown, the row drift is stopped.
                if (rateLayout.alpha > 0.99) {
                    cancelAnimators(scrollToEndAnimator)
                }
            }
        }.start()

        // INVISIBLE keeps the space these views take in the layout while hiding them, unlike GONE.
        rvGuide01.visibility = View.INVISIBLE
        rvGuide02.visibility = View.INVISIBLE
        rvGuide03.visibility = View.INVISIBLE
        peopleScroll.visibility = View.INVISIBLE

        rateLayout.visibility = View.VISIBLE
        joinTitle.visibility = View.INVISIBLE
        joinDesc.visibility = View.INVISIBLE
        medalAnimation.setImageAssetsFolder(StringDecoder.decode("", ""))
        medalAnimation.setAnimation(StringDecoder.decode("", ""))

        medalAnimation.playAnimation()
        ribbonAnimation.setAnimation(StringDecoder.decode("", ""))
        ribbonAnimation.playAnimation()

    }
    private fun setupScrollSync() {
        // Waits for the next layout pass so that item and action widths are measured, then removes
        // itself, so it runs only once.
        rvGuide01.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Reset on each onGlobalLayout call and captured by the update listener, so
                    // deltas are measured from 0.
                    var lastScroll = 0
                    rvGuide01.a0(0)?.itemView?.let { itemView ->
                        // total distance = (item width + spacing) * item count - action layout width
                        val itemW = itemView.width +  resources.getDimension(R.dimen.dp_16).toInt()
                        val n    = adapter1.itemCount

                        // The distance is the row length minus the visible action width. With 100
                        // px items, a 40 px gap, 8 items and a 600 px action layout: 140 × 8 − 600
                        // = 520 px.
                        scrollToEndAnimator = ValueAnimator.ofInt(0, itemW * n - actionLayout.width).apply {
                            // Twice the remaining progress time. At 35 percent: 8100 × 0.65 =
                            // 5265, then × 2 = 10530 ms.
                            duration = (8100 * ((100 - progress) / 100f)).toLong() * 2
                            addUpdateListener {
                                val curScroll = it.animatedValue as Int
                                val dx = curScroll - lastScroll
                                // Only forward steps are applied, so repeated or backward values
                                // cause no jitter.
                                if (dx <= 0) return@addUpdateListener
                                rvGuide01.scrollBy(dx, 0)
                                // The middle row moves the opposite way from the outer rows by the
                                // same step.
                                rvGuide02.scrollBy(-dx, 0)
                                rvGuide03.scrollBy(dx, 0)
                                lastScroll = curScroll
                            }

                            start()

                        }
                    }
                    // Removed even when a0(0) yields null, in which case no drift animator is
                    // created.
                    rvGuide01.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        )
    }

    private fun animateJoinText() {
        // The title starts from its current alpha; only the description is reset here.
        joinDesc.alpha = 0f

        val dp20px         = DensityUtils.dp2px(this, 20f)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 300
                addUpdateListener {
                    joinTitle.alpha = it.animatedValue as Float
                    // The title fades in and rises, ending 20 dp above its resting position, and
                    // is not moved back.
                    joinTitle.translationY = -dp20px * (it.animatedValue as Number).toFloat()
                }
            },
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 300
                // The description starts 200 ms after the title and follows the same fade and
                // rise.
                startDelay = 200
                addUpdateListener {

                    // This local progress shadows the field, and the activity's percentage is not
                    // touched here.
                    val progress = it.animatedValue as Float
                    joinDesc.alpha = progress
                    joinDesc.translationY = -dp20px * progress
                }
            }
        )
        animatorSet.start()

    }

    /**
     * The views below are assigned with findViewById. initView assigns most of them, and initData
     * assigns rvGuide02 and the avatar lists. They must be assigned before first use, or access
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var loadingFrame: FrameLayout
    private lateinit var progressBar: HorProgressView
    private lateinit var progressValue: TextView
    private lateinit var joinTitle: AppCompatTextView
    private lateinit var joinDesc: AppCompatTextView
    private lateinit var avatars1: ArrayList<Int>
    private lateinit var avatars2: ArrayList<Int>
    private lateinit var avatars3: ArrayList<Int>
    private lateinit var rvGuide01: RecyclerView
    private lateinit var  rvGuide02: RecyclerView
    private lateinit var  rvGuide03: RecyclerView
    private lateinit var peopleScroll: HorizontalScrollView
    private lateinit var actionLayout: LinearLayout
    private lateinit var rateLayout: ConstraintLayout
    private lateinit var medalAnimation: LottieAnimationView
    private lateinit var ribbonAnimation: LottieAnimationView
}
