package preview

import com.google.gson.avo.WorkoutVo

/** The workout shown in the preview, for the player to play from a chosen exercise. */
object PreviewWorkoutHolder {

    private var workout: WorkoutVo? = null

    @JvmStatic
    fun getWorkout(): WorkoutVo? = workout

    @JvmStatic
    fun setWorkout(workout: WorkoutVo?) {
        this.workout = workout
    }
}
