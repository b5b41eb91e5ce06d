/*
 * Counts the days since first use from a stored millisecond timestamp and rounds any partial day
 * up, so 1.2 days gives 2. A missing timestamp defaults to the current time and gives 0, or 1 if
 * the clock ticks between the two reads.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import analytics.AppContextHolder
import app.common.StringDecoder
import app.settings.AppPrefs

object UsageDays {
    val instance: UsageDays
        get() = this

    fun getDaysSinceFirstUse(): Int {
        val context = AppContextHolder.getContext()
        val first = AppPrefs.getLong(
            context,
            StringDecoder.decode("", ""),
            System.currentTimeMillis()
        )
        val now = System.currentTimeMillis()
        return Math.ceil(((now - first) * 1f / (1000 * 60 * 60 * 24)).toDouble())
            .toInt()
    }
}
