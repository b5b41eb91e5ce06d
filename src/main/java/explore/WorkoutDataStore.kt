package explore

import android.content.Context
import com.google.gson.avo.module.WorkoutData
import workouts.Analytics

/** The workouts of the app's catalogue by id, read once and kept. */
object WorkoutDataStore {

    private var workouts: Map<Long, WorkoutData>? = null

    @JvmStatic
    fun getInstance(): WorkoutDataStore = this

    /** The workout [id] of the catalogue, or null where it has none. */
    @Synchronized
    fun getWorkoutData(context: Context, id: Long): WorkoutData? {
        val map = workouts ?: Analytics.loadWorkoutData(context, emptyMap()).also { workouts = it }
        return map[id]
    }

    fun getWorkout(context: Context, id: Long): WorkoutData? = getWorkoutData(context, id)
}
