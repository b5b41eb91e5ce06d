package events

/** The user leaves the workout: for good, or to be reminded of it later ([isSnooze]). */
class QuitExerciseEvent(val isSnooze: Boolean = false)
