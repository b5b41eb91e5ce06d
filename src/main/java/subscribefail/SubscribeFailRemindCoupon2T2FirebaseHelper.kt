package subscribefail

import analytics.EventLogger
import android.content.Context

/** Reports to analytics that the workout player reached the point [EVENT] names, with the screen it was on. */
object SubscribeFailRemindCoupon2T2FirebaseHelper {

    private const val EVENT = "player_subscribe_fail_remind"

    @JvmStatic
    fun report(context: Context) = EventLogger.logEvent(context, EVENT, context.javaClass.simpleName)
}
