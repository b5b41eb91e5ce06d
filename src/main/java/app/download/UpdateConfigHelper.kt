/*
 * Keeps videos already on the device in step with a versioned config of video ids to versions,
 * split into a "man" and a "woman" section. updateConfig tries Firebase Remote Config first, then
 * a download from the config URL, then the caller's default. It parses the result into
 * fetchedConfig, downloads again every local video whose recorded version is older, and then
 * writes the config to the file that getVideoVersion and hasNativeData read. Local versions are
 * kept as one JSON object per section, and the synchronized updateConfig overload adds to it after
 * each download. updateAction separately queues a download for every stored action, once per
 * param.
 */
package app.download

import actiondb.ActionDownloadDao
import actiondb.ActionJsonDao
import android.content.Context
import decoding.AssetDecoder
import app.download2.ActionDownloader
import app.url.DownloadParam
import app.url.MediaUrls
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import download.callback.DownloadListenerAdapter
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import liveaction.LiveactionLog
import java.io.File
import kotlin.coroutines.Continuation
import app.download.FBLiveactionDownloadHelper.prepareVideo
import liveaction.CacheStorage
import liveaction.NativeVideoStore
import liveaction.getDownloadedActionsForParam
import liveaction.saveDownloadedActions
import analytics.AppContextHolder
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.suspendCoroutine
import resourcepack.VideoPack

object UpdateConfigHelper {

    /**
     * The mapping download finishes before the DAOs are read, and every pack is prepared before
     * the first download starts. Actions without a JSON row are skipped.
     */
    suspend fun updateAction(params: List<DownloadParam>) {
        ActionDownloader.downloadMapping()
        val tasks = mutableListOf<VideoPack>()
        val allJson = ActionJsonDao.getAll()
        val list = ActionDownloadDao.getAll()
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
        tasks.forEach {
            ActionDownloader.downloadAction(it)
        }
    }


