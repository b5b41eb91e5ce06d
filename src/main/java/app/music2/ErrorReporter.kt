package app.music2

import android.content.Context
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

        /** The reporter itself, for callers that reach it through an instance. */
        @JvmField
        val INSTANCE: ErrorLogger = this

        @JvmField
        val logger: ErrorLogger = this

        @JvmStatic
        fun getInstance(): ErrorLogger = this

        fun report(e: Throwable, tag: String) = logError(e, tag)

        fun log(e: Throwable, tag: String) = logError(e, tag)

        fun report(context: Context?, e: Throwable) = logError(e)

        fun logException(context: Context?, e: Throwable) = logError(e)

        fun reportException(context: Context?, e: Throwable) = logError(e)

        /** Reports [message] as a non-fatal error. */
        fun report(context: Context?, message: String) = logError(Exception(message))

        /** Leaves [message] in the log, as a trace of what led up to an error. */
        fun log(context: Context?, message: String) = Logger.log(context, message)
    }
}
