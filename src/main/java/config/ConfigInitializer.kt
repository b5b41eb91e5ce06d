package config

import android.content.Context

/** Fetches the remote settings anew, once per process (RemoteConfig applies them when they arrive). */
object ConfigInitializer {

    private var initialized = false

    @JvmStatic
    fun init(context: Context) {
        if (initialized) return
        initialized = true
        RemoteConfig.getInstance(context).fetch()
    }
}
