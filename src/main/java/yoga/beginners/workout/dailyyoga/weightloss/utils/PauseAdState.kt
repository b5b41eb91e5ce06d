package yoga.beginners.workout.dailyyoga.weightloss.utils

/** How many times the pause ad was shown since the user last left a workout. */
object PauseAdState {

    private var count = 0

    @JvmStatic
    fun setCount(count: Int) {
        this.count = count
    }
}
