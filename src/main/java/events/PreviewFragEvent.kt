package events

/** Asks the workout player to show the exercise page as a preview ([isDone] false), or to end the preview. */
class PreviewFragEvent(isDone: Boolean = false) : SwitchFragEvent(isDone)
