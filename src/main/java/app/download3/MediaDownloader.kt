/*
 * Downloads a media file to a target path and reports the outcome to listeners registered per URL.
 * A call to startDownload first skips work when a task for the main or backup temporary file is
 * already pending or running. Otherwise it builds a Single that picks a source: file already
 * present, no network, backup server or main URL. It runs a DownloadTask whose listener turns
 * every end state into a DownloadResult through onSuccess, retries once on an MD5 mismatch, then
 * copies the finished temporary file onto the target. Both listener classes reach the shared task
 * manager through the lazily created singleton.
 */
package app.download3

import io.reactivex.Single
import io.reactivex.SingleEmitter
import S1.CancelledException
import S1.DownloadException
import S1.DownloadFailedException
import S1.Md5MismatchException
import S1.NullMd5Exception
import S1.PausedException
import S1.ResourceUnavailableException
import S1.WorkoutDownloadException
import download.DownloadRequest
import download.DownloadResult
import app.listener.ShareListener
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.UnifiedListenerManager
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import checksum.FileMd5Utils
import checksum.FeedbackPoster
import analytics.AppContextHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Has one instance, created lazily through the companion; the private constructor blocks other
 * instances, and the listeners reach the shared task manager through it.
 */
class MediaDownloader private constructor() : DownloadFiles() {
    /**
     * A fixed pool of five threads, created on first use, on which buildDownloadSingle copies
     * finished files.
     */
    private val executor: Lazy<ExecutorService> = lazy { createExecutor() }
    /**
     * One manager is shared by all tasks, so a listener attached for one download must detach
     * itself in taskEnd to avoid hearing later tasks.
     */
    private val taskManager: Lazy<UnifiedListenerManager> = lazy { createTaskManager() }

    private fun getExecutorService(): ExecutorService = executor.value

    private fun getTaskManager(): UnifiedListenerManager = taskManager.value

    /**
     * Listens to a task that fetches from the backup URL; unlike the main listener it checks no
     * MD5, so any completed or offset-fallback end counts as success.
     */
    class BackupDownloadListener(
        private val url: String,
        private val fileName: String,
        private val from: String,
        private val backupUrl: String,
        private val emitter: SingleEmitter<DownloadResult>
    ) : DownloadListener1() {

        override fun progress(task: DownloadTask, soFarBytes: Long, totalBytes: Long) {}

        /**
         * Always finishes the Single with onSuccess; failure is carried in the DownloadResult's
         * success flag and error, so the error callback in startDownload never sees these cases.
         */
        override fun taskEnd(
            task: DownloadTask, taskStatus: EndCause, e: Exception?,
            status: Listener1Assist.Listener1Model
        ) {
            // Detaching before emitting stops this listener from getting callbacks for a reused
            // task after the Single has completed.
            instance.getTaskManager().detachListener(task, this)
            if (taskStatus != EndCause.COMPLETED) {
                // Tag 0 holds the total length stored by connected; it is null when the task never
                // connected, and then the fallback check is skipped.
                val info = task.getTag(0)
                val current = info as? Long
                val errMessage = e?.message
                // A fully written file can still end with this offset error; treat it as a success
                if (current != null && errMessage != null &&
                    errMessage.contains("The current offset on block-info isn't update correct")
                    && current == task.file?.length()
                ) {
                    logError("$url bs_download_fail_as_success")
                    val event = "bs_dload_fail_as_suc_"
                    reportEvent("$event$from", backupUrl)
                    emitter.onSuccess(DownloadResult(true, url, task, extra = "backup", fileName = fileName))
                    return
                }
                // A cancel maps to CancelledException, which onDownloadResult does not pass to
                // listeners; a busy task maps to PausedException; any other cause is reported and
                // mapped to DownloadException named after the cause.
                val error: Exception = if (taskStatus == EndCause.CANCELED) {
                    logDebug("$url bs_download_cancel, $taskStatus, ${e?.printStackTrace()}")
                    CancelledException()
                } else if (taskStatus == EndCause.SAME_TASK_BUSY) {
                    logDebug("$url bs_download_SAME_TASK_BUSY, ${e?.printStackTrace()}")
                    PausedException()
                } else {
                    logError("$url bs_download_fail, $taskStatus, ${e?.printStackTrace()}")
                    val event = "bs_dload__"
                    reportEvent("$event$from", backupUrl)
                    reportError(Exception("$url bs_download_fail_$from, $taskStatus, ${e?.message}"))
                    DownloadException(taskStatus.name)
                }
                emitter.onSuccess(DownloadResult(false, url, task, error, fileName = fileName))
                return
            }
            val event = "bs_dload_suc_"
            reportEvent("$event$from", backupUrl)
            emitter.onSuccess(DownloadResult(true, url, task, extra = "backup", fileName = fileName))
        }

        override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {
            // Tag 0 keeps the total length for the check in taskEnd
            task.addTag(0, totalLength)
        }

        override fun taskStart(task: DownloadTask, status: Listener1Assist.Listener1Model) {}

        override fun retry(task: DownloadTask, status: ResumeFailedCause) {}
    }

