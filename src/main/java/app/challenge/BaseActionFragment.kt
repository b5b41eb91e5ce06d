package app.challenge

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.UtteranceProgressListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.ui.helpers.ActionController
import challenge.ChallengeSession
import com.google.android.ui.CommonDoAction3DActivity
import com.google.android.ui.widget.play.ActionPlayView
import events.TimerEvent
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * Base of the workout player's exercise page. A one-second timer drives it ([onTimerEvent]): a
 * short ready count first, then the seconds of a timed exercise or the repetitions of a counted
 * one; when they are done the page moves the session on and hands over ([finishAction]).
 */
abstract class BaseActionFragment : Fragment() {

    val ACTION_NO_BREAK = 0
    /** A page (the dislike picker) is laid over the exercise; the timer holds. */
    val ACTION_BREAK = 1
    /** The player is covered (the pause page); the timer holds. */
    val ACTION_PAUSE = 2

    var mState = ACTION_NO_BREAK

    val sharedData: ChallengeSession
        get() = playerSession()

    /** Whether the exercise runs for seconds rather than repetitions. */
    var isTimedAction = false
    /** Whether the repetitions are counted by the page. */
    var isAutoCount = true
    /** Whether the counted repetitions are said aloud. */
    var playCountVoice = true
    /** Seconds of the ready count left; -1 once the exercise started. */
    var readyCountDown = -1
    /** Seconds the exercise has run. */
    var currentTick = 0
    /** Seconds or repetitions done. */
    var currentCount = 0

    protected lateinit var actionLy: ConstraintLayout
    protected lateinit var countText: TextView
    protected lateinit var actionNameText: TextView
    protected lateinit var readyCountDownView: TextView
    protected lateinit var prevButton: View
    protected lateinit var nextButton: View
    protected lateinit var actionPlayView: ActionPlayView
    protected lateinit var actionProgressBar: ProgressBar
    protected lateinit var soundPlayer: SoundPlayer
    protected lateinit var controller: ActionController

    private val handler = Handler(Looper.getMainLooper())
    private var timerRunning = false
    private var currentSecond = 0
    private val tick = object : Runnable {
        override fun run() {
            currentSecond++
            onTimerEvent(TimerEvent(currentSecond, TimerEvent.RUNNING))
            if (timerRunning) handler.postDelayed(this, 1000L)
        }
    }

    /** The layout of the page's content. */
    abstract fun getContainerId(): Int

    open fun getLayoutId(): Int = getContainerId()

    abstract fun createActionController(): ActionController

    open fun setupContainer(containerLy: ViewGroup) {}

    /** Whether the page shows the workout's progress in its own bar. */
    open fun hasDefaultProgress(): Boolean = true

    /** Whether the exercise is counted down 3, 2, 1 before it starts. */
    open fun hasReadyCountDown(): Boolean = true

    /** Whether the progress panel moves by itself rather than with each count. */
    open fun isAutoProgress(): Boolean = false

    open fun voiceListener(): UtteranceProgressListener? = null

