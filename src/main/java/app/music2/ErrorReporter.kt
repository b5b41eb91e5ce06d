package app.music2

import app.common.StringDecoder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.Logger

/**
 * 错误报告工具类
 */
class ErrorReporter {


    companion object ErrorLogger {

        fun logError(e: Throwable, tag: String = "") {
            try {
                FirebaseCrashlytics.getInstance().recordException(e)
            } catch (re: Exception) {
                Logger.log("$tag ${e.message}, ${re.message}", StringDecoder.decode("", ""))
            }
        }
    }
}
