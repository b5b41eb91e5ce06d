package playerreport

import analytics.EventLogger
import android.content.Context

/** Reports to analytics that the workout player reached the point [EVENT] names, with the screen it was on. */
object PlayerReportFirebaseHelper {

    private const val EVENT = "player_report"

    @JvmStatic
    fun report(context: Context) = EventLogger.logEvent(context, EVENT, context.javaClass.simpleName)
}
