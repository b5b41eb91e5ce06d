package logging

import android.content.Context
import android.util.Log

/**
 * The app's log: each line goes to logcat and into a short in-memory record that the feedback
 * e-mail carries ([getLogs]).
 */
object Logger {

    private const val TAG = "Yoga"
    private const val MAX_LINES = 300
    private val lines = ArrayDeque<String>()

    /** A logger whose lines carry [tag]. */
    class Tagged(private val tag: String?) {
        fun log(msg: String?) = record(Log.DEBUG, tag, msg, null)
        fun debug(msg: String?) = record(Log.DEBUG, tag, msg, null)
        fun info(msg: String?) = record(Log.INFO, tag, msg, null)
        @JvmOverloads
        fun error(msg: String?, throwable: Throwable? = null) = record(Log.ERROR, tag, msg, throwable)
    }

    @JvmStatic
    fun getInstance(): Logger = this

    @JvmStatic
    fun tag(tag: String?) = Tagged(tag)

    @JvmStatic
    fun withTag(tag: String?) = Tagged(tag)

    @JvmStatic
    fun getLogger(tag: String?) = Tagged(tag)

    @JvmStatic
    fun log(msg: String?) = record(Log.DEBUG, null, msg, null)

    @JvmStatic
    fun print(msg: String?) = log(msg)

    /** [first] and [second] are a message and a tag, in either order: both are recorded. */
    @JvmStatic
    fun log(first: String?, second: String?) = record(Log.DEBUG, second, first, null)

    fun log(context: Context?, msg: String?) = log(msg)

    /** An event of the music code: its name and details. */
    fun onEvent(event: String?, detail: String?) = record(Log.INFO, event, detail, null)

    @JvmStatic
    fun d(msg: String?) = record(Log.DEBUG, null, msg, null)

    @JvmStatic
    fun debug(msg: String?) = record(Log.DEBUG, null, msg, null)

    @JvmStatic
    fun info(msg: String?) = record(Log.INFO, null, msg, null)

    @JvmStatic
    fun e(msg: String?) = record(Log.ERROR, null, msg, null)

    @JvmStatic
    fun error(msg: String?) = record(Log.ERROR, null, msg, null)

    @JvmStatic
    fun error(tag: String?, msg: String?) = record(Log.ERROR, tag, msg, null)

    @JvmStatic
    fun logError(throwable: Throwable?) = record(Log.ERROR, null, throwable?.toString(), throwable)

    /** The recent lines, oldest first. */
    @JvmStatic
    fun getLogs(): String = synchronized(lines) { lines.joinToString("\n") }

    private fun record(priority: Int, tag: String?, msg: String?, throwable: Throwable?) {
        val text = if (tag.isNullOrEmpty()) msg.toString() else "$tag: $msg"
        Log.println(priority, TAG, if (throwable == null) text else text + "\n" + Log.getStackTraceString(throwable))
        synchronized(lines) {
            lines.addLast(text)
            while (lines.size > MAX_LINES) lines.removeFirst()
        }
    }
}
