/*
 * Starts live-action video downloads, either for one video or as a batch, and skips any video the
 * native store already holds. Each video's version comes from UpdateConfigHelper and is then used
 * for its URL and its CacheStorage file. When a file finishes, the video is recorded in
 * NativeVideoStore, its version is written through UpdateConfigHelper.updateConfig, and the
 * caller's listener is then called on the main thread. Batch requests put the id and version into
 * the file name as videoId_video_version, and a map built for each call keeps the version, so
 * completion callbacks can find both. The shared scope runs these follow-up writes off the main
 * thread.
 */
package app.download

import analytics.AppContextHolder
import app.download3.BatchDownloader
import app.download3.MediaDownloader
import app.download3.allComplete
import app.listener.ShareListener
import app.listener.WorkoutListener
import app.url.DownloadParam
import app.url.MediaUrls
import android.content.Context
import com.google.alpha.actionresource.db.ActionDownload
import download.DownloadRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import liveaction.CacheStorage
import liveaction.LiveactionLog
import liveaction.NativeVideoStore
import resourcepack.VideoPack

object FBLiveactionDownloadHelper {
    /**
     * Runs the post-download store and config writes on the Default dispatcher; the SupervisorJob
     * keeps one failed write from cancelling the scope or the other writes.
     */
    val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * Throws when MediaUrls.domain is null or empty; because getVideoUrl calls this first, every
     * download path stops here before any request is built if the domain was not set during app
     * init.
     */
    private fun checkDownloadDomain() {
        val domain = MediaUrls.domain
        if (domain.isNullOrEmpty()) {
            throw RuntimeException("please in the application init, config download domain，for example：LiveactionHelperConfig.setVideoDownloadDomain(LiveactionHelperConfig.AWS_LEAP_DOMAIN)")
        }
    }


    @JvmStatic
    fun prepareVideo(videoId: Int, downloadParam: DownloadParam, download: ActionDownload, forced: Boolean = false): VideoPack? {
        val indexConfig = downloadParam.indexConfig
        return null
    }


