package analytics

import android.view.View

/** Runs [action] on a click, letting one click through per half second. */
fun View.onSingleClick(action: (View) -> Unit) {
    setOnClickListener(object : DebouncedClickListener(500L) {
        override fun onThrottledClick(v: View) = action(v)
    })
}
