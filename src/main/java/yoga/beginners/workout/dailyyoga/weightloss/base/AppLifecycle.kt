package yoga.beginners.workout.dailyyoga.weightloss.base

import yoga.beginners.workout.dailyyoga.weightloss.utils.ActivityTracker

/** Where the app stands: in the background, showing a full-screen ad, or just left a workout. */
object AppLifecycle {

    /** Whether the user has left the last workout. */
    private var leftExercise = false

    @JvmStatic
    fun setLeftExercise(left: Boolean) {
        leftExercise = left
    }

    /** The ad service never fills here, so no full-screen ad is ever showing. */
    @JvmStatic
    fun isAdShowing(): Boolean = false

    @JvmStatic
    fun isInBackground(): Boolean = !ActivityTracker.isForeground()
}
