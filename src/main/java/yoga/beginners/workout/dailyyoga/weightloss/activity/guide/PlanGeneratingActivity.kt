/*
 * Shows an animated plan-generation screen: a percentage climbs from its saved value to 100 while
 * rows of images scroll, and at 100 the screen launches PlanGenerationResultActivity and calls
 * ActivityStack finishAll. initViews restores progress, wires the three RecyclerViews, starts the
 * progress animator and copies the answers from WelcomeGuideActivity.store into preferences and a
 * body record. Once the window gains focus, the HorizontalScrollView scrolls through its content;
 * when that ends, the rows flip their images in, and the third row's last flip starts a scroll of
 * all three rows and a new slogan. Lifecycle callbacks pause and resume the animators, with
 * pendingResume carrying a resume that fell due while the activity was paused.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.settings.AppPrefs as AppLanguageSetter
import app.settings.MathUtils2 as MathUtils
import app.settings.DateUtils as TimeUtils
import hm.WorkoutPrefs

import app.weight.WeightRepository as BodyDataRecorder

import app.common.StringDecoder

import base.BaseActivity as BaseGuideActivity

import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.ActivityStack
import yoga.beginners.workout.dailyyoga.weightloss.activity.guide.adapter.LoadingAdapter
import yoga.beginners.workout.dailyyoga.weightloss.views.HorProgressView

class PlanGeneratingActivity : BaseGuideActivity() {

    /**
     * Bundle keys shared by saveState and initViews, so a recreated activity continues from the
     * same percentage.
     */
    private val progressKey = StringDecoder.decode("", "")
    private val savedStepKey = StringDecoder.decode("", "")

    /* ================= 状态 ================= */
    private var progress = 0
    /**
     * isResumed follows onResume/onPause; pendingResume records that the progress animator still
     * needs resuming once the activity is in the foreground.
     */
    private var isResumed = false
    private var pendingResume = false
    private var savedStep = 0
    /**
     * primaryAnimator drives the percentage, scrollAnimator the HorizontalScrollView pass and
     * loopAnimator the final row scroll; each stays null until its start method runs, so the
     * lifecycle methods use ?. and nullable varargs.
     */
    private var primaryAnimator: ValueAnimator? = null
    private var scrollAnimator: ValueAnimator? = null
    private var loopAnimator: ValueAnimator? = null

    /* ================= UI ================= */
    private lateinit var progressView: HorProgressView
    private lateinit var progressText: TextView
    /**
     * Drawable ids for the three rows, read by the lazy adapters, so they must be assigned in
     * restoreState before setupRecycler first touches an adapter.
     */
    private lateinit var guideImages1: ArrayList<Any>
    private lateinit var guideImages2: ArrayList<Any>
    private lateinit var guideImages3: ArrayList<Any>
    internal lateinit var recyclerView1: RecyclerView
    internal lateinit var joinTitleView: AppCompatTextView
    internal lateinit var joinDescView: AppCompatTextView
    private lateinit var recyclerView2: RecyclerView
    internal lateinit var scrollView: HorizontalScrollView
    private lateinit var recyclerView3: RecyclerView
    private lateinit var actionContainer: LinearLayout

    /* ================= 配置 ================= */
    private val stepDelay = 1000L

    override fun getLayoutId(): Int = R.layout.activity_report_progress

    override fun initViews(viewState: Bundle?) {

        // Only a recreated activity has a bundle; on first launch progress stays 0 and the full
        // climb lasts 8100 ms (see startProgressAnimation).
        viewState?.let {
            progress = it.getInt(progressKey, progress)
            savedStep = it.getInt(savedStepKey, savedStep)
        }

        progressView = findViewById(R.id.report_progress_bar)
        progressText = findViewById(R.id.report_progress_value)
        joinTitleView = findViewById(R.id.join_tv)
        joinDescView = findViewById(R.id.join_desc)
        recyclerView1 = findViewById(R.id.rv_guide01)
        recyclerView3 = findViewById(R.id.rv_guide03)
        scrollView = findViewById(R.id.hv_people)
        actionContainer = findViewById(R.id.ll_action)

        progressView.setIsRound(true)
        progressView.invalidate()
        progressText.text = progress.toString()
        // recyclerView2 is not looked up here; it comes from restoreState, which must have run
        // first or this lateinit read throws.
        setupRecycler(recyclerView1, adapter1)
        setupRecycler(recyclerView2, adapter2)
        setupRecycler(recyclerView3, adapter3)

        val lastSlogan = getString(R.string.report_generating_title_3)
        val space = getString(R.string.space)
        val line = getString(R.string.line_break)

        // The slogan is split on the space string: the first piece, with the line-break text
        // removed, becomes the title and the second the description; a slogan without the
        // separator makes index 1 throw.
        joinTitleView.text = lastSlogan.split(space)[0].replace(line, "")
        joinDescView.text = lastSlogan.split(space)[1]
        // Keeps the description at 70% of the title size whenever the title is laid out again.
        joinTitleView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            updateJoinTextSize()
        }
        // The percentage climb starts now, while the horizontal scroll waits for window focus in
        // onWindowFocusChanged, when widths are measured.
        startProgressAnimation()
        // Runs on every initViews call, so the guide answers are written again after recreation.
        savePlanSettings()
    }

    override fun restoreState(savedState: Bundle?) {

        /* ================= RecyclerView ================= */

        recyclerView2 = findViewById(R.id.rv_guide02)


        guideImages1 = arrayListOf(
            R.drawable.guide_line01_user01,
            R.drawable.guide_line01_user02,
            R.drawable.guide_line01_user03,
            R.drawable.guide_line01_user04,
            R.drawable.guide_line01_user05,
            R.drawable.guide_line01_user06,
            R.drawable.guide_line01_user07,
            R.drawable.guide_line01_user08
        )
        guideImages2 = arrayListOf(
            R.drawable.guide_line02_user01,
            R.drawable.guide_line02_user02,
            R.drawable.guide_line02_user03,
            R.drawable.guide_line02_user04,
            R.drawable.guide_line02_user05,
            R.drawable.guide_line02_user06,
            R.drawable.guide_line02_user07,
            R.drawable.guide_line02_user08
        )
        guideImages3 = arrayListOf(
            R.drawable.guide_line03_user01,
            R.drawable.guide_line03_user02,
            R.drawable.guide_line03_user03,
            R.drawable.guide_line03_user04,
            R.drawable.guide_line03_user05,
            R.drawable.guide_line03_user06,
            R.drawable.guide_line03_user07,
            R.drawable.guide_line03_user08
        )
        // Posted so the scroll runs after the list has its adapter and a layout pass; starting at
        // the end leaves room for the scrolling back toward the start that scrollRecyclersOnLayout
        // applies to this row.
        recyclerView2.post {
            // 滚动到最后一项
            scrollToLastItem()
        }
    }

    /**
     * 滚动到列表最后一项
     */
    private fun scrollToLastItem() {
        // Nothing happens if no adapter is set or the list is empty (lastPosition -1).
        recyclerView2.adapter?.let {
            val lastPosition = it.itemCount - 1
            if (lastPosition >= 0) {
                recyclerView2.scrollToPosition(lastPosition)
            }
        }
    }

    override fun saveState(outState: Bundle) {
        outState.putInt(progressKey, progress)
        outState.putInt(savedStepKey, savedStep)
    }

    /**
     * Back presses do nothing on this screen; super is not called, and the annotation suppresses
     * the lint warning about that.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {

    }

    /* ================= 工具方法 ================= */


    internal fun scrollRecyclersOnLayout() {
        // Called from UpdateJoinTextOnEndListener after the last flip; it waits for a layout pass
        // so the first item of recyclerView1 has a measured width before the scroll distance is
        // computed.
        recyclerView1.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                recyclerView1.findViewHolderForAdapterPosition(0)?.let { viewHolder ->

                    val itemWidth = viewHolder.itemView.width
                    val itemMargin = resources.getDimension(R.dimen.dp_16).toInt() // spacing = 16dp
                    // 获取可视区域宽度
                    val containerWidth = actionContainer.width
                    // 计算每个 itemView 的总宽度（包括 margin）
                    val totalItemWidth = itemWidth + itemMargin
                    // 计算需要滚动的总距离
                    val maxOffset = adapter1.itemCount * totalItemWidth - containerWidth
                    // Duration uses the percentage still left, doubled: at progress 40, 60% of
                    // 8100 ms is 4860 ms, so the scroll lasts 9720 ms.
                    val progress = 100 - this@PlanGeneratingActivity.progress
                    var duration = (27 * 300 * (progress / 100f)).toLong()
                    duration *= 2
                    // maxOffset is the item count times (item width plus margin) minus the
                    // container width, e.g. 8 items of 200 px with 48 px margin in 1000 px give
                    // 8*248-1000 = 984 px; a negative result yields only negative deltas, so no
                    // row moves.
                    loopAnimator = ValueAnimator.ofInt(0, maxOffset).apply {
                        this.duration = duration
                        var lastOffset = 0
                        addUpdateListener { animator ->
                            val value = animator.animatedValue as Int
                            // Turns the absolute animated value into an incremental scrollBy step;
                            // only forward steps apply and lastOffset advances with them, so a
                            // repeated frame value scrolls nothing.
                            val delta = value - lastOffset
                            if (delta > 0) {
                                recyclerView1.scrollBy(delta, 0)
                                // The middle row moves the opposite way, which is why restoreState
                                // starts it at its last item.
                                recyclerView2.scrollBy(-delta, 0)
                                recyclerView3.scrollBy(delta, 0)
                                lastOffset = value
                            }
                        }
                        start()
                    }
                }
                // **移除监听器，避免重复调用**
                recyclerView1.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }


    /**
     * Only running animators are cancelled or paused; null entries and ones already ended are
     * skipped.
     */
    private fun cancelAnimators(vararg animators: Animator?) {
        animators.forEach { if (it?.isRunning == true) it.cancel() }
    }

    private fun pauseAnimators(vararg animators: Animator?) {
        animators.forEach { if (it?.isRunning == true) it.pause() }
    }

    /**
     * 恢复指定动画（如有 pause）
     */
    fun resumeAnimators(vararg animators: Animator?) {
        // Only paused animators resume, so calling this before an animator exists or after it
        // ended does nothing.
        animators.forEach { if (it?.isPaused == true) it.resume() }
    }

    /**
     * Holds the percentage at a milestone for stepDelay (1000 ms); the resume is posted on
     * progressView's handler.
     */
    private fun pauseAndScheduleResume() {
        primaryAnimator?.pause()
        progressView.postDelayed({ resumeAfterDelay() }, stepDelay)
    }

    private fun resumeAfterDelay() {
        // If the activity is paused when the delay expires, the resume is left to onResume through
        // pendingResume.
        if (isResumed) primaryAnimator?.let { if (it.isPaused) it.resume() }
        if (!isResumed) pendingResume = true
    }

    private fun startScrollAnimation() {
        // The scroll range is the child's measured width minus the visible width, e.g. 3000 px of
        // content in a 1080 px view scrolls 1920 px; the child must be measured, hence the call
        // from onWindowFocusChanged.
        val view = scrollView.getChildAt(0)
        val total = view.measuredWidth
        val contentWidth = scrollView.width
        val progress = 100 - this@PlanGeneratingActivity.progress
        // Same remaining-time formula as the progress bar, and the scroll takes 66% of it: from
        // progress 0, 8100 ms becomes 5346 ms.
        val duration = (27 * 300 * (progress / 100f)).toLong()
        /* ================= 滚动动画 ================= */
        scrollAnimator = ValueAnimator.ofInt(0, total - contentWidth).apply {
            this.duration = (duration * 0.66).toLong()
            addUpdateListener { updateScrollPosition(it) }
            start()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Compares against the value set at the start of this method, so the reveal
                    // runs only while scrollAnimator still holds that duration; Android also calls
                    // onAnimationEnd after cancel(), and a cancelled run passes this check too.
                    if (scrollAnimator?.duration == (duration * 0.66).toLong()) {
                        // Cross-fade over 1000 ms: the action container fades in while the scroll
                        // view fades out and HideViewOnEndListener sets it GONE.
                        actionContainer.visibility = View.VISIBLE
                        scrollView.animate().alpha(0f)
                            .setListener(HideViewOnEndListener(this@PlanGeneratingActivity))
                            .setDuration(1000)
                        actionContainer.animate().alpha(1f).setDuration(1000)
                        // All three rows flip their visible items; only the third passes a
                        // listener, which starts the row scroll and swaps the slogan after its
                        // last flip.
                        flipVisibleItems(recyclerView1)
                        flipVisibleItems(recyclerView2)
                        flipVisibleItems(recyclerView3, UpdateJoinTextOnEndListener(this@PlanGeneratingActivity))
                    }
                }
            })
        }
    }

    private fun updateScrollPosition(animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        // Each frame sets the scroll X directly from the animated value rather than adding a step.
        scrollView.scrollTo(value, 0)
    }

    /* ================= 进度动画 ================= */

    private fun startProgressAnimation() {

        // Starts from the restored fraction, e.g. progress 40 animates 0.4 to 1.0, and scales the
        // duration to the part left: 8100 ms times 0.6 is 4860 ms; the linear interpolator makes
        // percentages advance evenly.
        primaryAnimator = ValueAnimator.ofFloat(progress / 100f, 1f)
        primaryAnimator?.apply {
            var progress = 100 - this@PlanGeneratingActivity.progress
            duration = (27 * 300 * (progress / 100f)).toLong()
            interpolator = LinearInterpolator()
            addUpdateListener { updateProgress(it) }
            start()
        }
    }

    private fun updateProgress(animation: ValueAnimator) {
        // The fraction is truncated to a whole percentage, and only changes are processed; a
        // restored progress of 30 returns early on its first frame and does not pause at 30 again.
        val percent = ((animation.animatedValue as Float) * 100).toInt()
        if (progress == percent) return

        progress = percent
        progressText.text = progress.toString()
        progressView.currentProgress = progress / 100f
        when (progress) {
            // A pause happens only when a frame's truncated value equals one of these numbers
            // exactly.
            15, 30, 60, 95 -> pauseAndScheduleResume()
            // At 100 the result screen is launched and ActivityStack finishAll is called; this
            // activity has no finish call of its own.
            100 -> {
                launchActivity(PlanGenerationResultActivity::class.java, null)
                ActivityStack.getInstance().finishAll()
            }
        }
    }

    /* ================= RecyclerView动画 ================= */


    private fun flipVisibleItems(recyclerView: RecyclerView, listener: AnimatorListenerAdapter? = null) {
        // For each visible child, animates a float property of the mask from 0 to 90 and then one
        // of the image from -90 to 0, staggered by child index.
        val childCount = recyclerView.childCount
        for (i in 0 until childCount) {
            val childView = recyclerView.getChildAt(i)
            val holder = recyclerView.getChildViewHolder(childView)
            val isVisible = holder.itemView.visibility == View.VISIBLE
            // Hidden children are skipped but still count toward i, so the stagger and the
            // last-child test use the child index, not a count of visible children.
            if (!isVisible) continue
            val imageView = holder.itemView.findViewById<ImageView>(R.id.img)
            val maskView = holder.itemView.findViewById<View>(R.id.maskView)
            maskView.visibility = View.VISIBLE
            // The image starts at -90 so it sits edge-on and unseen until flipIn brings it back to
            // 0.
            imageView.rotationY = -90f
            // The distance is 16000 scaled by screen density, e.g. density 3 gives 48000; both
            // views get the same value.
            val cameraDistance = holder.itemView.context.resources.displayMetrics.density * 16000

// 先设置好相机距离，注意 maskView 和 imageView 都要设置
            maskView.cameraDistance = cameraDistance
            imageView.cameraDistance = cameraDistance
            val flipOut = ObjectAnimator.ofFloat(maskView, StringDecoder.decode("", ""), 0f, 90f).apply {
                interpolator = AccelerateInterpolator()
                // When the mask's half ends, FlipEndListener hides the mask and shows the image.
                addListener(FlipEndListener(maskView, imageView))
                duration = 500
            }
            val flipIn = ObjectAnimator.ofFloat(imageView, StringDecoder.decode("", ""), -90f, 0f).apply {
                interpolator = DecelerateInterpolator()
                // flipIn waits for flipOut's 500 ms, so the two halves run back to back even
                // though playTogether starts both.
                startDelay = flipOut.duration
                duration = 500
            }
            AnimatorSet().apply {
                // Only the last child's set gets the listener, so it fires when the
                // latest-starting flip ends; if that child is not visible, no set is created for
                // it and the listener is never attached.
                if (listener != null && i == recyclerView.childCount - 1) {
                    addListener(listener)
                }
                playTogether(flipOut, flipIn)
                // Child 0 starts at once and child 3 after 600 ms; each flip takes 1000 ms in
                // total.
                startDelay = i * 200L
                start()
            }
        }
    }

    /* ================= Adapter 初始化 ================= */

    private fun setupRecycler(recyclerView: RecyclerView, adapter: LoadingAdapter) {
        // Each list becomes a horizontal, non-nested row with 16 dp gaps between items from
        // GuideItemSpacingDecoration.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
        val spacing = resources.getDimension(R.dimen.dp_16).toInt()
        recyclerView.addItemDecoration(GuideItemSpacingDecoration(spacing))
    }

    /**
     * Created lazily on first access in setupRecycler; each wraps one image list from
     * restoreState.
     */
    private val adapter1 by lazy { LoadingAdapter(guideImages1) }
    private val adapter2 by lazy { LoadingAdapter(guideImages2) }
    private val adapter3 by lazy { LoadingAdapter(guideImages3) }

    private fun updateJoinTextSize() {
        val textSize = joinTitleView.textSize
        // The description is 70% of the title's pixel size, e.g. a 40 px title gives 28 px.
        joinDescView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.7f)
    }

    override fun onDoubleOnclick(v: View) {}

    override fun onResume() {
        super.onResume()
        isResumed = true
        // Resumes the progress animator only when a pause left pendingResume set; the flag stays
        // set if the animator is not paused.
        if (pendingResume) {
            primaryAnimator?.let {
                if (it.isPaused) {
                    it.resume()
                    pendingResume = false
                }
            }
        }
        resumeAnimators(scrollAnimator, loopAnimator)
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
        // A running progress animator is paused here and flagged so onResume resumes it.
        primaryAnimator?.let {
            if (it.isRunning) {
                it.pause()
                pendingResume = true
            }
        }
        pauseAnimators(scrollAnimator, loopAnimator)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimators(scrollAnimator, loopAnimator)
    }

    override fun hasToolbar(): Boolean = false
    override fun getTitleResId(): Int? = null
    override fun hasBackButton(): Boolean = false
    override fun getPageKey(): String = StringDecoder.decode("", "")
    override fun onPageEntered() {}
    override fun getBottomButtonId(): Int? = null
    override fun onNextClicked() {}
    override fun onSkipClicked() {}
    override fun onViewReady() {}

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus can arrive several times; the null check starts the scroll pass only once, after
        // the views have widths.
        if (hasFocus && scrollAnimator == null) {
            startScrollAnimation()
        }
    }

    /**
     * Marks the user as not new, then copies the guide answers from WelcomeGuideActivity.store
     * into preferences and the weight repository.
     */
    private fun savePlanSettings() {
        AppLanguageSetter.markNotNewUser(this)
        val data = WelcomeGuideActivity.store
        AppLanguageSetter.setGender(this, data.gender())
        // A non-zero height unit passes height*12 through MathUtils.convertHeight with that unit;
        // unit 0 keeps the stored value.
        val height = if (data.heightUnit() != 0) {
            MathUtils.convertHeight((data.height()*12) , data.heightUnit())
        } else {
            data.height()
        }
        AppLanguageSetter.setHeight(this, height.toFloat())
        AppLanguageSetter.setHeightUnit(this, data.heightUnit())
        val unit = data.weightUnit()
        var current = data.currentWeight()
        var target = data.targetWeight()
        // A non-zero weight unit converts both weights with MathUtils.kgToLb before storing, and
        // the converted current weight also goes into the body record.
        if (unit != 0) {
            current = MathUtils.kgToLb(current, 1)
            target = MathUtils.kgToLb(target, 1)
        }
        AppLanguageSetter.setWeight(this, current.toFloat())
        AppLanguageSetter.setWeightUnit(this, unit)
        AppLanguageSetter.setTargetWeight(this, target.toFloat())
        // Records the current weight and height under today's start-of-day timestamp, with the
        // current time as the second timestamp.
        BodyDataRecorder.updateRecord(
            this,
            TimeUtils.startOfDay(System.currentTimeMillis()),
            current,
            height,
            System.currentTimeMillis()
        )

        AppLanguageSetter.setBirthdayYear(this, data.age())
        // Maps level value 2 to 1 and 3 to 2; every other value becomes 0.
        when (data.level().value()) {
            2 -> WorkoutPrefs.setLevel(this, 1)
            3 -> WorkoutPrefs.setLevel(this, 2)
            else -> WorkoutPrefs.setLevel(this, 0)
        }
    }
}
