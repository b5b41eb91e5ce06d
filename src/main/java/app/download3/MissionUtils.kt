/*
 * Checks whether request files are already on disk and copies a URL's listeners for dispatch.
 */
package app.download3

import app.listener.ShareListener
import download.DownloadRequest
import java.io.File

/**
 * 集合与监听器工具方法。
 */
fun isFileComplete(downloadFile: File): Boolean {
    // A file that exists but has zero length counts as incomplete.
    return downloadFile.exists() && downloadFile.length() > 0
}

/**
 * An empty list counts as complete.
 */
fun allComplete(missions: List<DownloadRequest>): Boolean {
    for (mission in missions) {
        if (!isFileComplete(mission.downloadFile)) {
            return false
        }
    }
    return true
}

fun findListeners(
    url: String,
    realListenerMap: Map<String, ArrayList<ShareListener>>
): Array<ShareListener?>? {
    val listeners = realListenerMap[url]
    // Returns a copy, or null when the list is missing or empty, so callers can return early and
    // loop while the stored list is removed.
    if (listeners != null && listeners.size > 0) {
        return listeners.toTypedArray<ShareListener?>()
    } else {
        return null
    }
}
