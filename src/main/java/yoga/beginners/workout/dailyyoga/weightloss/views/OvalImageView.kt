/*
 * Draws its image clipped to an oval that fills the view's bounds, over a solid fill in the same
 * shape. onSizeChanged rebuilds the oval path whenever the size changes, and onDraw clips to it
 * before the image is drawn. setBackgroundColor is redirected to change the oval's fill color
 * rather than the view's background.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import yoga.beginners.workout.dailyyoga.weightloss.R

class OvalImageView(
    context: Context, attrs: AttributeSet?
) : AppCompatImageView(context, attrs) {

    private val ovalPath = Path()
    private val fillPaint = Paint()

    init {
        fillPaint.color = ContextCompat.getColor(context, R.color.color_f1ecff)
        fillPaint.style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // Clipping before super.onDraw keeps both the fill and the image inside the oval; restore
        // lifts the clip again.
        canvas.clipPath(ovalPath)
        canvas.drawPath(ovalPath, fillPaint)
        super.onDraw(canvas)
        canvas.restore()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        ovalPath.reset()
        ovalPath.addOval(
            0f, 0f, w.toFloat(), h.toFloat(), Path.Direction.CW
        )
        ovalPath.close()
    }

    /**
     * Only the oval fill changes here; the view's own background is left as it is.
     */
    override fun setBackgroundColor(color: Int) {
        fillPaint.color = color
        invalidate()
    }
}
