package explore

import analytics.DebouncedClickListener
import android.view.View

/** A click listener that ignores a second click within half a second, handing each other click to [onNoDoubleClick]. */
abstract class NoDoubleClickListener : DebouncedClickListener(500) {

    abstract fun onNoDoubleClick(view: View)

    final override fun onThrottledClick(v: View) = onNoDoubleClick(v)
}
