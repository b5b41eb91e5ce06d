package app.ui.helpers

import android.content.Context
import android.widget.TextView

/** A player page's helper that follows the workout: the page tells it where the workout is. */
interface ActionController {

    /** Told when the page may start timing. */
    interface ActionStartListener {
        fun onStart()
    }

    /** The page shows exercise [index] of [total]. */
    fun onActionStep(context: Context, index: Int, total: Int)

    /** Exercise [index] is done. */
    fun onActionFinished(context: Context, index: Int) {}

    /** The page is about to time [durationSeconds]; [listener] is told when it may start. */
    fun prepare(context: Context, durationSeconds: Int, listener: ActionStartListener) = listener.onStart()

    /** The timing has started. */
    fun start(context: Context) {}

    /** [seconds] of [durationSeconds] have passed; [statsView] may show the page's figures. */
    fun onTick(context: Context, seconds: Int, durationSeconds: Int, tickMode: Int, statsView: TextView?) {}
}
