/*
 * Keeps a Boolean flag per gid in one JSON map saved as a preferences string. Every call reads and
 * parses the map afresh, and every write saves the whole map back. An unknown gid reads as
 * enabled, but ensureEntry records it as false. For example, gid 42 gives true before ensureEntry
 * and false after it, until setEnabled changes the flag.
 */
package yoga.beginners.workout.dailyyoga.weightloss.data

import android.content.Context
import android.text.TextUtils
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import app.common.StringDecoder
import app.settings.AppPrefs

object IntroductionStateManager {
    private fun readDataMap(context: Context): HashMap<String, Boolean> {
        val json = AppPrefs.getString3(context, StringDecoder.a("", ""), "")
        // A missing or empty stored string gives an empty map, so every gid counts as unknown.
        if (TextUtils.isEmpty(json)) return hashMapOf()
        return GsonBuilder().create().fromJson<HashMap<String, Boolean>>(json, object : TypeToken<HashMap<String, Boolean>>() {}.type)
    }

    private fun saveDataMap(context: Context, map: HashMap<String, Boolean>) {
        AppPrefs.setString(context, StringDecoder.a("", ""), GsonBuilder().create().toJson(map))
    }

    fun isEnabled(context: Context, gid: Long): Boolean {
        val map = readDataMap(context)
        val key = gid.toString()
        return if (map.containsKey(key)) map[key]!! else true
    }

    fun setEnabled(context: Context, gid: Long, enabled: Boolean) {
        val map = readDataMap(context)
        map[gid.toString()] = enabled
        saveDataMap(context, map)
    }

    fun ensureEntry(context: Context, gid: Long) {
        val map = readDataMap(context)
        val key = gid.toString()
        if (!map.containsKey(key)) {
            map[key] = false
            saveDataMap(context, map)
        }
    }
}
