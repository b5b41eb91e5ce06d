/*
 * Keeps a delimited list of finished-day entries for each plan in AppPrefs, with each entry
 * written as day_timestamp. It also builds a similar list of keys for a run of days that share one
 * timestamp.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import android.text.TextUtils
import app.common.StringDecoder
import app.settings.AppPrefs

object FinishedDayStore {
    fun recordFinishedDay(context: Context, planId: Int, day: Int) {
        // The key is suffixed with planId, so each plan has its own list, and entries are only
        // appended, never deduplicated: finishing day 3 twice stores two 3_<millis> entries.
        val savedDays = AppPrefs.getString(context, "plan_finish_days" + planId, "")
        val entries = ArrayList<String>()
        if (!TextUtils.isEmpty(savedDays)) {
            entries.addAll(savedDays!!.split(StringDecoder.decode("", "")))
        }
        entries.add("${day}_${System.currentTimeMillis()}")
        val sb = StringBuilder()
        for (entry in entries) {
            sb.append(entry).append(StringDecoder.decode("", ""))
        }
        var joined = sb.toString()
        if (joined.endsWith(StringDecoder.decode("", ""))) {
            joined = joined.substring(0, joined.length - 1)
        }
        AppPrefs.setString(context, "plan_finish_days" + planId, joined)
    }

    fun buildDayKeys(count: Int, timestamp: Long): String {
        val keys: MutableList<String> = ArrayList()
        // A count of zero or less gives an empty list and so an empty string, while count 2 with
        // timestamp 5 gives 0_5 and 1_5 joined by the decoded separator.
        if (count > 0) {
            for (i in 0 until count) {
                keys.add("${i}_$timestamp")
            }
        }
        return keys.joinToString(StringDecoder.decode("", ""))
    }
}
