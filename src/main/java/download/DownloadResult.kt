/*
 * Outcome of a download with its task, error and extra details; success simply returns isSuccess.
 */
package download

import com.liulishuo.okdownload.DownloadTask

class DownloadResult(
    val isSuccess: Boolean = false,
    val fbUrl: String = "",
    val detail: DownloadTask? = null,
    val error: Exception? = null,
    val extra: String? = "",
    val fileName: String = ""
) {
    val success: Boolean
        get() = isSuccess
}
