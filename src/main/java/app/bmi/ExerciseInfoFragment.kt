/*
 * Shows a detail panel for one exercise of a workout, slid up from below the screen, with an
 * animation page and a video page whose player is created lazily. It lets the user step through
 * the workout's actions or change the current action's duration or repeat count. Arguments from
 * newInstance are read in onCreateView, then setupPlaybackAndTabs rebinds everything for the
 * action at position. In that rebind, bindAction resolves the exercise and starts its frames,
 * setupControls sets the editable value and its limits, and the button, pager and tab helpers
 * refresh the views. currentTime, originalTime, stepSize and minValue are shared state that
 * adjustTime, updateTimeText and updateEditButtons read together, and save or replace reports the
 * edited value to the host before the panel animates out and pops the back stack.
 */
package app.bmi

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.android.ui.widget.play.ActionPlayView
import com.google.gson.Gson
import com.google.gson.avo.ActionFrames
import com.google.gson.avo.ActionListVo
import com.google.gson.avo.WorkoutVo
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import analytics.AppContextHolder
import analytics.EventLogger
import app.common.LiveActionPlayer
import app.common.StringDecoder
import display.DisplayUtils
import app.download.FBLiveactionDownloadHelper as LiveactionDownloadHelper
import app.settings.UiResources.INSTANCE as ThemeColors
import app.settings.WorkoutProgressUtils
import app.listener.ShareListener
import exercise.model.ExerciseVo
import display.ScreenUtils
import touch.RepeatTouchListener
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.data.PlanVariantSelector
import yoga.beginners.workout.dailyyoga.weightloss.utils.DEFAULT_TYPE
import utils.DensityUtils
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.NAVIGATION_TYPE
import yoga.beginners.workout.dailyyoga.weightloss.utils.NoScrollViewPager
import yoga.beginners.workout.dailyyoga.weightloss.utils.TaskFactory
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.YoutubePlayerHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyPaddingToFragment
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyPaddingWithBlock

/**
 * Shown through showDialog, which adds it to a container with a back-stack entry. The host
 * activity must implement ParentListener, since onCreateView casts to it without a check, and may
 * implement ActionSaveListener to receive saved values.
 */
class ExerciseInfoFragment : Fragment(), View.OnClickListener {
    private var backButton: TextView? = null
    /**
     * Value being edited for the current action: seconds for seconds-based exercises, otherwise a
     * repeat count that is doubled for alternating exercises. It survives recreation through the
     * saved state.
     */
    private var currentTime = 0
    /**
     * The action's own time, used to tell whether the user has edited currentTime and as the
     * target of the reset button.
     */
    private var originalTime = 0
    /**
     * Upper bound used by adjustTime, set in setupControls.
     */
    private var maxTime = 0
    private var closeIcon: View? = null
    /**
     * Layout mode from the arguments: 0 shows the replace and cancel buttons, any other value
     * shows close and previous/next navigation, plus save and reset once the value is edited.
     */
    private var viewMode = 0
    private var listener: ActionSaveListener? = null
    /**
     * When false, the less and more buttons are hidden and the value cannot be changed.
     */
    private var touchEnabled = false
    private var editButtonLayout: LinearLayout? = null
    private var prevNextLayout: LinearLayout? = null
    private var previousButton: ImageView? = null
    private var nextButton: ImageView? = null
    private var currentPosText: TextView? = null
    private var totalPosText: TextView? = null
    /**
     * True once readArguments found a bundle; until then the navigation arrows stay unclickable.
     */
    private var argsLoaded = false
    private var tabLayout: TabLayout? = null
    private var videoView: View? = null
    private var previewView: View? = null
    private var repeatText: TextView? = null
    private val pageViews = ArrayList<View>()
    private val pagerAdapter = InfoPagerAdapter()
    private var viewPager: NoScrollViewPager? = null
    /**
     * 1 while the pager is being dragged or settling, 0 once it is idle or the player has been
     * released.
     */
    private var currentPage = 0
    /**
     * Set for the length of the closing slide-out animation.
     */
    private var closing = false
    private var closeButton: TextView? = null
    private var playbackController: YoutubePlayerHelper? = null
    private var webViewContainer: ViewGroup? = null
    private var prevNextHolder: View? = null
    /**
     * Amount added or removed per adjustTime call before doubling for alternation: 5 for seconds
     * units, 1 otherwise.
     */
    private var stepSize = 1
    private var parentCallback: ParentListener? = null
    private var isShowing = false
    private var noVideoText: TextView? = null
    private var actionPlayView: ActionPlayView? = null
    /**
     * True only during the first setup after a restore, so the restored currentTime is kept
     * instead of being reset to the action's time.
     */
    private var hasSavedState = false
    /**
     * Becomes true when the slide-in animation ends; taps on the container are ignored before
     * that.
     */
    private var isReady = false
    private var dismissCallback: (() -> Unit)? = null
    private var workout: WorkoutVo? = null
    /**
     * Only included in the analytics label for primary plan workouts.
     */
    private var trainingIndex = -1
    private var containerView: View? = null
    private var currentAction: ActionListVo? = null
    /**
     * Set together with currentAction each time the panel is rebound.
     */
    private var lastAction: ActionListVo? = null
    /**
     * A Gson copy of the workout's entry for the current action, so changing its unit and
     * alternation here does not touch the map held by workout.
     */
    private var exercise: ExerciseVo? = null
    private var titleText: TextView? = null
    private var detailText: TextView? = null
    private var screenWidth = 0
    /**
     * Index into workout.dataList of the action being shown; updateNavArrows clamps it to the list
     * bounds.
     */
    private var position = 0
    private var scrollView: ScrollView? = null
    private var lessButton: View? = null
    private var moreButton: View? = null
    private var numText: TextView? = null
    private var saveButton: TextView? = null
    private var resetButton: TextView? = null
    private var replaceButton: TextView? = null
    /**
     * Lower bound for adjustTime: 10 for seconds units, 1 otherwise, doubled in setupControls for
     * alternating exercises.
     */
    private var minValue = 1

