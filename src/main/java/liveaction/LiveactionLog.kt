/*
 * Routes liveaction messages to the logging library under the liveaction tag, and prints to the
 * tagged logger only when MediaUrls.isSandbox() is true.
 */
package liveaction

import android.text.TextUtils
import app.url.MediaUrls
import logging.Logger as TagLog
import logging.Logger

object LiveactionLog {
fun reportMessage(msg: String?) {
    // Empty or null messages are dropped, and all others go to Logger.log in every environment.
    if (!TextUtils.isEmpty(msg)) {
        logDebug(msg!!)
        Logger.log(msg, "liveaction")
    }
}

fun logDebug(message: String) {
    if (MediaUrls.isSandbox()) {
        TagLog.tag("liveaction").debug(message)
    }
}

fun logInfo(message: String) {
    if (MediaUrls.isSandbox()) {
        TagLog.tag("liveaction").error(message)
    }
}

fun logError(message: String, e: Throwable) {
    if (MediaUrls.isSandbox()) {
        TagLog.tag("liveaction").error(message, e)
    }
}
}
