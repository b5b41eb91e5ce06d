/*
 * Downloads music files by id into app storage and reports progress and completion to per-id
 * listeners on the main thread. downloadMusic builds the URL and target file and hands off to
 * startDownload. startDownload skips ids already marked or already in flight, registers the
 * listener and starts a MediaDownloader task. That task's callbacks update downloadProgress and
 * pendingIds, then check the file's MD5 against MusicDataManager before marking it in
 * MusicPreferences. preloadMusic queues every unmarked id as one BatchDownloader batch. Listener
 * calls go through postProgress/postFinished, and a finished call removes the listener.
 */
package app.music2

import analytics.AppContextHolder
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import app.common.StringDecoder
import app.download3.BatchDownloader
import app.download3.MediaDownloader
import app.listener.ShareListener
import app.listener.WorkoutListener
import app.music2.MusicStorage.MusicStorageHelper
import checksum.FileMd5Utils
import download.DownloadRequest
import music.MusicConfig
import yoga.beginners.workout.dailyyoga.weightloss.music.data.MusicDataManager
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * 音乐文件下载管理类
 */
object MusicDownloader {

    /**
     * Passed as the `from` argument to both downloaders.
     */
    private val TAG = StringDecoder.decode("", "")

    /**
     * Callbacks arrive on the main thread because they are only invoked through
     * postProgress/postFinished. onComplete or onError fires at most once per registration, since
     * notifyFinished unregisters afterwards.
     */
    interface DownloadListener {
        fun onProgress(musicId: String, progress: Int)
        fun onComplete(musicId: String)
        fun onError(musicId: String)
    }

    // 统一使用的监听器映射表
    private val downloadListeners = ConcurrentHashMap<String, DownloadListener>(mutableMapOf())

    // 统一进度记录表
    private val downloadProgress = ConcurrentHashMap<String, Int>(mutableMapOf())

    // 正在下载 列表
    private val pendingIds = mutableListOf<String>()

    // 获取下载进度状态
    @JvmStatic
    fun getProgressMap(): ConcurrentHashMap<String, Int> = downloadProgress
    /**
     * Returns the live list itself, so callers see, and can change, the ids currently in flight.
     */
    @JvmStatic
    fun getPendingIds(): MutableList<String> = pendingIds

    // 返回下载是否已经完成
    @SuppressLint("CheckResult")
    @JvmStatic
    fun downloadMusic(context: Context, musicId: String, listener: DownloadListener): Boolean {
        // False means either "started, not yet done" or "failed to start"; only the listener tells
        // the two apart.
        return try {
            val helper = MusicStorageHelper
            startDownload(
                context,
                helper.buildDownloadUrl(musicId),
                helper.getMusicFile(context, musicId),
                musicId,
                listener
            )
        } catch (e: Exception) {
            // Exceptions from building the URL, creating the target file or starting the task are
            // reported here instead of thrown.
            ErrorReporter.logError(e, "MusicDownloader downloadFile $musicId")
            false
        }
    }

