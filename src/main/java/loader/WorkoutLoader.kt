/*
 * Calls the source once and gives the callback exactly one outcome.
 */
package loader

import com.google.gson.avo.WorkoutVo
import workoutdata.WorkoutData

/** Loads one workout and hands it to a [WorkoutData.Callback]. */
class WorkoutLoader(private val source: () -> WorkoutVo?) {

    fun load(callback: WorkoutData.Callback) {
        val workout = try {
            source()
        } catch (e: Exception) {
            // The early return keeps onSuccess from also running after an error.
            callback.onError(e.toString())
            return
        }
        if (workout == null) callback.onError("workout not found") else callback.onSuccess(workout)
    }
}
