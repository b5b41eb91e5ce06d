package app.ui.helpers

/** Counts how often the user went back to an earlier exercise during the workout being played. */
object SessionTracker {

    var backSteps = 0
        private set

    @JvmStatic
    fun record() {
        backSteps++
    }
}
