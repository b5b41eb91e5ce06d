/*
 * Writes to Logcat at error level only when InstallationTokenLogger.debugEnabled is set, and
 * always forwards the message to Logger.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.util.Log
import logging.Logger

object LogHelper {
    fun logMessage(tag: String, msg: String) {
        val debugEnabled = InstallationTokenLogger.debugEnabled
        if (debugEnabled) {
            Log.e(tag, msg)
        }
        Logger.log(msg, tag)
    }
}
