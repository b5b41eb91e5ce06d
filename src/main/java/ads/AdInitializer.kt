package ads

import android.app.Application
import android.content.Context
import app.ads.AdsManager

/** Makes sure the ad plug-in is set up before a screen asks it for ads (once per process). */
object AdInitializer {

    private var initialized = false

    @JvmStatic
    fun init(context: Context) {
        if (initialized) return
        initialized = true
        AdsManager.init(context.applicationContext as Application)
    }

    @JvmStatic
    fun initialize(context: Context) = init(context)
}
