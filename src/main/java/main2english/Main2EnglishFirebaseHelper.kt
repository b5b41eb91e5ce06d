package main2english

import analytics.EventLogger
import android.content.Context

/** Reports to analytics that the workout player reached the point [EVENT] names, with the screen it was on. */
object Main2EnglishFirebaseHelper {

    private const val EVENT = "player_main2english"

    @JvmStatic
    fun report(context: Context) = EventLogger.logEvent(context, EVENT, context.javaClass.simpleName)
}
