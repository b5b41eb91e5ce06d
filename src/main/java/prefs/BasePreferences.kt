package prefs

import analytics.AppContextHolder
import android.content.Context
import android.content.SharedPreferences
import app.prefbase.BasePreference
import kotlin.reflect.KProperty

/**
 * Base of the app's preference objects: each one is a preferences file, named by [preferencesName],
 * whose keys its properties read and write through the delegates made here. A delegate without a key
 * uses the property's name.
 */
abstract class BasePreferences {

    /** The name of this object's preferences file. */
    open fun preferencesName(): String = javaClass.simpleName

    /** Whether this object's stored properties save with commit rather than apply. */
    open fun isCommitByDefault(): Boolean = false

    /** This object's preferences file. */
    val sharedPreferences: SharedPreferences
        get() = AppContextHolder.getContext().getSharedPreferences(preferencesName(), Context.MODE_PRIVATE)

    protected fun booleanPref(default: Boolean = false, key: String? = null): BasePreference<Boolean> =
        KeyPreference(default, key, SharedPreferences::getBoolean, SharedPreferences.Editor::putBoolean)

    protected fun intPref(default: Int = 0, key: String? = null): BasePreference<Int> =
        KeyPreference(default, key, SharedPreferences::getInt, SharedPreferences.Editor::putInt)

    protected fun floatPref(default: Float = 0f, key: String? = null): BasePreference<Float> =
        KeyPreference(default, key, SharedPreferences::getFloat, SharedPreferences.Editor::putFloat)

    protected fun longPref(default: Long = 0L, key: String? = null): BasePreference<Long> =
        KeyPreference(default, key, SharedPreferences::getLong, SharedPreferences.Editor::putLong)

    protected fun stringPref(default: String = "", key: String? = null, isCacheEnabled: Boolean = false): BasePreference<String> =
        KeyPreference(default, key, { prefs, k, d -> prefs.getString(k, d) ?: d }, SharedPreferences.Editor::putString, isCacheEnabled)

    /** The edit that [beginBulkEdit] opened: until [commitBulkEdit] or [cancelBulkEdit], writes go into it. */
    internal var bulkEditor: SharedPreferences.Editor? = null
        private set

    /** Collects the following writes into one edit. */
    fun beginBulkEdit() {
        bulkEditor = sharedPreferences.edit()
    }

    /** Saves the writes collected since [beginBulkEdit]. */
    fun commitBulkEdit() {
        bulkEditor?.apply()
        bulkEditor = null
    }

    /** Drops the writes collected since [beginBulkEdit]. */
    fun cancelBulkEdit() {
        bulkEditor = null
    }

    /** The application context, for callers that read other preference files. */
    val context: Context
        get() = AppContextHolder.getContext()

    /** Removes every value of this object's file. */
    fun clear() {
        sharedPreferences.edit().clear().apply()
    }

    /** The string stored under [key] in this object's file, or [default]. */
    fun getString(key: String, default: String): String = sharedPreferences.getString(key, default) ?: default

    /** Stores [value] under [key] in this object's file, with commit when [commit] is set. */
    protected fun putString(key: String, value: String, commit: Boolean = false) {
        val editor = sharedPreferences.edit().putString(key, value)
        if (commit) editor.commit() else editor.apply()
    }

    /** The long stored under [key] in this object's file, or [default]. */
    protected fun getLong(key: String, default: Long): Long = sharedPreferences.getLong(key, default)

    /** Stores [value] under [key] in this object's file. */
    protected fun putLong(key: String, value: Long) {
        sharedPreferences.edit().putLong(key, value).apply()
    }
}

/** A value of a plain type, stored under one key. */
private class KeyPreference<T>(
    private val default: T,
    private val key: String?,
    private val read: (SharedPreferences, String, T) -> T,
    private val write: (SharedPreferences.Editor, String, T) -> SharedPreferences.Editor,
    cache: Boolean = false,
) : BasePreference<T>(cache) {

    override fun getKey() = key

    private fun keyOf(property: KProperty<*>) = key ?: property.name

    override fun getValue(property: KProperty<*>, preferences: SharedPreferences?): T =
        if (preferences == null) default else read(preferences, keyOf(property), default)

    override fun putValue(property: KProperty<*>, value: T, editor: SharedPreferences.Editor) {
        write(editor, keyOf(property), value)
    }

    override fun setValue(property: KProperty<*>, value: T, preference: SharedPreferences) {
        write(preference.edit(), keyOf(property), value).apply()
    }
}
