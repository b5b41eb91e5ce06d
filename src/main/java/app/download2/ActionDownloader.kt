/*
 * Downloads action resources with OkDownload and turns its listener callbacks into suspend calls
 * through suspendCancellableCoroutine, optionally unzipping finished archives one at a time.
 * downloadAction checks a pack against its download record and hands off to downloadFile, which
 * builds a task for downloadTask. downloadTask either resumes at once for a file that is already
 * complete and intact, or enqueues the task with a DownloadTaskListener whose taskEnd resumes the
 * caller. downloadMapping fetches and parses the mapping file, replaces the database rows and
 * fills actionCache, falling back to database rows when offline, failing or empty.
 */
package app.download2

import app.action2.ActionConfig
import actiondb.ActionJsonDao
import action.resource.ActionStorage
import analytics.AppContextHolder
import com.google.alpha.actionresource.db.ActionJson
import com.google.android.decode.AoeUtils
import download.callback.DownloadListenerAdapter
import app.download4.DownloadResult
import ioerror.WrappedIoException
import resourcepack.VideoPack
import downloadkit.ActionJsonParser
import downloadkit.ActionLog
import action.resource.ActionMappingParser
import downloadkit.DownloadReporter
import com.liulishuo.okdownload.UnifiedListenerManager
import downloadkit.Unzipper
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil
import download.DownloadUtils
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object ActionDownloader {


    /**
     * Shared manager for every enqueued task; each task gets its own listener, which taskEnd
     * detaches again.
     */
    private val taskManager by lazy { UnifiedListenerManager() }


    /**
     * Keyed by actionId; entries are only added or overwritten here, never removed, so ids from an
     * earlier load stay until replaced.
     */
    private val actionCache = ConcurrentHashMap<Int, ActionJson>()

    // Serializes unzipping so that only one archive is extracted at a time
    private val mutex = Mutex()

    /**
     * Runs on the IO dispatcher and resumes cont itself, so callers pass the continuation and
     * return without waiting; only WrappedIoException leads to a failure result, other exceptions
     * are not caught here.
     */
    private fun executeUnzip(
        task: DownloadTask,
        pack: VideoPack,
        cont: Continuation<DownloadResult>
    ) {
        CoroutineScope(Dispatchers.IO).launch {

            // Throws if the task has no file.
            val file = task.file!!

            // Output goes to a data folder beside the archive, e.g. an archive in /x/actions
            // extracts to /x/actions/data.
            val path = task.parentFile.absolutePath + "/data"
            try {
                // The shared mutex means concurrent downloads that finish together still extract
                // one after another.
                mutex.withLock {
                    Unzipper.unzip(this, file, path, pack).await()
                }
                cont.resume(
                    DownloadResult(
                        true,
                        task
                    )
                )
            } catch (e: WrappedIoException) {
                e.printStackTrace()
                ActionLog.info("taskEnd: unzip error, delete downloaded file")

                // On extraction failure both the partial output and the archive are removed, so
                // nothing half-extracted is left behind.
                File(path).deleteRecursively()
                file.delete()

                cont.resume(
                    DownloadResult(
                        false,
                        task,
                        e
                    )
                )
            }
        }
    }

    /**
     * Downloads the mapping file without unzipping, then loads mapping entries into actionCache;
     * the returned result reflects only the download, not whether parsing produced entries.
     */
    suspend fun downloadMapping(): DownloadResult = withContext(Dispatchers.IO) {

        val url = ActionConfig.getIndexMapUrl()


        val f = ActionStorage.getActionMappingFile( AppContextHolder.context)
        val dir = f.parent!!
        val fileName = f.name


        // Offline, the cache is filled from the database and a failure with a null task is
        // returned, without trying the download.
        if(!DownloadReporter.isNetworkAvailable(AppContextHolder.context)) {
            for (json in ActionJsonDao.getAll()) {
                actionCache[json.actionId] = json
            }
            return@withContext DownloadResult(false, null, Exception("network is unavailable"))
        }


        DownloadReporter.report("mapping_download_begin", fileName)

        // An already completed file passes without re-downloading, and priority 1 is applied when
        // queued.
        val task = DownloadTask.Builder(url, dir, fileName)
            .setPassIfAlreadyCompleted(true)
            .setPriority(1)
            .build()!!


        // autoUnzip false and no pack, so no unzip and no single_download reports happen for the
        // mapping.
        val result = downloadTask(task, false)
        if (result.success) {
            ActionLog.info("download mapping success")
            DownloadReporter.report("mapping_download_success", fileName)

            val path = ActionStorage.getActionMappingFile( AppContextHolder.context).absolutePath


            //如果文件解析成功，则添加到缓存中。文件内容可能为空。
            val content = AoeUtils.f(path)

            // A null read becomes an empty string, which the parser is expected to turn into an
            // empty list.
            val jsons = ActionJsonParser.parse(content ?: "")
            // The database is replaced only when parsing yields entries; an empty result keeps the
            // previous rows.
            if (jsons.isNotEmpty()) {

                //更新数据库
                ActionJsonDao.clearAll()
                ActionJsonDao.insertAll(jsons)


                //更新缓存
                for (json in jsons) {
                    actionCache[json.actionId] = json
                }

                // Returning here skips the database fallback below.
                return@withContext result
            } else {
                ActionLog.debug("downloaded mapping json is empty")
            }

        } else {
            ActionLog.error("download mapping error", result.exception)
            DownloadReporter.report("mapping_download_error", "${fileName}: ${result.exception?.message}")
        }


        //下载失败或映射文件为空时，使用Database中的作为备份
        val cache = ActionJsonDao.getAll()
        for (json in cache) {
            actionCache[json.actionId] = json
        }

        return@withContext result
    }

    /**
     * Resumes with the result of one task: immediately when offline or already complete, otherwise
     * from DownloadTaskListener.taskEnd or executeUnzip.
     */
    suspend fun downloadTask(
        task: DownloadTask,
        autoUnzip: Boolean = true,
        pack: VideoPack? = null,
        progress: ((Int) -> Unit)? = null
    ): DownloadResult {


        // Checked before suspending, so an offline call never enqueues anything.
        if(!DownloadReporter.isNetworkAvailable(AppContextHolder.context)) {
            val actionId = pack?.actionId ?: ""
            val resourceKey = pack?.resourceKey ?: task.filename
            ActionLog.warn("task can't start: network is unavailable ," + actionId + " " + resourceKey)
            return DownloadResult(false, task, Exception("network is unavailable"))
        }

        return suspendCancellableCoroutine { cont ->

            if (StatusUtil.isCompleted(task) && DownloadUtils.checkIntegrity(task)) {
                val actionId = pack?.actionId ?: ""
                val resourceKey = pack?.resourceKey ?: task.filename
                ActionLog.warn("task has already completed ," + actionId + " " + resourceKey)

                if (autoUnzip && pack != null) {
                    executeUnzip(task, pack, cont)
                } else {
                    cont.resume(
                        DownloadResult(
                            true,
                            task
                        )
                    )
                }
            } else {
                // The continuation is now owned by the listener, which must resume it when the
                // task ends.
                taskManager.enqueueTaskWithUnifiedListener(task, DownloadTaskListener(task, pack, progress, autoUnzip, cont))
                ActionLog.info("开始下载 " + task.url)
                if (pack != null) {
                    DownloadReporter.report("single_download_begin", task.url)
                }
            }

        }
    }

    /**
     * Progress callbacks come at most every 100 ms, and unzip is always requested, which only
     * takes effect when pack is not null.
     */
    suspend fun downloadFile(
        url: String,
        file: File,
        pack: VideoPack?,
        progress: ((Int) -> Unit)?
    ): DownloadResult {
        val dir = file.parent!!
        val fileName = file.name
        val task = DownloadTask.Builder(url, dir, fileName)
            .setMinIntervalMillisCallbackProcess(100)
            .build()!!

        return downloadTask(task, autoUnzip = true, pack = pack, progress = progress)
    }

    /**
     * Compares the pack with its entry from the download cache (which may be absent) and downloads
     * only when needsUpdate says so.
     */
    suspend fun downloadAction(
        pack: VideoPack,
        progress: ((Int) -> Unit)? = null
    ): DownloadResult {


        val url = pack.downloadUrl
        val file = pack.zipFile

        val records = ActionMappingParser.getDownloadCache()
        val actionId = pack.actionId
        val resourceKey = pack.resourceKey
        val record = records[actionId]

        if (!pack.needsUpdate(record)) {

            ActionLog.info(actionId.toString() + " [" + resourceKey + "]" + " no need to download or update")

            val dir = file.parent!!
            val fileName = file.name
            // The returned task is built but never started, so callers get success with a task
            // they can read paths from.
            val task = DownloadTask.Builder(url, dir, fileName).build()
            return DownloadResult(true, task)
        }


        return downloadFile(url, file, pack, progress)
    }


    /**
     * Bridges one task's callbacks to one continuation; only taskEnd does work, the other
     * overrides are empty.
     */
    private class DownloadTaskListener(
        private val initialTask: DownloadTask,
        private val pack: VideoPack?,
        private val progress: ((Int) -> Unit)?,
        private val autoUnzip: Boolean,
        private val cont: CancellableContinuation<DownloadResult>

    ) : DownloadListenerAdapter() {
        override fun taskStart(task: DownloadTask, details: Listener1Assist.Listener1Model) {

        }

        override fun retry(
            task: DownloadTask,
            warning: ResumeFailedCause
        ) {

        }

        override fun progress(
            task: DownloadTask,
            currentOffset: Long,
            totalLength: Long
        ) {
            // Whole-number percent, e.g. 512 of 2048 bytes gives 25.
            progress?.invoke((currentOffset * 100 / totalLength).toInt())
        }


        override fun connected(
            task: DownloadTask,
            blockIndex: Int,
            currentOffset: Long,
            totalLength: Long
        ) {

        }


        override fun taskEnd(
            task: DownloadTask,
            status: EndCause,
            e: Exception?,
            metrics: Listener1Assist.Listener1Model
        ) {

            // Callbacks whose task URL differs from the one this listener was made for are logged
            // and dropped without resuming.
            if (task.url != initialTask.url) {
                ActionLog.info("taskEnd but ignore: " + status + "," + task + ", initialTask is " + initialTask)
                return
            }


            val actionId = pack?.actionId ?: ""
            val resourceKey = pack?.resourceKey ?: task.filename
            ActionLog.info("taskEnd: $status,$actionId $resourceKey")
            // Busy causes keep the listener attached, so a later end for the same task can still
            // resume the caller.
            if (status != EndCause.FILE_BUSY && status != EndCause.SAME_TASK_BUSY) taskManager.detachListener(task, this)

            when (status) {
                EndCause.COMPLETED -> {

                    if (pack != null) {
                        DownloadReporter.report("single_download_success", task.url)
                    }
                    //下载完成
                    progress?.invoke(100)

                    if (autoUnzip && pack != null) {
                        //解压文件
                        executeUnzip(task, pack, cont)
                    } else {
                        //不解压文件
                        cont.resume(
                            DownloadResult(
                                true,
                                task
                            )
                        )
                    }
                }

                // No resume here: the caller stays suspended until a later taskEnd for this task.
                EndCause.FILE_BUSY, EndCause.SAME_TASK_BUSY -> {

                }

                else -> {


                    if (e != null) {
                        ActionLog.error("下载异常, url = ${task.url}, msg = ${e.message}", e)
                    }


                    if (pack != null) {
                        DownloadReporter.report("single_download_error", e?.message ?: task.url)
                    }


                    DownloadReporter.reportError(e, task.url)



                    // Any other end cause resumes with failure, using a generic exception when
                    // none was supplied.
                    cont.resume(
                        DownloadResult(
                            false,
                            task,
                            e ?: RuntimeException("下载失败了")
                        )
                    )
                }
            }
        }
    }
}
