/*
 * Drives a single exercise screen during a workout: a countdown or rep counter, a progress button,
 * previous and next navigation, like and dislike buttons, settings and an orientation toggle. Each
 * timer tick goes through onTimerEvent. It first runs the ready countdown, then either advances a
 * timed count or lets the sound player report rep progress, and it finishes the action when the
 * count runs out. Disliking opens a reason fragment under the tag "DislikeFragment", and its
 * presence keeps the action paused. Lifecycle callbacks and orientation changes swap the title
 * between the "current action" and "next action" labels and rebuild the layout, tint and insets.
 */
package app.player.dislike

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import speech.AdManager
import analytics.EventLogger
import analytics.onSingleClick
import app.base.IconSpan
import app.challenge.BaseActionFragment
import app.training.TrainingTipProvider
import app.training.TransitionHelper
import app.ui.helpers.ActionController
import app.ui.helpers.AdPositionHelper
import app.ui.helpers.SessionTracker
import app.ui.helpers.TimeFormatter
import app.ui.helpers.ViewAnimUtils
import app.ui.helpers.getActivityTitle
import app.ui.helpers.isLandscape
import speech.AdManager as AudioManager
import com.google.android.ui.BaseSetting3DActivity
import com.google.android.ui.BtnProgressLayout
import com.google.android.ui.CommonDoAction3DActivity
import com.google.gson.avo.LikeAndDislikeHelper
import events.FragmentEvent
import events.FragmentHiddenEvent
import events.FragmentShownEvent
import events.TimerEvent
import java.util.Locale
import kotlin.math.max
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 训练点赞/点踩/跳过界面
 */
open class PlayActionFragment : BaseActionFragment() {
    /**
     * View references are filled only by initViews. Subclasses can read them but cannot reassign
     * them. Each one is null when the layout lacks that id.
     */
    protected var titleView: TextView? = null
        private set
    private var actionPanel: View? = null

    protected var progressLayout: BtnProgressLayout? = null
        private set

    protected var progressBar: ProgressBar? = null
        private set

    protected var settingsButton: View? = null
        private set

    protected var orientationButton: ImageView? = null
        private set

    protected var prevLabel: TextView? = null
        private set

    protected var nextLabel: TextView? = null
        private set

    protected var likeButton: ImageView? = null
        private set

    protected var dislikeButton: ImageView? = null
        private set

    protected var leftGuide: Guideline? = null
        private set

    protected var rightGuide: Guideline? = null
        private set

    protected var topGuide: Guideline? = null
        private set

    protected var bottomGuide: Guideline? = null
        private set
    private var tintView: View? = null

    /**
     * Set to true by onNextClicked and onPrevClicked, and reset to false in setupViews. While it
     * is true, onPause and onStop leave the title alone instead of switching it to the "next
     * action" label.
     */
    private var isNextAction = false

    /**
     * Holds the last count shown outside cycle mode. updateProgress refreshes it before the count
     * text is drawn.
     */
    private var mCurOffLineProgress = 0

    /**
     * Shared by onOrientationChanged, which calls begin before the constraint swap and end after
     * it, so the layout change is animated as one step.
     */
    private val transitionHelper = TransitionHelper()

