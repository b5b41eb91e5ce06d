/*
 * Shows the detail panel for the current exercise inside a workout or pause screen, with a tabbed
 * pager that switches between an animated preview and an online video. initViews wires the views,
 * reads the exercise index from the host activity and logs an open event. bindViews captures the
 * cutout guidelines that updateDetailRatio later moves, and updateDetailRatio runs again on every
 * configuration change. The video player is created lazily in initPlayer and kept in voicePlayer
 * until it is released in onPlaybackStopped or onDestroyView. A back press either defers to the 3D
 * host or runs a two-step close: slide the panel out, then pop the fragment and post a
 * WorkoutEvent.
 */
package app.feedback

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import app.bmi.TabStyler
import com.google.android.ui.CommonDoAction3DActivity as PlayerHost
import app.common.StringDecoder
import app.player.dislike.VideoPreviewFragment
import app.settings.WorkoutProgressUtils
import app.ui.helpers.DeviceInfo
import org.greenrobot.eventbus.EventBus
import analytics.EventLogger
import com.google.android.material.tabs.TabLayout
import display.ScreenUtils
import session.SessionTracker as StatsTracker
import session.SessionTracker as ReportHelper
import app.events.WorkoutEvent
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.ActionActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.PauseActivity
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.TaskFactory
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.YoutubePlayerHelper

class WorkoutInfoFragment : VideoPreviewFragment() {

    /**
     * The four guidelines are filled in bindViews and offset by the display cutout's safe insets
     * in updateDetailRatio, so content stays clear of a notch.
     */
    private var guidelineLeft: Guideline? = null
    private var guidelineRight: Guideline? = null
    private var guidelineTop: Guideline? = null
    private var guidelineBottom: Guideline? = null
    private var noVideoText: TextView? = null
    private var blockView: View? = null
    private var backButtonIcon: ImageView? = null
    private var backButtonText: TextView? = null
    /**
     * Created on the first initPlayer call and reused afterwards; it is set back to null whenever
     * it is destroyed, so the next initPlayer builds a fresh one.
     */
    private var voicePlayer: YoutubePlayerHelper? = null
    /**
     * Compared with state in onBackPressed: a state equal to this value (0) starts the slide-out
     * animation instead of closing at once.
     */
    private var animateState = 0
    /**
     * Exercise position read from the host activity in initViews; only chair-course labels include
     * it.
     */
    private var savedIndex = 0

    /**
     * Values written to state by the close animation: hidden while the panel slides out, shown
     * once it has finished, which lets the next back press pop the fragment.
     */
    private val modeHidden = 1
    private val modeShown = 2

