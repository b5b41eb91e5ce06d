package app.challenge

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.ui.helpers.ActionController
import challenge.ChallengeSession
import events.TimerEvent
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * Base of the workout player's rest page, shown between two exercises: it counts the rest of the
 * exercise just done down to 0 ([currentCount] seconds left), then hands over ([onComplete]).
 */
abstract class BaseRestFragment : Fragment() {

    /** The status of a rest that counts down. */
    val defaultStatus = 0

    var actionStatus = defaultStatus

    /** Seconds of rest left. */
    var currentCount = 0

    /** Seconds of rest in all. */
    var totalSeconds = 0

    val sharedData: ChallengeSession
        get() = playerSession()

    protected lateinit var rootLy: ConstraintLayout
    protected lateinit var contentView: View
    protected lateinit var adBanner: View
    protected lateinit var actionText: TextView
    protected lateinit var controller: ActionController

    private val handler = Handler(Looper.getMainLooper())
    private var elapsedSeconds = 0
    private val tick = object : Runnable {
        override fun run() {
            elapsedSeconds++
            onTimerEvent(TimerEvent(elapsedSeconds, TimerEvent.RUNNING))
            if (isAdded && currentCount > 0) handler.postDelayed(this, 1000L)
        }
    }

    /** What the page says about the rest. */
    abstract val description: String

    abstract fun createController(): ActionController

    /** The icon shown beside the next exercise's name. */
    abstract fun getIconRes(): Int

    abstract fun getLayoutId(): Int

    abstract fun onSetupContainer(containerLy: ViewGroup)

    open fun restoreState(savedInstanceState: Bundle) {
        actionStatus = savedInstanceState.getInt(KEY_STATUS, defaultStatus)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
        controller = createController()
        onSetupContainer(rootLy)
        if (savedInstanceState != null) restoreState(savedInstanceState)
        totalSeconds = restSeconds()
        currentCount = totalSeconds
        controller.onActionStep(requireContext(), sharedData.currentIndex(), sharedData.actionList.size)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onEnterDisplay()
        })
        onViewCreated(savedInstanceState)
        if (actionStatus == defaultStatus) startCountdown()
    }

    /** Runs once the page's views are found and filled. */
    open fun onViewCreated(savedInstanceState: Bundle?) {}

    open fun bindViews() {
        rootLy = findView(R.id.rest_root) as ConstraintLayout
        contentView = findView(R.id.rest_content)!!
        adBanner = findView(R.id.rest_ad_banner)!!
        actionText = findView(R.id.rest_tv_action_name) as TextView
        findView(R.id.rest_btn_add).setOnClickListener { onAddClick() }
        findView(R.id.rest_btn_skip).setOnClickListener { onSkipClick() }
        // The exercise that comes after the rest: its place in the workout and its count.
        val next = sharedData.currentAction()
        (findView(R.id.rest_tv_next) as TextView).text = "${sharedData.currentIndex() + 1}/${sharedData.actionList.size}"
        (findView(R.id.rest_tv_action_count) as TextView).text = if (next.unit == "s") "${next.time} s" else "x ${next.time}"
    }

    fun findView(id: Int): View = requireView().findViewById(id)

    /** The rest set after the exercise just done, or [DEFAULT_REST_SECONDS] when none is set. */
    protected open fun restSeconds(): Int {
        val done = sharedData.actionList.getOrNull(sharedData.currentIndex() - 1)?.rest ?: 0
        return if (done > 0) done else DEFAULT_REST_SECONDS
    }

    fun startCountdown() = setTimerActive(false)

    /**
     * [hold] true holds the countdown (a page is laid over this one, or time is being added);
     * false lets it run.
     */
    fun setTimerActive(hold: Boolean) {
        handler.removeCallbacks(tick)
        if (!hold && currentCount > 0) handler.postDelayed(tick, 1000L)
    }

    /** One second of rest has passed. */
    open fun onTimerEvent(event: TimerEvent) {
        if (currentCount > 0) currentCount--
    }

    /** The user pressed back on the page. */
    open fun onEnterDisplay() {}

    /** The user asked for more rest. */
    open fun onAddClick() {}

    /** The rest is over: the next exercise comes. */
    open fun onComplete() {
        setTimerActive(true)
        switchPage()
    }

    open fun onSkipClick() {
        onComplete()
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
        handler.removeCallbacks(tick)
        super.onDestroyView()
    }

    companion object {
        const val KEY_STATUS = "state_action_status"
        const val DEFAULT_REST_SECONDS = 30
    }
}