    /**
     * Only ticks with status 1 are handled, and a paused action ignores ticks completely. During
     * the ready countdown a tick shows and decrements the number and returns early, so currentTick
     * does not advance. The tick that reaches 0 sets the countdown to -1 and hides it, and the
     * ready prompt starts the action through its callback.
     */
    @SuppressLint("RestrictedApi")
    override fun onTimerEvent(event: TimerEvent?) {
        Log.d(javaClass.simpleName, "onTimerEvent: " + event?.time)
        if (event == null) {
            return
        }
        try {
            // Any status other than 1 is ignored before the try block does anything else.
            if (event.status != 1) {
                return
            }
            if (mState == ACTION_PAUSE) {
                return
            }
            // 准备时间
            if (isTimedAction || hasReadyCountDown()) {
                if (readyCountDown > 0) {
                    showReadyCount(readyCountDown)
                    // Example: with a countdown of 3, the ticks show 3, 2 and 1. The fourth tick
                    // sees 0 and moves on to the ready prompt.
                    --readyCountDown
                    return
                } else if (readyCountDown == 0) {
                    readyCountDown = -1
                    readyCountDownView.setVisibility(View.GONE)
                    soundPlayer.speakReady(activity) { startAction() }
                }
            }
            currentTick++
            if (isTimedAction) {
                // Timed example with time = 30: ticks raise currentCount from 0 to 30. The tick
                // after that finds 30 > 29 and finishes, so the finish happens one tick after the
                // last count is spoken.
                if (currentCount <= sharedData.currentAction().time - 1) {
                    updateProgress()
                    ++currentCount
                    sharedData.currentProgress = currentCount
                    soundPlayer.speakCount(activity, currentCount, isAutoCount, voiceListener())
                } else {
                    updateProgress()
                    stopCounting()
                    finishAction()
                }
            } else {
                // For rep actions the sound player works out the rep count from currentTick.
                // Because isAutoMode always returns false, the callback updates progress whenever
                // isAutoCount is set. It finishes once count exceeds time, for example on count 11
                // when time is 10.
                soundPlayer.speakProgress(activity, currentTick, isAutoCount, playCountVoice, voiceListener()) { count: Int ->
                    if (!isAutoMode() && isAutoCount) {
                        currentCount = count - 1
                        updateProgress()
                        if (count >= sharedData.currentAction().time + 1) {
                            stopCounting()
                            finishAction()
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        val progressLayout: BtnProgressLayout? = progressLayout
        // isAutoMode is always false, so the else branch runs. It restarts the progress button on
        // any tick where the button is not already running.
        if (isAutoMode()) {
            if (progressLayout != null && sharedData.isCycleMode() && !progressLayout.isRunning()) {
                progressLayout.start()
            }
        } else {
            if (progressLayout != null && !progressLayout.isRunning()) {
                progressLayout.start()
            }
        }
    }

    override fun onNextClicked() {
        // The flag stops onPause and onStop from replacing the title while the screen moves to
        // another action.
        super.onNextClicked()
        isNextAction = true
        if (isAdded) {

            // The logged value joins the screen title, the 1-based action position and the workout
            // id with "->".
            EventLogger.logEvent(
                activity, "exe_click_next",
                getActivityTitle(this)
                        + "->" + (sharedData.currentIndex() + 1)
                        + "->" + sharedData.workoutVo.workoutId
                        + "}"
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // During a break the title is left as it is. Otherwise, returning to the screen restores
        // the "current action" label that onPause or onStop may have swapped out.
        if (mState == ACTION_BREAK) {
            return
        }
        showPrevAction()
    }

    /**
     * Unlike onNextClicked, this does not call the superclass. It only sets the flag, records the
     * session and logs the click.
     */
    override fun onPrevClicked() {
        isNextAction = true
        SessionTracker.record()
        if (isAdded) {

            EventLogger.logEvent(
                activity,
                "exe_click_prev",
                getActivityTitle(this)
                        + "->" + (sharedData.currentIndex() + 1)
                        + "->" + sharedData.workoutVo.workoutId
                        + "}"
            )
        }
    }

    override fun onActionStarted() {
        super.onActionStarted()
        // The progress button is synced and started only after the ready countdown has ended.
        // Timed actions and manual-count rep actions use currentCount - 1. Auto-counted rep
        // actions use currentTick - 1. For example, currentCount 1 gives progress 0.
        if (readyCountDown <= 0) {
            if (!isAutoCount || isTimedAction) {
                progressLayout?.setCurrentProgress(currentCount - 1)
            } else if (!isAutoMode()) {
                progressLayout?.setCurrentProgress(currentTick - 1)
            }
            progressLayout?.start()
        }
    }

    /**
     * Timed actions show the remaining time, so time 30 with duration 12 formats 18. Auto-counted
     * reps after the countdown show "done/total", clamped so that 12 of 10 reads "10/10". All
     * other cases show "x total".
     */
    override fun updateCountText(duration: Int) {
        val runtime = sharedData.currentAction().time
        if (isTimedAction) {
            countText.text = TimeFormatter.format(runtime - duration)
        } else if (readyCountDown <= 0 && isAutoCount) {
            if (duration > runtime) {
                countText.text = """$runtime/$runtime"""
            } else {
                countText.text = """$duration/$runtime"""
            }
        } else {
            countText.text = """x $runtime"""
        }
    }

    /**
     * Always false. Every branch that checks it takes the non-auto path, and the auto branch of
     * updateProgressLayout never runs.
     */
    private fun isAutoMode(): Boolean {
        return false
    }

    /**
     * This runs only while the fragment is attached, because it reads resources and the activity.
     * The layout is restyled for the current orientation each time it is called, including from
     * onOrientationChanged.
     */
    override fun setupNavButtons() {

        if (isAdded) {
            super.setupNavButtons()

            prevButton.setVisibility(View.VISIBLE)
            nextButton.setVisibility(View.VISIBLE)

            // 第一项时禁用上一个按钮
            if (sharedData.currentIndex() == 0) {
                // On the first action the previous button stops taking clicks and is dimmed to 30%
                // opacity.
                prevButton.setClickable(false)
                prevButton.alpha = 0.3f
            }

            val configuration = resources.configuration
            val rightDrawable =
                resources.getDrawable(DrawableRes.ic_arrow_right)!!
            val leftDrawable =
                resources.getDrawable(DrawableRes.ic_arrow_left)!!
            // Landscape gives both buttons 14dp of horizontal padding and uses the landscape text
            // colour. Portrait clears all padding and uses the portrait colour. The arrows are
            // tinted with MULTIPLY, so the colour multiplies the drawable's own pixels.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                prevButton.setPadding(
                    AdPositionHelper.dpToPx(activity, 14f),
                    prevButton.paddingTop,
                    AdPositionHelper.dpToPx(activity, 14f),
                    prevButton.paddingBottom
                )
                nextButton.setPadding(
                    AdPositionHelper.dpToPx(activity, 14f),
                    prevButton.paddingTop,
                    AdPositionHelper.dpToPx(activity, 14f),
                    prevButton.paddingBottom
                )

                // 横
                rightDrawable.setColorFilter(
                    ContextCompat.getColor(
                        activity!!,
                        ColorRes.text_landscape
                    ), PorterDuff.Mode.MULTIPLY
                )
                leftDrawable.setColorFilter(
                    ContextCompat.getColor(
                        activity!!,
                        ColorRes.text_landscape
                    ), PorterDuff.Mode.MULTIPLY
                )
                prevLabel?.setTextColor(
                    ContextCompat.getColor(
                        activity!!,
                        ColorRes.text_landscape
                    )
                )
                nextLabel?.setTextColor(
                    ContextCompat.getColor(
                        activity!!,
                        ColorRes.text_landscape
                    )
                )
            } else {
                //竖屏
                prevButton.setPadding(
                    0,
                    0,
                    0,
                    0
                )
                nextButton.setPadding(
                    0,
                    0,
                    0,
                    0
                )
                rightDrawable.setColorFilter(
                    ContextCompat.getColor(
                        activity!!,
                        ColorRes.text_portrait
                    ), PorterDuff.Mode.MULTIPLY
                )
                leftDrawable.setColorFilter(
                    ContextCompat.getColor(
                        activity!!,
                        ColorRes.text_portrait
                    ), PorterDuff.Mode.MULTIPLY
                )
                prevLabel?.setTextColor(
                    ContextCompat.getColor(
                        activity!!,
                        ColorRes.text_portrait
                    )
                )
                nextLabel?.setTextColor(
                    ContextCompat.getColor(
                        activity!!,
                        ColorRes.text_portrait
                    )
                )
            }
            // Both arrows are placed on the left side of their labels, the left arrow on the
            // previous label and the right arrow on the next label.
            prevLabel?.setCompoundDrawablesWithIntrinsicBounds(
                leftDrawable, null, null, null
            )
            nextLabel?.setCompoundDrawablesWithIntrinsicBounds(
                rightDrawable, null, null, null
            )
        }
    }

    override fun setupContainer(containerLy: ViewGroup) {}
    /**
     * The bar argument is ignored and the fragment's own progressBar field is updated. Posting
     * defers the update until the view has been laid out, and canUpdateUi is checked again when it
     * runs. Example: with 12 actions and index 3, the bar shows 3 of 12.
     */
    override fun initProgressBar(bar: ProgressBar, group: ViewGroup) {
        this.progressBar?.post(Runnable {
            if (canUpdateUi()) {
                this.progressBar?.setMax(sharedData.actionList.size)
                this.progressBar?.setProgress(sharedData.currentIndex())
            }
        })
    }

    override fun getContainerId(): Int {
        return TabLayoutRes.fragment_play_action
    }

    override fun restoreState(savedInstanceState: Bundle) {
        // Only the action state is restored. If the key is missing, it falls back to
        // ACTION_NO_BREAK.
        mState = savedInstanceState.getInt("state_action_status", ACTION_NO_BREAK)
    }

    /**
     * This does something only when the fragment is attached to a CommonDoAction3DActivity. In a
     * break, the dislike page is closed first, which also resumes the action. The title is then
     * set to "next action" before the exit dialog opens.
     */
    override fun onQuitClicked() {
        // 结束训练
        val activity = activity
        if (isAdded && activity is CommonDoAction3DActivity) {
            if (mState == ACTION_BREAK) {
                closeDislikeFragment()
            }
            showNextAction()
            activity.openExitDialog()
        }
    }

    override fun createActionController(): ActionController {
        return TrainingTipProvider(sharedData)
    }

    override fun hasDefaultProgress(): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Besides the base stop, the progress button's animation is halted if it is running, so it
     * does not keep filling after the count ends.
     */
    override fun stopCounting() {
        super.stopCounting()
        val progressLayout: BtnProgressLayout? = progressLayout
        if (progressLayout != null && progressLayout.isRunning()) {
            progressLayout.stop()
        }
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        // Order matters here. Progress visibility is set before the progress limits, and the like
        // state is drawn before its click listeners are attached. Insets are applied before the
        // orientation icon is chosen.
        super.setupViews(savedInstanceState)
        isNextAction = false
        setupProgressVisibility()
        if (isAutoMode()) {
            if (sharedData.isCycleMode()) {
                updateProgressLayout()
            }
        } else {
            updateProgressLayout()
        }
        bindLikeDislike()
        bindSettingButton()
        applyWindowInsets()
        bindOrientationButton()
    }

    /**
     * 处理Frag Event事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSwitchFragEvent(event: FragmentEvent) {
        // Runs on the main thread through EventBus. Showing another fragment pauses the action.
        // Hiding one resumes it only when no dislike reason page is still present, so that page
        // keeps the action paused.
        if (event is FragmentShownEvent) {
            setPaused(true)
        } else if (event is FragmentHiddenEvent) {
            if (!hasDislikeFragment()) {
                resetAction()
            }
        }
    }

    /**
     * Unpausing always goes together with restoring the "current action" title.
     */
    open fun resetAction() {
        setPaused(false)
        showPrevAction()
    }

    open fun closeDislikeFragment() {
        // Playback is resumed through resetAction and then the play view is paused. The tagged
        // reason fragment is removed with commitAllowingStateLoss, so this works even after the
        // activity has saved its state. If no such fragment exists, nothing is committed.
        resetAction()
        actionPlayView.pause()
        val transaction = childFragmentManager
            .beginTransaction()
        val fragment = childFragmentManager
            .findFragmentByTag("DislikeFragment")
        if (fragment != null) {
            transaction.remove(fragment)
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * Looks up the same "DislikeFragment" tag that dislikeCurrent uses when it adds the reason
     * page.
     */
    fun hasDislikeFragment(): Boolean {
        return childFragmentManager
            .findFragmentByTag("DislikeFragment") != null
    }

    /**
     * 不喜欢当前动作
     */
    open fun dislikeCurrent() {
        // State 2 means the action is already disliked. In that case dislike is called again and
        // the icons are redrawn, but no reason page is opened. In any other state the action is
        // disliked, paused and shown as "next action", and the reason page replaces the contents
        // of dislike_container.
        ViewAnimUtils.pulse(dislikeButton)
        val state = LikeAndDislikeHelper.getState(sharedData.currentIndex())
        if (state == 2) {
            // 当前已是踩的状态
            LikeAndDislikeHelper.dislike(sharedData.currentIndex())
            updateLikeState()
        } else {
            // 点踩并显示原因选择页
            LikeAndDislikeHelper.dislike(sharedData.currentIndex())
            updateLikeState()
            showNextAfterDislike()
            val transaction = childFragmentManager.beginTransaction()
            val fragment =
                DislikeReasonFragment.newInstance(sharedData.currentAction().actionId)
            // The tag is what hasDislikeFragment and closeDislikeFragment search for, so it must
            // match them.
            transaction.replace(IdRes.dislike_container, fragment, "DislikeFragment")
            transaction.commitAllowingStateLoss()
        }
    }

    open fun showNextAfterDislike() {
        // Pausing first stops the timer ticks from advancing the count while the reason page is on
        // screen.
        setPaused(true)
        showNextAction()
    }

    /**
     * 喜欢当前动作
     */
    open fun likeCurrent() {
        // There is no reason page for likes. The helper records the like and the icons are redrawn
        // from its new state.
        ViewAnimUtils.pulse(likeButton)
        LikeAndDislikeHelper.like(sharedData.currentIndex())
        updateLikeState()
    }

    /**
     * The pause button does not pause directly. It opens the host activity's pause dialog through
     * dispatchNext.
     */
    override fun onPauseClicked() {
        dispatchNext()
    }

    private fun updateLikeState() {
        // State 0 selects neither icon, 1 selects like and 2 selects dislike. Any other value
        // leaves both icons as they were.
        val state = LikeAndDislikeHelper.getState(sharedData.currentIndex())
        if (state == 0) {
            likeButton?.setImageResource(DrawableRes.ic_like)
            dislikeButton?.setImageResource(DrawableRes.ic_dislike)
        } else if (state == 1) {
            likeButton?.setImageResource(DrawableRes.ic_like_selected)
            dislikeButton?.setImageResource(DrawableRes.ic_dislike)
        } else if (state == 2) {
            likeButton?.setImageResource(DrawableRes.ic_like)
            dislikeButton?.setImageResource(DrawableRes.ic_dislike_selected)
        }
    }

    /**
     * A missing id yields null, and every later use of these fields is null-safe. A view of a
     * different type would make the cast throw.
     */
    override fun initViews() {
        super.initViews()
        titleView = findView(IdRes.tv_title) as TextView?
        actionPanel = findView(IdRes.action_panel)
        progressLayout =
            findView(IdRes.btn_progress) as BtnProgressLayout?
        progressBar =
            findView(IdRes.progress_bar) as ProgressBar?
        settingsButton = findView(IdRes.btn_setting)
        orientationButton =
            findView(IdRes.btn_orientation) as ImageView?
        leftGuide = findView(IdRes.guide_left) as Guideline?
        rightGuide = findView(IdRes.guide_right) as Guideline?
        topGuide = findView(IdRes.guide_top) as Guideline?
        bottomGuide = findView(IdRes.guide_bottom) as Guideline?
        tintView = findView(IdRes.tint_view)
        prevLabel = findView(IdRes.tv_prev) as TextView?
        nextLabel = findView(IdRes.tv_next) as TextView?
        likeButton = findView(IdRes.btn_like) as ImageView?
        dislikeButton = findView(IdRes.btn_dislike) as ImageView?
    }

    /**
     * 点击设置按钮触发的事件
     */
    open fun openSettings() {
        // Nothing happens when the fragment has no activity. Otherwise the settings screen is
        // started from it.
        val context = activity
        if (context != null) {
            val intent = Intent(
                activity,
                BaseSetting3DActivity::class.java
            )
            context.startActivity(intent)
        }
    }

    /**
     * 点赞、点踩按钮绑定
     */
    open fun bindLikeDislike() {
        // 检查点赞状态
        updateLikeState()
        // updateLikeState runs before the listeners are attached, so the icons already match the
        // stored state when the user can first tap them.
        dislikeButton?.setOnClickListener { dislikeCurrent() }
        likeButton?.setOnClickListener { likeCurrent() }
    }

    /**
     * 设置按钮绑定
     */
    private fun bindSettingButton() {
        // The listener is attached only while the fragment is attached.
        if (isAdded) {
            settingsButton?.setOnClickListener { openSettings() }
        }
    }

    /**
     * 横屏、竖屏切换
     */
    @SuppressLint("SourceLockedOrientationActivity")
    open fun bindOrientationButton() {
        // The icon reflects the current orientation. Each tap requests the opposite orientation
        // through requestedOrientation, which locks the activity to that orientation instead of
        // following the sensor.
        val configuration = resources.configuration
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            orientationButton?.setImageResource(DrawableRes.ic_to_portrait)
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            orientationButton?.setImageResource(DrawableRes.ic_to_landscape)
        }
        orientationButton?.setOnClickListener(View.OnClickListener {
            // Taps after the fragment is detached are ignored, because resources and the activity
            // would not be available.
            if (!isAdded) {
                return@OnClickListener
            }
            val configuration = resources.configuration
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
                val activity = activity!!
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT // 切换为竖屏
                orientationButton?.setImageResource(DrawableRes.ic_to_portrait)
            } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
                val activity = activity!!
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE // 切换为横屏
                orientationButton?.setImageResource(DrawableRes.ic_to_landscape)
            }
        })
    }

    /**
     * The pause dialog opens only when the fragment is attached to a CommonDoAction3DActivity.
     */
    open fun dispatchNext() {
        val activity = activity
        if (isAdded && activity is CommonDoAction3DActivity) {
            activity.openPauseDialog()
        }
    }

    open fun updateProgressLayout() {
        val isAutoTransition = isAutoMode()
        // The auto branch scales the maximum by the play view's duration divided by 1000, or by
        // 2000 for double-duration exercises. For example, a duration of 2000 with time 10 gives
        // 20, or 19 with auto progress. Because isAutoMode is always false, only the other branch
        // is used.
        if (isAutoTransition) {
            progressLayout?.setAutoProgress(isAutoProgress())
            if (isAutoCount && !isTimedAction) {
                val maxProgress = actionPlayView.getDuration()
                val factor = if (sharedData.currentExercise().isDoubleDuration) 2000f else 1000f
                val ratio = maxProgress / factor
                progressLayout?.setMaxProgress(
                    (sharedData.currentAction().time * ratio).toInt()
                            - (if (isAutoProgress()) 1 else 0)
                )
            } else {
                progressLayout?.setMaxProgress(sharedData.currentAction().time - 1)
            }
            progressLayout?.setCurrentProgress(
                max(
                    0,
                    currentTick - 1
                )
            )
        } else {
            progressLayout?.setAutoProgress(isAutoProgress())
            if (isAutoCount && !isTimedAction) {
                // Auto-counted reps get four steps per rep, so 10 reps gives a maximum of 40.
                // Timed and manual actions use time directly. The starting progress is currentTick
                // - 1, floored at 0, so a fresh action starts at 0.
                progressLayout?.setMaxProgress(sharedData.currentAction().time * 4)
            } else {
                progressLayout?.setMaxProgress(sharedData.currentAction().time)
            }
            progressLayout?.setCurrentProgress(
                max(
                    0,
                    currentTick - 1
                )
            )
        }
    }

    open fun setupProgressVisibility() {
        // With a visible counter, the action panel gets a background and becomes tappable. A tap
        // in a break closes the dislike page. Otherwise it shows "next action" and opens the pause
        // dialog. Without a counter, the panel and title are made invisible, which keeps their
        // space, and only the count text stays visible.
        if (isAutoCount || isTimedAction) {
            progressLayout?.visibility = View.VISIBLE
            actionPanel?.setBackgroundColor(
                ContextCompat.getColor(
                    activity!!,
                    ColorRes.action_panel_bg
                )
            )
            actionPanel?.setOnClickListener(View.OnClickListener {
                if (!isAdded) {
                    return@OnClickListener
                }
                if (mState == ACTION_BREAK) {
                    closeDislikeFragment()
                    return@OnClickListener
                }
                showNextAction()
                onPauseClicked()
            })
        } else {
            progressLayout?.visibility = View.GONE
            actionPanel?.visibility = View.INVISIBLE
            titleView?.visibility = View.INVISIBLE
            countText.visibility = View.VISIBLE
        }
    }

    /**
     * 更新计数和进度条
     */
    override fun updateProgress() {
        // Nothing is drawn while paused or when the UI cannot be updated.
        if (mState == ACTION_PAUSE || !canUpdateUi()) {
            return
        }
        if (sharedData.currentAction() != null) {
            // Both branches show currentCount. Outside cycle mode it is also stored in
            // mCurOffLineProgress.
            val currentProgress: Int = if (sharedData.isCycleMode()) {
                currentCount
            } else {
                mCurOffLineProgress = currentCount
                mCurOffLineProgress
            }
            updateCountText(currentProgress)
        }
        if (actionProgressBar != null) {
            // The secondary progress adds this action's share to the bar's progress using integer
            // division. For example, progress 40 with count 5 of time 20 gives 40 + 25 = 65.
            actionProgressBar.secondaryProgress =
                actionProgressBar.getProgress() + currentCount * 100 / sharedData.currentAction().time
        }
        // With auto progress the progress button advances by itself, so it is set from the count
        // only in manual mode.
        if (!isAutoProgress()) {
            progressLayout?.setCurrentProgress(currentCount)
        }
    }

    /**
     * 展示下个动作
     */
    open fun showNextAction() {
        // Requires attachment because it reads resources and strings. The text starts with two
        // spaces. The icon span covers the first one, and the second space separates the icon from
        // the uppercased label.
        if (!isAdded) {
            return
        }
        val iconSize = AdPositionHelper.dpToPx(
            activity, 24f
        )
        val nextIcon =
            resources.getDrawable(DrawableRes.ic_next_action)
        if (nextIcon != null) {
            nextIcon.setBounds(0, 0, iconSize, iconSize)
            val nextIconSpan =
                IconSpan(nextIcon, 1)
            var nextText = "  " + getString(
                ResString.next_action
            )
            nextText = nextText.uppercase(Locale.ROOT)
            val spannable = SpannableString(nextText)
            spannable.setSpan(
                nextIconSpan,
                0,
                1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            titleView?.text = spannable
        }

        // The hook runs even if the icon drawable could not be loaded.
        onNextShown()
    }

    /**
     * 展示当前动作
     */
    open fun showPrevAction() {
        // Mirrors showNextAction with the "current action" icon and string, but runs without an
        // attachment check. onCurrentShown runs afterwards either way.
        val iconSize = AdPositionHelper.dpToPx(
            activity, 24f
        )
        val currentIcon =
            resources.getDrawable(DrawableRes.ic_current_action)
        if (currentIcon != null) {
            currentIcon.setBounds(0, 0, iconSize, iconSize)
            val span = IconSpan(currentIcon, 1)
            var text = "  " + getString(
                ResString.current_action
            )
            text = text.uppercase(Locale.ROOT)
            val spannable = SpannableString(text)
            spannable.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            titleView?.text = spannable
        }

        onCurrentShown()
    }

    /**
     * 动作名称后加信息图标，点击查看动作说明
     */
    override fun updateActionName() {
        // Two spaces are appended to the exercise name, and the info icon replaces the last one,
        // spanning length - 1 to length. The icon tint follows the orientation, while the name
        // colour is the same in both branches. Tapping the name opens the action info.
        if (!isAdded) {
            return
        }
        val iconSize = resources.getDimensionPixelSize(DimenRes.info_icon_size)
        val infoIcon = resources.getDrawable(DrawableRes.ic_info)
        infoIcon.setBounds(0, 0, iconSize, iconSize)
        if (isLandscape(this)) {
            infoIcon.setColorFilter(
                ContextCompat.getColor(activity!!, ColorRes.text_landscape),
                PorterDuff.Mode.MULTIPLY
            )
            actionNameText.setTextColor(ContextCompat.getColor(activity!!, ColorRes.action_name_text))
        } else {
            infoIcon.setColorFilter(
                ContextCompat.getColor(activity!!, ColorRes.text_portrait),
                PorterDuff.Mode.MULTIPLY
            )
            actionNameText.setTextColor(ContextCompat.getColor(activity!!, ColorRes.action_name_text))
        }
        val span = IconSpan(infoIcon, 1)
        val text = sharedData.currentExercise().name + "  "
        val length = text.length
        val spannable = SpannableString(text)
        spannable.setSpan(span, length - 1, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        actionNameText.text = spannable
        actionNameText.onSingleClick { showActionInfo() }
    }

    override fun startAction() {
        super.startAction()
        sharedData.isCycleMode()
    }

    /**
     * 准备倒计时，播放计数语音
     */
    override fun showReadyCount(count: Int) {
        // A count is spoken only when the sound setting is not silent and the count is positive.
        // The fourth argument is true only when the count is 3. The same class is reached under
        // both import aliases.
        super.showReadyCount(count)

        // 播放音效
        if (!AdManager.getInstance().isSilent(activity) && count > 0) {
            AudioManager.getInstance().speak(
                activity!!, "" + count, count == 3, null, false
            )
        }
    }

    open fun onOrientationChanged(newConfig: Configuration) {
        // The constraint set is rebuilt from the container layout, with resources resolved for the
        // configuration now in effect. Landscape aligns the count and name to the left and uses
        // the landscape tint. Portrait centres them and uses the portrait tint.
        transitionHelper.begin(actionLy)
        if (isAdded) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val rootViewSet = ConstraintSet()
                rootViewSet.clone(activity, getContainerId())
                rootViewSet.applyTo(actionLy)
                countText.gravity = Gravity.LEFT
                actionNameText.gravity = Gravity.LEFT
                tintView?.setBackgroundColor(
                    ContextCompat.getColor(
                        activity!!,
                        ColorRes.tint_landscape
                    )
                )
            } else {
                val rootViewSet = ConstraintSet()
                rootViewSet.clone(activity, getContainerId())
                rootViewSet.applyTo(actionLy)
                countText.gravity = Gravity.CENTER
                actionNameText.gravity = Gravity.CENTER
                tintView?.setBackgroundColor(
                    ContextCompat.getColor(
                        activity!!,
                        ColorRes.tint_portrait
                    )
                )
            }
            // Navigation, insets and the orientation icon are restyled after the layout swap,
            // because the swap resets constraints to the layout's defaults.
            updateActionName() // 横竖屏都需要重置样式
            transitionHelper.end(
                actionLy
            )

            // When not in a break, the play view is paused and then played again on a later frame,
            // after the new layout has been applied. Errors here are only printed.
            try {
                if (mState == ACTION_NO_BREAK) {
                    actionPlayView.pause()
                }
                actionPlayView.post { actionPlayView.play() }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            setupNavButtons()
            applyWindowInsets()
            bindOrientationButton()
        }
    }

    open fun applyWindowInsets() {
        // Display cutouts exist only from API 28 (P). Posting to the decor view waits until the
        // window insets are available. Each guideline is moved in by the cutout's safe inset in
        // pixels on its side, and nothing changes when there is no cutout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return
        }
        val decorView = activity?.window?.decorView ?: return
        decorView.post {
            val insets = decorView.rootWindowInsets
            if (insets != null) {
                val cutout = insets.displayCutout
                if (cutout != null) {
                    leftGuide?.setGuidelineBegin(cutout.safeInsetLeft)
                    rightGuide?.setGuidelineEnd(cutout.safeInsetRight)
                    topGuide?.setGuidelineBegin(cutout.safeInsetTop)
                    bottomGuide?.setGuidelineEnd(cutout.safeInsetBottom)
                }
            }
        }
    }

    /**
     * Orientation changes delivered to this fragment go through onOrientationChanged, which
     * rebuilds the layout in place.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onOrientationChanged(newConfig)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen for a reason other than next or previous switches the title to "next
        // action". onResume puts back "current action" unless a break is active.
        if (!isNextAction) {
            showNextAction()
        }
    }

    override fun onStop() {
        super.onStop()
        // Same rule as onPause. It covers a stop that was not preceded by a title switch.
        if (isNextAction) {
            return
        }
        showNextAction()
    }
}
