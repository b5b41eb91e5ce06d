package com.google.android.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.action.ActionPlayer2
import app.challenge.ActionViewBase
import app.challenge.BaseActionFragment
import app.challenge.BaseFragment
import app.challenge.BaseRestFragment
import com.google.gson.avo.ActionFrames
import event.ToggleEvent
import events.QuitExerciseEvent
import events.SwitchFragEvent
import fragmentutils.FragmentSwitcher
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import playerstate.WorkoutPlayer
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * Base activity of the workout player screens. It holds the session its pages share ([a]) and
 * the page shown ([o]), and switches the pages when one hands over ([onSwitchFragEvent]): the
 * get-ready page ([c0]) first, then each exercise ([X]) with a rest ([d0]) between two, and the
 * end of the workout ([m0], [A0]) after the last. The pages call back into it to pause or quit.
 */
abstract class a_2 : AppCompatActivity() {

    /** The session the player's pages share. */
    lateinit var a: WorkoutPlayer

    /** The page shown. */
    var o: Fragment? = null

    /** The video page, once it was shown. */
    var d: Fragment? = null

    /** How many exercises were done in this session. */
    var s = 0

    private var workoutId = -1L
    private var day = -1

    /** The exercise the shown exercise page began with, and when it was shown. */
    private var shownIndex = -1
    private var shownAt = 0L

    fun D0(workoutId: Long) {
        this.workoutId = workoutId
    }

    /** The id of the workout played. */
    fun y0(): Long = workoutId

    fun C0(day: Int) {
        this.day = day
    }

    /** The day of the workout played. */
    fun w0(): Int = day

    /** Makes the session of the workout played. */
    abstract fun T(): WorkoutPlayer

    /** Makes the player of an exercise's pictures. */
    abstract fun V(actionFrames: ActionFrames): ActionPlayer2

    /** The exercise page. */
    abstract fun X(): BaseActionFragment

    /** The get-ready page. */
    abstract fun c0(): ActionViewBase

    /** The rest page. */
    abstract fun d0(): BaseRestFragment

    /** The details page of the current exercise. */
    abstract fun e0(): BaseFragment

    /** The video page of the current exercise. */
    abstract fun a0(): Fragment

    abstract fun i0(): Boolean

    /** Whether the sounds are on. */
    abstract fun j0(): Boolean

    abstract fun O(): Boolean

    /** Stores the session's progress; [nextDay] once the whole workout is done. */
    abstract fun m0(nextDay: Boolean)

    /** Told when the get-ready page shows. */
    abstract fun o0()

    /** Told when an exercise page shows. */
    abstract fun p0()

    /** Told when a rest page shows. */
    abstract fun q0()

    /** Told when the last exercise is done. */
    abstract fun r0()

    /** Leaves the finished workout for its results. */
    abstract fun A0()

    /** Opens the pause page, which also offers to quit. */
    abstract fun F0()

    /** The title the player's pages report for the running workout. */
    abstract fun x0(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_action)
        g0(savedInstanceState)
    }

    /** Makes the session and shows the first page (or finds the page shown before a restart). */
    open fun g0(savedInstanceState: Bundle?) {
        a = T()
        a.prepare()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        val shown = supportFragmentManager.findFragmentById(R.id.action_container)
        if (savedInstanceState != null && shown != null) {
            o = shown
            markShown(shown)
            return
        }
        showPage(c0())
        o0()
    }

    fun getCurrentFragment(): Fragment? = o

    fun openPauseDialog() = F0()

    /** Quitting goes through the pause page. */
    fun openExitDialog() = F0()

    /** Whether anything of the session was done, so that its progress is worth keeping. */
    fun L(): Boolean = s > 0

    /** The exercise page names the next exercise ([showNext]) or the current one. */
    open fun Q(showNext: Boolean, animate: Boolean) {
        val page = o as? BaseActionFragment ?: return
        if (showNext) page.onNextShown() else page.onCurrentShown()
    }

    /** A page handed over: shows the page that fits the session's position. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onSwitchFragEvent(fragEvent: SwitchFragEvent) {
        val page = o
        if (page !is BaseActionFragment) {
            showExercise()
            return
        }
        val index = a.currentIndex()
        when {
            index < shownIndex -> showExercise()
            index > shownIndex -> {
                finishExercise()
                m0(false)
                showPage(d0())
                q0()
            }
            else -> {
                finishExercise()
                r0()
                m0(true)
                A0()
            }
        }
    }

    /** The pause page's quit: the user leaves the workout. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onToggleEvent(event: ToggleEvent) {
        if (!event.on && !isFinishing) {
            onQuitExerciseEvent(QuitExerciseEvent())
        }
    }

    /** The user leaves the workout, for good or to be reminded later. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onQuitExerciseEvent(event: QuitExerciseEvent) {
        finish()
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    private fun showExercise() {
        showPage(X())
        p0()
    }

    private fun finishExercise() {
        s++
        a.recordExercise(shownIndex, System.currentTimeMillis() - shownAt)
    }

    private fun showPage(page: Fragment) {
        FragmentSwitcher.switchFragment(supportFragmentManager, o, page, true)
        o = page
        markShown(page)
    }

    private fun markShown(page: Fragment) {
        if (page is BaseActionFragment) {
            shownIndex = a.currentIndex()
            shownAt = System.currentTimeMillis()
        }
    }
}
