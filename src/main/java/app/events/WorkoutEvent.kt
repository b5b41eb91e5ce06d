package app.events

/** Posted on the event bus when the exercise-details page closes itself, for its host to take it away. */
class WorkoutEvent
