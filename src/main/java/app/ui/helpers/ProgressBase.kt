package app.ui.helpers

import android.content.Context
import challenge.ChallengeSession

/**
 * A player page helper that follows the workout's progress: the player reports each step through
 * [updateProgress], and the helper answers through the step hooks, which do nothing until a page
 * overrides them.
 */
abstract class ProgressBase(val data: ChallengeSession) : ActionController {

    override fun onActionStep(context: Context, index: Int, total: Int) = updateProgress(context, index, total, false, false, false)

    abstract fun updateProgress(context: Context, step: Int, total: Int, flagA: Boolean, flagB: Boolean, flagC: Boolean)

    /** The last step is reached; [longWorkout] is true for a workout of 15 steps or more. */
    open fun onLastStep(context: Context, longWorkout: Boolean) {}

    /** A step was reached; [stage] says how far along the workout is (2 at its start, 0 past its opening steps). */
    open fun onStepChanged(context: Context, stage: Int) {}
}
