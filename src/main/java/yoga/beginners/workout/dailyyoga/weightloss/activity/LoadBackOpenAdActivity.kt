/*
 * Shows a loading screen whose image runs an endlessly repeating animation, and can schedule a
 * delayed finish based on a remote-config cache time. The image is looked up in initViews and then
 * animated in initData, so if no image is found, nothing animates. onDestroy cancels the animator
 * and clears every pending handler message, so the timeout cannot fire after destruction.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import app.base2.BaseActivity
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore

class LoadBackOpenAdActivity : BaseActivity() {
    private var loadingImage: ImageView? = null
    private var rotationAnimator: ValueAnimator? = null
    /**
     * Checked in onResume; when true, coming back to the foreground closes the screen.
     */
    private var finishOnResume = false
    /**
     * Gates the timeout: the posted callback finishes only if this is true when it runs.
     */
    private var canFinish = false
    private val mainHandler = Handler(Looper.getMainLooper())


    override fun getLayoutId(): Int {
        return R.layout.dialog_ad_loading
    }

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    override fun initViews() {
        loadingImage = findViewById<ImageView?>(R.id.loading_iv)
    }

    override fun initData() {
        startRotation()
        prepareLoading()
        // A value of zero or less schedules nothing; for example, 3000 posts the check three
        // seconds later.
        val maxCountDownMs = RemoteConfigStore.getCacheTimeMillis(this@LoadBackOpenAdActivity)
        if (maxCountDownMs > 0) {
            mainHandler.postDelayed({ if(canFinish){finish() } }, maxCountDownMs)
        }
    }

    override fun initListeners() {
    }

    override fun onDestroy() {
        super.onDestroy()
        rotationAnimator?.cancel()
        // Passing null removes every pending callback, including the timeout.
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        if (finishOnResume) {
            closeActivity()
        }
    }

    private fun closeActivity() {
        // Cleared before finishing so a later resume does not finish again.
        finishOnResume = false
        this@LoadBackOpenAdActivity.finish()
    }

    private fun startRotation() {
        val image = loadingImage
        // If the layout has no loading_iv, no animator is created, and the safe calls in onDestroy
        // handle the null.
        if (image != null) {
            rotationAnimator =
                ObjectAnimator.ofFloat(image, StringDecoder.decode("", ""), 0f, 360f)
            // Each cycle goes from 0 to 360 in 1000 ms and repeats until cancelled in onDestroy.
            rotationAnimator?.duration = 1000
            rotationAnimator?.interpolator = AccelerateDecelerateInterpolator()
            rotationAnimator?.repeatCount = ValueAnimator.INFINITE
            rotationAnimator?.start()
        }
    }

    private fun prepareLoading() {
    }

    companion object
}