    /** Whether the page's timer may run; a page shown only for a look keeps it still. */
    open fun shouldStartTimer(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        soundPlayer = SoundPlayer(sharedData)
        controller = createActionController()
        setupContainer(actionLy)
        if (hasDefaultProgress()) initProgressBar(actionProgressBar, actionLy)
        if (savedInstanceState != null) restoreState(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onQuitClicked()
        })
        setupViews(savedInstanceState)
        controller.onActionStep(requireContext(), sharedData.currentIndex(), sharedData.actionList.size)
        startTimer()
    }

    open fun initViews() {
        actionLy = findView(R.id.action_root) as ConstraintLayout
        countText = findView(R.id.action_count) as TextView
        actionNameText = findView(R.id.action_name) as TextView
        readyCountDownView = findView(R.id.action_ready_count) as TextView
        prevButton = findView(R.id.action_btn_prev)!!
        nextButton = findView(R.id.action_btn_next)!!
        actionPlayView = findView(R.id.action_play_view) as ActionPlayView
        actionProgressBar = findView(R.id.action_progress) as ProgressBar
    }

    fun findView(id: Int): View? = view?.findViewById(id)

    open fun setupViews(savedInstanceState: Bundle?) {
        val action = sharedData.currentAction()
        isTimedAction = action.unit == "s"
        val frames = sharedData.currentFrames()
        actionPlayView.player = createActionPlayer(requireContext(), frames)
        actionPlayView.setActionFrames(frames)
        updateActionName()
        setupNavButtons()
        currentCount = sharedData.currentProgress
        if (currentCount == 0 && (isTimedAction || hasReadyCountDown())) {
            readyCountDown = READY_SECONDS
        } else {
            readyCountDown = -1
            readyCountDownView.visibility = View.GONE
            startAction()
        }
        updateCountText(currentCount)
    }

    open fun setupNavButtons() {
        prevButton.setOnClickListener { onPrevClicked(); goBack() }
        nextButton.setOnClickListener { onNextClicked() }
    }

    open fun initProgressBar(bar: ProgressBar, group: ViewGroup) {
        bar.max = sharedData.actionList.size
        bar.progress = sharedData.currentIndex()
    }

    open fun restoreState(savedInstanceState: Bundle) {
        mState = savedInstanceState.getInt(KEY_STATE, ACTION_NO_BREAK)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_STATE, mState)
    }

    open fun updateActionName() {
        actionNameText.text = sharedData.currentExercise().name
    }

    open fun showReadyCount(count: Int) {
        readyCountDownView.visibility = View.VISIBLE
        readyCountDownView.text = count.toString()
    }

    /** The ready count is over: the exercise plays and counts. */
    open fun startAction() {
        actionPlayView.play()
        onActionStarted()
    }

    open fun onActionStarted() {}

    /** One second has passed. */
    open fun onTimerEvent(event: TimerEvent?) {
        if (event == null || event.status != TimerEvent.RUNNING || mState != ACTION_NO_BREAK) return
        if (readyCountDown > 0) {
            showReadyCount(readyCountDown--)
            return
        }
        if (readyCountDown == 0) {
            readyCountDown = -1
            readyCountDownView.visibility = View.GONE
            startAction()
        }
        currentTick++
        currentCount++
        sharedData.currentProgress = currentCount
        updateProgress()
        if (currentCount >= sharedData.currentAction().time) {
            stopCounting()
            finishAction()
        }
    }

    open fun updateProgress() {
        updateCountText(currentCount)
    }

    open fun updateCountText(duration: Int) {
        countText.text = duration.toString() + "/" + sharedData.currentAction().time
    }

    fun canUpdateUi(): Boolean = isAdded && view != null

    open fun stopCounting() {
        stopTimer()
    }

    /** The exercise is done: on to the next one. */
    open fun finishAction() {
        stopTimer()
        controller.onActionFinished(requireContext(), sharedData.currentIndex())
        sharedData.next()
        switchPage()
    }

    open fun onNextClicked() {
        finishAction()
    }

    /** Told when Previous is clicked; the page then goes back ([goBack]) whatever it does. */
    open fun onPrevClicked() {}

    private fun goBack() {
        stopTimer()
        if (sharedData.previous()) switchPage() else startTimer()
    }

    open fun onPauseClicked() {
        (activity as? CommonDoAction3DActivity)?.openPauseDialog()
    }

    open fun onQuitClicked() {
        (activity as? CommonDoAction3DActivity)?.openExitDialog()
    }

    /** Holds the exercise while a page is laid over it ([paused]), or lets it go on. */
    fun setPaused(paused: Boolean) {
        mState = if (paused) ACTION_BREAK else ACTION_NO_BREAK
        if (paused) stopTimer() else startTimer()
    }

    open fun showActionInfo() = openActionInfo(this, sharedData)

    /** The title now names the next exercise. */
    open fun onNextShown() {}

    /** The title now names the current exercise. */
    open fun onCurrentShown() {}

    override fun onStart() {
        super.onStart()
        registerEvents(this)
    }

    override fun onResume() {
        super.onResume()
        if (mState == ACTION_PAUSE) {
            mState = ACTION_NO_BREAK
            startTimer()
        }
    }

    override fun onPause() {
        if (mState == ACTION_NO_BREAK) {
            mState = ACTION_PAUSE
            stopTimer()
        }
        super.onPause()
    }

    override fun onStop() {
        unregisterEvents(this)
        super.onStop()
    }

    override fun onDestroyView() {
        stopTimer()
        actionPlayView.player?.start2()
        super.onDestroyView()
    }

    private fun startTimer() {
        if (timerRunning || mState != ACTION_NO_BREAK || !shouldStartTimer()) return
        timerRunning = true
        handler.postDelayed(tick, 1000L)
    }

    private fun stopTimer() {
        timerRunning = false
        handler.removeCallbacks(tick)
    }

    companion object {
        const val KEY_STATE = "state_action_status"
        const val READY_SECONDS = 3
    }
}
