/*
 * Loads a downloaded list of popular courses from a file. DownloadCallback, acting as a
 * ShareListener, calls parseFile on success. parseFile reads the whole file into one string,
 * deletes the file, sets loaded and hands the text to parseHotCourse. parseHotCourse decodes the
 * JSON with Gson and stores the items sorted by DescendingComparator. An error callback or a parse
 * exception resets loaded to false, and popularCourses keeps whatever it held before.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import app.common.StringDecoder
import app.listener.ShareListener
import app.music2.ErrorReporter
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

object GetPopularCourseHelper {
    /** Whether a downloaded list of popular courses was read. */
    var loaded = false

    /** The popular courses, highest score first. */
    var popularCourses: List<PlanItem> = emptyList()
        private set

    fun parseFile(file: File) = HotCourseParseTask(file).run()

    fun onDownloadFailed() {
        loaded = false
    }

    /** Reads a JSON array of courses ({"id": .., "score": ..}) and keeps them highest score first. */
    fun parseHotCourse(json: String) {
        // JSON null or an empty text makes Gson return null, which orEmpty turns into an empty
        // list, so the stored list is cleared.
        val items = com.google.gson.Gson().fromJson(json, Array<PlanItem>::class.java)?.toList().orEmpty()
        // For example, scores 3, 9 and 5 are stored as 9, 5, 3.
        popularCourses = items.sortedWith(DescendingComparator<PlanItem>())
    }

    class DownloadCallback(private val file: File) : ShareListener {
        override fun onLinkOpened(deepLink: String, shareId: String) {
            try {
                parseFile(this.file)
            } catch (t: Exception) {
                // With debug on, the exception propagates to the caller; otherwise it is reported
                // and loaded is cleared.
                if (InstallationTokenLogger.debugEnabled) throw t
                ErrorReporter.logError(t, StringDecoder.decode("", ""))
                onDownloadFailed()
            }
        }

        override fun onShareError(deepLink: String, shareId: String, errorCode: String?) {
            onDownloadFailed()
        }
    }

    /**
     * The comparator swaps the arguments to reverse the natural order of scores. Both arguments
     * must be PlanItem, or the cast throws ClassCastException.
     */
    class DescendingComparator<T> : Comparator<Any> {
        override fun compare(lhs: Any, rhs: Any): Int {
            val lhsScore = (lhs as PlanItem).score
            val rhsScore = (rhs as PlanItem).score
            return compareValues(rhsScore, lhsScore)
        }
    }

    private class HotCourseParseTask(private val file: File) {
        fun run() {
            val sb = StringBuffer()
            // A missing file is ignored: nothing is parsed, and loaded keeps its previous value.
            if (this.file.exists()) {
                val fis = FileInputStream(this.file)
                val r = BufferedReader(InputStreamReader(fis, StringDecoder.decode("", "")))
                while (true) {
                    val line = r.readLine()
                    if (line == null) {
                        break
                    }
                    // Line breaks are dropped when the lines are joined. The JSON still parses,
                    // because whitespace between tokens carries no meaning.
                    sb.append(line)
                }
                r.close()
                fis.close()
                // The file is deleted and loaded is set before parsing. If parseHotCourse throws,
                // the file is already gone and only the caller's handler resets loaded.
                this.file.delete()
                loaded = true
                parseHotCourse(sb.toString())
            }
        }
    }
}