    class MainDownloadListener(
        private val this_: MediaDownloader,
        private val file: File,
        private val url: String,
        private val fileName: String,
        private val from: String,
        private val emitter: SingleEmitter<DownloadResult>,
        private val backupUrl: String
    ) : DownloadListener1() {

        /**
         * Progress is sent to listeners only when no backup URL was given.
         */
        override fun progress(task: DownloadTask, soFarBytes: Long, totalBytes: Long) {
            if (backupUrl.length == 0) {
                // Worked example: 512 of 2048 bytes gives 512*100/2048 = 25; an unknown or zero
                // total yields 0 instead of dividing by zero.
                val progress = if (totalBytes > 0) ((soFarBytes * 100 / totalBytes).toInt()) else 0
                DownloadListenerRegistry.notifyFileProgress(url, progress)
            }
        }

        override fun taskEnd(
            task: DownloadTask, status: EndCause, e: Exception?,
            progress: Listener1Assist.Listener1Model
        ) {
            // Detaches first, for the same reason as in the backup listener, so each task end
            // emits at most once through this listener.
            this_.getTaskManager().detachListener(task, this)
            if (status != EndCause.COMPLETED) {
                val info = task.getTag(0)
                val current = info as? Long
                val errMessage = e?.message
                // A fully written file can still end with this offset error; verify it and treat it as a success
                if (current != null && errMessage != null &&
                    errMessage.contains("The current offset on block-info isn't update correct")
                    && current == task.file?.length()
                ) {
                    // In this path the hash is computed on the temporary fallback file the task wrote. It
                    // falls back to the ETag header when task.x() is empty.
                    val fileMd5 = FileMd5Utils.computeMd5(this_.tempFallbackFile(file))
                    // The expected hash comes from task.x(), or failing that from the first ETag
                    // header with its quotes stripped.
                    var etags = task.x()
                    if (etags == null || etags.length == 0) {
                        val headers = task.responseHeader
                        etags = this_.extractEtag(headers)
                    }
                    val errMsg = "serverMd5[$etags], downloadMd5[$fileMd5]"
                    // The hash is compared only for URLs that DownloadConfig marks for checking;
                    // other URLs accept any content here.
                    if (DownloadConfig.needsVerify(url) && fileMd5 != etags) {
                        logError("${url}_ms_dload_suc_fail_sp: $errMsg")
                        val event = "ms_dload_suc_fail_sp_"
                        reportEvent("$event$from", url)
                        // The bad file is deleted, and the Md5MismatchException result makes
                        // buildDownloadSingle start one more main download.
                        task.file?.delete()
                        emitter.onSuccess(
                            DownloadResult(
                                false, url, task, Md5MismatchException(errMsg),
                                fileName = fileName
                            )
                        )
                        return
                    }
                    logError("${url}_ms_download_fail_as_success")
                    reportEvent("ms_dload_fail_as_suc_$from", url)
                    emitter.onSuccess(DownloadResult(true, url, task, extra = "main", fileName = fileName))
                    return
                }
                // Same cause mapping as in the backup listener, except that a busy task is also
                // reported as an event and any other failure becomes DownloadFailedException.
                val error: Exception = if (status == EndCause.CANCELED) {
                    logDebug("$url ms_download_cancel, $status, ${e?.printStackTrace()}")
                    CancelledException()
                } else if (status == EndCause.SAME_TASK_BUSY) {
                    logDebug("$url ms_download_fail_SAME_TASK_BUSY, ${e?.printStackTrace()}")
                    val event = "ms_dload_fail_STB_"
                    reportEvent("$event$from", url)
                    PausedException()
                } else {
                    logError("$url ms_download_fail, $status, ${e?.printStackTrace()}")
                    reportEvent("ms_dload_fail_$from", url)
                    reportError(Exception("$url ms_download_fail_$from, $status, ${e?.message}"))
                    DownloadFailedException()
                }

                // A server-cancelled error is also reported as an unavailable resource, but the
                // result still carries the error chosen above.
                if (e is com.liulishuo.okdownload.core.exception.ServerCanceledException) {
                    val str = "resource_unavailable: $url, $fileName"
                    logError(str)
                    reportEvent("resource_unavailable", "$url, $fileName")
                    reportError(ResourceUnavailableException(str))
                }
                emitter.onSuccess(DownloadResult(false, url, task, error, fileName = fileName))
                return
            }
            // The task wrote to the temporary fallback name, so that file is the one hashed, not
            // the final target.
            val downloadFile = this_.tempFallbackFile(file)
            val downloadMd5 = FileMd5Utils.computeMd5(downloadFile)
            var expMd5 = task.x()
            if (expMd5 == null || expMd5.length == 0) {
                val headers = task.responseHeader
                expMd5 = this_.extractEtag(headers)
            }
            val errMsg = "serverMd5[$expMd5], downloadMd5[$downloadMd5]"
            // On mismatch the result holds extra "main" and the mismatch error, which both the
            // retry step and copyDownloadedFile look for.
            if (DownloadConfig.needsVerify(url) && downloadMd5 != expMd5) {
                logError("ms_dload_success_verify_fail_$url $fileName $errMsg")
                reportEvent("ms_dload_suc_ver_fail_$from", url)
                val msg = "$fileName, $errMsg, $url, $file"
                reportError(Md5MismatchException(msg))
                task.file?.delete()
                emitter.onSuccess(
                    DownloadResult(
                        false, url, task, Md5MismatchException(errMsg),
                        "main", fileName
                    )
                )
                return
            }
            // An empty computed hash is only reported and still ends in success; with checking on
            // and a non-empty expected hash it would already have failed the comparison above.
            if (downloadMd5.isNullOrEmpty()) {
                logError("!!!download md5 is null!!!")
                val msg = "$fileName, $errMsg, $url, $file"
                reportError(NullMd5Exception(msg))
            } else if (DownloadConfig.needsVerify(url) && expMd5 == downloadMd5) {
                logDebug("download_success_verify_success $url $fileName ${task.x()}")
            }
            logDebug("file_download_success_$url $fileName $errMsg")
            val event = "ms_dload_suc_$from"
            // The event carries a weight from getProgressWeight, so the source tag "audio" is
            // reported at 0.01.
            reportEvent(event, "$url $expMd5}", this_.getProgressWeight(from))
            emitter.onSuccess(DownloadResult(true, url, task, extra = "main", fileName = fileName))
        }

        /**
         * Runs once the response length is known, before any chance of an offset error in taskEnd.
         */
        override fun connected(task: DownloadTask, blockIndex: Int, currentOffset: Long, contentLength: Long) {
            // Tag 0 keeps the total length for the check in taskEnd
            task.addTag(0, contentLength)
        }

        override fun taskStart(task: DownloadTask, status: Listener1Assist.Listener1Model) {}

        override fun retry(task: DownloadTask, status: ResumeFailedCause) {}
    }

