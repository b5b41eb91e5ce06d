/*
 * Runs the exercise-playing screen on top of PlayActionFragment. After the base setup it finds its
 * own views, wires the buttons and adjusts the layout for extra-long screens and display cutouts.
 * Each TimerEvent drives the ready countdown, then counts a timed or repeated action and refreshes
 * progress and total elapsed time. A tap on the play view shows a control overlay that a
 * main-thread handler hides after 15 seconds, and most actions hide it first. The like and dislike
 * buttons store a 0/1/2 status per workout and exercise through DislikeRecorder and read it back
 * from DislikePref; a dislike opens DislikeFragment as a child fragment, which
 * closeDislikeFragment later removes.
 */
package app.feedback

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import speech.AdManager as AudioManager
import interstitial.InterstitialAdHelper as BannerAdHelper
import org.greenrobot.eventbus.EventBus as EventHub
import callback.ResultCallback
import app.dislike.DislikeRecorder
import app.common.StringDecoder
import controller.SpeakingController
import events.TimerEvent
import event.ToggleEvent
import app.ui.helpers.ActionController
import app.ui.helpers.AdPositionHelper
import app.ui.helpers.TimeFormatter as CountdownFormatter
import app.ui.helpers.LayoutDirectionUtils
import app.training.TrainingTipProvider as DoActionController
import app.ui.helpers.ViewAnimUtils
import interstitial.InterstitialAdHelper
import logging.Logger
import app.state.ExerciseUtils
import app.player.dislike.PlayActionFragment
import interstitial.InterstitialAdHelper as RewardAdHelper
import app.settings.AppPrefs
import app.settings.UiResources
import app.base.IconSpan
import speech.AdManager
import audio.SoundSettings
import interstitial.InterstitialAdHelper as SplashAdHelper
import app.ui.helpers.TimeFormatter
import app.toast.MessageBanner
import analytics.EventLogger
import analytics.onSingleClick
import records.RuntimeFlags
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.ActionActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.SoundOptionsActivity
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.like.DislikePref
import yoga.beginners.workout.dailyyoga.weightloss.utils.InstallationTokenLogger
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter

/**
 * Most of the shared state it reads (sharedData, readyCountDown, currentTick, currentCount,
 * mState, isTimedAction, isAutoCount) comes from PlayActionFragment, so these overrides must keep
 * the base call order they wrap.
 */
class DoActionFragment : PlayActionFragment() {

    private var actionIdText: TextView? = null
    private var testTimeText: TextView? = null
    private var adLayout: ViewGroup? = null
    private var toastContainer: FrameLayout? = null
    private var backIcon: ImageView? = null
    private var orderNumberText: TextView? = null
    private var lastTimeText: TextView? = null
    private var actionPlaceholder: View? = null
    private var maskView: View? = null
    private var actionGroup: Group? = null
    private var playPauseIcon: ImageView? = null
    private var endPercentGuideline: View? = null
    /**
     * Holds only the overlay's delayed auto-hide; hideOverlay and onDestroyView clear every
     * pending callback on it, so a stale hide cannot fire after an explicit hide or after the view
     * is gone.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())

    // Aspect ratio above which the screen is treated as extra long
    private val wideScreenRatio = 2.0f

    /**
     * Restores the stored selection through refreshLikeState before wiring clicks. The dislike
     * button is routed to handleLike and the like button to handleDislike, each receiving the day
     * value captured here at bind time.
     */
    override fun bindLikeDislike() {
        if (!isAdded) {
            return
        }
        val workoutId = sharedData.workoutVo.workoutId
        dislikeButton?.setImageResource(UiResources.INSTANCE.getDislikeSelector())
        likeButton?.setImageResource(UiResources.INSTANCE.getLikeSelector())
        val activity = activity as ActionActivity
        // Throws if the host is not an ActionActivity or its session is still null, so this bind
        // must run only after the activity has its session.
        val state = activity.session!!
        val daySerial = state.getDay()

        refreshLikeState()
        dislikeButton?.setOnClickListener {
            hideOverlay()
            handleLike(workoutId, daySerial)
        }

        likeButton?.setOnClickListener {
            hideOverlay()
            handleDislike(workoutId, daySerial)
        }
    }

