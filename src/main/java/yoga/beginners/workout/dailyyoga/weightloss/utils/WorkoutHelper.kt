package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import com.google.gson.avo.WorkoutVo

/** The workout player's helpers: the texts a workout speaks, and the exercise a day of it was left at. */
object WorkoutHelper {

    private const val PREFS = "workout_position"

    /** The texts that the voice speaks in a workout: the names of its exercises. */
    class AudioPack(private val files: List<String>) {
        fun getFiles(): List<String> = files
    }

    /** The voice texts of [workout] (day [day]); null when it has no exercises. */
    @JvmStatic
    fun getAudioPack(workout: WorkoutVo?, day: Int): AudioPack? {
        val actions = workout?.dataList ?: return null
        if (actions.isEmpty()) return null
        val names = actions.mapNotNull { workout.exerciseVoMap?.get(it.actionId)?.name }.distinct()
        return AudioPack(names)
    }

    /** Day [day] of the workout [workoutId] was at exercise [index]. */
    @JvmStatic
    fun saveLastPosition(context: Context, workoutId: Long, day: Int, index: Int) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putInt("$workoutId-$day", index).apply()
    }
}
