package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells whether the soft keyboard shows over [view]'s window: it counts as shown while the window's
 * visible frame leaves out more than a seventh of the root view's height. The listener hears each change.
 */
class KeyboardVisibilityObserver(private val view: View?) {

    interface Listener {
        fun onKeyboardVisibilityChanged(isShowing: Boolean)
    }

    private var listener: Listener? = null
    private var showing = false

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val root = view?.rootView ?: return@OnGlobalLayoutListener
        val frame = Rect()
        root.getWindowVisibleDisplayFrame(frame)
        val hidden = root.height - frame.height()
        val nowShowing = root.height > 0 && hidden > root.height / 7
        if (nowShowing != showing) {
            showing = nowShowing
            listener?.onKeyboardVisibilityChanged(nowShowing)
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        if (listener != null) view?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
    }
}
