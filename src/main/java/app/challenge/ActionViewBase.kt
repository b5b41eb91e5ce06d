/*
 * Sets up a get-ready page in a fixed order when its view is created. The views are bound first,
 * then the controller and container are built and any saved status is restored. Next the player is
 * loaded with the session's current frames and the countdown view is wired up, and the countdown
 * is started last. [actionStatus] is shared state: it is saved under [KEY_STATUS], read back
 * before the countdown starts, and checked by [startCountdown], so a page saved while paused comes
 * back paused.
 */
package app.challenge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import app.ui.helpers.ActionController
import challenge.ChallengeSession
import com.google.android.ui.widget.play.ActionPlayView
import events.TimerEvent
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * Base of the workout player's get-ready page: it shows the coming exercise playing and counts
 * [countDownSeconds] down, then hands over to the exercise page. Back asks [onEnterDisplay].
 */
abstract class ActionViewBase : Fragment() {

    val statusPlaying = 0
    val statusPaused = 1

    /** Whether the countdown runs ([statusPlaying]) or waits ([statusPaused]). */
    var actionStatus = statusPlaying

    /** Seconds the get-ready countdown runs. */
    var countDownSeconds = 10

    /** Seconds the countdown has run on this page. */
    var exercisedTime = 0

    /**
     * The session is fetched through playerSession() on every read; the page keeps no field of its
     * own for it.
     */
    val sharedData: ChallengeSession
        get() = playerSession()

    protected lateinit var countDownView: CountDownView
    protected lateinit var actionPlayer: ActionPlayView
    protected lateinit var titleView: TextView
    protected lateinit var subtitleView: TextView
    protected lateinit var tipView: View
    protected lateinit var containerLy: ViewGroup
    protected lateinit var controller: ActionController

    abstract fun getLayoutId(): Int

    abstract fun createAdapter(): ActionController

    abstract fun onSetupContainer(containerLy: ViewGroup)

    /**
     * If the bundle has no saved status, this falls back to [statusPlaying]. It runs before
     * [startCountdown], so it decides whether the countdown starts on recreation.
     */
    open fun restoreState(savedInstanceState: Bundle) {
        actionStatus = savedInstanceState.getInt(KEY_STATUS, statusPlaying)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must come first, because the lateinit views read below (containerLy, actionPlayer,
        // countDownView, titleView) are only assigned here.
        bindViews()
        controller = createAdapter()
        onSetupContainer(containerLy)
        if (savedInstanceState != null) restoreState(savedInstanceState)
        val frames = sharedData.currentFrames()
        actionPlayer.player = createActionPlayer(requireContext(), frames)
        actionPlayer.setActionFrames(frames)
        initCountDownView()
        updateHintView()
        controller.onActionStep(requireContext(), sharedData.currentIndex(), sharedData.actionList.size)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onEnterDisplay()
        })
        // This is the subclass hook. It runs after the countdown view is configured and before the
        // countdown starts.
        onViewCreated(savedInstanceState)
        startCountdown()
    }

    /** Runs once the page's views are found and filled. */
    open fun onViewCreated(savedInstanceState: Bundle?) {}

    open fun bindViews() {
        containerLy = findView(R.id.ready_root) as ViewGroup
        countDownView = findView(R.id.ready_countdown) as CountDownView
        actionPlayer = findView(R.id.ready_action_play_view) as ActionPlayView
        titleView = findView(R.id.ready_title) as TextView
        subtitleView = findView(R.id.ready_subtitle) as TextView
        // [findView] returns null until onCreateView has returned a view. The casts and !! throw
        // if an id is missing from the layout.
        tipView = findView(R.id.ready_tip)!!
    }

    fun findView(id: Int): View? = view?.findViewById(id)

    open fun initCountDownView() {
        countDownView.setSeconds(countDownSeconds)
        countDownView.onFinished = { goToNext() }
        // This turns seconds left into seconds done. For example, with [countDownSeconds] 10 and 7
        // seconds left, the event carries 3.
        countDownView.onTick = { secondsLeft -> onTimerEvent(TimerEvent(countDownSeconds - secondsLeft, TimerEvent.RUNNING)) }
    }

    /** One second of the countdown has passed. */
    open fun onTimerEvent(event: TimerEvent) {}

    open fun updateCountdownSize() {}

    /** Names the coming exercise. */
    open fun updateHintView() {
        titleView.text = sharedData.currentExercise().name
    }

    open fun startCountdown() {
        if (isCountdownEnabled()) countDownView.start()
    }

    fun isCountdownEnabled(): Boolean = actionStatus == statusPlaying

    fun isProgressReady(): Boolean = isAdded && view != null

    fun setPaused(paused: Boolean) {
        actionStatus = if (paused) statusPaused else statusPlaying
        // Resuming calls start() without checking [isCountdownEnabled], because the status was
        // just set to playing.
        if (paused) countDownView.pause() else countDownView.start()
    }

    /** The user pressed back on the page. */
    open fun onEnterDisplay() {}

    fun onHintClick() = showActionInfo()

    open fun showActionInfo() = openActionInfo(this, sharedData)

    /** The countdown is over: the exercise page comes next. */
    open fun goToNext() {
        switchPage()
    }

    /** Back to the exercise before this one. */
    open fun goToPrevious() {
        // If previous() returns false, the page stays as it is and the countdown goes on.
        if (sharedData.previous()) switchPage()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_STATUS, actionStatus)
    }

    override fun onStart() {
        super.onStart()
        registerEvents(this)
    }

    override fun onStop() {
        unregisterEvents(this)
        super.onStop()
    }

    override fun onDestroyView() {
        actionPlayer.player?.start2()
        super.onDestroyView()
    }

    companion object {
        /**
         * This is the same key string that BaseActionFragment uses for its saved state.
         */
        const val KEY_STATUS = "state_action_status"
    }
}
