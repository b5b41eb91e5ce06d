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
import audio.AudioManager
import banner.BannerAdHelper
import bus.EventHub
import callback.ResultCallback
import challenge.ChallengeSession
import app.common.StringDecoder
import controller.SpeakingController
import event.TimerEvent
import event.ToggleEvent
import app.ui.helpers.ActionController
import app.ui.helpers.AdPositionHelper
import helpers.CountdownFormatter
import app.ui.helpers.LayoutDirectionUtils
import helpers.PlaybackHelper
import app.ui.helpers.ViewAnimUtils
import interstitial.InterstitialAdHelper
import logging.Logger
import manager.ExerciseManager
import app.player.dislike.PlayActionFragment
import reward.RewardAdHelper
import app.settings.AppPrefs
import app.settings.UiResources
import app.base.IconSpan
import speech.AdManager
import speech.SoundSettings
import splash.SplashAdHelper
import time.TimeFormatter
import app.toast.MessageBanner
import analytics.EventLogger
import tools.onSingleClick
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.ActionActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.SoundOptionsActivity
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.like.DislikePref
import yoga.beginners.workout.dailyyoga.weightloss.utils.InstallationTokenLogger
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter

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
    private var handler: Handler = Handler(Looper.getMainLooper())

    // Aspect ratio above which the screen is treated as extra long
    private val wideScreenRatio = 2.0f

    override fun setupLikeButtons() {
        if (!isAdded) {
            return
        }
        val workoutId = appState.workoutVo.workoutId
        getDislikeButton()?.setImageResource(UiResources.getDislikeSelector())
        getLikeButton()?.setImageResource(UiResources.getLikeSelector())
        val activity = activity as ActionActivity
        val state = activity.getDayInfo()!!
        val daySerial = state.getDay()

        refreshLikeState()
        getDislikeButton()?.setOnClickListener {
            hideOverlay()
            handleLike(workoutId, daySerial)
        }

        getLikeButton()?.setOnClickListener {
            hideOverlay()
            handleDislike(workoutId, daySerial)
        }
    }

    private fun hideOverlay() {
        handler.removeCallbacksAndMessages(null)
        maskView?.visibility = View.INVISIBLE
        actionGroup?.visibility = View.GONE
    }

    private fun handleLike(workoutId: Long, daySerial: Int) {
        if (!isAdded) {
            return
        }

        ViewAnimUtils.pulse(getDislikeButton())

        val dislikeButton = getDislikeButton()
        if (dislikeButton != null && dislikeButton.isSelected) {
            getDislikeButton()?.isSelected = false
            ChallengeSession.updateWorkoutDislike(workoutId, appState.getCurrentAction().id, 2)
            return
        }

        val name: String
        if (CourseRecommender.isChallengeWorkout(appState.workoutVo!!.workoutId)) {
            name = StringDecoder.decode("", "")
        } else if (CourseRecommender.isCourseWorkout(appState.workoutVo!!.workoutId)) {
            name = StringDecoder.decode("", "")
        } else {
            name = StringDecoder.decode("", "")
        }
        EventLogger.logEvent(
            context,
            name,
            appState.workoutVo.workoutId.toString() + "_" + appState.getCurrentIndex() + "_" + appState.getCurrentAction().id
        )

        getDislikeButton()?.isSelected = true
        getLikeButton()?.isSelected = false
        ChallengeSession.updateWorkoutDislike(workoutId, appState.getCurrentAction().id, 1)
        onDislikeChosen()

        val manager = H().l()
        manager.r(
            R.id.action_main_container,
            DislikeFragment.newInstance(
                appState.workoutVo,
                appState.actionListVo.actionId,
                appState.getCurrentAction().id,
                appState.getCurrentIndex(),
                appState.actionListVo,
                daySerial
            ),
            StringDecoder.decode("", "")
        )
        manager.j()
    }

    private fun handleDislike(workoutId: Long, daySerial: Int) {
        if (!isAdded) {
            return
        }

        ViewAnimUtils.pulse(getLikeButton())

        val likeButton = getLikeButton()
        if (likeButton != null && likeButton.isSelected) {
            getLikeButton()?.isSelected = false
            ChallengeSession.updateWorkoutDislike(workoutId, appState.getCurrentAction().id, 2)
            return
        }

        val name: String
        if (CourseRecommender.isChallengeWorkout(appState.workoutVo!!.workoutId)) {
            name = StringDecoder.decode("", "")
        } else if (CourseRecommender.isCourseWorkout(appState.workoutVo!!.workoutId)) {
            name = StringDecoder.decode("", "")
        } else {
            name = StringDecoder.decode("", "")
        }
        EventLogger.logEvent(
            context,
            name,
            appState.workoutVo.workoutId.toString() + "_" + appState.getCurrentIndex() + "_" + appState.getCurrentAction().id
        )

        getDislikeButton()?.isSelected = false
        getLikeButton()?.isSelected = true
        ChallengeSession.updateWorkoutDislike(workoutId, appState.getCurrentAction().id, 0)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Logger.tag(StringDecoder.decode("", "")).debug(StringDecoder.decode("", ""))
        super.onConfigurationChanged(newConfig)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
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

        actionView?.setOnClickListener { v ->
            if (maskView != null && maskView!!.visibility == View.VISIBLE) {
                hideOverlay()
            } else {
                showOverlay()
            }
        }
        backIcon?.setOnClickListener { v ->
            hideOverlay()
            exitAction()
        }

        val actionNum = appState.getCurrentIndex() + 1
        val totalActionNum = appState.actions.size
        orderNumberText?.text = actionNum.toString() + "/" + totalActionNum
        lastTimeText?.text = TimeFormatter.formatTime(appState.getElapsedTime() + elapsedSeconds)
        backIcon?.setOnClickListener { v ->
            exitAction()
        }

        getProgressBar()?.progressDrawable = UiResources.getDoActionProgressDrawable()
        val settingsIv = getSettingsButton()
        if (settingsIv != null && settingsIv is ImageView && context != null) {
            settingsIv.setImageResource(R.drawable.wp_icon_exe_voice)
        }

        // Speaks the longest and the shortest guide tip text
        val onTestTimeClick: (View) -> Unit = { view ->
            val exercises = ExerciseManager.getInstance().getExercises(context)
            var shortest = StringDecoder.decode("", "")
            var longest = ""
            exercises!!.mapValues { entry ->
                for (tip in entry.value.tips!!) {
                    if (tip.getText().length > 0) {
                        if (tip.getText().length > longest.length) {
                            longest = tip.getText()
                        }
                        if (tip.getText().length < shortest.length) {
                            shortest = tip.getText()
                        }
                    }
                }
            }
            AdManager.getInstance().speak(context, longest, false, object : ResultCallback {
                override fun onResult(text: String) {
                }
            })
            AdManager.getInstance().speak(context, shortest, false, object : ResultCallback {
                override fun onResult(text: String) {
                }
            })
            if (activity != null) {
                BannerAdHelper.preload(activity!!)
                RewardAdHelper.preload(activity!!)
            }
        }
        testTimeText?.setOnClickListener { view -> onTestTimeClick(view) }

        if (context != null) {
            val state = appState
            if (state != null && state.workoutVo != null && context != null) {
                val screenWidth = AdPositionHelper.getScreenWidth(context!!)
                val screenHeight = AdPositionHelper.getScreenHeight(context!!)
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (screenWidth.toFloat() / screenHeight > wideScreenRatio && screenHeight < 1080) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            val decorView = activity?.window?.decorView
                            decorView?.post {
                                val cutOut = decorView.rootWindowInsets?.displayCutout
                                if (cutOut == null) {
                                    layoutForOrientation(screenWidth, screenHeight, 0)
                                    return@post
                                }
                                getLeftGuideline()?.setGuidelineBegin(cutOut.safeInsetLeft)
                                getRightGuideline()?.setGuidelineEnd(cutOut.safeInsetRight)
                                getTopGuideline()?.setGuidelineBegin(cutOut.safeInsetTop)
                                getBottomGuideline()?.setGuidelineEnd(cutOut.safeInsetBottom)
                                layoutForOrientation(screenWidth, screenHeight, cutOut.safeInsetLeft)
                            }
                        } else {
                            layoutForOrientation(screenWidth, screenHeight, 0)
                        }
                        rootLayout?.setBackgroundColor(ContextCompat.getColor(context!!, R.color.black))
                    }
                } else {
                    if (screenHeight.toFloat() / screenWidth > wideScreenRatio && screenWidth < 1000) {
                        val layoutParams = actionPlaceholder?.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.W = 0.44f
                        actionPlaceholder?.layoutParams = layoutParams
                    }
                }
            }
        }

        if (InstallationTokenLogger.getDebugEnabled() && AppPrefs.isDebugEnabled(context)) {
            actionIdText?.text = appState.currentExercise.id.toString()
            actionIdText?.visibility = View.VISIBLE
        } else {
            actionIdText?.visibility = View.GONE
        }

        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            prevLayout?.visibility = View.GONE
            nextLayout?.visibility = View.GONE
        }
    }

    override fun createController(): ActionController = DoActionController(appState)

    @SuppressLint("SourceLockedOrientationActivity")
    override fun setupOrientationButton() {
        if (!isAdded) {
            return
        }
        val orientation = resources.configuration.orientation
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> getOrientationButton()?.setImageResource(R.drawable.wp_icon_exe_screen_b)
            Configuration.ORIENTATION_LANDSCAPE -> getOrientationButton()?.setImageResource(R.drawable.wp_icon_exe_screen_a)
        }

        getOrientationButton()?.setOnClickListener {
            if (!isAdded) {
                return@setOnClickListener
            }
            hideOverlay()
            val orientation = resources.configuration.orientation
            when (orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    activity!!.requestedOrientation = (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    getOrientationButton()?.setImageResource(R.drawable.wp_icon_exe_screen_b)
                }
                Configuration.ORIENTATION_LANDSCAPE -> {
                    activity!!.requestedOrientation = (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    getOrientationButton()?.setImageResource(R.drawable.wp_icon_exe_screen_a)
                }
            }
        }
    }

    override fun speakCountdown(time: Int) {
        if (!isAdded) {
            return
        }
        if (AdManager.isEnabled()) {
            SoundSettings.setVoiceState(0)
        }
        super.speakCountdown(time)
    }

    override fun onActionFinish() {
        hideOverlay()
        super.onActionFinish()
    }

    override fun showActionName() {
        if (!isAdded) {
            return
        }
        if (StringDecoder.decode("", "") == LocaleHelper.getLanguage(context)) {
            actionNameText.text = TextFormatter.toTitleCase(appState.getCurrentActionInfo().name)
        } else {
            actionNameText.text = appState.getCurrentActionInfo().name
        }
        actionNameText.onSingleClick { v -> openActionInfo() }
        findView(R.id.action_iv_info).onSingleClick { v -> openActionInfo() }
    }

    override fun openSoundOptions() {
        hideOverlay()
        ActionActivity.setResumeOnReturn(false)
        SoundOptionsActivity.start(activity, 2)
    }

    override fun onExitClick() {
        if (!isAdded) {
            return
        }
        hideOverlay()
        exitAction()
    }

    override fun S0() {
        handler.removeCallbacksAndMessages(null)
        super.S0()
    }

    override fun openActionInfo() {
        if (!isAdded) {
            return
        }
        hideOverlay()
        if (readyCountdown > 1) {
            AdManager.getInstance().stop(context)
        }
        ActionEvents.log(StringDecoder.decode("", ""))
        super.openActionInfo()
    }

    override fun onFeedbackClosed() {
        if (isAdded) {
            showFeedbackToast()
            resetFeedbackState()
            actionView.resume()
            val transaction = H().l()
            val f1 = H().g0(StringDecoder.decode("", ""))
            if (f1 != null) {
                transaction.p(f1)
                transaction.j()
            }
        }
    }

    override fun showPlayingState() {
        if (!isAdded) {
            return
        }
        val size = AdPositionHelper.dpToPx(activity, 24f)
        val drawable = resources.getDrawable(R.drawable.wp_icon_exe_pause)
        playPauseIcon?.setImageResource(R.drawable.ic_pause)
        if (drawable != null) {
            try {
                drawable.setBounds(0, 0, size, size)
                val imageSpan = IconSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE)
                val text = getString(R.string.pause)
                if (LayoutDirectionUtils.isRtl(activity)) {
                    val spannableText = SpannableString(text + "  ")
                    spannableText.setSpan(
                        imageSpan,
                        spannableText.length - 1,
                        spannableText.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    getTitleView()?.text = spannableText
                } else {
                    val spannableText = SpannableString("  " + text)
                    spannableText.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    getTitleView()?.text = spannableText
                }
            } catch (e: Exception) {
            }
        }
        resumeTimer()
    }

    override fun showPausedState() {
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
                    getTitleView()?.text = spannableText
                } else {
                    val spannableText = SpannableString("  " + text)
                    spannableText.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    getTitleView()?.text = spannableText
                }
            } catch (e: Exception) {
            }
        }
        pauseTimer()
    }

    override fun g1() {
        super.g1()
        if (activity is ActionActivity) {
            (activity as ActionActivity).refreshState()
        }
        if (playState == statePaused) {
            showPausedState()
            pauseTimer()
        }
    }

    override fun j1() {
        super.j1()
        val audioMgr: SpeakingController? = controller as SpeakingController
        AudioManager.prepare(context!!, "", true, object : ResultCallback {
            override fun onResult(text: String) {
                if (audioMgr != null) {
                    audioMgr.onVoiceReady()
                }
            }
        }, false)
    }

    override fun updatePrevNextViews() {
        super.updatePrevNextViews()
        if (!isAdded) {
            return
        }
        val orientation = resources.configuration.orientation
        if (appState.getCurrentIndex() == 0 && orientation != Configuration.ORIENTATION_LANDSCAPE) {
            prevLayout.visibility = View.INVISIBLE
        } else {
            prevLayout.visibility = View.VISIBLE
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && context != null) {
            val nextDrawable = ContextCompat.getDrawable(context!!, R.drawable.ic_action_next_new)
            val preDrawable = ContextCompat.getDrawable(context!!, R.drawable.ic_action_pre_new)
            getPrevText()?.setCompoundDrawablesWithIntrinsicBounds(preDrawable, null, null, null)
            getNextText()?.setCompoundDrawablesWithIntrinsicBounds(nextDrawable, null, null, null)
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onTimerEvent(event: TimerEvent?) {
        if (event != null) {
            try {
                if (event.type != 1) {
                    return
                }
                if (playState == stateStopped) {
                    return
                }
                if (isTimedAction || isReadyStage()) {
                    val count = readyCountdown
                    if (count > 0) {
                        speakCountdown(count)
                        readyCountdown--
                        return
                    } else if (count == 0) {
                        readyCountdown = -1
                        readyCountdownText.visibility = View.GONE
                        controller.prepare(activity) { canStart ->
                            startAction()
                        }
                    }
                }
                elapsedSeconds++
                if (isTimedAction) {
                    if (currentSecond <= appState.getCurrentActionVo().time - 1) {
                        refreshTimeView()
                        currentSecond++
                        appState.currentTime = currentSecond
                        controller.onTick(activity, currentSecond, isCounting, getTipStyle())
                    } else if (currentSecond <= appState.getCurrentActionVo().time) {
                        refreshTimeView()
                        SoundSettings.setVoiceState(1)
                        currentSecond++
                    } else {
                        refreshTimeView()
                        onCountdownFinished()
                        onActionFinish()
                    }
                } else {
                    controller.onTimedTick(activity, elapsedSeconds, isCounting, repeatCount, getTipStyle()) { startTime ->
                        if (!isAutoMode() && isCounting) {
                            currentSecond = startTime - 1
                            refreshTimeView()
                            if (startTime >= appState.getCurrentActionVo().time + 1) {
                                onCountdownFinished()
                                onActionFinish()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (isAutoMode()) {
                val layout = getProgressLayout()
                if (layout != null && appState.isStarted() && !layout.isRunning) {
                    layout.start()
                }
            } else {
                val layout = getProgressLayout()
                if (layout != null && !layout.isRunning) {
                    layout.start()
                }
            }
            if (isTimedAction && elapsedSeconds > appState.getCurrentActionVo().time) {
                return
            }

            lastTimeText?.text = TimeFormatter.formatTime(appState.getElapsedTime() + elapsedSeconds)
        }
    }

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

    override fun updateTimeText(t: Int) {
        if (!isAdded) {
            return
        }
        val map = appState.getCurrentActionVo().time
        if (isTimedAction) {
            timeText.text = formatCountdown(map - t)
            return
        }
        if (readyCountdown <= 0 && isCounting) {
            val tt = if (t > map) map else t
            timeText.text = "$tt/$map"
            return
        }
        timeText.text = "" + map
    }

    override fun initProgressBar(progressBar: ProgressBar, root: ViewGroup) {
        getProgressBar()?.post {
            if (isProgressReady()) {
                getProgressBar()?.max = appState.actions.size
                getProgressBar()?.progress = (appState.getCurrentIndex() + 1)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.wp_fragment_do_action_3d

    override fun shouldShowGuide(): Boolean = false

    private fun markFinished() {
        PlaybackHelper.finish()
    }

    private fun isAutoMode(): Boolean {
        return false
    }

    private fun showOverlay() {
        maskView?.visibility = View.VISIBLE
        actionGroup?.visibility = View.VISIBLE
        if (!isCounting && !isTimedAction) {
            playPauseIcon?.visibility = View.GONE
        } else {
            playPauseIcon?.visibility = View.VISIBLE
        }
        handler.postDelayed({
            maskView?.visibility = View.INVISIBLE
            actionGroup?.visibility = View.GONE
        }, 15000)
    }

    private fun layoutForOrientation(screenWidth: Int, screenHeight: Int, insetLeft: Int) {
        if (!isAdded) {
            return
        }

        val placeParams1 = (actionPlaceholder?.layoutParams as ConstraintLayout.LayoutParams?)
        val placeWidth = (screenWidth - screenHeight * wideScreenRatio).toInt() / 2

        placeParams1?.marginStart = placeWidth
        placeParams1?.marginEnd = placeWidth
        actionPlaceholder?.layoutParams = placeParams1

        val backIconParams1 = backIcon?.layoutParams as ConstraintLayout.LayoutParams?
        backIconParams1?.e = R.id.view_place_holder
        backIconParams1?.t = R.id.view_place_holder
        backIconParams1?.f = -1
        backIconParams1?.leftMargin = insetLeft + resources.getDimensionPixelSize(R.dimen.dp_12)
        backIcon?.layoutParams = backIconParams1

        val param = getSettingsButton()?.layoutParams as ConstraintLayout.LayoutParams?
        param?.h = R.id.view_place_holder
        getSettingsButton()?.layoutParams = param

        val endPercentParam = endPercentGuideline?.layoutParams as ConstraintLayout.LayoutParams?
        endPercentParam?.h = R.id.action_iv_rotate
        endPercentParam?.v = R.id.action_iv_rotate
        endPercentParam?.marginEnd = resources.getDimensionPixelSize(R.dimen.dp_30)
        endPercentGuideline?.layoutParams = endPercentParam

        val bigParam1 = getProgressBar()?.layoutParams as ConstraintLayout.LayoutParams?
        bigParam1?.e = R.id.view_place_holder
        bigParam1?.h = R.id.view_place_holder
        getProgressBar()?.layoutParams = bigParam1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 110) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    EventHub.getDefault().post(ToggleEvent(false))
                }
                1000 -> {
                    resetCountdownText()
                    setSettingsShowing(false)
                    markFinished()
                }
                1001 -> {
                    setSettingsShowing(false)
                    openActionInfo()
                }
                else -> {
                    setSettingsShowing(false)
                }
            }
        }
    }

    private fun resetCountdownText() {
        if (!isAdded) {
            return
        }
        val actionActivity = activity as ActionActivity
        actionActivity.setActionLocked(false)
        readyCountdownText.text = ""
        readyCountdownText.visibility = View.VISIBLE
    }

    private fun showFeedbackToast() {
        if (!isAdded) {
            return
        }
        if (toastContainer != null) {
            MessageBanner.showSuccess(activity, toastContainer!!,
                getString(R.string.action_rate_feedback, ""), true)
        }
    }

    override fun shouldStartTimer(): Boolean {
        if ((activity as ActionActivity).isPreviewing()) {
            return false
        } else {
            return true
        }
    }

    private fun refreshLikeState() {
        if (!isAdded) {
            return
        }

        val dislikes = DislikePref.dislikes
        for (dislike in dislikes) {
            if (dislike.getWorkoutId() == appState.workoutVo.workoutId &&
                dislike.getActionId() == appState.getCurrentAction().id
            ) {
                when (dislike.getState()) {
                    0 -> {
                        getLikeButton()?.isSelected = true
                        getDislikeButton()?.isSelected = false
                    }
                    1 -> {
                        getDislikeButton()?.isSelected = true
                        getLikeButton()?.isSelected = false
                    }
                    2 -> {
                        getDislikeButton()?.isSelected = false
                        getLikeButton()?.isSelected = false
                    }
                }
                return
            }
        }

        getDislikeButton()?.isSelected = false
        getLikeButton()?.isSelected = false
    }
}
