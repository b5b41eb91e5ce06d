package yoga.beginners.workout.dailyyoga.weightloss.utils

/**
 * The start-up work that a welcome page sets going as a new user arrives: the app's resource start-up
 * ([InitResUtils.initResources], which the newer welcome page calls at the same point).
 */
object AppInitializer {

    @JvmStatic
    fun start() = InitResUtils.initResources()

    @JvmStatic
    fun initialize() = start()
}
