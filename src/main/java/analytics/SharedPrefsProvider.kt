package analytics

import android.content.Context
import android.content.SharedPreferences

/**
 * Where the app's preference files live. Each file is kept in the application's own storage:
 * the context forms hand back the context to open the named file with, [get] opens it.
 */
object SharedPrefsProvider {

    @JvmStatic
    fun getStorageContext(context: Context, name: String): Context = context.applicationContext ?: context

    @JvmStatic
    fun contextFor(context: Context, name: String): Context = getStorageContext(context, name)

    @JvmStatic
    fun getNamedContext(context: Context, name: String): Context = getStorageContext(context, name)

    @JvmStatic
    fun getContext(context: Context, name: String): Context = getStorageContext(context, name)

    @JvmStatic
    fun get(context: Context, name: String): SharedPreferences =
        getStorageContext(context, name).getSharedPreferences(name, Context.MODE_PRIVATE)
}