    /**
     * Cancels any pending auto-hide before hiding. The mask becomes INVISIBLE, keeping its layout
     * space, while the control group becomes GONE.
     */
    private fun hideOverlay() {
        handler.removeCallbacksAndMessages(null)
        maskView?.visibility = View.INVISIBLE
        actionGroup?.visibility = View.GONE
    }

    /**
     * Runs from the dislike button. A second tap while it is selected clears it, records status 2
     * and returns without logging or opening feedback. Otherwise it logs an event, selects
     * dislike, deselects like, records status 1, calls showNextAfterDislike and puts
     * DislikeFragment into action_main_container.
     */
    private fun handleLike(workoutId: Long, daySerial: Int) {
        if (!isAdded) {
            return
        }

        ViewAnimUtils.pulse(dislikeButton)

        // The local copy lets Kotlin smart-cast the mutable property to non-null for the
        // isSelected check.
        val dislikeButton = dislikeButton
        if (dislikeButton != null && dislikeButton.isSelected) {
            dislikeButton?.isSelected = false
            DislikeRecorder.record(workoutId, sharedData.currentExercise().id, 2)
            return
        }

        val name: String
        // The challenge check runs first, so a workout matching both tests gets the challenge
        // event name.
        if (CourseRecommender.isChallengeWorkout(sharedData.workoutVo!!.workoutId)) {
            name = StringDecoder.decode("", "")
        } else if (CourseRecommender.isCourseWorkout(sharedData.workoutVo!!.workoutId)) {
            name = StringDecoder.decode("", "")
        } else {
            name = StringDecoder.decode("", "")
        }
        // The parameter joins workout id, current index and exercise id with underscores; for
        // example, workout 12, index 3 and exercise 45 give "12_3_45".
        EventLogger.logEvent(
            context,
            name,
            sharedData.workoutVo.workoutId.toString() + "_" + sharedData.currentIndex() + "_" + sharedData.currentExercise().id
        )

        dislikeButton?.isSelected = true
        likeButton?.isSelected = false
        DislikeRecorder.record(workoutId, sharedData.currentExercise().id, 1)
        showNextAfterDislike()

        val manager = childFragmentManager.beginTransaction()
        manager.replace(
            R.id.action_main_container,
            DislikeFragment.newInstance(
                sharedData.workoutVo,
                sharedData.currentAction().actionId,
                sharedData.currentExercise().id,
                sharedData.currentIndex(),
                sharedData.currentAction(),
                daySerial
            ),
            StringDecoder.decode("", "")
        )
        // The tag passed above is the one closeDislikeFragment looks up. commitAllowingStateLoss
        // lets the commit go ahead even after state was saved, at the cost of the change not being
        // restored.
        manager.commitAllowingStateLoss()
    }

    /**
     * Runs from the like button and mirrors handleLike. A repeat tap records status 2, while a
     * first tap logs, selects like and records status 0; no feedback fragment is opened.
     */
    private fun handleDislike(workoutId: Long, daySerial: Int) {
        if (!isAdded) {
            return
        }

        ViewAnimUtils.pulse(likeButton)

        val likeButton = likeButton
        if (likeButton != null && likeButton.isSelected) {
            likeButton?.isSelected = false
            DislikeRecorder.record(workoutId, sharedData.currentExercise().id, 2)
            return
        }

        val name: String
        if (CourseRecommender.isChallengeWorkout(sharedData.workoutVo!!.workoutId)) {
            name = StringDecoder.decode("", "")
        } else if (CourseRecommender.isCourseWorkout(sharedData.workoutVo!!.workoutId)) {
            name = StringDecoder.decode("", "")
        } else {
            name = StringDecoder.decode("", "")
        }
        EventLogger.logEvent(
            context,
            name,
            sharedData.workoutVo.workoutId.toString() + "_" + sharedData.currentIndex() + "_" + sharedData.currentExercise().id
        )

        dislikeButton?.isSelected = false
        likeButton?.isSelected = true
        DislikeRecorder.record(workoutId, sharedData.currentExercise().id, 0)
    }

