/*
 * Stores explore lock data in one singleton preferences file: a string flag and a Map<Long, Long>
 * read through GsonPreference and exposed read-only by getLockMap. On first use, init moves one
 * value from AppPrefs into this file.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import com.google.gson.reflect.TypeToken
import app.common.StringDecoder
import app.prefs.GsonPreference
import prefs.BasePreferences
import app.settings.AppPrefs

object ExploreLockPref : BasePreferences() {
    override fun preferencesName(): String = StringDecoder.decode("", "")
    private var lockFlagPref: String by stringPref(
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        true
    )


    private val lockMapPref: Map<Long, Long> by GsonPreference<Map<Long,Long>>(
        object : TypeToken<Map<Long, Long>>() {}.type,
        mutableMapOf(),
        StringDecoder.decode("", ""),
        isCommitByDefault(),
        true
       )

    init {
        // one-time migration of a value stored under an old key
        val oldValue = AppPrefs.getString(context, StringDecoder.decode("", ""), null)
        val newValue = getString(StringDecoder.decode("", ""), "")
        // The copy happens only when the old key exists and nothing is stored here yet, so an
        // existing value is never overwritten. Removing the old key makes later runs skip this.
        if (oldValue != null && newValue == "") {
            putString(StringDecoder.decode("", ""), oldValue, true)
            AppPrefs.removeKey(context, StringDecoder.decode("", ""))
        }
    }

    fun getLockMap(): Map<Long, Long> =  lockMapPref


}
