/*
 * Holds launch-time settings for an ads layer: three decoded keys, activity names to exclude, and
 * a PluginCallback. The callback never skips an ad id, ignores tracking events, reports debug
 * state from BuildInfo, and reads remote strings from ServerConfig with an empty default.
 */
package app.ads2

import android.content.Context
import app.analytics.PluginCallback
import build.BuildInfo
import app.common.StringDecoder
import app.config.ServerConfig
import yoga.beginners.workout.dailyyoga.weightloss.activity.SplashActivity

object LaunchConfig {
    @JvmField
    val keyOne = StringDecoder.decode("", "")
    @JvmField
    val keyTwo = StringDecoder.decode("", "")
    @JvmField
    val keyThree = StringDecoder.decode("", "")
    /**
     * Entries are simple class names, so any check against this list must compare simple names,
     * not fully qualified ones.
     */
    val excludedActivities: List<String> = listOf(
        SplashActivity::class.java.simpleName,
        StringDecoder.decode("", "")
    )
    val appHooks: PluginCallback = object : PluginCallback {

        override fun shouldSkip(context: Context, adsId: String): Boolean {
            return false
        }

        override fun onTrack(context: Context, param: String) {
        }

        override fun isDebugBuild(): Boolean {
            return BuildInfo.isDebug()
        }

        override fun readValue(context: Context?, adsId: String): String {
            return ServerConfig.getRemoteString(context, adsId, "")
        }
    }
}
