package playercallback

import com.google.gson.avo.WorkoutVo

/** Hands the workout player's session ([playerstate.WorkoutPlayer]) the workout it plays and where to begin. */
interface WorkoutDataProvider {

    fun getWorkout(): WorkoutVo

    /** How far (0-100 %) the workout had got before; the session starts at that exercise. */
    fun getStartProgress(): Int = 0

    /** The position in a list of workouts the workout was picked from. */
    fun getWorkoutIndex(): Int = 0
}
