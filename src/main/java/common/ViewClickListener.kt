package common

import analytics.DebouncedClickListener
import android.view.View

/** A click listener that passes on one click of a quick series, to [onSingleClick]. */
abstract class ViewClickListener : DebouncedClickListener(500) {

    abstract fun onSingleClick(v: View?)

    final override fun onThrottledClick(v: View) = onSingleClick(v)
}