    /**
     * Unpacks the request fields into startDownload.
     */
    fun startMission(
        mission: DownloadRequest,
        listener: ShareListener? = null,
        from: String = ""
    ) {
        startDownload(
            mission.url,
            mission.downloadFile, mission.backupUrl, listener, mission.fileName, mission.priority, from
        )
    }

    /**
     * The Disposable from subscribe is not kept, so a started download cannot be disposed through
     * this method.
     */
    @SuppressLint("CheckResult")
    fun startDownload(
        url: String, downloadFile: File, backupUrl: String = "", listener: ShareListener? = null,
        fileName: String = "", priority: Int = 0, from: String = ""
    ) {
        // The listener is registered before the duplicate check, so a caller that hits an existing
        // task still hears that task's result by URL.
        if (listener !== null) {
            DownloadListenerRegistry.registerFileListener(url, listener)
        }
        val fallbackFile = tempFallbackFile(downloadFile)
        // The main and backup checks use different temporary files, so a task running for either
        // one blocks a second start.
        val isMainDownloaded = isTaskPendingOrRunning(url, fallbackFile)
        val isBackupDownloaded = if (backupUrl.length > 0) {
            isTaskPendingOrRunning(backupUrl, tempBackupFile(downloadFile))
        } else {
            false
        }
        if (isMainDownloaded || isBackupDownloaded) {
            logDebug("task_exist_${url}_$fileName")
            return
        }
        val downloadSingle = buildDownloadSingle(
            url, downloadFile, backupUrl, fileName, priority, from
        )
        // Results arrive on the main thread after the copy step; an exception from the copy or
        // from building a task reaches onDownloadError.
        downloadSingle.subscribe(
            {
                onDownloadResult(url, fileName, it)
            }, {
                onDownloadError(url, it)
            })
    }

