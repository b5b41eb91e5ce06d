package app.prefbase

import android.content.SharedPreferences
import prefs.BasePreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * One stored property of a preferences object ([BasePreferences]): it reads and writes its key in that
 * object's preferences file. With [cache] on, the value last read or written is kept and served again
 * without reading the file.
 */
abstract class BasePreference<T>(private val cache: Boolean) : ReadWriteProperty<BasePreferences, T> {

    private var cached: T? = null
    private var isCached = false

    /** The key the value is stored under. */
    abstract fun getKey(): String?

    /** The stored value, or the default when there is none. */
    abstract fun getValue(property: KProperty<*>, preferences: SharedPreferences?): T

    /** Puts the value into an edit that the caller saves. */
    abstract fun putValue(property: KProperty<*>, value: T, editor: SharedPreferences.Editor)

    /** Stores the value. */
    abstract fun setValue(property: KProperty<*>, value: T, preference: SharedPreferences)

    override fun getValue(thisRef: BasePreferences, property: KProperty<*>): T {
        if (cache && isCached) {
            @Suppress("UNCHECKED_CAST")
            return cached as T
        }
        val value = getValue(property, thisRef.sharedPreferences)
        remember(value)
        return value
    }

    override fun setValue(thisRef: BasePreferences, property: KProperty<*>, value: T) {
        // In a bulk edit the value waits in its editor; the next read goes to the file.
        val editor = thisRef.bulkEditor
        if (editor != null) {
            putValue(property, value, editor)
            isCached = false
            return
        }
        setValue(property, value, thisRef.sharedPreferences)
        remember(value)
    }

    private fun remember(value: T) {
        if (cache) {
            cached = value
            isCached = true
        }
    }
}
