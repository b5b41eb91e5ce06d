/*
 * Plays an image sequence frame by frame by decoding each frame's file on one background thread
 * and passing the bitmap to a Handler, which shows it and queues the next decode. The shared state
 * is `frames`, `frameIndex` (advanced by the worker) and `tasks` (in-flight decodes with their
 * futures). Call `bindView` before `loadFrames` so that `imageView` exists. `loadFrames` shows the
 * first frame synchronously and starts the loop through `setPaused(false)`. After `stopPlayback`
 * the executor is shut down and `handler` is null, so no further frames are scheduled.
 */
package app.action

import decoding.InputStreamWrapper
import imageplayer.PlayerDrawables
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView
import com.google.android.decode.AoeUtils
import com.google.android.ui.widget.play.ActionPlayView
import com.google.gson.avo.ActionFrames
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Player that renders a sequence of images frame by frame onto a view.
 */
internal open class FrameImagePlayer(context: Context) : ActionPlayer2(context) {
    /**
     * A single worker thread runs decodes one at a time, in submission order.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Maps each submitted FrameTask to its Future so that both can be cancelled together.
     */
    private val tasks = ConcurrentHashMap<FrameTask, Future<*>>()
    /**
     * Set to null by stopPlayback; every later use goes through `?.`.
     */
    private var handler: Handler? = FrameHandler(Looper.myLooper())
    private var imageView: ImageView? = null
    private var playView: ActionPlayView? = null
    private var paused = false
    private var frames: ActionFrames? = null
    /**
     * Index of the next frame to decode. The worker writes it, and loadFrames resets it on the
     * caller's thread.
     */
    @Volatile
    private var frameIndex = 0

    init {
        frames = ActionFrames(emptyList())
    }

    /**
     * Clears each task's flag so it cannot post a frame, and interrupts its future. Iterating a
     * ConcurrentHashMap tolerates tasks removing themselves at the same time.
     */
    private fun cancelAllTasks() {
        val taskSnapshot = tasks.entries
        for ((task, future) in taskSnapshot) {
            task.cancel()
            future.cancel(true)
        }
        tasks.clear()
    }

    private fun isUsable(bitmap: Bitmap?): Boolean = bitmap != null && !bitmap.isRecycled

    /**
     * Picks the frame array to display from [frames].
     * If the outer array itself holds images, return it directly;
     * otherwise returns the entry stored under key 0 of the downloaded frames map.
     */
    fun pickFrames(frames: ActionFrames): ActionFrames? =
        if (frames.type == 0) frames else frames.getDownloadedActionFramesMap().get(0)

    /**
     * Opens an input stream for [path].
     *
     * When [asset] is true, the asset prefix is stripped and the remainder
     * is opened via [android.content.res.AssetManager.open]; otherwise [path] is treated as a filesystem path and
     * opened directly. Callers must close the result.
     */
    @Throws(IOException::class)
    fun openStream(context: Context, path: String, asset: Boolean): InputStream {
        if (asset) {
            val assets = context.assets
            return assets.open(ActionPlayer2.Companion.stripAssetPrefix(path))
        }
        return FileInputStream(path)
    }

