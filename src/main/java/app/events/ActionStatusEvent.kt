package app.events

/**
 * Posted on the event bus when a timed page ends: [status] 0 nothing timed, 1 done, 2 stopped
 * part way; [isInterrupt] when the user broke it off.
 */
class ActionStatusEvent(val status: Int, val isInterrupt: Boolean)