    // 返回下载是否已经完成，可以注册监听结果
    @SuppressLint("CheckResult")
    @JvmStatic
    fun startDownload(
        context: Context,
        storagePath: String,
        downloadFile: File,
        musicId: String,
        listener: DownloadListener
    ): Boolean {
        // An already-marked id returns true at once and the listener is never called.
        if (MusicPreferences.isMusicDownloaded(context, musicId))
            return true

        // A second request for an id in flight does not register its listener, so only the first
        // caller hears the outcome.
        if (pendingIds.contains(musicId)) {
            LogUtils.logDebug("$musicId 的下载任务正在进行……")
            return false
        }
        // Added before starting so a repeat call hits the check above; both terminal callbacks
        // remove it so a retry can start.
        pendingIds.add(musicId)

        LogUtils.logDebug(storagePath)
        LogUtils.reportToListener(StringDecoder.decode("", ""), musicId)

        val startTime = System.currentTimeMillis()

        // Replaces any listener left over from an earlier download of the same id.
        registerListener(musicId, listener)

        // 通知初始进度
        postProgress(musicId, 0)

        MediaDownloader.getInstance().startDownload(
            url = storagePath,
            downloadFile = downloadFile,
            backupUrl = "",
            listener = object : ShareListener {
                // The value is posted to the listener and also stored, so getProgress can poll it.
                override fun onShareResult(shareType: String, progress: Int) {
                    LogUtils.logDebug("progress====$progress")
                    // 通知进度
                    postProgress(musicId, progress)

                    downloadProgress[musicId] = progress

                }

                // Clears in-flight and progress state so the id can be retried, then posts
                // onError.
                override fun onShareError(shareType: String, reason: String, message: String?) {
                    LogUtils.logException("$musicId")
                    LogUtils.reportToListener(StringDecoder.decode("", ""), "$reason $message")
                    pendingIds.remove(musicId)
                    postFinished(musicId, false)
                    downloadProgress.remove(musicId)
                }

                // Treated as completion, with filePath resolved inside the music directory. State
                // is cleared before the checksum check, so even a rejected file leaves the id free
                // to be downloaded again.
                override fun onLinkOpened(shareType: String, filePath: String) {
                    downloadProgress.remove(musicId)
                    pendingIds.remove(musicId)

                    val md5 =
                        FileMd5Utils.computeMd5(
                            File(
                                MusicStorageHelper.getMusicDirectory(
                                    AppContextHolder.getContext()
                                ), filePath
                            )
                        )
                    val md5ds = MusicDataManager.instance.findMd5(filePath)
                    // A null result means no known checksum and the file is accepted; otherwise
                    // the computed MD5 must be one of the listed values. On a mismatch the id
                    // stays unmarked and onError is posted.
                    if (md5ds != null && !md5ds.contains(md5)) {
                        LogUtils.logException("$musicId")
                        LogUtils.reportToListener(StringDecoder.decode("", ""), "$filePath md5 error")
                        postFinished(musicId, false)
                        return
                    }

                    LogUtils.logDebug("$musicId")
                    // A toast appears only when debugging is enabled and the caller passed an
                    // Activity; runOnUiThread puts it on the UI thread.
                    if(MusicConfig.isEnabled) {
                        if (context is Activity) {
                            context.runOnUiThread {
                                Toast.makeText(context, "${musicId}${musicId}", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    LogUtils.reportToListener(StringDecoder.decode("", ""), "")
                    // The id is marked before posting completion. apply() updates the in-memory
                    // value at once, so onComplete already sees isMusicDownloaded as true.
                    MusicPreferences.markMusicDownloaded(context, musicId)
                    postFinished(musicId, true)
                }

            },
            fileName = musicId,
            priority = 20,
            from = TAG
        )
        // Completion is only ever reported through the listener, never through this return value.
        return false
    }

    // 音乐多文件队列预加载
    @SuppressLint("CheckResult")
    @JvmStatic
    fun preloadMusic(context: Context, ids: List<String>) {
        // Only unmarked ids get a request. If all are marked, an empty list is still handed to
        // startBatch.
        val downLoadMusic = mutableListOf<DownloadRequest>()
        for (musicId in ids) {
            if (MusicPreferences.isMusicDownloaded(context, musicId))
                continue
            val helper = MusicStorageHelper
            val fullUrl = helper.buildDownloadUrl(musicId)
            val musicFile = helper.getMusicFile(context, musicId)
            val downloadRequest = DownloadRequest(
                url = fullUrl,
                downloadFile = musicFile,
                fileName = musicId,
                priority = 20
            )
            downLoadMusic.add(downloadRequest)
        }
        LogUtils.logDebug("音乐文件开始预加载" + downLoadMusic.size)
        BatchDownloader.getInstance().startBatch(
            System.currentTimeMillis(), downLoadMusic, object : WorkoutListener {

                // url is treated as the music id: it is resolved inside the music directory,
                // checked, and marked under that name.
                override fun onWorkoutSaved(
                    missionId: Long,
                    msg: String,
                    url: String,
                    totalCount: Int,
                    successCount: Int
                ) {
                    val md5 =
                        FileMd5Utils.computeMd5(
                            File(
                                MusicStorageHelper.getMusicDirectory(
                                    AppContextHolder.getContext()
                                ), url
                            )
                        )
                    val md5ds = MusicDataManager.instance.findMd5(url)
                    // Unlike startDownload, a mismatching file here is simply left unmarked and no
                    // listener hears of it.
                    if (md5ds == null || md5ds.contains(md5)) {
                        MusicPreferences.markMusicDownloaded(context, url)
                        val store = SettingsStore
                        // Only the first accepted file becomes the selection, and only while none
                        // is set; later files never override it.
                        if (TextUtils.isEmpty(store.selectedLanguage)) {
                            LogUtils.logDebug("设置默认选中音乐 $url")
                            store.selectedLanguage = url
                        }
                    }
                }

                override fun onActionLoaded(
                    missionId: Long,
                    msgText: String?
                ) {
                    LogUtils.reportToListener(StringDecoder.decode("", ""), "msg=$msgText,missionId=$missionId")
                }

                override fun onSyncDone(missionId: Long) {
                    LogUtils.reportToListener(StringDecoder.decode("", ""), "missionId=$missionId")
                }
            }, TAG
        )
    }

    /**
     * Does nothing when no listener is registered for the id.
     */
    private fun notifyProgress(musicId: String, progress: Int) {
        downloadListeners[musicId]?.onProgress(musicId, progress)
    }

    /**
     * The listener is removed after the call, so any progress posts still queued for this id find
     * no listener.
     */
    private fun notifyFinished(success: Boolean, musicId: String) {
        if (success) {
            downloadListeners[musicId]?.onComplete(musicId)
        } else {
            downloadListeners[musicId]?.onError(musicId)
        }
        downloadListeners.remove(musicId)
    }

    // 注册监听
    fun registerListener(musicId: String, listener: DownloadListener) {
        downloadListeners[musicId] = listener
    }

    // 获取下载进度，无记录时返回 -1
    fun getProgress(musicId: String): Int {
        // Also -1 once a download finishes or fails, because both paths remove the entry.
        return downloadProgress[musicId] ?: -1
    }

    /**
     * Posting to the main looper keeps listener calls on the UI thread, in the order they were
     * posted.
     */
    fun postProgress(musicId: String, progress: Int) {
        Handler(Looper.getMainLooper()).post {
            notifyProgress(musicId, progress)
        }
    }

    fun postFinished(musicId: String, success: Boolean) {
        Handler(Looper.getMainLooper()).post {
            notifyFinished(success, musicId)
        }
    }

    // 启动预加载
    fun startPreload(context: Context) {
        // Failures in queueing the preload are reported, not thrown, so a caller's startup path
        // continues.
        try {
            preloadMusic(context, listOf(StringDecoder.decode("", ""), StringDecoder.decode("", "")))
        } catch (e: Exception) {
            ErrorReporter.logError(e, StringDecoder.decode("", ""))
        }
    }

    /**
     * Downloads still running keep updating progress and preferences but notify nobody.
     */
    fun clearListeners() {
        downloadListeners.clear()
    }
}