    /**
     * Adapts the panel to the orientation. In landscape the panel takes the full height, gets a
     * plain white background and shows the back icon instead of the text button. In portrait it
     * gets a rounded-top background and the text button.
     */
    private fun updateDetailRatio() {
        val refView = containerView
        if (refView != null) {
            val orientation = resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val layoutParams = refView.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.matchConstraintPercentHeight = 1f
                backButtonIcon?.visibility = View.VISIBLE
                backButtonText?.visibility = View.GONE
                refView.setBackgroundColor(resources.getColor(R.color.white))
            } else {
                backButtonIcon?.visibility = View.GONE
                backButtonText?.visibility = View.VISIBLE
                refView.setBackgroundResource(R.drawable.wp_bg_white_top_round)
            }
            // Cutout insets exist only from API 28. The read is posted to the decor view so it
            // runs after the current layout pass, when rootWindowInsets can be available; with no
            // cutout the guidelines keep their layout values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val decorView = activity?.window?.decorView
                // Shift the guidelines by the display cutout's safe insets
                decorView?.post {
                    decorView.rootWindowInsets?.displayCutout?.let {
                        guidelineLeft?.setGuidelineBegin(it.safeInsetLeft)
                        guidelineRight?.setGuidelineEnd(it.safeInsetRight)
                        guidelineTop?.setGuidelineBegin(it.safeInsetTop)
                        guidelineBottom?.setGuidelineEnd(it.safeInsetBottom)
                    }
                }
            }
        }
    }

    /**
     * Builds the displayed title from the current exercise name. It is title-cased only when the
     * app language equals the decoded constant, and used as is otherwise.
     */
    override fun onInit(bundle: Bundle?) {
        super.onInit(bundle)
        val info = challengeSession.currentExercise()
        val title =
            if (StringDecoder.decode("", "") == LocaleHelper.getLanguage(context)) {
                TextFormatter.toTitleCase(info.name)
            } else {
                info.name
            }
        workoutTitle = title
    }

    override fun getLayoutId(): Int {
        return R.layout.wp_fragment_info_3d
    }

    /**
     * The event name below depends on the course type: chair, lazy or other. A chair-course label
     * carries an extra field, e.g. workout 5, saved index 2, current index 3, exercise 40 and
     * source "home" give "5_2_3_40_home"; other courses give "5_3_40_home".
     */
    override fun initViews(bundle: Bundle?) {
        actionPlayView.show2DWatermark = false
        noVideoText = findView(R.id.info_no_video_tv) as TextView?
        blockView = findView(R.id.block_view_info)
        backButtonIcon = findView(R.id.iv_back) as ImageView?
        backButtonText = findView(R.id.info_btn_back) as TextView?
        activity?.let {
            StatsTracker.track(it)
            ReportHelper.init(it)
        }
        // With a pause screen as host, the session comes from its progress tracker; it is assigned
        // before super.initViews runs.
        if (activity != null && activity is PauseActivity) {
            session = (activity as PauseActivity).getProgressTracker()
        }
        super.initViews(bundle)
        updateDetailRatio()
        findView(R.id.iv_back).setOnClickListener { onBackPressed() }
        updateDurationText()
        // The index stays 0 for any other host. Both branches use !!, so a host without a session
        // throws here.
        var index = 0
        if (activity is ActionActivity) {
            index = (activity as ActionActivity).session!!.index
        } else if (activity is PauseActivity) {
            index = session!!.currentIndex()
        }
        savedIndex = index
        val eventName: String
        eventName = if (CourseRecommender.isChairCourse(challengeSession.workoutVo.workoutId)) {
            StringDecoder.decode(
                "",
                ""
            )
        } else if (CourseRecommender.isLazyCourse(challengeSession.workoutVo.workoutId)) {
            StringDecoder.decode(
                "",
                ""
            )
        } else {
            StringDecoder.decode(
                "",
                ""
            )
        }
        if (CourseRecommender.isChairCourse(challengeSession.workoutVo.workoutId)) {
            // Only the chair-course call checks context for null before logging; the other branch
            // passes context as is.
            if (context != null) {
                EventLogger.logEvent(
                    context!!,
                    eventName,
                    challengeSession.workoutVo.workoutId
                        .toString() + "_" + savedIndex + "_" + challengeSession.currentIndex() + "_" + challengeSession.currentExercise().id + "_" + TrackingSource.source
                )
            }
        } else {
            EventLogger.logEvent(
                context,
                eventName,
                challengeSession.workoutVo.workoutId.toString() + "_" + challengeSession.currentIndex() + "_" + challengeSession.currentExercise().id + "_" + TrackingSource.source
            )
        }
    }

    override fun bindViews() {
        super.bindViews()
        guidelineLeft = findView(R.id.cutout_line_left) as Guideline?
        guidelineRight = findView(R.id.cutout_line_right) as Guideline?
        guidelineTop = findView(R.id.cutout_line_top) as Guideline?
        guidelineBottom = findView(R.id.cutout_line_bottom) as Guideline?
    }

    /**
     * Returns early when the fragment is not attached, since requireActivity would throw. For a
     * timed action the time is treated as seconds and converted to milliseconds before formatting
     * (30 becomes 30000). Otherwise the raw value is shown as a repeat count.
     */
    private fun updateDurationText() {
        if (!isAdded) {
            return
        }
        if (singleRepeat) {
            repeatTitleTv.text = requireActivity().getString(R.string.duration)

            repeatTv.text= WorkoutProgressUtils.formatDuration(challengeSession.currentAction().time * 1000L)
        } else {
            repeatTitleTv.text = requireActivity().getString(R.string.repeat)
            repeatTv.text= challengeSession.currentAction().time.toString()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateDetailRatio()
    }

    /**
     * Without a video URL the tabs are hidden, a no-video message is shown and a block view covers
     * the area. Its empty click listener makes it clickable, so it takes the touches meant for the
     * views beneath it.
     */
    override fun setupTabs() {
        if (!isAdded) {
            return
        }
        if (TextUtils.isEmpty(challengeSession.currentExercise().videoUrl)) {
            tabLayout?.visibility = View.GONE
            noVideoText?.visibility = View.VISIBLE
            blockView?.visibility = View.VISIBLE
            blockView?.setOnClickListener { v: View? -> }
        } else {
            tabLayout?.visibility = View.VISIBLE
            noVideoText?.visibility = View.GONE
            blockView?.visibility = View.GONE
        }
        // Old listeners are cleared first so that repeated calls don't stack duplicate selection
        // handlers on the same TabLayout.
        tabLayout?.clearOnTabSelectedListeners()
        val tabTextSize = resources.getDimensionPixelSize(
            R.dimen.sp_16
        )
        TabStyler.setTextSize(tabTextSize.toFloat())
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (!isAdded) return
                TabStyler.applySelectedStyle(activity!!, tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                if (!isAdded) return
                TabStyler.applyUnselectedStyle(activity!!, tab)
            }
        })
        tabLayout!!.setupWithViewPager(viewPager)
        // Styling is posted to the main looper so it runs after setupWithViewPager has created the
        // tabs. It checks again that the fragment is still attached, because it runs later.
        Handler(Looper.getMainLooper()).post {
            if (activity != null && isAdded) {
                TabStyler.styleTabs(activity, tabLayout!!, 0)
            }
        }
    }

    /**
     * A playMode of 0 means the animated preview and 1 means the video. Switching to video creates
     * or reuses the player, and switching back resets the player's page without destroying it.
     */
    fun onPreviewToggle() {
        if (playMode == 0) {
            playMode = 1
            onVideoSelected()
            initPlayer()
        } else {
            playMode = 0
            onPreviewSelected()
            if (voicePlayer != null) {
                voicePlayer!!.resetPage()
            }
        }
    }

    /**
     * A player that already exists only has its video view selected again. The open-video
     * analytics event is therefore logged only when a new player is built, using the same
     * course-based names and label layout as initViews.
     */
    override fun initPlayer() {
        if (isAdded && activity != null) {
            if (voicePlayer != null) {
                onVideoSelected()
            } else {
                voicePlayer = YoutubePlayerHelper(
                    requireActivity(),
                    actionId,
                    videoUrl,
                    DeviceInfo.getDeviceTag()
                )
                voicePlayer!!.attachPlayer(videoContainer,
                    object : YoutubePlayerHelper.PlayerListener {
                        override fun onReady() {
                            showPlayer()
                        }

                        // A fallback from the embedded player is handled by onPlaybackStopped,
                        // which opens the video externally and tears the embedded player down.
                        override fun onFallback(reason: String?) {
                            onPlaybackStopped()
                        }

                        override fun onPlayError(error: Int) {}
                    })
                val event =
                    if (CourseRecommender.isChairCourse(challengeSession.workoutVo.workoutId)) {
                        StringDecoder.decode(
                            "",
                            ""
                        )
                    } else if (CourseRecommender.isLazyCourse(challengeSession.workoutVo.workoutId)) {
                        StringDecoder.decode(
                            "",
                            ""
                        )
                    } else {
                        StringDecoder.decode(
                            "",
                            ""
                        )
                    }
                if (CourseRecommender.isChairCourse(challengeSession.workoutVo.workoutId)) {
                    EventLogger.logEvent(
                        context,
                        event,
                        challengeSession.workoutVo.workoutId
                            .toString() + "_" + savedIndex + "_" + challengeSession.currentIndex() + "_" + challengeSession.currentExercise().id + "_" + TrackingSource.source
                    )
                } else {
                    EventLogger.logEvent(
                        context,
                        event,
                        challengeSession.workoutVo.workoutId.toString() + "_" + challengeSession.currentIndex() + "_" + challengeSession.currentExercise().id + "_" + TrackingSource.source
                    )
                }
            }
        }
    }

    /**
     * Releases the embedded player together with the view hierarchy and nulls it, so a recreated
     * view starts with a new player.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (voicePlayer != null) {
            voicePlayer!!.destroyPlayer()
            voicePlayer = null
        }
    }

    /**
     * Returns the panel to the preview first, then hands the video to the external watch page
     * before destroying the player. The order matters because destroyPlayer runs on the same
     * instance right after openYoutubeWatch.
     */
    fun onPlaybackStopped() {
        onPreviewSelected()
        playMode = 0
        if (voicePlayer != null) {
            voicePlayer!!.openYoutubeWatch()
            voicePlayer!!.destroyPlayer()
            voicePlayer = null
        }
        releaseResources()
    }

    /**
     * Does nothing until actionFrames is loaded. A 3D player host builds the player through
     * createPlayer, and any other host gets a task built from the workout id.
     */
    override fun attachPlayer() {
        if (activity != null) {
            if (actionFrames != null) {
                if (activity is PlayerHost) {
                    actionPlayView.player = createPlayer(actionFrames)
                } else {
                    actionPlayView.player = (
                        TaskFactory.createTask(
                            activity!!, challengeSession.workoutVo.workoutId
                        )
                    )
                }
                actionPlayView.setActionFrames(actionFrames)
            }
        }
    }

    /**
     * Resets the video player's page when the fragment pauses; the player itself is kept until
     * onDestroyView.
     */
    override fun onPause() {
        super.onPause()
        if (voicePlayer != null) {
            voicePlayer!!.resetPage()
        }
    }

    /**
     * Outside the 3D host, closing takes two back presses. With state at 0, hideDetailView slides
     * the panel out and calls back here. With state at modeShown, the view is torn down, the back
     * stack is popped only when the state isn't saved yet (popping after that would throw), and a
     * WorkoutEvent is posted.
     */
    override fun onBackPressed() {
        if (activity != null) {
            if (activity is PlayerHost) {
                super.onBackPressed()
            } else {
                if (state == modeShown) {
                    onDestroyView()
                    val fm = fragmentManager
                    if (fm == null || !fm.isStateSaved) {
                        fragmentManager?.popBackStack()
                    }
                    EventBus.getDefault().post(WorkoutEvent())
                } else if (state == animateState) {
                    hideDetailView()
                }
            }
        }
    }

    /**
     * Fades the black backdrop from alpha 127 to 0 and slides the panel down by the navigation bar
     * height, both over 300 ms. While this runs, state is modeHidden, which matches neither branch
     * in onBackPressed, so further back presses are ignored.
     */
    private fun hideDetailView() {
        if (!isAdded) {
            return
        }
        state = modeHidden
        val valueAnimator = ValueAnimator.ofInt(127, 0)
        valueAnimator.setDuration(300L)
        valueAnimator.addUpdateListener { animator: ValueAnimator ->
            val value = animator.animatedValue as Int
            val alpha = Color.argb(value, 0, 0, 0)
            rootLayout.setBackgroundColor(alpha)
        }
        valueAnimator.start()
        detailView.animate()
            .translationY(ScreenUtils.getNavigationBarHeight(activity).toFloat())
            .setDuration(300)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                // Marks the close as finished and re-enters onBackPressed, which now takes the
                // modeShown branch and removes the fragment.
                override fun onAnimationEnd(animation: Animator) {
                    state = modeShown
                    this@WorkoutInfoFragment.onBackPressed()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            }).start()
    }
}
