package yoga.beginners.workout.dailyyoga.weightloss.utils

import analytics.EventLogger
import android.content.Context

/** Reports workouts by their "course-day" label. */
object WorkoutLogger {

    /** Reports that the workout [workout] ("course-day") was played through. */
    @JvmStatic
    fun logStartEvent(context: Context, workout: String) {
        EventLogger.logEvent(context, "workout_start", workout)
    }
}
