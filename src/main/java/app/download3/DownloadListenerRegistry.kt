/*
 * Routes download callbacks to listeners kept in two maps: one batch listener per batch id, and a
 * deduplicated list of file listeners per URL. Every method synchronizes on the object, so
 * registration and dispatch never interleave. File callbacks loop over a copied array, so removing
 * a URL's listeners during dispatch does not disturb the loop.
 */
package app.download3

import app.listener.ShareListener
import app.listener.WorkoutListener

/**
 * 下载进度监听注册与分发器。
 */
object DownloadListenerRegistry {
    private val batchListeners by lazy<MutableMap<Long, WorkoutListener>> { LinkedHashMap() }

    private val fileListeners by lazy<MutableMap<String, ArrayList<ShareListener>>> { LinkedHashMap() }

    @Synchronized
    fun registerBatchListener(batchId: Long, bunchDownloadListener: WorkoutListener) {
        // put replaces any earlier listener for the same id.
        batchListeners.put(batchId, bunchDownloadListener)
    }

    @Synchronized
    fun registerFileListener(url: String, fileDownloadListener: ShareListener) {
        val listeners = fileListeners.getOrPut(url, ::ArrayList)
        if (!listeners.contains(fileDownloadListener)) {
            listeners.add(fileDownloadListener)
        }
    }

    @Synchronized
    fun removeFileListeners(url: String) {
        fileListeners.remove(url)
    }

    @Synchronized
    fun onBatchFileProgress(batchId: Long, fbUrl: String, percent: Int) {
        batchListeners[batchId]?.onStatusChanged(fbUrl, percent)
    }

    @Synchronized
    fun onBatchFileSuccess(
        batchId: Long,
        fbUrl: String,
        fileName: String,
        doneCount: Int,
        total: Int
    ) {
        batchListeners[batchId]?.onWorkoutSaved(batchId, fbUrl, fileName, doneCount, total)
        // A batch file success also fires file completion for its URL, which then drops every file
        // listener for that URL, including the batch's progress bridge.
        notifyFileCompleted(fbUrl, fileName)
    }

    @Synchronized
    fun onBatchCompleted(batchId: Long) {
        // Only successful completion unregisters the batch listener; onBatchFailed leaves it in
        // place.
        val listener = batchListeners[batchId] ?: return
        listener.onSyncDone(batchId)
        batchListeners.remove(batchId)
    }

    @Synchronized
    fun onBatchFailed(batchId: Long, message: String) {
        batchListeners[batchId]?.onActionLoaded(batchId, message)
    }

    @Synchronized
    fun notifyFileProgress(url: String, percent: Int) {
        val listeners = findListeners(url, fileListeners) ?: return
        for (listener in listeners) {
            listener?.onShareResult(url, percent)
        }
    }

    @Synchronized
    fun notifyFileCompleted(url: String, fileName: String) {
        val listeners = findListeners(url, fileListeners) ?: return
        for (listener in listeners) {
            listener?.onLinkOpened(url, fileName)
        }
        // Completion and failure end a URL's listeners, so a new download of that URL must
        // register again.
        removeFileListeners(url)
    }

    @Synchronized
    fun onFileFailed(url: String, fileName: String, message: String?) {
        val listeners = findListeners(url, fileListeners) ?: return
        for (listener in listeners) {
            listener?.onShareError(url, fileName, message)
        }
        removeFileListeners(url)
    }
}
