package liveaction

import android.content.Context
import app.download.UpdateConfigHelper
import app.url.DownloadParam
import java.io.File

/**
 * The exercise videos ready to play. A downloaded video is made playable by copying it into the cache
 * folder as an .mp4 file; its stored form is played as it is (nothing is decoded).
 */
object NativeVideoStore {

    /** Makes video [videoId], downloaded at [version], playable. A missing or empty download is skipped. */
    @JvmStatic
    fun updateNativeVideo(context: Context, videoId: Int, version: Int, isMan: Boolean, downloadParam: DownloadParam) {
        val downloaded = CacheStorage.getDownloadVideoFile(context, videoId, version, isMan, downloadParam)
        if (downloaded.length() > 0) {
            downloaded.copyTo(CacheStorage.getCacheVideoFile(context, videoId, version, isMan, downloadParam), true)
        }
    }

    /**
     * The playable file of video [videoId] at the version recorded on the device, or null when it has
     * none. Every language plays the same video.
     */
    @JvmStatic
    fun getVideoFile(context: Context, videoId: Int, language: String?, isMan: Boolean, downloadParam: DownloadParam): File? {
        val version = UpdateConfigHelper.getCachedVideoVersion(videoId, isMan, downloadParam)
        val file = CacheStorage.getCacheVideoFile(context, videoId, version, isMan, downloadParam)
        return if (file.length() > 0) file else null
    }
}