    /**
     * 下载单个视频
     */
    @JvmStatic
    fun downloadVideo(
        videoId: Int,
        highRes: Boolean,
        downloadParam: DownloadParam,
        listener: ShareListener?
    ) {
        val indexConfig = downloadParam.indexConfig
        // 检查 Native 中是否已有数据，有则跳过
        if (UpdateConfigHelper.hasNativeData(videoId, highRes, downloadParam)) {
            LiveactionLog.logDebug("native has data $videoId,no need to download ,return")
            return
        }

        // This one version value is used for the URL, the cache file path and the later config
        // write, so all three refer to the same build of the video.
        val version = UpdateConfigHelper.getVideoVersion(videoId, highRes, downloadParam)
        val url = getVideoUrl(videoId, highRes, version, downloadParam)
        // The target file is looked up by id, version and resolution together, exactly as passed
        // here.
        val file = CacheStorage.getDownloadVideoFile(AppContextHolder.context, videoId, version, highRes, downloadParam)

        LiveactionLog.logDebug("download $videoId $url")

        // 下载成功后更新 Native 缓存
        val shareListener: ShareListener = object : ShareListener {
            // A failed download is logged and forwarded only; nothing is written to the native
            // store or the config.
            override fun onShareError(fbUrl: String, fileName: String, error: String?) {
                LiveactionLog.logInfo("download $videoId error $error")
                listener?.onShareError(fbUrl, fileName, error)
            }

            override fun onShareResult(fbUrl: String, result: Int) {
                listener?.onShareResult(fbUrl, result)
            }

            // This callback is treated as successful completion: the store update runs first, then
            // the config update, and the caller is notified only after both have returned.
            override fun onLinkOpened(fbUrl: String, fileName: String) {
                scope.launch {
                    NativeVideoStore.updateNativeVideo(
                        AppContextHolder.context, videoId, version, highRes, downloadParam
                    )

                    // 更新配置
                    UpdateConfigHelper.updateConfig(
                        AppContextHolder.context, highRes, 
                        UpdateConfigHelper.VideoConfig(version, 1, videoId), downloadParam
                    )

                    // The writes ran on Default, so the caller's callback is moved back to the
                    // main thread.
                    withContext(Dispatchers.Main) {
                        listener?.onLinkOpened(fbUrl, fileName)
                    }
                }
            }
        }

        // Starts the single download with an empty backup URL, priority 10, the file's own name
        // and the "Liveaction" tag.
        MediaDownloader.getInstance().startDownload(url, file, "", shareListener, file.name, 10, "Liveaction")
    }
    /**
     * 批量下载视频
     */
    @JvmStatic
    fun downloadVideos(
        videoIds: List<Int>,
        highRes: Boolean,
        downloadParam: DownloadParam,
        listener: WorkoutListener?
    ) {

        val indexConfig = downloadParam.indexConfig
        val requests = mutableListOf<DownloadRequest>()
        // Keeps the version used for each queued id, because the batch callback only receives the
        // file name.
        val versionMap = mutableMapOf<Int, Int>()

        // The batch id starts at 10000 and adds videoId plus version for every queued video; for
        // example, id 3 at version 2 and id 5 at version 1 give 10000 + 5 + 6 = 10011, and the
        // same set always gives the same id.
        var aggregateId = 10000L

        //Build Download Requests 
        videoIds.forEach { videoId ->
            // 检查 Native 中是否已有数据，有则跳过
            if (UpdateConfigHelper.hasNativeData(videoId, highRes, downloadParam)) {
                // Skips only this id; the other ids are still queued.
                return@forEach
            }
            val version = UpdateConfigHelper.getVideoVersion(videoId, highRes, downloadParam)
            val file = CacheStorage.getDownloadVideoFile(AppContextHolder.context, videoId, version, highRes, downloadParam)
            val url = getVideoUrl(videoId, highRes, version, downloadParam)

            // Use fileName to store videoId and Version for callback recovery
            val fileName = "${videoId}_video_${version}"

            requests.add(
                DownloadRequest(
                    url = url,
                    downloadFile = file,
                    backupUrl = "",
                    fileName = fileName,
                    priority = 10
                )
            )
            versionMap[videoId] = version
            aggregateId+=videoId+version
        }

        // If allComplete returns true for a non-empty request list, the store and config are
        // updated here at once; the batch below is started either way.
        if (requests.isNotEmpty() && allComplete(requests)) {
            try {
                // 已经下载完成,直接更新版本
                for (request in requests) {
                    // A name such as "12_video_3" splits into ["12", "video", "3"]; the id is
                    // taken from part 0 and the version from versionMap, not from part 2.
                    val parts = request.fileName.split("_")
                    // Format: videoId_video_version
                    if (parts.isNotEmpty()) {
                        val videoId = parts[0].toInt()
                        NativeVideoStore.updateNativeVideo(
                            AppContextHolder.context, videoId, versionMap[videoId]!!, highRes, downloadParam
                        )

                        // 更新配置
                        UpdateConfigHelper.updateConfig(
                            AppContextHolder.context, highRes,
                            UpdateConfigHelper.VideoConfig(versionMap[videoId]!!, 1, videoId), downloadParam
                        )
                    }
                }
            } catch (e: Exception) {
                // An exception on any request stops the loop for the remaining requests and is
                // only logged; the batch is still started.
                LiveactionLog.logInfo("downloadVideos already download update native version error")
            }
        }

        // Passes every event through, except per-file completion, which first writes the store and
        // config.
        val batchListener = object : WorkoutListener {
            override fun onActionLoaded(actionId: Long, url: String?) {
                listener?.onActionLoaded(actionId, url)
            }

            override fun onWorkoutSaved(workoutId: Long, fbUrl: String, fileName: String, mode: Int, flag: Int) {
                // File name is videoId_video_version
                scope.launch {

                    // A failure in parsing or in either write is printed, and the caller gets no
                    // onWorkoutSaved for that file.
                    try {

                        val parts = fileName.split("_")
                        if (parts.isNotEmpty()) {
                            val videoId = parts[0].toInt()
                            NativeVideoStore.updateNativeVideo(
                                AppContextHolder.context,
                                videoId,
                                versionMap[videoId]!!,
                                highRes,
                                downloadParam
                            )

                            // 更新配置
                            UpdateConfigHelper.updateConfig(
                                AppContextHolder.context,
                                highRes,
                                UpdateConfigHelper.VideoConfig(versionMap[videoId]!!, 1, videoId),
                                downloadParam
                            )
                            // Notifies the caller on the main thread only after both writes have
                            // finished.
                            withContext(Dispatchers.Main) {
                                listener?.onWorkoutSaved(workoutId, fbUrl, fileName, mode, flag)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }

            override fun onStatusChanged(fbUrl: String, status: Int) {
                listener?.onStatusChanged(fbUrl, status)
            }

            override fun onSyncDone(workoutId: Long) {
                listener?.onSyncDone(workoutId)
            }
        }

        // Hands all queued requests to the batch downloader under the computed id and the
        // "Liveaction" tag.
        BatchDownloader.getInstance().startBatch(aggregateId, requests, batchListener, "Liveaction")
    }

    /**
     * Unlike downloadVideos, this does not check hasNativeData and takes each version from the
     * given configs, so every entry is queued.
     */
    @JvmStatic
    fun updateVideos(
        versions: List<UpdateConfigHelper.VideoConfig>,
        highRes: Boolean,
        downloadParam: DownloadParam,
        listener: WorkoutListener? = null
    ) {
        val requests = mutableListOf<DownloadRequest>()
        // Keyed by videoId, so if an id appears twice the last config's version is the one used in
        // the callbacks.
        val configMap = mutableMapOf<Int, UpdateConfigHelper.VideoConfig>()

        // Uses the same id scheme as downloadVideos: 10000 plus every videoId and version.
        var aggregateId = 10000L

        //Build Download Requests
        versions.forEach { config ->

            val file = CacheStorage.getDownloadVideoFile(
                AppContextHolder.context,
                config.videoId,
                config.version,
                highRes,
                downloadParam
            )
            val url = getVideoUrl(config.videoId, highRes, config.version, downloadParam)

            // Use fileName to store videoId and Version for callback recovery
            val fileName = "${config.videoId}_video_${config.version}"

            requests.add(
                DownloadRequest(
                    url = url,
                    downloadFile = file,
                    backupUrl = "",
                    fileName = fileName,
                    priority = 10
                )
            )
            configMap[config.videoId] = config
            aggregateId+=config.videoId+config.version
        }

        if (requests.isNotEmpty() && allComplete(requests)) {
            // 已经下载完成,直接更新版本
            try {
                for (request in requests) {
                    val parts = request.fileName.split("_")
                    // Format: videoId_video_version
                    if (parts.isNotEmpty()) {
                        val videoId = parts[0].toInt()
                        // The version is read from the config map, which holds the same value that
                        // built this request's file name.
                        val version = configMap[videoId]!!.version

                        NativeVideoStore.updateNativeVideo(AppContextHolder.context, videoId, version, highRes, downloadParam)
                        UpdateConfigHelper.updateConfig(AppContextHolder.context, highRes, UpdateConfigHelper.VideoConfig(version, 1, videoId), downloadParam)
                    }
                }
            } catch (e: Exception) {
                // An error on any request stops this immediate update loop and is only logged; the
                // batch still starts.
                LiveactionLog.logInfo("updateVideos already download update native version error")
            }
        }


        // Forwards onActionLoaded and onSyncDone, and writes the store and config on
        // onWorkoutSaved before notifying the caller.
        val updateListener = object : WorkoutListener {
            override fun onActionLoaded(actionId: Long, url: String?) {

                listener?.onActionLoaded(actionId, url)
            }

            override fun onWorkoutSaved(workoutId: Long, fbUrl: String, fileName: String, mode: Int, flag: Int) {
                // File name is videoId_video_version
                scope.launch {
                    try {
                        val parts = fileName.split("_")
                        if (parts.isNotEmpty()) {
                            val videoId = parts[0].toInt()
                            // Uses version 1 when the parsed id has no entry in configMap.
                            val version = configMap[videoId]?.version ?: 1

                            NativeVideoStore.updateNativeVideo(
                                AppContextHolder.context, videoId, version, highRes, downloadParam
                            )

                            // 更新配置
                            UpdateConfigHelper.updateConfig(
                                AppContextHolder.context, highRes,
                                UpdateConfigHelper.VideoConfig(version, 1, videoId), downloadParam
                            )

                            // The caller's onWorkoutSaved is called on the main thread after both
                            // writes.
                            withContext(Dispatchers.Main) {
                                listener?.onWorkoutSaved(workoutId, fbUrl, fileName, mode, flag)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }

            override fun onSyncDone(workoutId: Long) {
                listener?.onSyncDone(workoutId)
            }
        }

        // Starts the batch with the same "Liveaction" tag as downloadVideos.
        BatchDownloader.getInstance().startBatch(aggregateId, requests, updateListener, "Liveaction")
    }

    /**
     * 检查视频文件是否已下载
     * @param videoIds 要检查的视频 ID 列表
     * @param highRes 是否高清
     * @param downloadParam 下载参数
     * @return 是否所有视频都已下载
     */
    fun areVideosDownloaded(
        context: Context,
        videoIds: List<Int>?,
        highRes: Boolean,
        downloadParam: DownloadParam
    ): Boolean {
        // A null or empty list returns false, not true.
        if (videoIds.isNullOrEmpty()) return false

        val indexConfig = downloadParam.indexConfig
        var allDownloaded = true
        for (videoId in videoIds) {
            // Checks the path for the cached version, not the version that getVideoVersion would
            // pick for a new download.
            val version = UpdateConfigHelper.getCachedVideoVersion(videoId, highRes, downloadParam)
            val file = CacheStorage.getDownloadVideoFile(context, videoId, version, highRes, downloadParam)

            // A file that is missing or zero bytes long counts as not downloaded; the loop still
            // checks every id, and any single miss makes the result false.
            if (!file.exists() || file.length() <= 0) {
                allDownloaded = false
            }
        }
        return allDownloaded
    }



    /**
     * Validates the configured domain before building the URL from id, version, resolution and
     * params.
     */
    private fun getVideoUrl(videoId: Int, highRes: Boolean, version: Int, downloadParam: DownloadParam): String {
        checkDownloadDomain()
        return MediaUrls.buildVideoUrl(videoId, version, highRes, downloadParam)
    }


}
