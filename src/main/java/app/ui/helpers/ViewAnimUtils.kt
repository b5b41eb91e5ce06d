/*
 * Plays a quick pulse on a view, scaling it to 1.2x over 120 ms and then back to 1x over another
 * 120 ms.
 */
package app.ui.helpers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

object ViewAnimUtils {
    class ScaleBackListener(private val view: View) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // The listener is cleared first so that the scale-back animation's own end does not
            // start another scale-back.
            view.animate().setListener(null)
            view.animate().scaleX(1f).scaleY(1f).setDuration(120).start()
        }
    }

    fun pulse(view: View?) {
        if (view == null) return
        view.animate()
            .scaleX(1.2f)
            .scaleY(1.2f)
            .setDuration(120)
            .setListener(ScaleBackListener(view))
            .start()
    }
}
