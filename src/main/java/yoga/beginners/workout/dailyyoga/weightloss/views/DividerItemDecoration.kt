/*
 * Draws a solid bar in the given color under each visible RecyclerView item. getItemOffsets
 * reserves dividerSize pixels below every item, and onDraw fills that band, inset by the two
 * paddings.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DividerItemDecoration(
    private val color: Int,
    private val leftPadding: Int,
    private val rightPadding: Int,
    private val dividerSize: Int,
) : RecyclerView.ItemDecoration() {

    /**
     * Set up once in init. Because the style is FILL, strokeWidth does not change the size of the
     * filled rectangles.
     */
    private val paint = Paint()

    init {
        paint.color = color
        paint.strokeWidth = dividerSize.toFloat()
        paint.style = Paint.Style.FILL
        paint.flags = Paint.ANTI_ALIAS_FLAG
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.bottom = dividerSize
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        // Nothing is drawn until a layout manager is attached.
        if (parent.layoutManager == null) {
            return
        }
        canvas.save()
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val layoutParams = child?.layoutParams as RecyclerView.LayoutParams
            // For example, with child.left 0, leftMargin 0 and leftPadding 16, the bar starts at
            // x=16. Its right edge is the child's right minus rightPadding.
            val left = child.left - layoutParams.leftMargin + leftPadding
            val right = child.right - rightPadding
            // The bar starts below the child's bottom margin and is dividerSize pixels tall.
            val top = child.bottom + layoutParams.bottomMargin
            canvas.drawRect(
                left.toFloat(),
                top.toFloat(),
                right.toFloat(),
                (dividerSize + top).toFloat(),
                paint
            )
        }
        canvas.restore()
    }
}
