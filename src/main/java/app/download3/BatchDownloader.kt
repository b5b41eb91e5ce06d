/*
 * Runs a batch of download requests as one unit. It skips batches whose files already exist,
 * removes duplicate URLs, starts one download per URL through MediaDownloader and merges the
 * results into a single stream. Per-file progress comes back through DownloadListenerRegistry
 * keyed by URL and is passed on to the batch listener keyed by batchId. runningBatches holds
 * in-flight ids, so a repeated start only re-registers the listener. An id is cleared once every
 * file has succeeded or failed, or when the merged stream errors.
 */
package app.download3

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import android.annotation.SuppressLint
import app.listener.ShareListener
import app.listener.WorkoutListener
import S1.CancelledException
import S1.PausedException
import download.DownloadRequest
import download.DownloadResult
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * 批量任务调度器，负责下载与进度聚合。
 */
class BatchDownloader private constructor() : DownloadFiles() {
    /**
     * Maps each in-flight batch id to its deduplicated requests; only containsKey, put and remove
     * are used, so it acts as the running set.
     */
    private val runningBatches by lazy { createMap() }

    /**
     * The Disposable returned by subscribe is discarded, hence the CheckResult suppression. The
     * instance lock makes the containsKey check and the put below atomic, so two starts of one id
     * cannot both pass.
     */
    @SuppressLint("CheckResult")
    @Synchronized
    fun startBatch(
        batchId: Long,
        missions: List<DownloadRequest>,
        listener: WorkoutListener?,
        from: String
    ) {
        // An empty list returns with no callback at all, not even onSyncDone.
        if (missions.isEmpty()) {
            return
        }

        // When every file already exists with non-zero length, the caller is told it is done at
        // once and the listener is never registered.
        if (allComplete(missions)) {
            logDebug("id=$batchId" + "bath_download_already_downloaded")
            listener?.onSyncDone(batchId)
            return
        }

        // Registering before the running check lets a caller attach a listener to a batch already
        // in progress; the registry holds one listener per id, so this replaces the previous one.
        if (listener != null) {
            DownloadListenerRegistry.registerBatchListener(batchId, listener)
        }
        if (runningBatches.containsKey(batchId)) {
            logDebug("id=$batchId" + "bath_donload_already_downloading")
            return
        }

        logDebug("id=$batchId" + "batch_download_start")
        reportEvent(
            "batch_dload_start_$from",
            "$batchId, ${getLanguageTag()}",
            getProgressWeight(from)
        )

        // Requests that share a URL collapse to the first one, so total counts distinct URLs:
        // three requests over two URLs give total 2.
        val unique = missions.distinctBy { it.url }
        runningBatches.put(batchId, ArrayList(unique))

        val total = unique.size
        // doneCount counts down from total on each success, so total minus doneCount is the number
        // of successes so far.
        val doneCount = AtomicInteger(total)
        val failCount = AtomicInteger(0)

        val observables = mutableListOf<Observable<DownloadResult>>()
        for (mission in unique) {
            // Forwards this URL's progress from the registry's file channel to the batch listener;
            // its completion and error callbacks are empty because the subscriber below handles
            // batch results.
            val missionListener = object : ShareListener {
                override fun onShareResult(fbUrl: String, percent: Int) {
                    DownloadListenerRegistry.onBatchFileProgress(batchId, fbUrl, percent)
                }

                override fun onLinkOpened(fbUrl: String, fileName: String) {}

                override fun onShareError(fbUrl: String, fileName: String, message: String?) {}
            }
            DownloadListenerRegistry.registerFileListener(mission.url, missionListener)
            observables.add(
                MediaDownloader.getInstance().buildDownloadSingle(
                    mission.url,
                    mission.downloadFile,
                    mission.backupUrl,
                    mission.fileName,
                    mission.priority,
                    from
                ).toObservable()
            )
        }

        // merge subscribes to every download at once, so results arrive in completion order, not
        // list order.
        Observable.merge(observables)
            .subscribe(
                Consumer<DownloadResult> { result ->
                    if (result.isSuccess) {
                        logDebug(
                            "batch_download(" + batchId + ")>> " + result.extra +
                                "download_success @" + result.fbUrl + " " + result.fileName
                        )
                        // The finished count includes failures. With total 3 and one earlier
                        // failure, the first success takes doneCount to 2 and yields 3 - 2 + 1 =
                        // 2.
                        val currentDone = total - doneCount.decrementAndGet() + failCount.get()
                        DownloadListenerRegistry.onBatchFileSuccess(
                            batchId,
                            result.fbUrl,
                            result.fileName,
                            currentDone,
                            total
                        )
                    } else {
                        // A paused result returns before any counting, so it moves neither counter
                        // toward completion.
                        if (result.error is PausedException) {
                            return@Consumer
                        }
                        // Cancellations are counted as failures too; only the log level differs.
                        failCount.incrementAndGet()
                        if (result.error is CancelledException) {
                            logDebug(
                                "batch_download(" + batchId + ")>> " + result.extra +
                                    "download_cancel @" + result.fbUrl + " " + result.fileName
                            )
                        } else {
                            logError(
                                "batch_download(" + batchId + ")>> " + result.extra +
                                    "download_error @" + result.fbUrl + " " + result.fileName
                            )
                        }
                    }

                    // The batch ends when successes plus failures reach total. With total 2, one
                    // success and one failure give 1 + 1 = 2.
                    if (total - doneCount.get() + failCount.get() >= total) {
                        if (failCount.get() == 0) {
                            logDebug("batch_download(" + batchId + ")" + "all_success")
                            reportEvent(
                                "batch_dload_success_$from",
                                "$batchId, ${getLanguageTag()}",
                                getProgressWeight(from)
                            )
                            DownloadListenerRegistry.onBatchCompleted(batchId)
                        } else {
                            val message =
                                "batch_download(" + batchId + ") " +
                                    (total - failCount.get()) + "success，" +
                                    failCount.get() + "error_or_cancel"
                            logError(message)
                            reportEvent(
                                "batch_dload_fail_$from",
                                "$batchId, ${getLanguageTag()}, ${failCount.get()}error_or_cancel"
                            )
                            DownloadListenerRegistry.onBatchFailed(batchId, message)
                        }
                        // Clearing the id lets a later startBatch with the same id run again.
                        runningBatches.remove(batchId)
                    }
                },
                Consumer<Throwable> { throwable ->
                    logError("batch_download(" + batchId + ")download_error", throwable)
                    reportEvent("batch_dload_fail_$from", "$batchId, ${getLanguageTag()},error(${throwable?.message})")
                    reportError(throwable)
                    // A stream-level error fails the batch with an empty message, however many
                    // files had already succeeded.
                    DownloadListenerRegistry.onBatchFailed(batchId, "")
                    runningBatches.remove(batchId)
                }
            )
    }

    private fun getProgressWeight(from: String): Float {
        // Audio batches get weight 0.1, which reportEvent turns into a 10% sample with an _s10
        // suffix; any other source reports every event.
        return if ("audio".equals(from, true)) 0.1f else 1f
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls to getInstance share
         * one instance.
         */
        private val instanceHolder = lazy { createInstance() }

        fun getInstance(): BatchDownloader = instanceHolder.value

        private fun createInstance(): BatchDownloader {
            return BatchDownloader()
        }

        private fun createMap(): ConcurrentHashMap<Long, List<DownloadRequest>> {
            // The source HashMap is empty, so this yields an empty ConcurrentHashMap.
            return ConcurrentHashMap(HashMap())
        }
    }
}
