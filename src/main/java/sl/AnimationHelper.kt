package sl

import android.app.Activity
import android.view.View
import app.animation.ButtonAnimator

/**
 * The onboarding's press feedback: the pressed view flashes ([ButtonAnimator.playTapFlash]) and the
 * page then goes on through its [DialogCallback].
 */
object AnimationHelper {

    /** Told once the press animation is done; a page overrides the name it uses. */
    interface DialogCallback {
        fun onFinished() {}
        fun onAnimationEnd() {}
        fun onConfirmed() {}
    }

    fun playClickAnimation(view: View?, activity: Activity, callback: DialogCallback) {
        ButtonAnimator.playTapFlash(view, activity, object : ButtonAnimator.AnimationCallback {
            override fun onFinished() {
                callback.onFinished()
                callback.onAnimationEnd()
                callback.onConfirmed()
            }
        })
    }

    fun animateThen(view: View?, activity: Activity, callback: DialogCallback) =
        playClickAnimation(view, activity, callback)

    fun showConfirmDialog(view: View?, activity: Activity, callback: DialogCallback) =
        playClickAnimation(view, activity, callback)
}
