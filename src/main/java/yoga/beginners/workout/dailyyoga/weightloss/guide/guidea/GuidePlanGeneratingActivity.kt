/*
 * Drives a timed "plan generating" screen: a single progress animator runs the integer percentage
 * `progress` from its current value to 100 over 8100 ms scaled by the remaining share, and its
 * update listener triggers each later step. At 15, 30 and 60 it holds for about a second; at 35 it
 * runs the count stage, at 75 the medal stage, and at 100 it opens the result screen and clears
 * the activity stack. The people strip, the three avatar rows and their flip and scroll loops take
 * their durations from the same `progress`. Lifecycle callbacks pause and resume these animators,
 * with `resumed` and `pendingResume` tracking a resume that was put off, and `progress` is saved
 * and restored across recreation.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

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
import app.common.StringDecoder
import app.settings.AppPrefs
import app.settings.DateUtils
import app.settings.OnboardingPrefs
import display.ScreenUtils
import app.weight.WeightRepository
import base.BaseActivity
import com.airbnb.lottie.LottieAnimationView
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.ActivityStack
import yoga.beginners.workout.dailyyoga.weightloss.guide.adapter.LoadingAdapter
import yoga.beginners.workout.dailyyoga.weightloss.utils.ActivityChecks
import yoga.beginners.workout.dailyyoga.weightloss.utils.AgeHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.views.HorProgressView

/**
 * 方案生成 GPT 页面
 */
class GuidePlanGeneratingActivity : BaseActivity() {

    /**
     * Bundle keys used by onSaveState and initViews to carry `progress` and `savedValue` across
     * recreation.
     */
    private val progressKey = StringDecoder.decode("", "")
    private val valueKey = StringDecoder.decode("", "")
    private val extraKey = StringDecoder.decode("", "")

    /**
     * Drawable ids for the three avatar rows; loadAdapters fills them, and the lazy adapters below
     * read them, so they must be set before initViews calls setupRecycler or the lateinit access
     * throws.
     */
    private lateinit var userAvatars01: ArrayList<Int>
    private lateinit var userAvatars02: ArrayList<Int>
    private lateinit var userAvatars03: ArrayList<Int>

    private lateinit var loadingLayout: FrameLayout
    private lateinit var progressBar: HorProgressView
    private lateinit var progressValue: TextView

    private lateinit var joinText: AppCompatTextView
    private lateinit var joinDesc: AppCompatTextView

    private lateinit var rvGuide01: RecyclerView
    private lateinit var rvGuide02: RecyclerView
    private lateinit var rvGuide03: RecyclerView

    private lateinit var peopleScroll: HorizontalScrollView
    private lateinit var actionLayout: LinearLayout
    private lateinit var rateLayout: ConstraintLayout

    private lateinit var medalAnimation: LottieAnimationView
    private lateinit var ribbonView: LottieAnimationView

    /**
     * Saved to and restored from the bundle along with `progress`.
     */
    private var savedValue = 0
    /**
     * Drives the people strip; onWindowFocusChanged only calls advanceStage while this is still
     * null, so once set it stops later focus changes from restarting the stage.
     */
    private var scrollAnimator: ValueAnimator? = null
    private var rvScrollAnimator: ValueAnimator? = null

    /**
     * True between onResume and onPause; the delayed callback in scheduleResume checks it before
     * resuming the progress animator.
     */
    private var resumed = false
    /**
     * Marks a progress resume that was put off while paused, so onResume can carry it out.
     */
    private var pendingResume = false
    /**
     * Whole percent from 0 to 100; every duration on this screen is 8100 ms times (100 - progress)
     * / 100, so a run restored at 50 gets 4050 ms.
     */
    private var progress = 0
    private var progressAnimator: ValueAnimator? = null

    /**
     * How long the progress bar holds at each checkpoint in scheduleResume.
     */
    private val delayMillis = 1000L

    /**
     * Created on first access in setupRecycler, at which point the matching avatar list must
     * already be filled.
     */
    private val line01Adapter: LoadingAdapter by lazy { createLine01Adapter() }
    private val line02Adapter: LoadingAdapter by lazy { createLine02Adapter() }
    private val line03Adapter: LoadingAdapter by lazy { createLine03Adapter() }