    /**
     * Decodes the image at [path] into a bitmap, or null on failure (errors are logged).
     *
     * Handles both bundled assets and files on disk.
     */
    private fun decodeFrame(path: String): Bitmap? {
        var image: Bitmap? = null
        var errorLog = "loadBitmap: "
        var input: InputStream? = null
        try {
            val isAsset = ActionPlayer2.Companion.isAssetPath(path)
            input = openStream(context, path, isAsset)
            // The AoeUtils byte-array path is taken for assets when the fallback is on, or for
            // files when shouldUseAoe() is true; every other case decodes straight from the
            // wrapped stream.
            if (isAsset && ActionPlayer2.Companion.isUseFallback() ||
                !isAsset && shouldUseAoe()
            ) {
                val data = AoeUtils.e(input)
                image = BitmapFactory.decodeByteArray(data, 0, data.size)
            } else {
                image = BitmapFactory.decodeStream(InputStreamWrapper(input!!))
            }
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            errorLog = ("loadBitmap: " + "image decode error " + "-OOM-"
                    + e.javaClass + " " + e.message)
        } catch (e: IOException) {
            e.printStackTrace()
            errorLog = ("loadBitmap: " + "image decode error-IO-"
                    + e.javaClass + " " + e.message)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (input != null) {
                try {
                    input.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // Runs on every call, including success. It carries error details only for OOM or IO
            // failures; any other exception logs just the prefix.
            Log.e("ImagePlayer", errorLog)
        }
        return image
    }

    private fun scheduleNextFrame() {
        if (!executor.isShutdown) {
            val task = FrameTask()
            val future = executor.submit(task)
            tasks.put(task, future)
        }
    }

    /**
     * Detaches the old bitmap from the view before recycling it, so the view never holds a
     * recycled bitmap. Passing null leaves the view empty.
     */
    private fun showBitmap(bitmap: Bitmap?) {
        var recycledOld: Bitmap? = null
        val currentView = imageView
        if (currentView != null && currentView.getDrawable() != null) {
            val oldDrawable = currentView.getDrawable() as BitmapDrawable
            if (oldDrawable.getBitmap() != null && !oldDrawable.getBitmap()
                    .isRecycled()
            ) {
                recycledOld = oldDrawable.getBitmap()
                currentView.setImageBitmap(null)
            }
        }
        if (isUsable(bitmap)) {
            imageView?.setImageBitmap(bitmap)
        }
        if (recycledOld != null && !recycledOld.isRecycled()) {
            recycledOld.recycle()
        }
    }

    /**
     * Uses the looper of the thread that builds the player, or the main looper when that thread
     * has none.
     */
    private inner class FrameHandler(looper: Looper?) : Handler(
        if (looper != null) {
            looper
        } else {
            Looper.getMainLooper()
        }
    ) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                val bitmap = msg.obj as Bitmap
                showBitmap(bitmap)
                // Queuing the next decode only after a frame is displayed keeps at most one decode
                // and one pending frame in flight.
                scheduleNextFrame()
            } else {
                super.handleMessage(msg)
            }
        }
    }

    /**
     * A single decode step. It is cancellable until it posts its frame.
     */
    private inner class FrameTask : Runnable {
        private val running = AtomicBoolean(true)

        /**
         * Holding the same lock as the check-and-send below means that once cancel returns, this
         * task posts nothing.
         */
        fun cancel() {
            synchronized(running) {
                running.set(false)
            }
        }

        override fun run() {
            if (!running.get()) {
                return
            }
            val current = frames!!
            // Wraps to the start: with 3 frames and frameIndex 3, index becomes 0.
            var index = frameIndex
            if (index >= current.size()) {
                index = 0
            }
            // With one frame or none, nothing is decoded or scheduled, so the frame shown by
            // loadFrames stays on screen.
            if (current.size() > 1) {
                val path = current.getFrame(index).url
                val bitmap = decodeFrame(path)
                // A failed decode ends the loop, because no message means no further
                // scheduleNextFrame.
                if (bitmap == null) {
                    return
                }

                val msg = Message.obtain()
                msg.what = 0
                msg.obj = bitmap
                synchronized(running) {
                    if (!running.get()) {
                        return
                    }
                    // Drops any earlier pending frame so that only one is queued.
                    handler?.removeMessages(0)
                    // The delay is the rate of the frame before the current one, wrapping to the last frame.
                    handler?.sendMessageDelayed(
                        msg,
                        current.getFrame(
                            (if (index == 0) current.size() else index) - 1
                        ).rate.toLong()
                    )
                    // With 3 frames and index 0, the delay is frame 2's rate and frameIndex
                    // becomes 1.
                    frameIndex = index + 1
                }
            }
            tasks.remove(this)
        }
    }

    /**
     * Tears the player down completely, including removing views from the parent.
     */
    override fun start2() {
        stopPlayback(true)
    }

    override fun bindView(actionPlayView: ActionPlayView) {
        this.playView = actionPlayView
        // The watermark is added before the frame view, so it comes earlier in child order.
        if (playView!!.show2DWatermark) {
            val waterMark = ImageView(context)
            waterMark.setImageResource(PlayerDrawables.WATERMARK)
            playView!!.addView(waterMark)
            // Layout params exist only after addView.
            waterMark.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT
            waterMark.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        this.imageView = ImageView(context)
        playView!!.addView(imageView)
        imageView?.getLayoutParams()?.width = ViewGroup.LayoutParams.MATCH_PARENT
        imageView?.getLayoutParams()?.height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun isPlaying2(): Boolean {
        // Returns the flag that setPaused(false) sets to true while the frame loop is scheduled.
        return paused
    }

    override fun stop() {
        setPaused(true)
    }

    override fun loadFrames(frames: ActionFrames?) {
        if (frames == null) {
            return
        }
        val selected = pickFrames(frames)
        if (selected == null) {
            return
        }
        // Cancels decodes and pending frames of the old sequence before swapping, so none of them
        // is displayed afterwards.
        cancelAllTasks()
        handler?.removeMessages(0)
        this.frames = selected
        frameIndex = 0
        try {
            val url: String?
            // 在同步绑定显示
            url = this.frames!!.getFrame(frameIndex).url
            // The first frame is decoded synchronously on the caller's thread.
            val bitmap = decodeFrame(url!!)
            if (bitmap != null) {
                showBitmap(bitmap)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Moves past the frame just shown, so the background loop starts at frame 1.
        frameIndex++
        setPaused(false)
    }

    override fun pause2() {
        // Feeds the current frames back through loadFrames, which restarts playback at the first
        // frame.
        loadFrames(frames)
        setPaused(false)
    }

    /**
     * Always cancels pending work first. Only false sets the flag and starts a fresh decode loop.
     */
    fun setPaused(value: Boolean) {
        Log.v("ImagePlayer", "setPaused=" + value)
        handler?.removeMessages(0)
        cancelAllTasks()
        if (!value) {
            paused = true
            scheduleNextFrame()
        } else {
            paused = false
        }
    }

    fun stopPlayback(removeView: Boolean) {
        Log.v("ImagePlayer", "stop")
        paused = false
        setPaused(true)
        // Clears all queued messages before the handler is dropped, and shutdownNow interrupts a
        // running decode.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        if (!executor.isShutdown) {
            executor.shutdownNow()
        }
        // With null, only the currently displayed bitmap is detached and recycled.
        showBitmap(null)
        if (removeView) {
            // removeAllViews on the parent also removes the watermark and any other children.
            val parent = imageView?.getParent()
            if (parent != null) {
                try {
                    (parent as ViewGroup).removeAllViews()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        cancelAllTasks()
    }

    companion object {
    }
}