    /**
     * Implemented by the host activity to receive the position, action id and edited time when
     * save or replace is tapped.
     */
    interface ActionSaveListener {
        fun onActionSaved(position: Int, actionId: Int, time: Int)
    }

    /**
     * Implemented by the host activity, which is told about this fragment once its view is built.
     */
    interface ParentListener {
        fun onAttached(fragment: Fragment)
    }

    /**
     * Serves the two fixed page views held in pageViews: index 0 is the animation preview and
     * index 1 is the video. Each page's key object is the view itself.
     */
    private inner class InfoPagerAdapter : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Ignores positions outside pageViews, which setupPager rebuilds on every rebind.
            if (position >= 0 && position < pageViews.size) {
                (container as ViewPager).removeView(pageViews[position])
            }
        }

        override fun getCount() = pageViews.size

        /**
         * These titles label the tabs that setupWithViewPager builds from this adapter.
         */
        override fun getPageTitle(position: Int): CharSequence {
            if (position == 0) {
                return activity!!.getString(R.string.animation)
            } else {
                return activity!!.getString(R.string.td_video)
            }
        }

        /**
         * Adds the prebuilt page view to the pager and returns it as the key that isViewFromObject
         * compares by identity.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            (container as ViewPager).addView(pageViews[position])
            return pageViews[position]
        }

        override fun isViewFromObject(view: View, `object`: Any) = view === `object`
    }

    /**
     * The save listener is optional: it is only set when the activity implements
     * ActionSaveListener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity is ActionSaveListener) {
            listener = activity as ActionSaveListener
        }
    }

    /**
     * Rebinds the whole panel to the action at position; it runs on first creation and after each
     * previous or next step. It returns without changes when the fragment is detached or position
     * is past the end of the list. bindAction must run before setupControls and updateRepeatText
     * because it sets exercise, stepSize and minValue.
     */
    fun setupPlaybackAndTabs() {
        if (!isAdded || workout == null || workout!!.dataList == null || position >= workout!!.dataList.size) return
        lastAction = workout!!.dataList[position]
        currentAction = lastAction
        // The event name depends on plan type. For workout 12, training 3, position 0 and action
        // 45, the label below is "12_3_0_45_list" for a primary plan and "12_0_45_list" otherwise.
        val analyticsEvent = when {
            CourseRecommender.isPrimaryPlanWorkout(workout!!.workoutId) -> StringDecoder.decode("", "")
            CourseRecommender.isSecondaryPlanWorkout(workout!!.workoutId) -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
        if (CourseRecommender.isPrimaryPlanWorkout(workout!!.workoutId)) {
            EventLogger.logEvent(context, analyticsEvent, workout!!.workoutId.toString() + "_" + trainingIndex + "_" + position + "_" + currentAction!!.actionId + "_list")
        } else {
            EventLogger.logEvent(context, analyticsEvent, workout!!.workoutId.toString() + "_" + position + "_" + currentAction!!.actionId + "_list")
        }
        bindAction()
        setupControls()
        updateButtons()
        updateNavButtons()
        // Only after a restore can currentTime differ from the action's time on entry, so only
        // then do the edit buttons need swapping in.
        if (hasSavedState) {
            updateEditButtons()
        }
        editButtonLayout!!.setOnClickListener(this)
        closeIcon!!.setOnClickListener(this)
        closeButton!!.setOnClickListener(this)
        // On narrow screens of 480 px or less the scrollbar stays visible instead of fading.
        if (resources.displayMetrics.widthPixels <= 480) {
            scrollView!!.isScrollbarFadingEnabled = false
        }
        // Each newly bound action starts at the top of its text.
        scrollView!!.scrollTo(0, 0)
        if (argsLoaded) {
            updateNavArrows()
        }
        updateRepeatText()
        // The pager must have its adapter before setupTabs links the tab layout to it.
        setupPager()
        setupTabs()
    }

    /**
     * Arguments are read first so that a restored position can override them. hasSavedState is
     * cleared at the end, so later rebinds reset currentTime from each action's own time.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        readArguments()
        hasSavedState = savedInstanceState != null
        if (savedInstanceState != null) {
            // These keys must match those written in onSaveInstanceState.
            position = savedInstanceState.getInt(StringDecoder.decode("", ""))
            currentTime = savedInstanceState.getInt(StringDecoder.decode("", ""))
        }
        val widthPixels = resources.displayMetrics.widthPixels
        val heightPixels = resources.displayMetrics.heightPixels
        screenWidth = widthPixels
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_exercise_info, container, false)
        initViews(view)
        setupPlaybackAndTabs()
        // Unchecked cast: an activity that does not implement ParentListener makes this throw.
        parentCallback = (activity as ParentListener).apply { onAttached(this@ExerciseInfoFragment) }
        hasSavedState = false
        return view
    }

    /**
     * Registers a block that runs at the start of dismissAll.
     */
    fun setDismissCallback(block: () -> Unit) {
        dismissCallback = block
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Padding is applied before the container slides up from below the screen.
        applyPaddingToFragment(NAVIGATION_TYPE)
        animateIn()
    }

    /**
     * Handles every button wired in this class; does nothing when detached or when no action is
     * bound.
     */
    override fun onClick(v: View) {
        if (!isAdded || 
            workout!!.dataList == null || 
            currentAction == null) return

        when (v.id) {
            R.id.btn_previous -> {
                EventLogger.logEvent(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                // At the first action the tap is only logged. Otherwise the step back stops the
                // video player, which belongs to the old exercise, and rebinds.
                if (position != 0) {
                    position--
                    updateNavArrows()
                    stopPlayback()
                    setupPlaybackAndTabs()
                }
            }
            R.id.btn_next -> {
                EventLogger.logEvent(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                // Moves forward only while a later action exists.
                if (position < workout!!.dataList.size - 1) {
                    position++
                    updateNavArrows()
                    stopPlayback()
                    setupPlaybackAndTabs()
                }
            }
            R.id.btn_replace, R.id.btn_save -> {
                EventLogger.logEvent(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                // Reports the possibly edited value; with no listener the panel still closes.
                listener?.onActionSaved(position, currentAction!!.actionId, currentTime)
                onCloseSafely()
            }
            R.id.btn_reset -> {
                EventLogger.logEvent(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                // Restores the action's own value, which also swaps the edit buttons back out.
                currentTime = originalTime
                updateTimeText()
                updateEditButtons()
            }
            // Back and close slide the panel out before dismissing, whereas the close icon
            // dismisses at once.
            R.id.btn_back, R.id.btn_close -> onCloseSafely()
            R.id.iv_close -> {
                try {
                    dismissSafely()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Destroys the video player and clears the reference, so setupPlayback builds a fresh one next
     * time.
     */
    protected fun stopPlayback() {
        if (playbackController != null) {
            playbackController!!.destroyPlayer()
            playbackController = null
        }
    }

    protected fun getPlaybackController(): YoutubePlayerHelper? {
        return playbackController
    }

    /**
     * Works like stopPlayback but also resets the player's page and marks the pager as idle; used
     * when the player falls back.
     */
    protected fun releasePlayback() {
        currentPage = 0
        if (playbackController != null) {
            playbackController!!.resetPage()
            playbackController!!.destroyPlayer()
            playbackController = null
        }
    }

    /**
     * Persists the shown position and the edited value, so a recreated fragment returns to the
     * same action and edit.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(StringDecoder.decode("", ""), position)
        outState.putInt(StringDecoder.decode("", ""), currentTime)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // Calls start2 on the preview's player as the view goes away, as dismissAll and bindAction
        // also do.
        if (actionPlayView != null) {
            actionPlayView!!.player?.start2()
        }
        super.onDestroyView()
    }

    /**
     * Runs the dismiss callback, stops the video, and pops the back-stack entry that showDialog
     * added.
     */
    fun dismissAll() {
        dismissCallback?.invoke()
        stopPlayback()
        val fragmentManager = fragmentManager
        fragmentManager?.popBackStack()
        if (actionPlayView != null) {
            actionPlayView!!.player?.start2()
        }
    }

    /**
     * Any exception from dismissAll is printed, and isShowing is only cleared when dismissAll
     * finishes without throwing.
     */
    fun dismissSafely() {
        try {
            dismissAll()
            isShowing = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds this fragment into containerId with a back-stack entry, so dismissAll can remove it by
     * popping. isShowing is only set when commit did not throw.
     */
    fun showDialog(manager: FragmentManager, containerId: Int, tag: String) {
        try {
            manager.beginTransaction().add(containerId, this, tag).addToBackStack(null).commit()
            isShowing = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isShowing(): Boolean {
        return isShowing
    }

    /**
     * Slides the container down by a full screen height over 300 ms and dismisses when the
     * animation ends; does nothing before the view exists.
     */
    fun onCloseSafely() {
        if (containerView != null) {
            try {
                closing = true
                val height = ScreenUtils.getScreenHeight(context)
                containerView!!.animate().translationY(height.toFloat()).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        try {
                            closing = false
                            // Clears the listener so a later animation on the same view does not
                            // dismiss again.
                            containerView?.animate()?.setListener(null)
                            dismissSafely()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }).setDuration(300L).start()
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    /**
     * Looks up every view used later. The two pager pages are inflated without a parent because
     * the adapter adds them to the pager.
     */
    private fun initViews(view: View) {
        videoView = LayoutInflater.from(activity).inflate(R.layout.layout_info_video, null)
        previewView = LayoutInflater.from(activity).inflate(R.layout.layout_info_preview, null)
        webViewContainer = videoView!!.findViewById<View>(R.id.info_webview_container) as ViewGroup
        containerView = view.findViewById(R.id.ly_container)
        titleText = view.findViewById(R.id.tv_title)
        detailText = view.findViewById(R.id.tv_detail)
        scrollView = view.findViewById(com.airbnb.lottie.R.id.scrollView)
        lessButton = view.findViewById(R.id.iv_less)
        moreButton = view.findViewById(R.id.iv_more)
        numText = view.findViewById(R.id.tv_num)
        saveButton = view.findViewById(R.id.btn_save)
        resetButton = view.findViewById(R.id.btn_reset)
        replaceButton = view.findViewById(R.id.btn_replace)
        closeButton = view.findViewById(R.id.btn_close)
        closeIcon = view.findViewById(R.id.iv_close)
        editButtonLayout = view.findViewById(R.id.ly_edit_button)
        prevNextLayout = view.findViewById(R.id.ly_pre_next)
        currentPosText = view.findViewById(R.id.tv_pos_curr)
        totalPosText = view.findViewById(R.id.tv_pos_total)
        backButton = view.findViewById(R.id.btn_back)
        previousButton = view.findViewById(R.id.btn_previous)
        nextButton = view.findViewById(R.id.btn_next)
        tabLayout = view.findViewById(R.id.tabLayout)
        viewPager = view.findViewById(R.id.view_pager)
        repeatText = view.findViewById(R.id.tv_repeat)
        noVideoText = view.findViewById(R.id.info_no_video_tv)
        // The preview's player is built for this workout's id, and bindAction may replace it for
        // each action.
        actionPlayView = previewView!!.findViewById<View>(R.id.info_action_play_view) as ActionPlayView
        if (actionPlayView != null) {
            actionPlayView!!.player = TaskFactory.createTask(requireActivity(), workout?.workoutId)
        }
        prevNextHolder = view.findViewById(R.id.view_pre_next_holder)
        // Tapping outside the content closes the panel, but only after the slide-in has finished.
        containerView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!isReady) return
                onCloseSafely()
            }
        })
        val horizontalPadding = resources.getDimensionPixelSize(R.dimen.dp_16)
        val scroll = scrollView
        if (scroll != null) {
            // Keep the content below the status bar, falling back to 44dp when no inset is reported
            scroll.applyPaddingWithBlock(DEFAULT_TYPE) { paddedView, systemInsets ->
                val paddingTop = if (systemInsets.top > 0) systemInsets.top else DisplayUtils.dpToPx(AppContextHolder.getContext(), 44.0f).toInt()
                paddedView.setPadding(horizontalPadding, paddingTop, horizontalPadding, 0)
            }
        }
    }

    /**
     * Reads the values that newInstance stored. With no bundle, workout stays null and
     * setupPlaybackAndTabs returns early.
     */
    private fun readArguments() {
        val args = arguments ?: return
        workout = args.getSerializable(StringDecoder.decode("", "")) as WorkoutVo
        position = args.getInt(StringDecoder.decode("", ""))
        viewMode = args.getInt(StringDecoder.decode("", ""))
        trainingIndex = args.getInt(StringDecoder.decode("", ""))
        touchEnabled = args.getBoolean(StringDecoder.decode("", ""))
        argsLoaded = true
    }

    /**
     * Sets the editable value and its limits for the bound exercise. minValue is doubled for
     * alternating exercises, so a repeat exercise gets a floor of 2, which shows as 1 once halved
     * for display.
     */
    private fun setupControls() {
        if (!isAdded || currentAction == null || exercise == null) return
        exercise!!.apply { minValue *= if (alternation) 2 else 1 }
        // After a restore, the saved currentTime is kept rather than replaced by the action's
        // time.
        if (!hasSavedState) {
            currentTime = currentAction!!.time
        }
        originalTime = currentAction!!.time
        // For one particular unit value the cap is one hour in seconds, 3600; every other unit
        // caps at 1000.
        maxTime = if (TextUtils.equals(exercise?.unit, StringDecoder.decode("", ""))) TimeUnit.HOURS.toSeconds(1).toInt() else 1000
        updateTimeText()
        // Holding the less or more button repeats adjustTime through RepeatTouchListener.
        if (touchEnabled) {
            lessButton!!.setOnTouchListener(RepeatTouchListener(400, 100) { holdDecrease(this@ExerciseInfoFragment, it) })
            moreButton!!.setOnTouchListener(RepeatTouchListener(400, 100) { holdIncrease(this@ExerciseInfoFragment, it) })
        } else {
            lessButton!!.visibility = View.GONE
            moreButton!!.visibility = View.GONE
        }
    }

    /**
     * Shows the tabs only when the exercise has a non-empty video URL; otherwise the no-video
     * message appears and the tabs stay hidden.
     */
    private fun setupTabs() {
        if (exercise == null || tabLayout == null || viewPager == null || activity == null || noVideoText == null) return
        if (exercise!!.videoUrl == null) {
            tabLayout!!.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(exercise!!.videoUrl)) {
            tabLayout!!.visibility = View.VISIBLE
            noVideoText!!.visibility = View.INVISIBLE
        } else {
            tabLayout!!.visibility = View.GONE
            noVideoText!!.visibility = View.VISIBLE
        }
        tabLayout!!.setupWithViewPager(viewPager)
        TabStyler.styleTabs(activity, tabLayout!!, 0)
    }

    /**
     * Rebuilds the two pages and reattaches the adapter. Swiping to the video page is disabled
     * when there is no video URL.
     */
    private fun setupPager() {
        if (previewView == null || videoView == null || viewPager == null || activity == null || exercise == null) return
        pageViews.clear()
        pageViews.add(previewView!!)
        pageViews.add(videoView!!)
        viewPager!!.adapter = pagerAdapter
        viewPager!!.pageMargin = DensityUtils.dpToPx(requireActivity(), 16.0f)
        viewPager!!.setScrollable(!TextUtils.isEmpty(exercise!!.videoUrl))
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Any drag or settle counts as moving to the video page and creates the player;
                // returning to idle resets the player's page.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    currentPage = 0
                    if (playbackController != null) {
                        playbackController!!.resetPage()
                    }
                } else {
                    currentPage = 1
                    setupPlayback()
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {}
        })
    }

    /**
     * Creates the video player at most once; stopPlayback or releasePlayback must clear it before
     * a new one is made. It also logs the same kind of label as setupPlaybackAndTabs.
     */
    private fun setupPlayback() {
        if (!isAdded || activity == null || exercise == null || playbackController != null) return
        playbackController = YoutubePlayerHelper(requireActivity(), exercise!!.id, exercise!!.videoUrl, sourceTag)
        playbackController!!.attachPlayer(webViewContainer, object : YoutubePlayerHelper.PlayerListener {
            // When the player falls back, it is released so the next swipe builds a new one.
            override fun onFallback(source: String?) {
                releasePlayback()
            }

            override fun onPlayError(errorCode: Int) {}

            override fun onReady() {}
        })
        val screenName = when {
            CourseRecommender.isPrimaryPlanWorkout(workout!!.workoutId) -> StringDecoder.decode("", "")
            CourseRecommender.isSecondaryPlanWorkout(workout!!.workoutId) -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
        if (CourseRecommender.isPrimaryPlanWorkout(workout!!.workoutId)) {
            EventLogger.logEvent(context, screenName, workout!!.workoutId.toString() + "_" + trainingIndex + "_" + position + "_" + currentAction!!.actionId + "_list")
        } else {
            EventLogger.logEvent(context, screenName, workout!!.workoutId.toString() + "_" + position + "_" + currentAction!!.actionId + "_list")
        }
    }

    /**
     * Resolves the exercise for the current action and starts its animation. A missing exercise
     * map or entry dismisses the panel, since nothing can be shown.
     */
    private fun bindAction() {
        if (!isAdded || currentAction == null) return
        val exerciseMap = workout!!.exerciseVoMap
        if (exerciseMap == null) {
            dismissSafely()
            return
        }
        var exerciseObj = exerciseMap[currentAction!!.actionId]
        if (exerciseObj == null) {
            dismissSafely()
            return
        }
        try {
            // A Gson round trip gives a separate object; if it throws, the shared entry is used as
            // is.
            exerciseObj = Gson().fromJson(Gson().toJson(exerciseObj), ExerciseVo::class.java)
        } catch (e: Exception) {
        }
        exercise = exerciseObj as ExerciseVo
        exercise!!.unit = currentAction!!.unit
        // One particular unit value turns alternation off for this copy.
        if (currentAction!!.unit == StringDecoder.decode("", "")) {
            exercise!!.alternation = false
        }
        // For example, a seconds exercise steps by 5 with a floor of 10, while a repeat exercise
        // steps by 1 with a floor of 1.
        if (exercise!!.isSecondsUnit) {
            stepSize = 5
            minValue = 10
        } else {
            stepSize = 1
            minValue = 1
        }
        val actionFramesMap = workout!!.actionFramesMap
        val frames = actionFramesMap[currentAction!!.actionId]
        val dataList = workout!!.dataList
        // The title, description and position counters are only filled, and the arrows only wired,
        // when frames exist for the action.
        if (frames != null) {
            // A live player from the previous action is stopped, emptied and replaced before new
            // frames are loaded.
            if (actionPlayView?.player is LiveActionPlayer) {
                actionPlayView?.player?.start2()
                actionPlayView?.removeAllViews()
                actionPlayView?.player = TaskFactory.createTask(requireContext(), workout?.workoutId)
            }
            context?.let { ctx: Context ->
                if (actionPlayView?.player is LiveActionPlayer) {
                    val downloadHelper = LiveactionDownloadHelper
                    val actionList = listOf(currentAction!!.actionId)
                    val selector = PlanVariantSelector
                    val isEnabled = selector.isFeatureEnabled(ctx)
                    val planId = selector.selectPlan(workout!!.workoutId)
                    // A live player needs its video downloaded before the frames can be shown
                    if (!downloadHelper.areVideosDownloaded(ctx, actionList, isEnabled, planId)) {
                        if (actionPlayView?.player is LiveActionPlayer) {
                            (actionPlayView?.player as LiveActionPlayer).showPlaceholderImage()
                        }
                        val actionId = currentAction?.actionId ?: 0
                        val downloadEnabled = selector.isFeatureEnabled(requireContext())
                        downloadHelper.downloadVideo(actionId, downloadEnabled, selector.selectPlan(workout!!.workoutId), object : ShareListener {
                            override fun onLinkOpened(videoTitle: String, videoUrl: String) {
                                // The download may finish after the user has moved on, so frames
                                // are only set if the same action is still shown.
                                if (currentAction?.actionId != actionId) return
                                if (actionPlayView?.player is LiveActionPlayer) {
                                    (actionPlayView?.player as LiveActionPlayer).hidePlaceholder()
                                }
                                actionPlayView?.setActionFrames(frames)
                            }

                            override fun onShareError(status: String, msgId: String, msg: String?) {}
                        })
                        // Skips the delayed playFrames below, because the download callback sets
                        // the frames instead.
                        return@let
                    }
                }
                // Frames start 300 ms later, and playFrames checks that the fragment is still
                // attached by then.
                Handler(Looper.getMainLooper()).postDelayed({ playFrames(frames) }, 300L)
            }
            val exerciseName = exercise?.name ?: ""
            // For one language code the name is shown in title case.
            val displayText = if (StringDecoder.decode("", "") == LocaleHelper.getLanguageCode(context)) {
                TextFormatter.toTitleCase(exerciseName)
            } else {
                exerciseName
            }
            WorkoutProgressUtils.setTextOrEmpty(titleText, displayText)
            WorkoutProgressUtils.setTextOrEmpty(detailText, exercise!!.introduce)
            // Position is shown one-based: index 0 of 8 actions reads "1" and "/8".
            WorkoutProgressUtils.setTextOrEmpty(currentPosText, "" + (position + 1))
            WorkoutProgressUtils.setTextOrEmpty(totalPosText, "/" + dataList.size)
            nextButton!!.setOnClickListener(this)
            previousButton!!.setOnClickListener(this)
        }
    }

    /**
     * Hides every action button and then shows the set for viewMode. Click listeners are attached
     * here regardless of visibility.
     */
    private fun updateButtons() {
        if (!isAdded) return
        backButton!!.visibility = View.GONE
        replaceButton!!.visibility = View.GONE
        resetButton!!.visibility = View.GONE
        saveButton!!.visibility = View.GONE
        closeIcon!!.visibility = View.GONE
        closeButton!!.visibility = View.GONE
        prevNextLayout!!.visibility = View.GONE
        prevNextHolder!!.visibility = View.GONE
        if (viewMode == 0) {
            replaceButton!!.visibility = View.VISIBLE
            backButton!!.visibility = View.VISIBLE
            backButton!!.setText(R.string.cancel)
        } else {
            closeButton!!.visibility = View.VISIBLE
            prevNextLayout!!.visibility = View.VISIBLE
            prevNextHolder!!.visibility = View.VISIBLE
        }
        backButton!!.setOnClickListener(this)
        replaceButton!!.setOnClickListener(this)
        resetButton!!.setOnClickListener(this)
        saveButton!!.setOnClickListener(this)
    }

    /**
     * In the non-zero mode, an edited value swaps navigation and close out for save and reset, and
     * returning to the original value swaps them back.
     */
    private fun updateEditButtons() {
        if (viewMode == 0) return
        if (currentTime == originalTime) {
            saveButton!!.visibility = View.GONE
            resetButton!!.visibility = View.GONE
            prevNextLayout!!.visibility = View.VISIBLE
            closeButton!!.visibility = View.VISIBLE
            prevNextHolder!!.visibility = View.VISIBLE
        } else {
            saveButton!!.visibility = View.VISIBLE
            resetButton!!.visibility = View.VISIBLE
            prevNextLayout!!.visibility = View.GONE
            closeButton!!.visibility = View.GONE
            prevNextHolder!!.visibility = View.GONE
        }
    }

    /**
     * Without arguments the arrows are unclickable and show their plain icons.
     */
    private fun updateNavButtons() {
        if (!argsLoaded) {
            previousButton!!.isClickable = false
            previousButton!!.setImageResource(R.drawable.ic_previous)
            nextButton!!.isClickable = false
            nextButton!!.setImageResource(R.drawable.ic_next)
            return
        }
        updateNavArrows()
    }

    /**
     * Delegates to adjustTime; the touched view is not used.
     */
    private fun holdDecrease(fragment: ExerciseInfoFragment, view: View) = fragment.adjustTime(false)

    private fun holdIncrease(fragment: ExerciseInfoFragment, view: View) = fragment.adjustTime(true)

    /**
     * Guards against the fragment having detached during the delay in bindAction.
     */
    private fun playFrames(actionFrames: ActionFrames) {
        if (activity != null && isAdded) {
            actionPlayView?.setActionFrames(actionFrames)
        }
    }

    /**
     * The label reads as a duration for seconds units, as a per-side repeat count for alternating
     * exercises, and as a plain repeat count otherwise.
     */
    private fun updateRepeatText() {
        if (!isAdded || exercise == null) return
        if (exercise!!.isSecondsUnit) {
            repeatText!!.text = requireActivity().getString(R.string.rp_duration)
        } else if (exercise!!.alternation) {
            repeatText!!.text = requireActivity().getString(R.string.repeat) + "(" + requireActivity().getString(R.string.wp_each_side) + ")"
        } else {
            repeatText!!.text = requireActivity().getString(R.string.repeat)
        }
    }

    /**
     * Shows the value in black when unchanged and in the accent color once edited. Seconds are
     * multiplied by 1000 before formatting, and alternating counts are halved, so a stored 20
     * shows as 10.
     */
    private fun updateTimeText() {
        if (currentTime == originalTime) {
            numText!!.setTextColor(resources.getColor(R.color.black))
        } else {
            numText!!.setTextColor(ThemeColors.getAccentColor())
        }
        val displayText = if (exercise != null) {
            if (exercise!!.isSecondsUnit) {
                WorkoutProgressUtils.formatDuration(currentTime * 1000L)
            } else if (exercise!!.alternation) {
                (currentTime / 2).toString()
            } else {
                currentTime.toString()
            }
        } else {
            ""
        }
        numText!!.text = displayText
    }

    /**
     * Changes currentTime by one step, doubled for alternating exercises, clamps it to
     * minValue..maxTime, then refreshes the text and edit buttons. For example, a seconds unit at
     * 12 decreased gives 7, which is clamped to 10.
     */
    private fun adjustTime(increase: Boolean) {
        if (exercise == null) return
        if (increase) {
            currentTime += if (exercise!!.alternation) stepSize * 2 else stepSize
            if (currentTime > maxTime) {
                currentTime = maxTime
            }
        } else {
            currentTime -= if (exercise!!.alternation) stepSize * 2 else stepSize
            if (currentTime < minValue) {
                currentTime = minValue
            }
        }
        updateTimeText()
        updateEditButtons()
    }

    /**
     * Places the container one screen height down and animates its translation to zero over 300
     * ms. isReady turns true at the end, so container taps can close the panel.
     */
    private fun animateIn() {
        isReady = false
        val animView = containerView ?: return
        animView.y = ScreenUtils.getScreenHeight(activity).toFloat()
        animView.visibility = View.VISIBLE
        animView.animate().translationY(0f).setDuration(300L)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    isReady = true
                    animView.animate().setListener(null)
                }
            }).start()
    }

    /**
     * Clamps position into the list and shows plain arrows at either end, highlighted arrows
     * otherwise. With 5 actions and position 4, the next arrow is plain and position stays 4.
     */
    private fun updateNavArrows() {
        if (position <= 0) {
            position = 0
            previousButton!!.setImageResource(R.drawable.ic_previous)
            previousButton!!.setBackgroundResource(R.color.no_color)
        } else {
            previousButton!!.setImageResource(ThemeColors.getPreviousHighlightIcon())
        }
        val maxPosition = workout!!.dataList.size - 1
        if (position >= maxPosition) {
            position = maxPosition
            nextButton!!.setImageResource(R.drawable.ic_next)
            nextButton!!.setBackgroundResource(R.color.no_color)
        } else {
            nextButton!!.setImageResource(ThemeColors.getNextHighlightIcon())
        }
    }

    companion object {
        /**
         * Tag passed to each video player this class creates.
         */
        @JvmField
        val sourceTag: String = StringDecoder.decode("", "")

        /**
         * Packs the arguments under the keys that readArguments reads back; mode becomes viewMode
         * and position is the first action shown.
         */
        fun newInstance(workout: WorkoutVo, trainingIndex: Int, mode: Int, position: Int, touchEnabled: Boolean): ExerciseInfoFragment {
            val bundle = Bundle()
            bundle.putSerializable(StringDecoder.decode("", ""), workout)
            bundle.putInt(StringDecoder.decode("", ""), trainingIndex)
            bundle.putInt(StringDecoder.decode("", ""), position)
            bundle.putBoolean(StringDecoder.decode("", ""), touchEnabled)
            bundle.putInt(StringDecoder.decode("", ""), mode)
            return ExerciseInfoFragment().apply { arguments = bundle }
        }
    }
}
