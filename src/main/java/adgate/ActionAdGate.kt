package adgate

import android.content.Context

/**
 * Stand-in of the rewarded-ad gate of a workout, whose exercises a watched rewarded ad unlocks: the
 * ad service never fills here, so no ad is asked for ([prepare]) and nothing is ever unlocked.
 */
object ActionAdGate {

    @JvmStatic
    fun isUnlocked(context: Context, actionIds: List<Int>, unitId: String, planType: Int): Boolean = false

    @JvmStatic
    fun prepare(actionIds: List<Int>, unitId: String, planType: Int, listener: Runnable?) {
    }
}
