package app.analytics

import android.content.Context

/** The host app's answers to the ad plug-in: which ad slots to skip, event tracking, and its settings. */
interface PluginCallback {

    /** True when the ad slot [adsId] should not be shown here. */
    fun shouldSkip(context: Context, adsId: String): Boolean

    /** Tracks the plug-in's event [param]. */
    fun onTrack(context: Context, param: String)

    fun isDebugBuild(): Boolean

    /** The host's stored value for the ad slot [adsId]. */
    fun readValue(context: Context?, adsId: String): String
}
