package app.action

import decoding.AssetDecoder
import lottieplayer.WatermarkDrawables
import android.content.Context
import android.content.res.AssetManager
import android.os.Handler
import android.view.ViewGroup
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.android.decode.AoeUtils
import com.google.android.ui.widget.play.ActionPlayView
import com.google.gson.avo.ActionFrames
import java.io.File
import java.util.Collections

/**
 * Player that renders Lottie animations using the Lottie library.
 *
 * Animation JSON is read on a background thread and cached by path. A loaded result is only
 * applied if its path still matches the current frames; stale callbacks are dropped.
 */
internal open class LottiePlayer(context: Context) : ActionPlayer2(context) {
    private var playView: ActionPlayView? = null
    /**
     * Created on first access, which normally happens in bindView.
     */
    val lottieView: LottieAnimationView by lazy { LottieAnimationView(context) }
    private var listener: LoadCallback? = null

    /**
     * Bound to the constructing thread's looper; loaded animations are applied on that thread.
     */
    private val handler = Handler()

    interface LoadCallback {
        fun onLoaded(path: String, json: String?)
    }

    /**
     * Holds the JSON text read from the cache.
     */
    private var currentPath: String? = null
    private var frames: ActionFrames? = null

    /**
     * Enables system animations on the Lottie drawable by setting its private
     * `systemAnimationsEnabled` flag via reflection. Failures are printed and ignored.
     */
    private fun enableSystemAnimations() {
        try {
            // These private field names must match the Lottie classes; if they don't match, the
            // exception is printed and nothing changes.
            val drawableField = this.lottieView.javaClass.getDeclaredField("lottieDrawable")
            drawableField.setAccessible(true)
            val lottieDrawable = drawableField.get(this.lottieView)
            try {
                val flagField = lottieDrawable.javaClass.getDeclaredField("systemAnimationsEnabled")
                flagField.setAccessible(true)
                flagField.set(lottieDrawable, true)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    init {
        this.frames = ActionFrames(emptyList())
    }

    /** Cache key for a frames entry. */
    private fun cacheKeyOf(fr: ActionFrames): String {
        // Throws if currentPath is null. A path ending in the separator gets the action id
        // appended, so "dir/" with id 12 gives the key "dir/12".
        val path = fr.currentPath!!
        if (path.takeLast(1) == File.separator) {
            return fr.getCurrentPath() + fr.getActionId()
        }
        return fr.getCurrentPath()!!
    }

    /**
     * Reads a Lottie JSON file from bundled assets and returns its contents as a string.
     *
     * This method is synchronized and safe to call from background threads.
     *
     * @param assets The AssetManager used to open bundled assets.
     * @param path The relative asset path to read (e.g., "animation.json").
     * @return file contents as string, or empty string on error
     */
    @Synchronized
    fun readAssetPath(assets: AssetManager?, path: String?): String {
        if (assets == null || path == null) {
            return ""
        }
        try {
            val companion = ActionPlayer2.Companion
            // The fallback takes precedence over auto-play.
            if (companion.isUseFallback()) {
                return AoeUtils.d(assets, path)
            }
            return if (companion.isAutoPlay())
                AssetDecoder.readAutoPlayAsset(assets, path)
            else
                AssetDecoder.readAsset(assets, path)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Reads a Lottie JSON file (already on disk) and returns its contents as a string.
     *
     * This method is synchronized and safe to call from background threads.
     * Returns an empty string when reading fails.
     *
     * @param path Filesystem path of the JSON file; may be empty.
     * @return file contents as string, or empty string on error
     */
    @Synchronized
    fun readFilePath(path: String?): String {
        if (path == null) {
            return ""
        }
        try {
            return if (shouldUseAoe()) AoeUtils.f(path) else AssetDecoder.readFile(
                path
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    private fun resolvePath(assets: AssetManager?, fr: ActionFrames?) {
        val key = cacheKeyOf(fr!!)
        if (assets != null) {
            try {
                currentPath = pathCache.get(key)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // An empty entry counts as a miss, so a read that failed and cached "" is tried again.
            if (currentPath == null || currentPath!!.isEmpty()) {
                // Each miss starts its own thread.
                object : Thread() {
                    override fun run() {
                        resolvePathInBackground(key, assets)
                    }
                }.start()
            } else {
                // A cache hit calls back on the caller's thread; the listener then posts to the
                // handler.
                listener?.onLoaded(key, currentPath)
            }
        }
    }

    private fun resolvePathInBackground(key: String, assets: AssetManager?) {
        val c = ActionPlayer2.Companion
        val json: String?
        if (c.isAssetPath(key)) {
            val stripped = c.stripAssetPrefix(key)
            json = readAssetPath(assets, stripped)
        } else {
            json = readFilePath(key)
        }
        // The read methods return "" rather than null, so failed reads are cached too.
        if (json != null) {
            try {
                pathCache.put(key, json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // If start2 has cleared the listener, the result is dropped but stays in the cache.
        listener?.onLoaded(key, json)
    }

    open fun configureView() {
        lottieView.setRepeatCount(LottieDrawable.INFINITE)
        // Requires lottieView to already be added to a parent, as in bindView.
        lottieView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT
        lottieView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun start2() {
        try {
            lottieView.removeAllLottieOnCompositionLoadedListener()
            lottieView.removeAllAnimatorListeners()
            lottieView.removeAllUpdateListeners()
            // Clearing the listener drops any load still in progress.
            listener = null
            playView?.removeAllViews()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun bindView(actionPlayView: ActionPlayView) {
        playView = actionPlayView
        if (playView!!.show2DWatermark) {
            val waterMark = ImageView(context)
            waterMark.setImageResource(WatermarkDrawables.WATERMARK)
            playView!!.addView(waterMark)
            waterMark.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT
            waterMark.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        playView!!.addView(lottieView)
        configureView()
        listener = object : LoadCallback {
            override fun onLoaded(path: String, json: String?) {
                handler.post(object : Runnable {
                    override fun run() {
                        // A result whose key no longer matches the current frames is stale and
                        // ignored.
                        if (json != null && path == cacheKeyOf(frames!!)) {
                            lottieView.setAnimationFromJson(json, path)
                            enableSystemAnimations()
                            lottieView.playAnimation()
                        }
                    }
                })
            }
        }
    }

    override fun isPlaying2(): Boolean {
        return lottieView.isAnimating()
    }

    override fun stop() {
        if (lottieView.isAnimating()) {
            lottieView.pauseAnimation()
        }
    }

    override fun loadFrames(frames: ActionFrames?) {
        if (frames == null) {
            return
        }
        this.frames = frames
        // Resolution waits until playView runs the post; if bindView has not run, the frames are
        // stored but nothing loads.
        playView?.post(object : Runnable {
            override fun run() {
                resolvePath(context.assets, this@LottiePlayer.frames)
            }
        })
    }

    override fun pause2() {
        if (!lottieView.isAnimating()) {
            lottieView.resumeAnimation()
        }
    }

    companion object {
        /**
         * Shared by all instances and never evicted; keys come from cacheKeyOf and values are JSON
         * text.
         */
        private val pathCache: MutableMap<String, String> =
            Collections.synchronizedMap(LinkedHashMap<String, String>())
    }
}
