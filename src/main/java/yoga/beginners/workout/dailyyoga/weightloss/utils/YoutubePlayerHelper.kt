package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import build.BuildInfo
import app.common.StringDecoder
import java.util.regex.Pattern

class YoutubePlayerHelper(
    private val activity: Activity,
    private val actionId: Int,
    private var videoUrl: String?,
    private val fromTag: String,
    private var onUrlChanged: ((safeUrl: String) -> Unit)? = null,
    private var onUrlOverride: ((safeUrl: String) -> Unit)? = null,
    private var onError: ((error: WebResourceError?) -> Unit)? = null,
    private var onRenderGone: (() -> Unit)? = { activity.finish() },
) {
    private var webView: WebView? = null
    private var jsBridge: JsBridge? = null

    private var listener: PlayerListener? = null
    private var leapChannel: Boolean? = null

    constructor(activity: Activity, actionId: Int, videoUrl: String?, fromTag: String) :
            this(activity, actionId, videoUrl, fromTag, null, null, null)

    companion object TouchHelper {
        private val TAG = StringDecoder.decode("", "")
        private val ACT_CLICKVIDEO = StringDecoder.decode("", "")
        private val TAB_VIDEO = StringDecoder.decode("", "")
        private val PLAY_ERROR = StringDecoder.decode("", "")

        // 配置
        private var baseUrl = StringDecoder.decode("", "")
        private var overrideUrl: String? = null
        var delayMillis = 1200L
            private set
        var enabledFlag = false
            private set

        private fun sendTouchEvents(view: View?, x: Float, y: Float) {
            if (view == null || x <= 0 || y <= 0) return
            val uptime = SystemClock.uptimeMillis()
            val down = MotionEvent.obtain(uptime, uptime, MotionEvent.ACTION_DOWN, x, y, 0)
            view.onTouchEvent(down)
            val up = MotionEvent.obtain(uptime, uptime + 90, MotionEvent.ACTION_UP, x, y, 0)
            view.onTouchEvent(up)
            down.recycle()
            up.recycle()
        }
    }

    // 是否错误
    private var errorOccurred = false

    // 是否测试模式
    var isTestMode = !BuildInfo.isDebugBuild()
        private set

    // 当前Activity名称
    private val activityName = lastPathSegment(activity.localClassName)

    // 包名
    private val packageName = activity.packageName

    /**
     * 创建 WebView 并且初始化
     *
     * @param containerView 支持 WebView 的容器，全屏加载
     * @param width 播放视频的宽
     * @param height 播放视频的高
     * @param listener 创建WebView之后的回调
     */
    fun attachPlayer(
        containerView: ViewGroup?,
        width: Int,
        height: Int,
        listener: PlayerListener?
    ) {
        initPlayer(
            containerView = containerView,
            width = width,
            height = height,
            webView = null,
            listener = listener
        )
    }

    fun attachPlayer(
        containerView: ViewGroup?,
        listener: PlayerListener?
    ) {
        attachPlayer(
            containerView = containerView,
            width = 0,
            height = 0,
            listener = listener
        )
    }

    /**
     * 按宽高拼接播放地址并加载视频
     */
    fun loadVideo(
        width: Int,
        height: Int
    ) {

        leapChannel = null
        val baseUrl = resolveBaseUrl()
        val url = buildVideoUrl(
            base = baseUrl,
            width = width,
            height = height
        )
        if (isTestMode) {
            Log.i(TAG, "loadVideo: url = $url")
        }
        val view = webView
        view?.post {
            if (!activity.isFinishing && !activity.isDestroyed) {
                view.loadUrl(url)
            }
        }
    }

    fun resetPage() {
        jsBridge?.let { bridge ->
            webView?.let { bridge.pausePlayback(it) }
        }
    }

    fun openYoutubeWatch() {
        if (isTestMode) {
            Log.i(TAG, StringDecoder.decode("", ""))
        }

        if (activity.isFinishing || activity.isDestroyed) return
        AnalyticsHelper.logEvent(activity, StringDecoder.decode("", ""), "$actionId->$fromTag")
        val vid = extractYoutubeId(videoUrl)
        val intentApp = Intent(StringDecoder.decode("", ""), Uri.parse("vnd.youtube:$vid"))
        val intentWeb = Intent(StringDecoder.decode("", ""), Uri.parse("https://www.youtube.com/watch?v=$vid"))
        runCatching {
            intentApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intentApp)
        }.onFailure {
            runCatching {
                intentWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intentWeb)
            }
        }

    }

    fun destroyPlayer() {
        runCatching {
            if (isTestMode) Log.i(TAG, StringDecoder.decode("", ""))
            listener = null
            leapChannel = null
            runCatching {
                jsBridge?.apply {
                    stopPlayback(webView)
                    jsBridge = null
                }

                webView?.apply {
                    (parent as? ViewGroup)?.removeView(this)
                    stopLoading()
                    webChromeClient = null
                    settings.javaScriptEnabled = false
                    clearCache(true)
                    removeAllViews()
                    destroy()
                }
                webView = null
            }
        }.onFailure { it.printStackTrace() }
    }

    /**
     * 创建播放器
     *
     * @param containerView 支持 WebView 的容器，全屏加载
     * @param width 播放视频的宽
     * @param height 播放视频的高
     * @param webView 可选的WebView
     * @param listener 创建WebView之后的回调
     */
    fun initPlayer(
        containerView: ViewGroup?,
        width: Int,
        height: Int,
        webView: WebView?,
        listener: PlayerListener?
    ) {
        if (listener == null || containerView == null) {
            return
        }

        if (activity.isFinishing) {
            return
        }
        if (activity.isDestroyed) {
            return
        }

        if (isTestMode) {
            Log.e(
                TAG, "initYoutube: it's in test mode, actionId = $actionId, " +
                        "" +
                        "fromTAG = $fromTag, url = $videoUrl, width = $width, height = $height"
            )
        }

        this@YoutubePlayerHelper.listener = listener

        if (errorOccurred) {
            listener.onFallback()
            return
        }

        if (!isTestMode && baseUrl.isEmpty()) {
            throw IllegalArgumentException(StringDecoder.decode("", ""))
        }
        val startTime = System.currentTimeMillis()
        AnalyticsHelper.logEvent(
            activity,
            ACT_CLICKVIDEO, StringDecoder.decode("", "")
        )
        runCatching {
            this@YoutubePlayerHelper.webView = webView ?: WebView(activity).apply {
                setBackgroundColor(Color.BLACK)
            }

            val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            containerView.removeAllViews()
            containerView.addView(this@YoutubePlayerHelper.webView, layoutParams)
            this@YoutubePlayerHelper.webView?.settings?.apply {
                javaScriptEnabled = true
                defaultTextEncodingName = StringDecoder.decode("", "")
                allowFileAccess = false
                cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK

                /**
                 * 设置视频自动播放无需用户手势
                 */
                mediaPlaybackRequiresUserGesture = false
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            val jsBridge = JsBridge()
            this@YoutubePlayerHelper.webView?.addJavascriptInterface(jsBridge, activityName)
            this@YoutubePlayerHelper.jsBridge = jsBridge

            loadVideo(width = width, height = height)

            this@YoutubePlayerHelper.webView?.webChromeClient = object : WebChromeClient() {
                override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                    if (consoleMessage != null && isTestMode) {
                        consoleMessage.message()
                        consoleMessage.lineNumber()
                        Log.i(StringDecoder.decode("", ""), "" + consoleMessage.sourceId())
                    }
                    return super.onConsoleMessage(consoleMessage)
                }
            }


            this@YoutubePlayerHelper.webView?.webViewClient = object : WebViewClient() {

                override fun onLoadResource(view: WebView?, url: String?) {
                    super.onLoadResource(view, url)
                    if (isTestMode) {
                        Log.i(StringDecoder.decode("", ""), "onLoadResource: url = $url")
                    }
                    if (url?.endsWith(StringDecoder.decode("", "")) == true) {
                        evaluateLeapChannel()
                    }
                }

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    this@YoutubePlayerHelper.onUrlChanged?.invoke(url)
                    if (isTestMode) {
                        Log.i(StringDecoder.decode("", ""), "onPageFinished: url = $url")
                    }
                    evaluateLeapChannel()
                    AnalyticsHelper.logEvent(
                        activity, StringDecoder.decode("", ""),
                        "pageFinished:" + (System.currentTimeMillis() - startTime) / 1000 + ""
                    )
                }


                override fun onReceivedError(
                    view: WebView,
                    request: WebResourceRequest,
                    error: WebResourceError
                ) {
                    super.onReceivedError(view, request, error)
                    onError?.invoke(error)
                    val event = "error:" + Build.VERSION.SDK_INT + "::" + error.errorCode + "::" + error.description
                    AnalyticsHelper.logEvent(activity, StringDecoder.decode("", ""), event)
                    // only the player page itself failing means the player failed
                    if (!request.isForMainFrame) return
                    errorOccurred = true
                    this@YoutubePlayerHelper.listener?.onFallback()
                }

                override fun onRenderProcessGone(
                    view: WebView?,
                    detail: RenderProcessGoneDetail?
                ): Boolean {
                    if (isTestMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Log.e(
                            StringDecoder.decode("", ""),
                            "onRenderProcessGone: Render process gone: ${detail?.didCrash()}"
                        )
                    }
                    runCatching {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            AnalyticsHelper.logEvent(
                                activity,
                                StringDecoder.decode("", ""), "onRender ProcessGone: ${detail?.didCrash()}"
                            )
                        }
                    }
                    destroyPlayer()
                    onRenderGone?.invoke()
                    return true // 返回true表示我们自己处理了
                }

                override fun shouldInterceptRequest(
                    view: WebView?,
                    request: WebResourceRequest?
                ): WebResourceResponse? {
                    if (isTestMode) {
                        val url = request?.url.toString()
                        val headers = request?.requestHeaders
                        Log.i(
                            StringDecoder.decode("", ""),
                            "shouldInterceptRequest: url = $url, headers = $headers"
                        )
                    }
                    return super.shouldInterceptRequest(view, request)
                }

                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    onUrlOverride?.invoke(url)
                    if (isTestMode) {
                        Log.i(StringDecoder.decode("", ""), "shouldOverrideUrlLoading: url = $url")
                    }
                    evaluateLeapChannel()
                    openInYoutubeApp()
                    return true
                }
            }

            this@YoutubePlayerHelper.listener?.onReady()
        }.onFailure { it.printStackTrace() }
            .onFailure { this@YoutubePlayerHelper.listener?.onFallback() }
    }

    private fun evaluateLeapChannel() {
        if (leapChannel == null && webView?.isAttachedToWindow == true) {
            webView?.evaluateJavascript(StringDecoder.decode("", "")) { value ->
                if (isTestMode) Log.i(TAG, "isLeapChannel: value = $value")
                if (value == StringDecoder.decode("", "")) return@evaluateJavascript
                val v = value?.replace(StringDecoder.decode("", ""), "")?.toIntOrNull()
                leapChannel = (v == 1)
            }
        }
    }

    /**
     * 拼接视频URL，同时判断宽高是否有效。
     * 宽高不大于0时，表示没有设定宽高
     */
    private fun buildVideoUrl(base: String, width: Int, height: Int): String {
        if (actionId < 0) throw IllegalArgumentException(StringDecoder.decode("", ""))
        var sb =
            "$base?actionid=$actionId&activityname=$activityName&devicetype=1&gotime=${
                parseDurationSeconds(videoUrl)
            }&pkg=$packageName"
        sb += if (width > 0) "&videowidth=$width" else ""
        sb += if (height > 0) "&videoheight=$height" else ""
        sb += "&selfvideo=1"
        return sb
    }

    private fun resolveBaseUrl(): String {
        if (isTestMode && !overrideUrl.isNullOrEmpty()) {
            return overrideUrl ?: ""
        }
        if (baseUrl.isEmpty()) {
            throw IllegalArgumentException(StringDecoder.decode("", ""))
        }
        return "$baseUrl/api/v1/player.html"
    }

    private fun lastPathSegment(localClassName: String): String {
        if (TextUtils.isEmpty(localClassName)) {
            return ""
        }
        return localClassName.split(StringDecoder.decode("", "").toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray().lastOrNull() ?: ""
    }

    private fun extractYoutubeId(url: String?): String {
        if (url == null || url.trim().isEmpty()) return ""
        val pattern = StringDecoder.decode("", "")
        val matcher = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(url)
        return if (matcher.find()) matcher.group(1) ?: "" else ""
    }

    private fun parseDurationSeconds(url: String?): Int {
        var time = 0
        if (url == null) return time
        try {
            val tags = arrayOf(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            for (tag in tags) {
                var start = url.indexOf(tag)
                if (start != -1) {
                    start += tag.length
                    val rawTime = url.substring(start)
                    var minute = 0
                    if (rawTime.contains(StringDecoder.decode("", "")) && rawTime.contains(StringDecoder.decode("", ""))) {
                        minute = rawTime.substring(0, rawTime.indexOf(StringDecoder.decode("", ""))).toInt()
                        time = rawTime.substring(
                            rawTime.indexOf(StringDecoder.decode("", "")) + 1,
                            rawTime.indexOf(StringDecoder.decode("", ""))
                        ).toInt()
                    } else if (rawTime.indexOf(StringDecoder.decode("", "")) == rawTime.length - 1) {
                        time = rawTime.substring(0, rawTime.indexOf(StringDecoder.decode("", ""))).toInt()
                    } else {
                        time = if (TextUtils.isDigitsOnly(rawTime)) {
                            rawTime.toInt()
                        } else
                            0
                    }

                    return minute * 60 + time
                }
            }
        } catch (e: java.lang.Exception) {
            time = 0
            e.printStackTrace()
        }
        return time
    }

    private fun openInYoutubeApp() {
        val activity = activity
        if (isTestMode) Log.i(
            TAG,
            "shouldOverrideUrlLoading: isLeapChannel = $leapChannel," + "isFinishing = ${activity.isFinishing},isDestroyed = ${activity.isDestroyed}"
        )
        if (leapChannel == true && (activity.isFinishing == false && activity.isDestroyed == false)) {
            AnalyticsHelper.logEvent(activity, StringDecoder.decode("", ""), "$actionId->$fromTag")
            val youtubeIntent = Intent(StringDecoder.decode("", ""), Uri.parse(videoUrl))
            youtubeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            youtubeIntent.setPackage(StringDecoder.decode("", ""))
            AnalyticsHelper.logEvent(activity, ACT_CLICKVIDEO, StringDecoder.decode("", ""))
            runCatching {
                youtubeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(youtubeIntent)
            }.onFailure {
                runCatching {
                    youtubeIntent.setPackage(null)
                    youtubeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(youtubeIntent)
                }
            }
        }
    }

    @Suppress("unused")
    private inner class JsBridge {
        /**
         * 在视频中间执行模拟点击操作。
         */
        @JavascriptInterface
        fun analogPlayVideo() {
            if (enabledFlag) {
                val wv = webView ?: return
                wv.postDelayed({
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        try {
                            sendTouchEvents(
                                wv,
                                (wv.width / 2).toFloat(),
                                (wv.height / 2).toFloat()
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }, delayMillis)
            }
        }

        fun stopPlayback(webView: WebView?) {
            if (isTestMode) Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            runCatching {
                if (webView == null || !webView.isAttachedToWindow) {
                    return
                }
                mutePlayback(webView)
                webView.loadUrl(StringDecoder.decode("", ""))
            }
        }

        fun pausePlayback(webView: WebView?) {
            if (isTestMode) Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            runCatching {
                if (webView == null || !webView.isAttachedToWindow) {
                    return
                }
                webView.loadUrl(StringDecoder.decode("", ""))
            }
        }

        fun mutePlayback(webView: WebView?) {
            if (isTestMode) Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            runCatching {
                if (webView == null || !webView.isAttachedToWindow) {
                    return
                }
                webView?.loadUrl(StringDecoder.decode("", ""))
            }
        }

        @JavascriptInterface
        fun gareport(site: String?, category: String, action: String, label: String) {
            if (activity != null) {
                val event = "$category&$action&$label"
                AnalyticsHelper.logEvent(activity, StringDecoder.decode("", ""), event)
            }
        }

        /**
         * @param type errorMsg
         * @param code error code
         */
        @JavascriptInterface
        fun onVideoPlayError(type: String, code: String) {
            if (isTestMode) Log.i(StringDecoder.decode("", ""), "onVideoPlayError: error code = $code")
            val event = "type:$type&code:$code"
            AnalyticsHelper.logEvent(activity, StringDecoder.decode("", ""), event)
            this@YoutubePlayerHelper.listener?.onPlayError(code.toIntOrNull() ?: -1)
        }
    }

    interface PlayerListener {
        fun onFallback(reason: String? = null)

        fun onReady()

        fun onPlayError(code: Int)
    }
}
