package events

/** Asks the screen that receives it (the workout results) to close. */
class CloseEvent
