package events

/** One tick of a player page's timer: [time] seconds have passed; [status] is [RUNNING] while it counts. */
class TimerEvent(val time: Int, val status: Int) {
    companion object {
        const val RUNNING = 1
        const val STOPPED = 0
    }
}
