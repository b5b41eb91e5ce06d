package app.audio

import analytics.AppContextHolder
import android.content.pm.ApplicationInfo

/** Settings of the audio download and playback code. */
object AppConfig {

    /** Receives the audio code's events (name and details); none is set unless the host sets one. */
    fun interface EventListener {
        fun onEvent(event: String, metaData: String)
    }

    @JvmStatic
    var progressListener: EventListener? = null

    /** True in a debuggable build of the app. */
    @JvmStatic
    fun isDebug(): Boolean =
        AppContextHolder.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
