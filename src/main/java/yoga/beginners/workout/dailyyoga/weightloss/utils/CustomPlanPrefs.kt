/*
 * Keeps one timestamp per day-of-year and index in its own preference file, under keys like
 * custom_workout_plan_12_3, reading 0 for a pair that was never marked.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import app.common.StringDecoder
import prefs.BasePreferences

object CustomPlanPrefs : BasePreferences() {
    private val prefName = StringDecoder.decode("", "")

    override fun preferencesName(): String {
        return prefName
    }

     fun getLastPlanTime(dayOfYear: Long, index: Int): Long {
        return getLong("custom_workout_plan_${dayOfYear}_$index", 0L)
    }

    fun markPlanTime(dayOfYear: Long, index: Int) {
        putLong("custom_workout_plan_${dayOfYear}_$index", System.currentTimeMillis())
    }

    /**
     * Writes the current time, not newTime, whenever the stored value is below newTime; with a
     * stored 0, any positive newTime triggers a write.
     */
    fun markPlanTimeIfOlder(dayOfYear: Long, index: Int, newTime: Long) {
        val lastTime = getLastPlanTime(dayOfYear, index)
        if (lastTime < newTime) {
            markPlanTime(dayOfYear, index)
        }
    }

    fun markPlanTimeByKey(key: String) {
        putLong(key, System.currentTimeMillis())
    }
}
