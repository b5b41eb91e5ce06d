package app.download3

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil
import java.io.File

/**
 * What the downloaders ask of an okdownload task beyond the library's own API.
 */

/** Whether okdownload already holds a task for [url] into [file] that waits or runs. */
fun isTaskPendingOrRunning(url: String, file: File): Boolean =
    StatusUtil.isSameTaskPendingOrRunning(DownloadTask.Builder(url, file.parentFile!!).setFilename(file.name).build())

/** The MD5 stated for the task's file apart from its ETag: okdownload's task carries none, so the ETag is used. */
fun DownloadTask.x(): String? = null

/** The response headers kept for the task: okdownload records the ETag in the task's breakpoint info. */
val DownloadTask.responseHeader: Map<String, List<String>>
    get() = info?.etag?.let { mapOf("ETag" to listOf(it)) } ?: emptyMap()
