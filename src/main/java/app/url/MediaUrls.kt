/*
 * Holds the media host and download list as process-wide state and builds cover, video and config
 * URLs from a DownloadParam. configure has to run before the builders are useful, since each of
 * them reads domain, which starts empty; it also registers verify URLs with DownloadConfig. The
 * highRes and useTestConfig flags pick between URL variants.
 */
package app.url

import analytics.AppContextHolder
import android.content.Context
import android.text.TextUtils
import app.download3.DownloadConfig
import kotlin.math.min

/*
 * 媒体下载地址与远程配置管理。
 */
object MediaUrls {
    public var domain: String = ""
        private set

    public val downloadList: MutableList<DownloadParam> = mutableListOf()
    public var currentParam: DownloadParam? = null
        private set

    private var sandbox = false
    private var highRes = true
    private var lowEnd = false
    private var useTestConfig = false
    private var enabled = true

    @JvmStatic
    public fun isSandbox(): Boolean = sandbox

    @JvmStatic
    public fun isEnabled(): Boolean = enabled

    @JvmStatic
    public fun setSandbox(enabled: Boolean) {
        sandbox = enabled
    }

    @JvmStatic
    public fun setHighRes(enabled: Boolean) {
        highRes = enabled
    }

    @JvmStatic
    public fun configure(domain: String, downloadList: List<DownloadParam>, current: DownloadParam?) {
        this.domain = domain
        currentParam = current
        this.downloadList.clear()
        this.downloadList.addAll(downloadList)
        val params = downloadList.filter { it.indexConfig == null }
        params.forEach {
            DownloadConfig.addVerifyUrls(setOf("https://$domain${it.path}"))
        }
    }

    public fun buildCoverUrl(item: Int, version: Int, isMale: Boolean, type: DownloadParam): String {
        type.indexConfig ?: Unit
        val versionPath = if (version > 1) "/v$version" else ""
        val gender = if (isMale) "/man" else "/woman"
        // The cover subfolder prefers coverExtendsPath, then extendsPath, then white.
        val extend = when {
            !TextUtils.isEmpty(type.coverExtendsPath) -> "/${type.coverExtendsPath}"
            !TextUtils.isEmpty(type.extendsPath) -> "/${type.extendsPath}"
            else -> "/white"
        }
        return "https://$domain${type.path}$gender/images$extend$versionPath/${item}_cover"
    }

    @JvmStatic
    public fun buildVideoUrl(item: Int, version: Int, isMale: Boolean, type: DownloadParam): String {
        type.indexConfig ?: Unit
        // With highRes set the folder is always videos_720; otherwise the lowEnd and
        // isLowMemoryDevice checks choose between videos and videos_720.
        val quality = when {
            highRes -> "videos_720"
            lowEnd || !isLowMemoryDevice(AppContextHolder.getContext()) -> "videos"
            else -> "videos_720"
        }
        val versionPath = if (version > 1) "/v$version" else ""
        val gender = if (isMale) "/man" else "/woman"
        val extend = if (!TextUtils.isEmpty(type.extendsPath)) "/${type.extendsPath}" else ""
        return "https://$domain${type.path}$gender/$quality$extend$versionPath/${item}_video"
    }

    public fun getConfigPath(type: DownloadParam): String =
        if (useTestConfig) type.remoteTestConfig else type.remoteConfig

    public fun buildApiUrl(context: Context, type: DownloadParam): String {
        val path = if (useTestConfig) type.remoteTestConfig else type.remoteConfig
        // The config name goes under /appself/<package>/api/, e.g.
        // .../appself/com.x/api/liveaction_config when the test flag is off.
        return "https://$domain/appself/${context.packageName}/api/$path"
    }

    public fun isLowMemoryDevice(context: Context): Boolean {
        val maxMemory = Runtime.getRuntime().maxMemory()
        // Uses the shorter screen side, so portrait and landscape give the same result; a side of
        // 1080 or less returns true.
        val size = min(context.resources.displayMetrics.widthPixels, context.resources.displayMetrics.heightPixels)
        return maxMemory <= Int.MIN_VALUE || size <= 1080
    }

    /**
     * Uses data-class equality, so an equal copy also matches.
     */
    public fun isCurrent(param: DownloadParam): Boolean = param == currentParam
}
