/*
 * Wraps Android Log so debug and error output appears only while MusicConfig.isEnabled is set.
 * reportToListener forwards title/detail pairs to both MusicConfig listeners whenever they are
 * non-null, whatever the enabled flag says.
 */
package app.music2

import android.util.Log
import app.common.StringDecoder
import music.MusicConfig

/**
 * 日志工具类，统一管理日志输出
 */
object LogUtils {

    private val TAG = StringDecoder.decode("", "")

    @JvmStatic
    fun logDebug(message: String) {
        if (MusicConfig.isEnabled) {
            Log.d(TAG, message)
        }
    }

    @JvmStatic
    fun logException(message: String, e: Throwable? = null) {
        if (MusicConfig.isEnabled) {
            Log.e(TAG, message, e)
        }
    }

    @JvmStatic
    fun reportToListener(title: String, detail: String) {
        MusicConfig.callback?.onEvent(title, detail)
        MusicConfig.eventsListener?.onEvent(title, detail)
    }
}
