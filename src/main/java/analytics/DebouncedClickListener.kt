/*
 * onClick passes clicks to onThrottledClick only when they are spaced more than intervalMillis
 * apart.
 */
package analytics

import android.view.View
import kotlin.math.abs

abstract class DebouncedClickListener(private val intervalMillis: Long) : View.OnClickListener {
    private var lastClickTime: Long = 0

    abstract fun onThrottledClick(v: View)

    final override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        // lastClickTime starts at 0, so the first click passes; clicks that are dropped don't move
        // the window.
        if (abs(now - lastClickTime) > intervalMillis) {
            onThrottledClick(v)
            lastClickTime = now
        }
    }
}
