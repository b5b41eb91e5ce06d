package testing

import android.view.View

/** Measures and lays out [this] at [width] x [height] px, so that a list binds the rows that fit. */
fun View.layOut(width: Int = 1080, height: Int = 4000) {
    measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    layout(0, 0, width, height)
}
