package analytics

import android.view.View

/** Runs [action] on a click, letting one click through per half second. */
fun View.onSingleClick(action: (View) -> Unit) {
    setOnClickListener(object : DebouncedClickListener(500L) {
        override fun onThrottledClick(v: View) = action(v)
    })
}

/** Runs [action] with this view on a click, letting one click through per half second. */
fun <T : View> T.debouncedOnClick(action: (T) -> Unit) {
    val view = this
    setOnClickListener(object : DebouncedClickListener(500L) {
        override fun onThrottledClick(v: View) = action(view)
    })
}
