package requests

import com.google.gson.avo.WorkoutVo
import workout.WorkoutManager

/** A load of one workout: [load] runs it and tells the callback the workout or why there is none. */
class WorkoutRequest(private val source: () -> WorkoutVo?) {

    fun load(callback: WorkoutManager.WorkoutCallback) {
        val workout = try {
            source()
        } catch (e: Exception) {
            callback.onFailure(e.toString())
            return
        }
        if (workout == null) callback.onFailure("workout not found") else callback.onSuccess(workout)
    }
}
