/*
 * Reads the audio verification interval from remote server config. Any value that doesn't parse as
 * a Long falls back to 259200000 ms, which is three days.
 */
package app.audio3

import android.content.Context
import app.config.ServerConfig

object AudioVerifyConfig {

    private const val KEY_VERIFY_INTERVAL = "frequency_time_to_verify_audio"
    private const val DEFAULT_INTERVAL = 259200000L // 3 days

    @JvmStatic
    fun verifyIntervalMillis(context: Context): Long =
        ServerConfig.getRemoteString(
            context,
            KEY_VERIFY_INTERVAL,
            DEFAULT_INTERVAL.toString()
        ).toLongOrNull() ?: DEFAULT_INTERVAL

}
