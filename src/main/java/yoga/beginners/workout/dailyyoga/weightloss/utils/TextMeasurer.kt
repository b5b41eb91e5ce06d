package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.text.StaticLayout
import android.widget.TextView

/** Text sizes that make a text fit its view. */
object TextMeasurer {

    /**
     * The largest text size (px), from [view]'s own size down to half of it, at which [text] takes
     * at most [maxLines] lines of the view's width; the view's size while it has no width yet.
     */
    @JvmStatic
    @JvmOverloads
    fun getFitTextSize(text: String, view: TextView, maxLines: Int = 2): Float {
        val width = view.width - view.paddingLeft - view.paddingRight
        var size = view.textSize
        if (width <= 0) return size
        val paint = android.text.TextPaint(view.paint)
        while (size > view.textSize / 2) {
            paint.textSize = size
            val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, width).build()
            if (layout.lineCount <= maxLines) break
            size -= 1f
        }
        return size
    }
}
