package restart

import yoga.beginners.workout.dailyyoga.weightloss.base.MainApplication

/** Readies the process for a start over from the splash screen: the main screen is built anew. */
object RestartHelper {

    @JvmStatic
    fun prepareRestart() {
        MainApplication.setIndexCreated(false)
    }

    @JvmStatic
    fun restart() {
        prepareRestart()
    }
}
