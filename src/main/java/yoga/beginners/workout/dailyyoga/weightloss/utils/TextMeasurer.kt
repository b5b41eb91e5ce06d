package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.text.TextPaint
import android.widget.TextView

/** Text sizes that let a text fit a view's width. */
object TextMeasurer {

    /**
     * The largest size in pixels, at most [view]'s own, at which [text] fits in [maxLines] lines of the
     * view's inner width (a view not laid out yet keeps its size).
     */
    @JvmStatic
    @JvmOverloads
    fun getFitTextSize(text: String, view: TextView, maxLines: Int = 1): Float {
        var size = view.textSize
        val width = (view.width - view.paddingLeft - view.paddingRight).toFloat() * maxLines
        if (width <= 0f) return size
        val paint = TextPaint(view.paint)
        paint.textSize = size
        while (size > 1f && paint.measureText(text) > width) {
            size -= 1f
            paint.textSize = size
        }
        return size
    }
}
