/*
 * Logs login steps to Logcat under one tag. It stays silent until setEnabled(true) is called, and
 * the flag is shared process-wide because this is a singleton object.
 */
package app.login

import android.util.Log

object LoginLogger {
    private var enabled = false

    fun logInfo(msg: String) {
        if (enabled) {
            Log.i("--login-log--", msg)
        }
    }

    fun logError(msg: String) {
        if (enabled) {
            Log.e("--login-log--", msg)
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
