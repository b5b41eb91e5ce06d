package keepplayer

import analytics.EventLogger
import android.content.Context

/** Reports to analytics that the workout player reached the point [EVENT] names, with the screen it was on. */
object KeepPlayerKey {

    private const val EVENT = "player_keep_key"

    @JvmStatic
    fun report(context: Context) = EventLogger.logEvent(context, EVENT, context.javaClass.simpleName)
}
