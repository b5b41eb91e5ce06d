/*
 * Records each distinct event name in a SharedPreferences string set and throws once the count
 * passes 400. The set is read from prefs on first use and then kept in memory. trackEventName
 * changes it under lock and writes it back for each new name.
 */
package analytics

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

object EventNameTracker {

    private var maxEventNameCount = 400
    @Volatile
    private var prefs: SharedPreferences? = null
    private val lock = Any()
    @Volatile
    private var eventNames: MutableSet<String>? = null

    /**
     * Caches the first SharedPreferences handle, so the context passed on later calls is ignored.
     */
    private fun EventNameTracker.getPrefs(context: Context): SharedPreferences {
        val currentPrefs = prefs
        if (currentPrefs == null) {
            val newPrefs =
                context.getSharedPreferences("alpha_event_name_count_check", Context.MODE_PRIVATE)
            prefs = newPrefs
            return newPrefs
        }
        return currentPrefs
    }

    /**
     * Copies the stored set into a mutable one, because the set returned by getStringSet must not
     * be modified, and caches the copy so later calls skip prefs.
     */
    private fun EventNameTracker.getEventNames(context: Context): MutableSet<String> =
        eventNames ?: (
            getPrefs(context).getStringSet(
                "event_names",
                emptySet<String>()
            ) ?: emptySet()
        ).toMutableSet().also { eventNames = it }

    private fun EventNameTracker.saveEventNames(context: Context, eventSet: MutableSet<String>) {
        getPrefs(context).edit().putStringSet("event_names", eventSet).apply()
    }

    fun trackEventName(context: Context, eventName: String) {
        synchronized(lock) {
            Log.d("EventNameCheck", "event name: $eventName")
            val eventSet = getEventNames(context)
            if (!eventSet.contains(eventName)) {
                eventSet.add(eventName)
                saveEventNames(context, eventSet)
                // The new name is persisted before the limit is enforced.
                if (eventSet.size > maxEventNameCount) {
                    // With the limit at 400, the 401st distinct name throws but stays stored, so
                    // every later new name also throws while repeated names pass.
                    throw IllegalStateException("Distinct eventName count (${eventSet.size}) has exceeded the limit of $maxEventNameCount. Latest eventName: \"$eventName\"")
                }
                Log.d(
                    "EventNameCheck",
                    "event name: $eventName add over, total count: ${eventSet.size}"
                )
            }
        }
    }
}
