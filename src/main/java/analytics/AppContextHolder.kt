package analytics

import android.content.Context

/** Holds the application context for code that has none at hand; MainApplication sets it first thing. */
object AppContextHolder {

    private lateinit var app: Context

    @JvmStatic
    fun init(context: Context) {
        app = context.applicationContext ?: context
    }

    val context: Context
        @JvmName("contextValue") get() = app

    @JvmStatic
    fun getContext(): Context = app

    @JvmStatic
    fun getAppContext(): Context = app

    @JvmStatic
    fun appContext(): Context = app
}
