package starter

import analytics.AppContextHolder
import android.content.Context

/** Makes sure the app-wide context is set when a screen starts (a screen restored alone may come first). */
object AppStarter {

    @JvmStatic
    fun initialize(context: Context) {
        AppContextHolder.init(context.applicationContext)
    }
}
