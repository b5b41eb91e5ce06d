package app.ui.helpers

import android.content.Context

/** A player page's helper that follows the workout: the page tells it where the workout is. */
interface ActionController {

    /** The page shows exercise [index] of [total]. */
    fun onActionStep(context: Context, index: Int, total: Int)

    /** Exercise [index] is done. */
    fun onActionFinished(context: Context, index: Int) {}
}
