package create

import analytics.EventLogger
import android.content.Context

/** Reports to analytics that the workout player reached the point [EVENT] names, with the screen it was on. */
object CreateFirebaseHelper {

    private const val EVENT = "player_create"

    @JvmStatic
    fun report(context: Context) = EventLogger.logEvent(context, EVENT, context.javaClass.simpleName)
}