    /**
     * 保存用户信息
     */
    private fun saveProfile() {
        // Writes the onboarding answers into app settings once the screen opens; it runs from
        // initViews, so it runs again on every recreation.
        AppPrefs.markNotNewUser(this)

        val prefs = UserPreferences
        // The stored age year is fixed at 1990 when the flag is set, otherwise 1945 plus the
        // getTargetMinutes value, e.g. 40 gives 1985.
        val age = if (prefs.isFlagSet(this)) {
            1990
        } else {
            1945 + prefs.getTargetMinutes(this)
        }

        AppPrefs.setBirthdayYear(this, AgeHelper.INSTANCE.getAgeGroup())
        AppPrefs.setAgeYear(this, age)

        val unit = prefs.getGenderCode(this)
        val height = prefs.getWeightInUnit(this, 0)

        AppPrefs.setHeight(this, height)
        AppPrefs.setHeightUnit(this, unit)

        val weightUnit = prefs.getRepeatCount(this)
        val weight = prefs.getHeightAsUnit(this, 0)
        val editWeight = prefs.getWeightKg(this, 0)

        AppPrefs.setWeight(this, weight)
        AppPrefs.setWeightUnit(this, weightUnit)
        AppPrefs.setTargetWeight(this, editWeight)

        // Records today's weight entry under the start-of-day time, so a second save on the same
        // day targets the same day key.
        WeightRepository.updateRecord(
            this,
            DateUtils.startOfDayMillis(System.currentTimeMillis()),
            weight.toDouble(),
            height.toDouble(),
            System.currentTimeMillis()
        )

        AppPrefs.setGender(this, prefs.getCompletedCount(this))

        // Schedules the reminder for the current plan id and then commits the onboarding state.
        OnboardingPrefs.scheduleReminder(this, UserPreferences.getPlanId(this))
        OnboardingPrefs.saveProfileFromState()
    }

    /**
     * 显示计数阶段动画与文本切换
     */
    private fun showCountStage() {
        // Crossfades from the people strip to the avatar rows over 500 ms; when the fade-out ends
        // the strip is removed from layout and its scroll animator is cancelled.
        actionLayout.visibility = View.VISIBLE
        peopleScroll.animate()
            .alpha(0f)
            .setListener(object : AnimatorListenerAdapter() {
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

        // The string must contain the split marker so that index 1 exists; the first part, with
        // the placeholder removed and title-cased, becomes the headline and the rest becomes the
        // description.
        val str = getString(R.string.use_user_count02_gpt)
        val split = getString(R.string.split)
        val place = getString(R.string.place)

        joinText.text = TextFormatter.toTitleCase(
            str.split(split)[0].replace(place, "", false)
        )
        joinDesc.alpha = 0f
        joinDesc.text = str.split(split)[1]
        startJoinAnimation()

        // The three rows flip together, and only the third row's last card reports its end, which
        // then starts the synchronized scroll loop.
        animateFlipCards(rvGuide01)
        animateFlipCards(rvGuide02)
        animateFlipCards(rvGuide03, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                setupScrollLoop()
            }
        })
    }

    /**
     * 切换到奖章展示阶段
     */
    private fun showMedalStage() {
        // Over 500 ms the avatar block fades out while the rating block fades in; once the rating
        // block is nearly opaque (alpha above 0.99) the row scroll is cancelled.
        val mAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 500
            addUpdateListener { animator ->
                actionLayout.alpha = animator.animatedValue as Float
                rateLayout.alpha = 1f - (animator.animatedValue as Float)
                if (rateLayout.alpha > 0.99) {
                    cancelAnimators(rvScrollAnimator)
                }
            }
        }
        mAnimator.start()

        // The rows and texts are hidden right away, while the crossfade is still running, and only
        // the rating layout is shown.
        rvGuide01.visibility = View.INVISIBLE
        rvGuide02.visibility = View.INVISIBLE
        rvGuide03.visibility = View.INVISIBLE
        peopleScroll.visibility = View.INVISIBLE
        rateLayout.visibility = View.VISIBLE

        joinText.visibility = View.INVISIBLE
        joinDesc.visibility = View.INVISIBLE

        // Loads and plays the medal Lottie animation from its asset folder, then plays the ribbon
        // animation over it.
        medalAnimation.setImageAssetsFolder(StringDecoder.decode("", ""))
        medalAnimation.setAnimation(StringDecoder.decode("", ""))
        medalAnimation.playAnimation()

