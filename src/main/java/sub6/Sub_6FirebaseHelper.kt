package sub6

import analytics.EventLogger
import android.content.Context

/** Reports to analytics that the workout player reached the point [EVENT] names, with the screen it was on. */
object Sub_6FirebaseHelper {

    private const val EVENT = "player_sub_6"

    @JvmStatic
    fun report(context: Context) = EventLogger.logEvent(context, EVENT, context.javaClass.simpleName)
}
