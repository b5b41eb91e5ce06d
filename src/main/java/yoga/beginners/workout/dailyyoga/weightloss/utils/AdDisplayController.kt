/*
 * Routes ad display requests either to the base controller or, while ads are blocked, to
 * AudioCache playback. The caller's AdResultListener is wrapped so it receives the playback
 * result. The adsBlocked flag starts true, so the playback path runs until something clears it.
 * When either path actually runs, a debug-only toast then shows the code. onDestroy stops
 * AudioCache after the base cleanup.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast
import app.audio.AppConfig
import app.audio.AudioCache
import app.audio2.FinishedListener
import adsupport.AdManager
import adcallback.AdResultListener
import adbase.BaseAdController

class AdDisplayController : BaseAdController() {

    private fun showToast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Starts true, so isAdsAllowed returns false and showAd takes the AudioCache branch until this
     * is set to false.
     */
    var adsBlocked = true

    /**
     * Adapts AudioCache's FinishedListener to AdResultListener by passing the result string
     * through unchanged; a null callback turns the finish into a no-op.
     */
    internal class AdCallbackWrapper(
        private val callback: AdResultListener?,
    ) : FinishedListener {

        override fun onFinished(result: String) {
            callback?.onResult(result)
        }
    }

    override fun isAdsAllowed(): Boolean = !adsBlocked

    override fun showAd(
        context: Context,
        code: String?,
        force: Boolean,
        cb: AdResultListener?,
        immediate: Boolean
    ) {

        if (isAdsAllowed()) {
            super.showAd(context, code, force, cb, immediate)
        } else {
            // Each early return here also skips the debug toast below. The checks run in order:
            // ad-free, an ad already loading, then the block check, which applies only when
            // immediate is false.
            if (AdManager.isAdFree(context)) return

            if (AdManager.isAdLoading()) return

            if (!immediate && isBlocked(context)) return

            // A null code becomes an empty string, both for playback and for the toast below.
            AudioCache.play(context, code ?: "", force, AdCallbackWrapper(cb))
        }
        showToastOnUi(context, code ?: "")
    }

    override fun onDestroy(context: Context) {
        super.onDestroy(context)
        AudioCache.stop()
    }

    /**
     * Displays a toast message on the UI thread when enabled and the context is an activity.
     * @param context The context to show the toast in.
     * @param text The message to show.
     */
    fun showToastOnUi(context: Context, text: String) {
        if (AppConfig.isDebug() && context is Activity) {
            context.runOnUiThread { showToast(context, text) }
        }
    }
}
