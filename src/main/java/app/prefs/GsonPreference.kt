/*
 * Stores a value of any Gson-serializable type in SharedPreferences as a JSON string, using the
 * Gson instance from JsonSource, which must be set before any read or write. Writes go either into
 * a caller's batch editor or through a fresh editor applied or committed per the commit flag.
 */
package app.prefs

import android.annotation.SuppressLint
import android.content.SharedPreferences
import app.json.gson
import app.prefbase.BasePreference
import app.prefcore.JsonSource
import app.prefcore.applyOrCommit
import java.lang.reflect.Type
import kotlin.reflect.KProperty

class GsonPreference<T : Any>(
    private val targetType: Type, private val default: T, private val key: String?,
    private val commit: Boolean, cache: Boolean
) : BasePreference<T>(cache) {

    override fun getKey() = key

    private fun deserialize(value: String): T? {
        val gson = JsonSource.gson() ?: error("Gson has not been set to Kotpref")
        return gson.fromJson(value, targetType)
    }

    private fun serialize(value: T): String {
        val gson = JsonSource.gson() ?: error("Gson has not been set to Kotpref")
        return gson.toJson(value)
    }

    /**
     * Falls back to the default when the key or preferences are null, nothing is stored under the
     * key, or the JSON decodes to null, such as the literal null.
     */
    override fun getValue(property: KProperty<*>, preferences: SharedPreferences?): T {
        val k = getKey() ?: return default
        val json = preferences?.getString(k, null) ?: return default
        return deserialize(json) ?: default
    }

    /**
     * Only stages the string in the caller's editor; saving it is left to whoever owns that
     * editor.
     */
    override fun putValue(property: KProperty<*>, value: T, editor: SharedPreferences.Editor) {
        editor.putString(getKey(), serialize(value))
    }

    @SuppressLint("CommitPrefEdits")
    override fun setValue(property: KProperty<*>, value: T, preference: SharedPreferences) {
        with(preference.edit()) {
            putString(getKey(), serialize(value))
            applyOrCommit(commit)
        }
    }
}
