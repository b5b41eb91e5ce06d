package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Where the user left an unfinished workout (the key names course and day, "id-day"): whether it was
 * snoozed or left, at which exercise, and the last exercise reached in a single workout.
 */
object WorkoutResumeUtils {

    private const val PREFS = "workout_resume"
    private const val SNOOZED = "snoozed_"
    private const val EXITED = "exited_"
    private const val PROGRESS = "progress_"
    private const val LAST_INDEX = "last_index_"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The workout [key] was put off to later, now. */
    @JvmStatic
    fun saveSnoozed(context: Context, key: String) {
        prefs(context).edit().putLong(SNOOZED + key, System.currentTimeMillis()).apply()
    }

    /** The workout [key] was left, now. */
    @JvmStatic
    fun saveExited(context: Context, key: String) {
        prefs(context).edit().putLong(EXITED + key, System.currentTimeMillis()).apply()
    }

    /** The workout [key] was left at exercise [index]. */
    @JvmStatic
    fun saveProgress(context: Context, key: String, index: Int) {
        prefs(context).edit().putInt(PROGRESS + key, index).apply()
    }

    /** The single workout [workoutId] got as far as exercise [index] (counted from 1). */
    @JvmStatic
    fun saveLastIndex(context: Context, workoutId: Long, index: Int) {
        prefs(context).edit().putInt(LAST_INDEX + workoutId, index).apply()
    }
}
