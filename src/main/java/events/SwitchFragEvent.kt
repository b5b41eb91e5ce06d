package events

/**
 * Posted by a workout player page that hands over: its part is done ([isDone]) and the host shows
 * the page that fits the session's position, which the page has already moved if it had to.
 */
open class SwitchFragEvent(val isDone: Boolean = true)