        ribbonView.setAnimation(StringDecoder.decode("", ""))
        ribbonView.playAnimation()
    }

    /**
     * 启动加入文本动画
     */
    private fun startJoinAnimation() {
        // The headline fades in and rises 20 dp in 300 ms, and the description does the same 200
        // ms later; at an animated value of 0.5 each sits 10 dp above its rest position.
        joinDesc.alpha = 0f
        val translationY = ScreenUtils.dpToPx(this, 20f)

        val tvAlpha = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300
            addUpdateListener {
                joinText.alpha = it.animatedValue as Float
                joinText.translationY = -(translationY * it.animatedValue as Float)
            }
        }

        val descAlpha = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300
            startDelay = 200
            addUpdateListener {
                joinDesc.alpha = it.animatedValue as Float
                joinDesc.translationY = -(translationY * it.animatedValue as Float)
            }
        }

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(tvAlpha, descAlpha)
        animatorSet.start()
    }

    /**
     * 初始化三行横向列表的同步滚动
     */
    private fun setupScrollLoop() {
        // Waits for the next layout pass of row 1 so item widths are known, then removes itself
        // after that one call, whether or not the first item was found; if it was not, no scroll
        // loop starts.
        rvGuide01.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                var lastAnimatedValue = 0
                val firstItemView = rvGuide01.findViewHolderForAdapterPosition(0)?.itemView
                if (firstItemView != null) {
                    val containerWidth = actionLayout.width
                    val spacing = resources.getDimension(R.dimen.dp_16).toInt()
                    val itemWidth = firstItemView.width + spacing
                    // Scroll range is the width of all items, each including the 16 dp gap, minus
                    // the visible width; e.g. items of 120 px with a 48 px gap give 168 × 8 = 1344
                    // px, and a 1080 px container leaves 264 px.
                    val totalWidth = itemWidth * line01Adapter.itemCount
                    var scrollDistance = totalWidth - containerWidth

                    rvScrollAnimator = ValueAnimator.ofInt(0, scrollDistance)
                    // Twice the remaining progress time, so the rows are still moving when
                    // progress reaches 75; at progress 50 this is 8100 ms.
                    val duration = (8100 * ((100 - progress) / 100f)).toLong() * 2
                    rvScrollAnimator?.apply {
                        this.duration = duration
                        this.addUpdateListener { animator ->
                            val animatedValue = animator.animatedValue as Int
                            val deltaX = animatedValue - lastAnimatedValue
                            // Only positive steps scroll the rows, so a negative range (content
                            // narrower than the container) never moves them.
                            if (deltaX <= 0) return@addUpdateListener
                            rvGuide01.scrollBy(deltaX, 0)
                            // Row 2 scrolls the opposite way; it was moved to its last item by
                            // scrollLastItem, so it has room to travel left.
                            rvGuide02.scrollBy(-deltaX, 0)
                            rvGuide03.scrollBy(deltaX, 0)
                            lastAnimatedValue = animatedValue
                        }
                        start()
                    }
                }
                rvGuide01.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * 暂停指定动画
     */
    private fun pauseAnimators(vararg animator: Animator?) {
        // Null entries are skipped and only running animators are paused.
        animator.forEach { it?.let { if (it.isRunning) it.pause() } }
    }

    /**
     * 取消正在运行的动画
     */
    private fun cancelAnimators(vararg animators: Animator?) {
        // Null entries are skipped and only running animators are cancelled.
        animators.forEach { it?.let { if (it.isRunning) it.cancel() } }
    }

    /**
     * 根据当前进度切换阶段
     */
    private fun advanceStage() {
        // Picks the stage to show from `progress`, which may be a restored value; e.g. a restored
        // 50 goes straight to the count stage, and a fresh start at 0 begins the people scroll.
        when {
            progress < 30 -> startPeopleScroll()
            progress in 31..74 -> showCountStage()
            progress > 75 -> showMedalStage()
        }
    }

    /**
     * 延迟后恢复进度条动画
     */
    private fun scheduleResume() {
        // Holds the bar, then after delayMillis resumes it only if the activity is in the
        // foreground; otherwise it sets pendingResume so onResume does the resume.
        progressAnimator?.pause()
        progressBar.postDelayed({
            if (resumed && progressAnimator != null && progressAnimator!!.isPaused) {
                progressAnimator!!.resume()
            }
            if (!resumed) pendingResume = true
        }, delayMillis)
    }

    /**
     * 启动人物列表的自动滚动
     */
    private fun startPeopleScroll() {
        val childView = peopleScroll.getChildAt(0)
        // Scroll range is how far the strip's content is wider than the strip, so both must
        // already be measured.
        val maxScrollX = childView.measuredWidth - peopleScroll.width
        scrollAnimator = ValueAnimator.ofInt(0, maxScrollX).apply {
            // 66% of the remaining progress time; from progress 0 this is about 5346 ms.
            duration = ((8100 * ((100 - progress) / 100f)).toLong() * 0.66).toLong()
            addUpdateListener {
                val scrollX = it.animatedValue as Int
                peopleScroll.scrollTo(scrollX, 0)
            }
            start()
        }
        // Runs the headline animation 300 ms later, but only if the activity is still active.
        joinDesc.postDelayed({
            if (!ActivityChecks.isActive(this)) return@postDelayed
            startJoinAnimation()
        }, 300)
    }

    /**
     * 滚动第二行列表至末尾
     */
    private fun scrollLastItem() {
        // An empty or missing adapter gives 0 and leaves the row where it is.
        val count = rvGuide02.adapter?.itemCount ?: 0
        if (count > 0) {
            rvGuide02.scrollToPosition(count - 1)
        }
    }

    /**
     * 启动进度条动画
     */
    private fun startProgressAnimation() {
        // Starts from the current fraction, so a restored run continues instead of restarting, and
        // the duration covers only the remaining share.
        progressAnimator = ValueAnimator.ofFloat(progress / 100f, 1f).apply {
            duration = (8100 * ((100 - progress) / 100f)).toLong()
            interpolator = LinearInterpolator()
            addUpdateListener { animator ->
                val newValue = ((animator.animatedValue as Float) * 100).toInt()
                if (progress != newValue) {
                    progress = newValue
                    progressValue.text = progress.toString()
                    progressBar.currentProgress = progress / 100f
                    when (progress) {
                        // Checkpoints 15, 30 and 60 pause the bar for delayMillis; the stage
                        // changes at 35 and 75 do not pause it.
                        15 -> scheduleResume()
                        30 -> scheduleResume()
                        35 -> showCountStage()
                        60 -> scheduleResume()
                        75 -> showMedalStage()
                        100 -> {
                            // At 100 the screen opens the result activity and then finishes every
                            // activity in the stack.
                            navigateTo(GuidePlanGenerationResultActivity::class.java, null)
                            ActivityStack.getInstance().finishAll()
                        }
                    }
                }
            }
            start()
        }
    }

    /**
     * 为 RecyclerView 设置适配器与间距
     */
    private fun setupRecycler(recyclerView: RecyclerView, adapter: LoadingAdapter) {
        recyclerView.apply {
            // Rows scroll only through the scroll loop, so nested scrolling is turned off and a
            // horizontal, non-reversed layout manager is set.
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(
                this@GuidePlanGeneratingActivity,
                RecyclerView.HORIZONTAL,
                false
            )
            this.adapter = adapter
            adapter.notifyDataSetChanged()
            // Adds a new 16 dp spacing decoration on each call, so each row should be set up only
            // once.
            addItemDecoration(ItemSpacing(this@GuidePlanGeneratingActivity.resources.getDimension(R.dimen.dp_16).toInt()))
        }
    }

    /**
     * 文本布局变化时调整描述字号
     */
    private fun onJoinLayoutChange(
        view: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Keeps the description at 70% of the headline's pixel size after each layout change; e.g.
        // a 30 px headline gives 21 px.
        joinDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, joinText.textSize * 0.7f)
    }

    /**
     * 构建第一行列表适配器
     */
    private fun createLine01Adapter() = LoadingAdapter(userAvatars01)

    /**
     * 构建第二行列表适配器
     */
    private fun createLine02Adapter() = LoadingAdapter(userAvatars02)

    /**
     * 构建第三行列表适配器
     */
    private fun createLine03Adapter() = LoadingAdapter(userAvatars03)

    /**
     * 为指定 RecyclerView 的卡片执行翻转动画
     */
    private fun animateFlipCards(recyclerView: RecyclerView, action: AnimatorListenerAdapter? = null) {
        // Only children already attached are flipped; a row with no children never calls `action`,
        // so no scroll loop starts.
        for (i in 0 until recyclerView.childCount) {
            val childHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
            // A hidden child is skipped, and if it is the last one the end listener is never
            // attached.
            if (childHolder.itemView.visibility != View.VISIBLE) continue

            val imgImageView = childHolder.itemView.findViewById<ImageView>(R.id.img)
            val maskView = childHolder.itemView.findViewById<View>(R.id.maskView)
            maskView.visibility = View.VISIBLE
            // Each card starts with the image turned edge-on behind a visible mask, and the flip
            // later turns it face-on.
            imgImageView.rotationY = -90f

            val scale = childHolder.itemView.context.resources.displayMetrics.density
            // Camera distance of 16000 times density keeps the 3D turn from looking distorted on
            // dense screens.
            val cameraDistance = 8000 * scale * 2
            maskView.cameraDistance = cameraDistance
            imgImageView.cameraDistance = cameraDistance

            // The mask turns from 0 to 90 degrees while speeding up; when it ends it is hidden and
            // the image is shown.
            val hideFrontAnimator = ObjectAnimator.ofFloat(
                maskView,
                StringDecoder.decode("", ""),
                0f,
                90f
            ).apply {
                interpolator = AccelerateInterpolator()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        maskView.visibility = View.INVISIBLE
                        imgImageView.visibility = View.VISIBLE
                    }
                })
                duration = 500
            }

            val showBackAnimator = ObjectAnimator.ofFloat(
                imgImageView,
                StringDecoder.decode("", ""),
                -90f, 0f
            ).apply {
                interpolator = DecelerateInterpolator()
                // The image turns from -90 to 0 only after the mask's 500 ms, so the two halves
                // read as one flip lasting 1000 ms.
                startDelay = hideFrontAnimator.duration
                duration = 500
            }

            // Only the last child's set gets `action`, and cards are staggered by 200 ms; with 5
            // children that set starts at 800 ms and ends at 1800 ms.
            val animatorSet = AnimatorSet().apply {
                action?.let { mAction ->
                    if (i == recyclerView.childCount - 1) {
                        addListener(mAction)
                    }
                }
                playTogether(hideFrontAnimator, showBackAnimator)
                startDelay = i * 200L
            }
            animatorSet.start()
        }
    }

    /**
     * 恢复指定的动画
     */
    fun resumeAnimators(vararg animator: Animator?) {
        // Null entries are skipped and only paused animators are resumed.
        animator.forEach { it?.let { if (it.isPaused) it.resume() } }
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun getLayoutId() = R.layout.activity_plan_generating_new

    override fun initListeners() {}

    override fun initData() {}

    override fun initWidgets() {
        super.initWidgets()
    }

    override fun getTitleResId(): Int? {
        return null
    }

    override fun getMenuResId(): Int? {
        return null
    }

    override fun getPageTitle(): String {
        return StringDecoder.decode("", "")
    }

    override fun loadAdapters(savedInstanceState: Bundle?) {
        // Row 2 is found here because the post below scrolls it to its end once its first layout
        // is done.
        rvGuide02 = findViewById(R.id.rv_guide02)
        // 为三个横向列表准备头像资源
        userAvatars01 = arrayListOf(
            R.drawable.guide_line01_user01,
            R.drawable.guide_line01_user02,
            R.drawable.guide_line01_user03,
            R.drawable.guide_line01_user04,
            R.drawable.guide_line01_user05,
            R.drawable.guide_line01_user06,
            R.drawable.guide_line01_user07,
            R.drawable.guide_line01_user08
        )
        userAvatars02 = arrayListOf(
            R.drawable.guide_line02_user01,
            R.drawable.guide_line02_user02,
            R.drawable.guide_line02_user03,
            R.drawable.guide_line02_user04,
            R.drawable.guide_line02_user05,
            R.drawable.guide_line02_user06,
            R.drawable.guide_line02_user07,
            R.drawable.guide_line02_user08
        )
        userAvatars03 = arrayListOf(
            R.drawable.guide_line03_user01,
            R.drawable.guide_line03_user02,
            R.drawable.guide_line03_user03,
            R.drawable.guide_line03_user04,
            R.drawable.guide_line03_user05,
            R.drawable.guide_line03_user06,
            R.drawable.guide_line03_user07,
            R.drawable.guide_line03_user08
        )
        // 初始化完成后将第二行滚动至最后一项
        rvGuide02.post { scrollLastItem() }
    }

    override fun initObservers() {}

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops both scroll loops when the window goes away.
        cancelAnimators(scrollAnimator,  rvScrollAnimator)
    }

    override fun onPause() {
        super.onPause()
        // A running progress animator is paused and flagged so onResume resumes it; the scroll
        // animators are paused without a flag.
        resumed = false
        progressAnimator?.let {
            if (it.isRunning) {
                it.pause()
                pendingResume = true
            }
        }
        pauseAnimators(scrollAnimator, rvScrollAnimator)
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Resumes only a resume that was put off, either here in onPause or by the delayed
        // callback in scheduleResume.
        if (pendingResume) {
            progressAnimator?.let {
                if (it.isPaused) {
                    it.resume()
                    pendingResume = false
                }
            }
        }
        resumeAnimators(scrollAnimator, rvScrollAnimator)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Starts the stage for the current progress on focus gain while no people scroll exists,
        // since by then the views have sizes to measure.
        if (hasFocus && scrollAnimator == null) {
            advanceStage()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            // Both values fall back to their current values when the bundle lacks the keys.
            progress = it.getInt(progressKey, progress)
            savedValue = it.getInt(valueKey, savedValue)
        }
        // 绑定界面上的控件
        loadingLayout = findViewById(R.id.report_loading_fl)
        progressBar = findViewById(R.id.report_progress_bar)
        progressValue = findViewById(R.id.report_progress_value)

        joinText = findViewById(R.id.join_tv)
        joinDesc = findViewById(R.id.join_desc)
        rvGuide01 = findViewById(R.id.rv_guide01)
        rvGuide03 = findViewById(R.id.rv_guide03)

        peopleScroll = findViewById(R.id.hv_people)
        actionLayout = findViewById(R.id.ll_action)
        rateLayout = findViewById(R.id.rate_layout)

        medalAnimation = findViewById(R.id.medal_animation_view)
        ribbonView = findViewById(R.id.ribbon_view)

        // Turns on round ends and blur for the progress bar, and shows the starting percent before
        // the animator runs.
        progressBar.setIsRound(true)
        progressBar.enableBlur()
        progressValue.text = progress.toString()
        // 初始化三行列表
        setupRecycler(rvGuide01, line01Adapter)
        // Rows 2 and 3 use their own adapters; row 1 is set up just above in the same way.
        setupRecycler(rvGuide02, line02Adapter)
        setupRecycler(rvGuide03, line03Adapter)

        // Same split as in showCountStage but with the first-stage text, so this string also needs
        // the split marker.
        val str = getString(R.string.use_user_count01_gpt)
        val split = getString(R.string.split)
        val place = getString(R.string.place)
        // 使用拆分后的文案
        joinText.text = TextFormatter.toTitleCase(
            str.split(split)[0].replace(place, "", false)
        )
        joinDesc.text = str.split(split)[1]
        // Links the description's size to the headline's via onJoinLayoutChange.
        joinText.addOnLayoutChangeListener(
            View.OnLayoutChangeListener { changedView, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                onJoinLayoutChange(
                    changedView,
                    left,
                    top,
                    right,
                    bottom,
                    oldLeft,
                    oldTop,
                    oldRight,
                    oldBottom
                )
            }
        )

        // The progress animator starts before the profile is saved, and it drives every later
        // stage.
        startProgressAnimation()
        // 将用户的基础信息提前写入
        saveProfile()
    }

    override fun shouldShowAds(): Boolean {
        return false
    }

    override fun onSaveState(outState: Bundle) {
        // Stores the values that initViews reads back on recreation.
        outState.putInt(progressKey, progress)
        outState.putInt(valueKey, savedValue)
    }

    /**
     * Back is ignored, so the screen can only be left when progress reaches 100.
     */
    override fun onBackPressed() {
    }

    override fun onDoubleOnclick(view: View) {
    }

    /**
     * 除首项外为每项设置左侧间距
     */
    private class ItemSpacing(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRct: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Position 0 gets no left gap; all other positions, including a view with no position
            // (-1), get the full spacing.
            val position = parent.getChildAdapterPosition(view)
            if (position == 0) {
                outRct.left = 0
                return
            }
            outRct.left = spacing
        }
    }
}
