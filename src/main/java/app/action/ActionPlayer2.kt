/*
 * Base for action animation players: subclasses load ActionFrames, bind an ActionPlayView and
 * implement start, pause, stop and playing state, while reset, speed, duration and repeat count
 * default to no-ops or zero. The autoplay, animated and fallback flags live in the companion, so
 * every instance in the process shares them. shouldUseAoe combines an instance's mode with the
 * shared animated flag, and each instance keeps a nullable enabled override where null means none
 * is set.
 */
package app.action

import android.content.Context
import android.text.TextUtils
import com.google.android.ui.widget.play.ActionPlayView
import com.google.gson.avo.ActionFrames

abstract class ActionPlayer2(protected val context: Context) {

    companion object {
        private const val defaultMode: String = "DEFAULT"
        private const val aoeMode: String = "AOE"
        private const val zoeMode: String = "ZOE"

        private var autoPlay = true
        private var animated = true
        private var useFallback: Boolean = false

        fun setAnimated(value: Boolean) {
            animated = value
        }

        fun setAutoPlay(value: Boolean) {
            autoPlay = value
        }

        fun setUseFallback(value: Boolean) {
            useFallback = value
        }

        fun isAutoPlay(): Boolean = autoPlay

        /**
         * The prefix is matched anywhere in the string, not only at the start, and an empty path
         * counts as not an asset.
         */
        fun isAssetPath(path: String): Boolean {
            return if (TextUtils.isEmpty(path)) {
                false
            } else {
                path.indexOf("file:///android_asset/") >= 0
            }
        }

        fun isUseFallback(): Boolean = useFallback

        fun stripAssetPrefix(path: String): String {
            val assetPrefix = "file:///android_asset/"
            val index = path.indexOf("file:///android_asset/")
            return path.substring(index + assetPrefix.length)
        }
    }

    /**
     * Starts in the default mode, so shouldUseAoe falls through to the shared animated flag.
     */
    private var currentMode: String = defaultMode

    private var enabledOverride: Boolean? = null

    open fun getDuration(): Long {
        return 0L
    }

    open fun getRepeatCount(): Int {
        return 0
    }

    fun getEnabledOverride(): Boolean? {
        return this.enabledOverride
    }

    // An explicit mode wins; otherwise the global animated flag decides.
    fun shouldUseAoe(): Boolean {
        return when (this.currentMode) {
            aoeMode -> true
            zoeMode -> false
            else -> animated
        }
    }

    abstract fun start2()

    abstract fun pause2()

    abstract fun loadFrames(frames: ActionFrames?)

    abstract fun bindView(view: ActionPlayView)

    open fun reset() {

    }

    open fun setSpeed2(speed: Float) {

    }

    abstract fun stop()

    abstract fun isPlaying2(): Boolean

    /**
     * Open so subclasses can react to the change; unlike setEnabledOverride it cannot clear the
     * override back to null.
     */
    open fun overrideEnabled(enabled: Boolean) {
        this.enabledOverride = enabled
    }

    fun setEnabledOverride(b: Boolean?) {
        this.enabledOverride = b
    }

}
