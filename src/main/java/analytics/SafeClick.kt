package analytics

import android.view.View

/** Passes one click of a quick series (500 ms) to [onClick]. */
fun View.setOnSafeClickListener(onClick: (View) -> Unit) {
    setOnClickListener(object : DebouncedClickListener(500) {
        override fun onThrottledClick(v: View) = onClick(v)
    })
}