    /**
     * The sources are tried in order: Remote Config, then the download, then defaultString. The
     * first one that is not empty wins.
     */
    suspend fun updateConfig(
        context: Context,
        downloadParam: DownloadParam,
        defaultString: String,
    ) {
        var config: String? = null
        // A failure in the path lookup or Remote Config is only printed, and the code moves on to
        // the download.
        try {
            val configPath = MediaUrls.getConfigPath(downloadParam)
            config = FirebaseRemoteConfig.getInstance().getString(configPath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Remote Config gives an empty string for an unknown key, so an empty value falls through
        // to the download.
        if (config.isNullOrEmpty()) {
            config = downloadRemoteConfig(context, downloadParam)
        }
        if (config.isNullOrEmpty()) {
            config = defaultString
        }
        // configMap reads what this call stores, so the cache must come before the section checks.
        // A config that is empty or can't be parsed leaves the map empty.
        cacheConfig(config, downloadParam)
        LiveactionLog.logDebug("updateConfig ${config}")
        val videoKey = getVideoKey(downloadParam)
        val coverKey = getCoverKey(downloadParam)
        // For example, {"man": {"12": 2}} sends {12: 2} to updateDownloads with isMan = true. No
        // "woman" section means no update for women's videos.
        if (configMap().containsKey(videoKey)) {
            updateDownloads(context, configMap()[videoKey], true, downloadParam)
        }
        if (configMap().containsKey(coverKey)) {
            updateDownloads(context, configMap()[coverKey], false, downloadParam)
        }
        // With an empty map, the file in force is not rewritten, so earlier versions stay in
        // force.
        if (configMap().isEmpty()) {
            LiveactionLog.logDebug("local no data,no update")
            return
        }
        applyConfig(config, downloadParam)
    }

    /** One video's entry: its [version], [state] 1 once it is on the device, and the video's id. */
    data class VideoConfig(val version: Int, val state: Int, val videoId: Int)

    /**
     * The config fetched last, parsed: section key to (video id to version). The config is a JSON
     * object such as {"man": {"12": 2}, "woman": {"12": 1}}.
     */
    private var fetchedConfig: Map<String, Map<Int, Int>> = emptyMap()

    private fun configMap(): Map<String, Map<Int, Int>> = fetchedConfig

    /**
     * The single object-wide map is replaced whole, so the last call wins whatever its
     * downloadParam.
     */
    private fun cacheConfig(config: String?, downloadParam: DownloadParam) {
        fetchedConfig = parseConfig(config)
    }

    /** The section of the men's videos: its entries are updated with isMan = true. */
    private fun getVideoKey(downloadParam: DownloadParam): String = "man"

    /** The section of the women's videos (isMan = false). */
    private fun getCoverKey(downloadParam: DownloadParam): String = "woman"

    private fun sectionKey(isMan: Boolean, downloadParam: DownloadParam): String =
        if (isMan) getVideoKey(downloadParam) else getCoverKey(downloadParam)

    /**
     * A section whose value is not an object becomes empty. A key that is not an integer makes the
     * whole parse fail and return an empty map.
     */
    private fun parseConfig(config: String?): Map<String, Map<Int, Int>> {
        if (config.isNullOrEmpty()) {
            return emptyMap()
        }
        return try {
            val json = JSONObject(config)
            json.keys().asSequence().associateWith { key ->
                val section = json.optJSONObject(key) ?: JSONObject()
                // For example, {"12": 2, "15": 1} becomes {12: 2, 15: 1}.
                section.keys().asSequence().associate { it.toInt() to section.getInt(it) }
            }
        } catch (e: Exception) {
            LiveactionLog.logError("parse config error", e)
            emptyMap()
        }
    }

    /** Videos already on the device whose version in the fetched config is newer are downloaded again. */
    private fun updateDownloads(context: Context, versions: Map<Int, Int>?, isMan: Boolean, downloadParam: DownloadParam) {
        // For example, local {12: 1, 20: 3} and config {12: 2, 15: 1, 20: 3} give only
        // VideoConfig(2, 1, 12). Video 15 is not on the device, and video 20 is current.
        val local = downloadedVersions(context, isMan, downloadParam)
        val outdated = versions.orEmpty().filter { (videoId, version) ->
            val localVersion = local[videoId]
            localVersion != null && localVersion < version
        }.map { (videoId, version) -> VideoConfig(version, 1, videoId) }
        if (outdated.isNotEmpty()) {
            FBLiveactionDownloadHelper.updateVideos(outdated, isMan, downloadParam)
        }
    }

    /** The config becomes the one in force: later version look-ups read it. */
    private fun applyConfig(config: String?, downloadParam: DownloadParam) {
        // A null config writes an empty file, which parses to no versions, so getVideoVersion
        // gives 1.
        CacheStorage.getConfigFile(AppContextHolder.getContext(), downloadParam).writeText(config ?: "")
    }

    private fun appliedVersions(isMan: Boolean, downloadParam: DownloadParam): Map<Int, Int> {
        val file = CacheStorage.getConfigFile(AppContextHolder.getContext(), downloadParam)
        // The file is read and parsed again on every look-up. There is no cache.
        return parseConfig(file.readText())[sectionKey(isMan, downloadParam)].orEmpty()
    }

    /** Fetches the config from the download domain; "" when that fails. */
    private suspend fun downloadRemoteConfig(context: Context, downloadParam: DownloadParam): String {
        val url = MediaUrls.buildApiUrl(context, downloadParam)
        val configFile = CacheStorage.getConfigFile(context, downloadParam)
        // The download goes to a sibling "_download" file, so the file in force is not overwritten
        // while the download runs.
        val file = File(configFile.parentFile, configFile.name + "_download")
        // Suspends until the listener's taskEnd resumes the continuation.
        return suspendCoroutine { cont ->
            DownloadTask.Builder(url, file.parentFile!!).setFilename(file.name).build()
                .enqueue(ConfigDownloadListener(file, url, cont))
        }
    }

    /** The version of a video to download: the one the config in force names, else 1. */
    fun getVideoVersion(videoId: Int, isMan: Boolean, downloadParam: DownloadParam): Int =
        appliedVersions(isMan, downloadParam)[videoId] ?: 1

    /** The version of a video's cover: that of the video in force. */
    fun getUpdatedPath(videoId: Int, isMan: Boolean, downloadParam: DownloadParam): Int =
        getVideoVersion(videoId, isMan, downloadParam)

    /** The version of a video recorded on the device, else 1. */
    fun getCachedVideoVersion(videoId: Int, isMan: Boolean, downloadParam: DownloadParam): Int =
        downloadedVersions(AppContextHolder.getContext(), isMan, downloadParam)[videoId] ?: 1

    /** Whether the video is on the device, playable, at the version in force or newer. */
    fun hasNativeData(videoId: Int, isMan: Boolean, downloadParam: DownloadParam): Boolean {
        val context = AppContextHolder.getContext()
        // Without a local record the answer is false, whatever the config says.
        val localVersion = downloadedVersions(context, isMan, downloadParam)[videoId] ?: return false
        // Both must hold: the local version is at least the one in force, and the store returns a
        // file.
        return localVersion >= getVideoVersion(videoId, isMan, downloadParam) &&
            NativeVideoStore.getVideoFile(context, videoId, null, isMan, downloadParam) != null
    }

    /** Records that [config]'s video is on the device at its version. */
    @Synchronized
    fun updateConfig(context: Context, isMan: Boolean, config: VideoConfig, downloadParam: DownloadParam) {
        // Read, change and save must not interleave, or two finished downloads could each drop the
        // other's entry. For example, stored {"12": 1} plus video 15 at version 2 saves {"12": 1,
        // "15": 2}.
        val versions = JSONObject()
        for ((videoId, version) in downloadedVersions(context, isMan, downloadParam)) {
            versions.put(videoId.toString(), version)
        }
        // An entry for the same video id is replaced, not duplicated.
        versions.put(config.videoId.toString(), config.version)
        saveDownloadedActions(context, versions.toString(), isMan, downloadParam)
    }

    private fun downloadedVersions(context: Context, isMan: Boolean, downloadParam: DownloadParam): Map<Int, Int> {
        val text = getDownloadedActionsForParam(context, isMan, downloadParam)
        // A missing or empty record means no video of this section is on the device.
        if (text.isNullOrEmpty()) {
            return emptyMap()
        }
        return try {
            val json = JSONObject(text)
            json.keys().asSequence().associate { it.toInt() to json.getInt(it) }
        } catch (e: JSONException) {
            emptyMap()
        }
    }

    /**
     * Turns the download's end callback into the result of the suspended downloadRemoteConfig. It
     * resumes exactly once, in taskEnd.
     */
    private class ConfigDownloadListener(
        private val file: File,
        private val url: String,
        private val callback: Continuation<String>,
    ) : DownloadListenerAdapter() {
        override fun progress(task: DownloadTask, offset: Long, total: Long) {
        }

        override fun connected(task: DownloadTask, retryTimes: Int, offset: Long, total: Long) {
        }

        override fun taskEnd(
            task: DownloadTask,
            cause: EndCause,
            e: Exception?,
            model: Listener1Assist.Listener1Model
        ) {
            // Only a completed task yields the file's content, read through AssetDecoder.
            if (EndCause.COMPLETED == cause) {
                val result = AssetDecoder.readFile(file.path)
                LiveactionLog.logDebug("getRemoteConfig onSuccess url = ${url},result = ${result}")
                callback.resumeWith(Result.success(result))
            } else {
                // For example, an ERROR cause with message "timeout" logs "ERRORtimeout".
                val errorInfo = "${cause.name}${if (e != null) e.message else ""}"
                LiveactionLog.logInfo("getRemoteConfig onError url = $url,error:$errorInfo")
                // A failure resumes with "" rather than an exception, so updateConfig goes on to
                // defaultString.
                callback.resumeWith(Result.success(""))
            }
        }

        override fun taskStart(task: DownloadTask, model: Listener1Assist.Listener1Model) {
        }

        override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
        }
    }
}
