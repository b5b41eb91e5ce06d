/*
 * Describes one download: a required URL and target file, with an optional backup URL, name and
 * priority.
 */
package download

import java.io.File

class DownloadRequest(
    val url: String,
    val downloadFile: File,
    val backupUrl: String = "",
    val fileName: String = "",
    val priority: Int = 0
)
