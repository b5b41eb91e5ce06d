/*
 * Stores long values by key in its own preference file and reads 0 for missing keys;
 * WorkoutUtils.resetProgressData also writes to its sharedPreferences directly.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import app.common.StringDecoder
import prefs.BasePreferences

object TimestampPrefs : BasePreferences() {
    private val prefName = StringDecoder.decode("", "")

    override fun preferencesName(): String {
        return prefName
    }

    fun getLongValue(key: String): Long {
        return getLong(key, 0L)
    }

    fun saveCurrentTime(key: String) {
        putLong(key, System.currentTimeMillis())
    }

    fun setLongValue(key: String, value: Long) {
        putLong(key, value)
    }
}
