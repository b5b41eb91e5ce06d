package cache

import com.google.gson.avo.WorkoutVo

/** The workout the exercise test screens look at, and the factory of the players they animate it with. */
object WorkoutCache {

    @JvmStatic
    val instance: WorkoutCache
        get() = this

    private var workout: WorkoutVo? = null
    private var playerFactory: PlayerFactory? = null

    @JvmStatic
    fun currentWorkout(): WorkoutVo? = workout

    @JvmStatic
    fun setCurrentWorkout(workout: WorkoutVo?) {
        this.workout = workout
    }

    @JvmStatic
    fun getPlayerFactory(): PlayerFactory? = playerFactory

    @JvmStatic
    fun setPlayerFactory(factory: PlayerFactory?) {
        playerFactory = factory
    }
}