    /**
     * Only logs before delegating; the layout decisions in setupViews are not re-run here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        Logger.tag(StringDecoder.decode("", "")).debug(StringDecoder.decode("", ""))
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Calls the base setup first, then binds this layout's views. The non-null casts on findView
     * results throw if an id is missing or points to another view type.
     */
    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)
        if (activity != null) {
            InterstitialAdHelper.preload(activity!!)
            SplashAdHelper.preload(activity!!)
        }

        actionIdText = view?.findViewById(R.id.tv_action_id)
        testTimeText = findView(R.id.test_time) as TextView?
        adLayout = findView(R.id.ll_do_action_ad_layout) as LinearLayout
        toastContainer = findView(R.id.toast_container) as FrameLayout
        backIcon = findView(R.id.action_iv_back) as ImageView
        orderNumberText = findView(R.id.action_tv_order_number) as TextView
        lastTimeText = findView(R.id.action_tv_exe_last_time) as TextView
        actionPlaceholder = findView(R.id.view_place_holder)
        maskView = view?.findViewById(R.id.mask_view)
        actionGroup = view?.findViewById(R.id.action_group)
        playPauseIcon = view?.findViewById(R.id.play_pause_img)
        endPercentGuideline = view?.findViewById(R.id.end_percent_guideline)

        // Toggles the overlay on tap, using the mask's visibility as the shown/hidden flag.
        actionPlayView.setOnClickListener { v ->
            if (maskView != null && maskView!!.visibility == View.VISIBLE) {
                hideOverlay()
            } else {
                showOverlay()
            }
        }
        backIcon?.setOnClickListener { v ->
            hideOverlay()
            super.onQuitClicked()
        }

        // Converts the 0-based index to a 1-based label; index 2 of 10 actions shows "3/10".
        val actionNum = sharedData.currentIndex() + 1
        val totalActionNum = sharedData.actionList.size
        orderNumberText?.text = actionNum.toString() + "/" + totalActionNum
        // Total time is the time already exercised plus this action's ticks; onTimerEvent
        // refreshes it with the same sum.
        lastTimeText?.text = TimeFormatter.format(sharedData.totalExercisedTime() + currentTick)
        // A view keeps one click listener, so this replaces the earlier one; it calls the base
        // onQuitClicked directly, bypassing this class's override.
        backIcon?.setOnClickListener { v ->
            super.onQuitClicked()
        }

        progressBar?.progressDrawable = UiResources.INSTANCE.getDoActionProgressDrawable()
        // settingsButton may be any view; only an ImageView gets the voice icon.
        val settingsIv = settingsButton
        if (settingsIv != null && settingsIv is ImageView && context != null) {
            settingsIv.setImageResource(R.drawable.wp_icon_exe_voice)
        }

        // Speaks the longest and the shortest guide tip text
        val onTestTimeClick: (View) -> Unit = { view ->
            val exercises = ExerciseUtils.loadActionMap(requireContext())
            var shortest = StringDecoder.decode("", "")
            var longest = ""
            exercises!!.mapValues { entry ->
                for (tip in entry.value.coachTips!!) {
                    // Empty tips are skipped, so they never count as shortest.
                    if (tip.tips.length > 0) {
                        // The strict comparisons keep the first tip found when lengths tie.
                        if (tip.tips.length > longest.length) {
                            longest = tip.tips
                        }
                        // shortest starts from a decoded value, so only a tip strictly shorter
                        // than that value replaces it.
                        if (tip.tips.length < shortest.length) {
                            shortest = tip.tips
                        }
                    }
                }
            }
            AdManager.getInstance().speak(requireContext(), longest, false, object : ResultCallback() {
                // The speak result is ignored; both texts are queued back to back.
                override fun onResult(text: String) {
                }
            })
            AdManager.getInstance().speak(requireContext(), shortest, false, object : ResultCallback() {
                override fun onResult(text: String) {
                }
            })
            if (activity != null) {
                // Preloading runs after the speak requests on every tap of the test view.
                BannerAdHelper.preload(activity!!)
                RewardAdHelper.preload(activity!!)
            }
        }
        // The tap handler reloads the whole action map on every tap.
        testTimeText?.setOnClickListener { view -> onTestTimeClick(view) }

        if (context != null) {
            val state = sharedData
            if (state != null && state.workoutVo != null && context != null) {
                // The two sizes are compared as ratios against wideScreenRatio in both orientation
                // branches below.
                val screenWidth = AdPositionHelper.getScreenWidth(context!!)
                val screenHeight = AdPositionHelper.getScreenHeight(context!!)
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Landscape counts as extra long when width/height exceeds 2.0 and height is
                    // under 1080. For example, 2160x720 (ratio 3.0) qualifies, while 2340x1080
                    // fails on height.
                    if (screenWidth.toFloat() / screenHeight > wideScreenRatio && screenHeight < 1080) {
                        // Cutout insets exist only from API 28. The check is posted so that
                        // rootWindowInsets is read after the decor view is attached, since it is
                        // null before that.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            val decorView = activity?.window?.decorView
                            decorView?.post {
                                val cutOut = decorView.rootWindowInsets?.displayCutout
                                if (cutOut == null) {
                                    layoutForOrientation(screenWidth, screenHeight, 0)
                                    return@post
                                }
                                // The guidelines move by the cutout's safe insets, and the left
                                // inset is also passed on to offset the back icon.
                                leftGuide?.setGuidelineBegin(cutOut.safeInsetLeft)
                                rightGuide?.setGuidelineEnd(cutOut.safeInsetRight)
                                topGuide?.setGuidelineBegin(cutOut.safeInsetTop)
                                bottomGuide?.setGuidelineEnd(cutOut.safeInsetBottom)
                                layoutForOrientation(screenWidth, screenHeight, cutOut.safeInsetLeft)
                            }
                        } else {
                            layoutForOrientation(screenWidth, screenHeight, 0)
                        }
                        // The black background fills the side bands left by the placeholder
                        // margins from layoutForOrientation.
                        actionLy.setBackgroundColor(ContextCompat.getColor(context!!, R.color.black))
                    }
                } else {
                    // Portrait counts as extra long when height/width exceeds 2.0 and width is
                    // under 1000. For example, 720x1520 (ratio 2.11) qualifies, and the
                    // placeholder is then set to 44% of the parent height.
                    if (screenHeight.toFloat() / screenWidth > wideScreenRatio && screenWidth < 1000) {
                        val layoutParams = actionPlaceholder?.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.matchConstraintPercentHeight = 0.44f
                        actionPlaceholder?.layoutParams = layoutParams
                    }
                }
            }
        }

        // The exercise id is shown only when both the installation debug flag and the debug
        // preference are on.
        if (InstallationTokenLogger.debugEnabled && AppPrefs.isDebugEnabled(context)) {
            actionIdText?.text = sharedData.currentExercise().id.toString()
            actionIdText?.visibility = View.VISIBLE
        } else {
            actionIdText?.visibility = View.GONE
        }

        // setupNavButtons sets prevButton back to VISIBLE in landscape, so which state remains
        // depends on which of the two runs last.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            prevButton.visibility = View.GONE
            nextButton.visibility = View.GONE
        }
    }

    /**
     * DislikeController here is the import alias for TrainingTipProvider, built over the shared
     * data.
     */
    override fun createActionController(): ActionController = DoActionController(sharedData)

    @SuppressLint("SourceLockedOrientationActivity")
    override fun bindOrientationButton() {
        if (!isAdded) {
            return
        }
        val orientation = resources.configuration.orientation
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> orientationButton?.setImageResource(R.drawable.wp_icon_exe_screen_b)
            Configuration.ORIENTATION_LANDSCAPE -> orientationButton?.setImageResource(R.drawable.wp_icon_exe_screen_a)
        }

        orientationButton?.setOnClickListener {
            if (!isAdded) {
                return@setOnClickListener
            }
            hideOverlay()
            // The orientation is read again at tap time rather than taken from the bind-time
            // value, so it reflects any rotation since.
            val orientation = resources.configuration.orientation
            when (orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    activity!!.requestedOrientation = (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    orientationButton?.setImageResource(R.drawable.wp_icon_exe_screen_b)
                }
                Configuration.ORIENTATION_LANDSCAPE -> {
                    activity!!.requestedOrientation = (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    orientationButton?.setImageResource(R.drawable.wp_icon_exe_screen_a)
                }
            }
        }
    }

    /**
     * Plays sound 0 on each ready-count step unless voice is muted, then lets the base show the
     * number.
     */
    override fun showReadyCount(time: Int) {
        if (!isAdded) {
            return
        }
        if (!AdManager.isVoiceMuted()) {
            SoundSettings.playSound(0)
        }
        super.showReadyCount(time)
    }

    /**
     * Hides the overlay before the base finishes the action, so no auto-hide is left pending
     * across actions.
     */
    override fun finishAction() {
        hideOverlay()
        super.finishAction()
    }

    /**
     * Title-cases the exercise name only for the single language matched by the decoded code;
     * other languages show it as stored. Both the name and the info icon open the action info,
     * with a single-click guard.
     */
    override fun updateActionName() {
        if (!isAdded) {
            return
        }
        if (StringDecoder.decode("", "") == LocaleHelper.getLanguage(context)) {
            actionNameText.text = TextFormatter.toTitleCase(sharedData.currentExercise().name)
        } else {
            actionNameText.text = sharedData.currentExercise().name
        }
        actionNameText.onSingleClick { v -> showActionInfo() }
        findView(R.id.action_iv_info)?.onSingleClick { v -> showActionInfo() }
    }

    /**
     * Clears the activity's first-resume flag before opening the sound options screen with request
     * value 2.
     */
    override fun openSettings() {
        hideOverlay()
        ActionActivity.setFirstResume(false)
        SoundOptionsActivity.start(activity, 2)
    }

    /**
     * Ignored when detached; otherwise it hides the overlay and cancels its timer before the base
     * quit flow.
     */
    override fun onQuitClicked() {
        if (!isAdded) {
            return
        }
        hideOverlay()
        super.onQuitClicked()
    }

    /**
     * Drops the pending auto-hide so it cannot touch views after they are destroyed.
     */
    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * Audio is muted only while more than one ready-count step remains; the event is logged before
     * the base shows the info.
     */
    override fun showActionInfo() {
        if (!isAdded) {
            return
        }
        hideOverlay()
        if (readyCountDown > 1) {
            AdManager.getInstance().muteAudio(context)
        }
        ActionEvents.log(StringDecoder.decode("", ""))
        super.showActionInfo()
    }

    /**
     * Runs in order: feedback toast, action reset, play view resume, then removal of
     * DislikeFragment by the tag handleLike used. If no fragment has that tag, the transaction is
     * never committed.
     */
    override fun closeDislikeFragment() {
        if (isAdded) {
            showFeedbackToast()
            resetAction()
            actionPlayView.resume()
            val transaction = childFragmentManager.beginTransaction()
            val dislikeFragment = childFragmentManager.findFragmentByTag(StringDecoder.decode("", ""))
            if (dislikeFragment != null) {
                transaction.remove(dislikeFragment)
                transaction.commitAllowingStateLoss()
            }
        }
    }

    /**
     * Puts the title and icon into the running state (pause icon and "pause" label), then calls
     * setPaused(false).
     */
    override fun showPrevAction() {
        if (!isAdded) {
            return
        }
        // The inline icon is 24dp square, converted to pixels for the drawable bounds.
        val size = AdPositionHelper.dpToPx(activity, 24f)
        val drawable = resources.getDrawable(R.drawable.wp_icon_exe_pause)
        playPauseIcon?.setImageResource(R.drawable.ic_pause)
        if (drawable != null) {
            try {
                drawable.setBounds(0, 0, size, size)
                val imageSpan = IconSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE)
                val text = getString(R.string.pause)
                // The label gets two spaces, and the icon span covers the space farthest from the
                // text. In RTL that is the last character, in LTR the first, so the other space
                // separates icon and text.
                if (LayoutDirectionUtils.isRtl(activity)) {
                    val spannableText = SpannableString(text + "  ")
                    spannableText.setSpan(
                        imageSpan,
                        spannableText.length - 1,
                        spannableText.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    titleView?.text = spannableText
                } else {
                    val spannableText = SpannableString("  " + text)
                    spannableText.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    titleView?.text = spannableText
                }
            } catch (e: Exception) {
            }
        }
        setPaused(false)
    }

    /**
     * Mirrors showPrevAction for the paused state: it hides the overlay, shows the play icon and
     * "continue" label, then calls setPaused(true).
     */
    override fun showNextAction() {
        if (!isAdded) {
            return
        }
        val size = AdPositionHelper.dpToPx(activity, 24f)
        val drawable = resources.getDrawable(R.drawable.wp_icon_exe_continue)
        hideOverlay()
        playPauseIcon?.setImageResource(R.drawable.ic_play)
        if (drawable != null) {
            try {
                drawable.setBounds(0, 0, size, size)
                val imageSpan = IconSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE)
                val text = getString(R.string.wp_continue_text)
                if (LayoutDirectionUtils.isRtl(activity)) {
                    val spannableText = SpannableString(text + "  ")
                    spannableText.setSpan(
                        imageSpan,
                        spannableText.length - 1,
                        spannableText.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    titleView?.text = spannableText
                } else {
                    val spannableText = SpannableString("  " + text)
                    spannableText.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    titleView?.text = spannableText
                }
            } catch (e: Exception) {
            }
        }
        setPaused(true)
    }

    /**
     * Returning during a break re-applies the paused UI; setPaused(true) runs again after
     * showNextAction already set it.
     */
    override fun onResume() {
        super.onResume()
        if (activity is ActionActivity) {
            (activity as ActionActivity).refreshSystemBars()
        }
        if (mState == ACTION_BREAK) {
            showNextAction()
            setPaused(true)
        }
    }

    /**
     * Speaks an empty text with the flag true, and its callback tells the controller the voice is
     * ready. The cast throws unless controller is a SpeakingController, and context!! throws if
     * the fragment is detached.
     */
    override fun onStop() {
        super.onStop()
        val audioMgr: SpeakingController? = controller as SpeakingController
        AudioManager.getInstance().speak(context!!, "", true, object : ResultCallback() {
            override fun onResult(text: String) {
                if (audioMgr != null) {
                    audioMgr.onVoiceReady()
                }
            }
        }, false)
    }

    /**
     * Calls the base first, then adjusts it. prevButton is INVISIBLE, keeping its space, only on
     * the first action in portrait; landscape gets the new arrow drawables on the labels.
     */
    override fun setupNavButtons() {
        super.setupNavButtons()
        if (!isAdded) {
            return
        }
        val orientation = resources.configuration.orientation
        if (sharedData.currentIndex() == 0 && orientation != Configuration.ORIENTATION_LANDSCAPE) {
            prevButton.visibility = View.INVISIBLE
        } else {
            prevButton.visibility = View.VISIBLE
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && context != null) {
            val nextDrawable = ContextCompat.getDrawable(context!!, R.drawable.ic_action_next_new)
            val preDrawable = ContextCompat.getDrawable(context!!, R.drawable.ic_action_pre_new)
            prevLabel?.setCompoundDrawablesWithIntrinsicBounds(preDrawable, null, null, null)
            nextLabel?.setCompoundDrawablesWithIntrinsicBounds(nextDrawable, null, null, null)
        }
    }

    /**
     * Acts only on status 1 events and ignores them while paused. A positive readyCountDown shows
     * its value, decrements and returns, so no tick is counted. At 0 it becomes -1, the view hides
     * and startAction runs once the ready voice finishes; the same event then counts its first
     * tick.
     */
    @SuppressLint("RestrictedApi")
    override fun onTimerEvent(event: TimerEvent?) {
        if (event != null) {
            try {
                if (event.status != 1) {
                    return
                }
                if (mState == ACTION_PAUSE) {
                    return
                }
                if (isTimedAction || hasReadyCountDown()) {
                    val count = readyCountDown
                    if (count > 0) {
                        showReadyCount(count)
                        readyCountDown--
                        return
                    } else if (count == 0) {
                        readyCountDown = -1
                        readyCountDownView.visibility = View.GONE
                        soundPlayer.speakReady(activity) {
                            startAction()
                        }
                    }
                }
                currentTick++
                if (isTimedAction) {
                    // For a timed action of T seconds, counts 0 to T-1 are spoken as 1 to T, count
                    // T plays sound 1, and the next tick finishes. With T = 30 the beep comes on
                    // tick 31 and the finish on tick 32.
                    if (currentCount <= sharedData.currentAction().time - 1) {
                        updateProgress()
                        currentCount++
                        sharedData.currentProgress = currentCount
                        soundPlayer.speakCount(activity, currentCount, isAutoCount, voiceListener())
                    } else if (currentCount <= sharedData.currentAction().time) {
                        updateProgress()
                        SoundSettings.playSound(1)
                        currentCount++
                    } else {
                        updateProgress()
                        stopCounting()
                        finishAction()
                    }
                } else {
                    // For repetitions the voice callback sets currentCount to startTime - 1, and
                    // the action finishes once startTime reaches time + 1; with 10 reps, startTime
                    // 11 ends it. isAutoMode is always false here, so only isAutoCount gates it.
                    soundPlayer.speakProgress(activity, currentTick, isAutoCount, playCountVoice, voiceListener()) { startTime ->
                        if (!isAutoMode() && isAutoCount) {
                            currentCount = startTime - 1
                            updateProgress()
                            if (startTime >= sharedData.currentAction().time + 1) {
                                stopCounting()
                                finishAction()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Errors are only printed, so the progress layout and time label below still
                // update for this tick.
                e.printStackTrace()
            }

            // isAutoMode always returns false, so the second branch starts progressLayout whenever
            // it is not already running.
            if (isAutoMode()) {
                val layout = progressLayout
                if (layout != null && sharedData.isCycleMode() && !layout.isRunning()) {
                    layout.start()
                }
            } else {
                val layout = progressLayout
                if (layout != null && !layout.isRunning()) {
                    layout.start()
                }
            }
            // For timed actions the total-time label stops once currentTick exceeds the action
            // time, so the finishing ticks do not inflate it.
            if (isTimedAction && currentTick > sharedData.currentAction().time) {
                return
            }

            lastTimeText?.text = TimeFormatter.format(sharedData.totalExercisedTime() + currentTick)
        }
    }

    /**
     * If detached, or in portrait, it uses the shared formatter. In landscape it shows the raw
     * number, or a decoded placeholder when the value is negative.
     */
    private fun formatCountdown(countdown: Int): String? {
        if (!isAdded) {
            return CountdownFormatter.format(countdown)
        }
        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return if (countdown < 0) StringDecoder.decode("", "") else countdown.toString()
        }
        return CountdownFormatter.format(countdown)
    }

    /**
     * Timed actions show the remaining time; time 30 and t 12 give 18. After the ready count with
     * auto count on, it shows "t/target" with t capped, so t 12 and target 10 give "10/10".
     * Otherwise it shows the target alone.
     */
    override fun updateCountText(t: Int) {
        if (!isAdded) {
            return
        }
        val map = sharedData.currentAction().time
        if (isTimedAction) {
            countText.text = formatCountdown(map - t)
            return
        }
        if (readyCountDown <= 0 && isAutoCount) {
            val tt = if (t > map) map else t
            countText.text = "$tt/$map"
            return
        }
        countText.text = "" + map
    }

    /**
     * Posted so it runs after layout, and only if canUpdateUi allows. max is the number of actions
     * and progress the 1-based position, so index 0 of 8 shows 1/8.
     */
    override fun initProgressBar(progressBar: ProgressBar, root: ViewGroup) {
        progressBar?.post {
            if (canUpdateUi()) {
                progressBar?.max = sharedData.actionList.size
                progressBar?.progress = (sharedData.currentIndex() + 1)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.wp_fragment_do_action_3d

    fun shouldShowGuide(): Boolean = false

    /**
     * Only mutes audio; used by the 1000 result path.
     */
    private fun markFinished() {
        AdManager.getInstance().muteAudio(context)
    }

    /**
     * Constant false; onTimerEvent branches on it in two places.
     */
    private fun isAutoMode(): Boolean {
        return false
    }

    /**
     * The play/pause icon is shown only for timed or auto-counted actions. Each call posts another
     * 15-second hide, and hideOverlay removes all of them.
     */
    private fun showOverlay() {
        maskView?.visibility = View.VISIBLE
        actionGroup?.visibility = View.VISIBLE
        if (!isAutoCount && !isTimedAction) {
            playPauseIcon?.visibility = View.GONE
        } else {
            playPauseIcon?.visibility = View.VISIBLE
        }
        handler.postDelayed({
            maskView?.visibility = View.INVISIBLE
            actionGroup?.visibility = View.GONE
        }, 15000)
    }

    /**
     * Does nothing if detached. Otherwise it narrows the placeholder to a 2:1 area centred on
     * screen and anchors the back icon, settings button, end guideline and progress bar to it.
     */
    private fun layoutForOrientation(screenWidth: Int, screenHeight: Int, insetLeft: Int) {
        if (!isAdded) {
            return
        }

        val placeParams1 = (actionPlaceholder?.layoutParams as ConstraintLayout.LayoutParams?)
        // The side margin is half of the width beyond 2 x height; 2160x720 gives (2160 - 1440) / 2
        // = 360 px on each side.
        val placeWidth = (screenWidth - screenHeight * wideScreenRatio).toInt() / 2

        placeParams1?.marginStart = placeWidth
        placeParams1?.marginEnd = placeWidth
        actionPlaceholder?.layoutParams = placeParams1

        val backIconParams1 = backIcon?.layoutParams as ConstraintLayout.LayoutParams?
        backIconParams1?.leftToLeft = R.id.view_place_holder
        backIconParams1?.startToStart = R.id.view_place_holder
        // -1 is ConstraintLayout's UNSET, removing the left-to-right constraint so the
        // left-to-left anchor above applies.
        backIconParams1?.leftToRight = -1
        // Adds the cutout's left inset (0 without a cutout) to a 12dp margin, keeping the icon
        // clear of the notch.
        backIconParams1?.leftMargin = insetLeft + resources.getDimensionPixelSize(R.dimen.dp_12)
        backIcon?.layoutParams = backIconParams1

        val param = settingsButton?.layoutParams as ConstraintLayout.LayoutParams?
        param?.rightToRight = R.id.view_place_holder
        settingsButton?.layoutParams = param

        val endPercentParam = endPercentGuideline?.layoutParams as ConstraintLayout.LayoutParams?
        endPercentParam?.rightToRight = R.id.action_iv_rotate
        endPercentParam?.endToEnd = R.id.action_iv_rotate
        // The end guideline now hangs off the rotate button with a 30dp margin instead of its
        // previous parent anchor.
        endPercentParam?.marginEnd = resources.getDimensionPixelSize(R.dimen.dp_30)
        endPercentGuideline?.layoutParams = endPercentParam

        val bigParam1 = progressBar?.layoutParams as ConstraintLayout.LayoutParams?
        bigParam1?.leftToLeft = R.id.view_place_holder
        bigParam1?.rightToRight = R.id.view_place_holder
        progressBar?.layoutParams = bigParam1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 110 is handled here. RESULT_OK posts ToggleEvent(false) on the default
        // EventBus; 1000 resets the countdown text, resumes and mutes; 1001 resumes and opens the
        // action info; any other result just resumes.
        if (requestCode == 110) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    EventHub.getDefault().post(ToggleEvent(false))
                }
                1000 -> {
                    resetCountdownText()
                    setPaused(false)
                    markFinished()
                }
                1001 -> {
                    setPaused(false)
                    showActionInfo()
                }
                else -> {
                    setPaused(false)
                }
            }
        }
    }

    /**
     * Turns off auto play on the host and shows an empty ready-count view. The cast throws if the
     * host is not an ActionActivity.
     */
    private fun resetCountdownText() {
        if (!isAdded) {
            return
        }
        val actionActivity = activity as ActionActivity
        actionActivity.isAutoPlay = false
        readyCountDownView.text = ""
        readyCountDownView.visibility = View.VISIBLE
    }

    /**
     * Shown only when attached and the toast container was found in setupViews.
     */
    private fun showFeedbackToast() {
        if (!isAdded) {
            return
        }
        if (toastContainer != null) {
            MessageBanner.showSuccess(activity, toastContainer!!,
                getString(R.string.action_rate_feedback, ""), true)
        }
    }

    /**
     * The timer is held back while RuntimeFlags reports the info screen as shown.
     */
    override fun shouldStartTimer(): Boolean {
        if (RuntimeFlags.getInstance().infoShown) {
            return false
        } else {
            return true
        }
    }

    /**
     * The first stored record matching both workout and exercise decides the state: 0 selects
     * like, 1 selects dislike, 2 clears both. Any other status leaves the buttons unchanged but
     * still stops the search.
     */
    private fun refreshLikeState() {
        if (!isAdded) {
            return
        }

        val dislikes = DislikePref.dislikes
        for (dislike in dislikes) {
            if (dislike.getWorkoutId() == sharedData.workoutVo.workoutId &&
                dislike.getActionId() == sharedData.currentExercise().id
            ) {
                when (dislike.getStatus()) {
                    0 -> {
                        likeButton?.isSelected = true
                        dislikeButton?.isSelected = false
                    }
                    1 -> {
                        dislikeButton?.isSelected = true
                        likeButton?.isSelected = false
                    }
                    2 -> {
                        dislikeButton?.isSelected = false
                        likeButton?.isSelected = false
                    }
                }
                return
            }
        }

        // With no matching record, both buttons are cleared so a previous exercise's selection
        // does not carry over.
        dislikeButton?.isSelected = false
        likeButton?.isSelected = false
    }
}
