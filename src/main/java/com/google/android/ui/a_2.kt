package com.google.android.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import challenge.ChallengeSession

/**
 * Base activity of the workout player screens. It holds the session its pages share ([a]) and
 * the page shown ([o]); the pages call back into it to pause or quit.
 */
abstract class a_2 : AppCompatActivity() {

    /** The session the player's pages share. */
    lateinit var a: ChallengeSession

    /** The page shown. */
    var o: Fragment? = null

    /** The title the player's pages report for the running workout. */
    abstract fun x0(): String

    /** Opens the pause page, which also offers to quit. */
    abstract fun F0()

    fun getCurrentFragment(): Fragment? = o

    fun openPauseDialog() = F0()

    /** Quitting goes through the pause page. */
    fun openExitDialog() = F0()
}
