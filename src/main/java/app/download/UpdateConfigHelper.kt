package app.download

import actiondb.ActionDownloadDao
import actiondb.ActionJsonDao
import android.content.Context
import app.asset.AssetDecoder
import app.download2.ActionDownloader
import app.url.DownloadParam
import app.url.MediaUrls
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import download.callback.DownloadListenerAdapter
import download.cause.TaskStatus
import download.cause.TaskWarning
import download.core.DownloadTask
import download.dispatch.DownloadDispatcher
import liveaction.LiveactionLog
import java.io.File
import kotlin.coroutines.Continuation
import resourcepack.VideoPack

object UpdateConfigHelper {

    suspend fun updateAction(params: List<DownloadParam>) {
        ActionDownloader.instance.downloadMapping()
        val tasks = mutableListOf<VideoPack>()
        val allJson = ActionJsonDao.instance.getAll()
        val list = ActionDownloadDao.instance.getAll()
        // Only actions that have a matching JSON entry get tasks, one per param. Null tasks are
        // skipped.
        list.forEach { action ->
            val actionId = action.actionId
            val actionJson = allJson.find { it.actionId == actionId }
            if (actionJson != null) {
                params.forEach { param ->
                    val task = prepareVideo(actionId, param, action)
                    if (task != null) {
                        tasks.add(task)
                    }
                }
            }
        }
        // Every task is built before any download starts.
        tasks.forEach {
            ActionDownloader.instance.downloadAction(it)
        }
    }


    suspend fun updateConfig(
        context: Context,
        downloadParam: DownloadParam,
        defaultString: String,
    ) {
        var config: String? = null
        try {
            // If the lookup throws, the error is printed and the download fallback is used.
            val configPath = MediaUrls.instance.getConfigPath(downloadParam)
            config = FirebaseRemoteConfig.getInstance().getString(configPath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Fallback order: remote config value, then downloaded file, then defaultString. An empty
        // string counts as missing at each step.
        if (config.isNullOrEmpty()) {
            config = downloadRemoteConfig(context, downloadParam)
        }
        if (config.isNullOrEmpty()) {
            config = defaultString
        }
        // The config is cached even when it fell back to defaultString.
        cacheConfig(config, downloadParam)
        LiveactionLog.logDebug("updateConfig ${config}")
        val videoKey = getVideoKey(downloadParam)
        val coverKey = getCoverKey(downloadParam)
        // Video entries are updated with true and cover entries with false.
        if (configMap().containsKey(videoKey)) {
            updateDownloads(context, configMap()[videoKey], true, downloadParam)
        }
        if (configMap().containsKey(coverKey)) {
            updateDownloads(context, configMap()[coverKey], false, downloadParam)
        }
        // An empty map skips applyConfig, although the config was already cached above.
        if (configMap().isEmpty()) {
            LiveactionLog.logDebug("local no data,no update")
            return
        }
        applyConfig(config, downloadParam)
    }

    private class ConfigDownloadListener(
        private val file: File,
        private val url: String,
        private val callback: Continuation<String>,
    ) : DownloadListenerAdapter() {
        /**
         * Progress, retry, start and warning are ignored. Only onFinished resumes the caller.
         */
        override fun onProgress(task: DownloadTask, offset: Long, total: Long) {
        }

        override fun onRetry(task: DownloadTask, retryTimes: Int, offset: Long, total: Long) {
        }

        override fun onFinished(
            task: DownloadTask,
            cause: TaskStatus,
            e: Exception?,
            model: DownloadDispatcher.ProgressDetails
        ) {
            if (TaskStatus.COMPLETED == cause) {
                val result = AssetDecoder.readFile(file.path)
                LiveactionLog.logDebug("getRemoteConfig onSuccess url = ${url},result = ${result}")
                callback.resumeWith(Result.success(result))
            } else {
                // The status name and the message are joined with no separator.
                val errorInfo = "${cause.name}${if (e != null) e.message else ""}"
                LiveactionLog.logInfo("getRemoteConfig onError url = $url,error:$errorInfo")
                // A failed download resumes with an empty string rather than an exception.
                callback.resumeWith(Result.success(""))
            }
        }

        override fun onStarted(task: DownloadTask, model: DownloadDispatcher.ProgressDetails) {
        }

        override fun onWarn(task: DownloadTask, cause: TaskWarning) {
        }
    }
}
