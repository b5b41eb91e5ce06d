/*
 * Wraps Android logging under one fixed tag, and drops every message until setEnabled(true) is
 * called.
 */
package sync

import android.util.Log

object SyncLog {

    private var enabled = false

    fun info(msg: String) {
        if (enabled) Log.i("--sync-log--", msg)
    }

    fun error(msg: String) {
        if (enabled) Log.e("--sync-log--", msg)
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
