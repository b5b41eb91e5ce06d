package session

import analytics.AppContextHolder
import android.content.Context

/** Makes sure the code without a context at hand has the app's one (AppContextHolder), once per process. */
object SessionInitializer {

    private var initialized = false

    @JvmStatic
    fun init(context: Context) {
        if (initialized) return
        initialized = true
        AppContextHolder.init(context)
    }

    @JvmStatic
    fun initialize(context: Context) = init(context)
}