    /**
     * Returns a cold Single: nothing is checked or enqueued until it is subscribed.
     */
    fun buildDownloadSingle(
        url: String,
        downloadFile: File,
        backupUrl: String,
        fileName: String,
        priority: Int,
        from: String
    ): Single<DownloadResult> {
        // Emits "Exist", "no_net", "download_from_backup_server" or the url to download from
        return Single.create<String> { emitter ->
            when {
                // A target that is already complete short-circuits to "Exist", whose result has no
                // task attached, so copyDownloadedFile does nothing for it.
                !isFileComplete(downloadFile) -> {
                    val context = AppContextHolder.context.applicationContext
                    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                            as? ConnectivityManager
                    // A missing ConnectivityManager or no active network both count as offline and
                    // produce a WorkoutDownloadException result.
                    if (cm?.activeNetworkInfo?.isAvailable != true) {
                        emitter.onSuccess("no_net")
                        return@create
                    }
                    // When DownloadConfig.verified is set, the backup URL is used and the main URL
                    // is never tried.
                    if (DownloadConfig.verified) {
                        emitter.onSuccess("download_from_backup_server")
                    } else {
                        emitter.onSuccess(url)
                    }
                }

                else -> emitter.onSuccess("Exist")
            }
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .flatMap { path ->
                when (path) {
                    "Exist" -> Single
                        .just(DownloadResult(true, url, fileName = fileName))

                    "download_from_backup_server" ->
                        startBackupDownload(backupUrl, downloadFile, url, fileName, priority, from)

                    "no_net" -> Single
                        .just(DownloadResult(false, url, error = WorkoutDownloadException(), fileName = fileName))

                    else -> startMainDownload(path, downloadFile, backupUrl, fileName, priority, from)
                }
            }
            .flatMap {
                // Only one retry is made: the retried result goes straight to the copy step, even
                // if it mismatches again.
                if (!it.success && it.error is Md5MismatchException) {
                    logDebug("retry download first time ${it.fbUrl}")
                    // The retry always uses the main URL with a timestamp query, e.g.
                    // ".../a.mp3?retry=1700000000000", so the request differs from the cached one;
                    // listeners are still keyed by the original URL.
                    startRedownload(
                        backupUrl, downloadFile, "$url?retry=${System.currentTimeMillis()}",
                        fileName, priority, from
                    )
                } else {
                    Single.just(it)
                }
            }
            .observeOn(Schedulers.from(getExecutorService()))
            .doOnSuccess {
                // Runs on the five-thread pool so the file copy stays off the main thread.
                copyDownloadedFile(downloadFile, it)
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Finishes a download by copying the task's file to the target, or reports a final MD5
     * mismatch.
     */
    private fun copyDownloadedFile(
        downloadFile: File,
        result: DownloadResult
    ) {
        // Copies only when the target is not yet complete, the result succeeded and a task is
        // attached; results from the "Exist" and "no_net" paths have no task and are skipped.
        if (!isFileComplete(downloadFile) && result.success && result.detail != null) {
            try {
                // A missing task file throws here. The catch below reports it and passes the
                // error on to the subscriber.
                val taskFile = result.detail!!.file!!
                // Overwrites any partial target left from an earlier attempt.
                taskFile.copyTo(downloadFile, true)
            } catch (e: Exception) {
                e.printStackTrace()
                reportEvent("dload_copy_exception", "${e.javaClass.simpleName}: ${e.message}")
                // Rethrowing inside doOnSuccess turns the success into an error, so the
                // subscriber's error callback gets it.
                throw e
            }
        } else if (!result.success && result.error is Md5MismatchException) {
            // This branch only sees a mismatch that survived the retry, since first mismatches
            // were replaced by the retry result.
            val audioName = "audio[${result.fileName}], ${result.error?.message}"
            logDebug("report_verify_error_$audioName, url[${result.fbUrl}]")
            // The URL is cut to its first 29 characters in the event, while the log and feedback
            // get the full URL.
            reportEvent(
                "audio_md5_error", "$audioName, url[${result.fbUrl.take(29)}]"
            )
            FeedbackPoster
                .submitFeedback("$audioName, url[${result.fbUrl}]")
        }
    }

    /**
     * Fetches from the backup URL into the backup temporary file beside the target; the task is
     * built only on subscription.
     */
    private fun startBackupDownload(
        backupUrl: String,
        downloadFile: File, url: String, fileName: String,
        priority: Int, from: String
    ): Single<DownloadResult> {
        logInfo("bs_download_start_$url, @$backupUrl $fileName")
        val event = "bs_dload_start_"
        reportEvent("$event$from", backupUrl)
        val backupFile = tempBackupFile(downloadFile)
        return Single
            .create { emitter ->
                val dir = downloadFile.parentFile!!
                // The task directory is the target's parent; a target without a parent throws
                // inside create, which the Single turns into an error.
                val task = DownloadTask.Builder(backupUrl, dir)
                    .setFilename(backupFile.getName())
                    .setPriority(priority)
                    .build()
                // Enqueues the task only if it is not already running, and attaches the backup
                // listener that will complete this emitter.
                getTaskManager().attachAndEnqueueIfNotRun(
                    task,
                    BackupDownloadListener(url, fileName, from, backupUrl, emitter)
                )
            }
    }

    /**
     * Fetches from the given URL into the fallback temporary file beside the target, with the main
     * listener checking the result.
     */
    private fun startMainDownload(
        url: String, downloadFile: File,
        backupUrl: String, fileName: String, priority: Int, from: String
    ): Single<DownloadResult> {
        logInfo("ms_download_start_${url} $downloadFile")
        val event = "ms_dload_start_"
        reportEvent("$event$from", url, getProgressWeight(from))
        val fallbackFile = tempFallbackFile(downloadFile)
        return Single
            .create { emitter ->
                val dir = downloadFile.parentFile!!
                val task = DownloadTask.Builder(url, dir)
                    .setFilename(fallbackFile.getName())
                    .setPriority(priority)
                    .build()
                // The listener gets the final target file and derives the fallback name from it
                // again to hash what the task wrote.
                getTaskManager().attachAndEnqueueIfNotRun(
                    task,
                    MainDownloadListener(
                        this, downloadFile, url, fileName,
                        from, emitter, backupUrl
                    )
                )
            }
    }

    /**
     * Logs a separate start event, then runs the same path as a main download with the caller's
     * retry URL.
     */
    private fun startRedownload(
        backupUrl: String, downloadFile: File,
        url: String, fileName: String, priority: Int, from: String
    ): Single<DownloadResult> {
        logInfo("redownload_file_start_${url}, @$backupUrl $fileName")
        val event = "redload_file_start_"
        reportEvent("$event$from", url)
        return startMainDownload(url, downloadFile, backupUrl, fileName, priority, from)
    }

    /**
     * Case-insensitive: "audio" gives 0.01, any other non-empty value except "liveaction" gives
     * 1.0, and an empty value or "liveaction" gives 0.1.
     */
    private fun getProgressWeight(from: String) = when {
        "audio".equals(from, true) -> 0.01f
        !from.isEmpty() && !"liveaction"
            .equals(from, true) -> 1.0f
        else -> 0.1f
    }

    /**
     * Looks up the key spelled exactly "ETag"; a missing key or empty list gives "", and a value
     * like "\"abc\"" becomes abc.
     */
    private fun extractEtag(headers: Map<String, List<String>>): String {
        return headers["ETag"]?.let {
            if (it.isNotEmpty()) {
                it[0].removePrefix("\"").removeSuffix("\"")
            } else ""
        } ?: ""
    }

    companion object {

        /**
         * Created on first access; both listener classes and getInstance go through this property.
         */
        val instance: MediaDownloader by lazy { createInstance() }

        /**
         * Gives Java callers the name instanceOf for this accessor.
         */
        @JvmName("instanceOf")
        fun getInstance(): MediaDownloader = instance

        private fun createInstance(): MediaDownloader {
            return MediaDownloader()
        }

        /**
         * Called only through the lazy executor field.
         */
        private fun createExecutor(): ExecutorService = Executors.newFixedThreadPool(5)

        private fun createTaskManager(): UnifiedListenerManager = UnifiedListenerManager()

        /** Listeners hear under the requested [url]: a retried result carries the retry address. */
        private fun onDownloadResult(url: String, fileName: String, it: DownloadResult) {
            if (it.success) {
                logDebug("${it.extra}download_success${it.fbUrl} ${it.fileName}]")
                DownloadListenerRegistry
                    .notifyFileCompleted(url, fileName)
            } else {
                val error = it.error
                if (error !is CancelledException) {
                    logError("${it.extra}download_fail${it.fbUrl} ${it.fileName}]")
                    DownloadListenerRegistry
                        .onFileFailed(url, it.fileName, error?.message)
                }
            }
        }

        /**
         * Handles errors thrown in the Single itself, such as a failed copy; the file name is not
         * known here, so listeners get an empty one.
         */
        private fun onDownloadError(url: String, it: Throwable) {
            logError("download_error$url", it)
            DownloadListenerRegistry
                .onFileFailed(url, "", it.message)
        }
    }
}
