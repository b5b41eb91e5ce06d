/*
 * Sets per-item spacing for a grid RecyclerView. Each item gets a left inset that grows with its
 * column index, and every item except adapter positions 0 and 1 gets a top gap.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.common.StringDecoder
import logging.Logger

class GridItemOffsetDecoration(
    private val spanCount:Int,
    private val horizontalSpacing:Int,
    private val verticalSpacing:Int
) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        // Columns follow adapter order: with spanCount 3, position 4 is in column 1.
        val column = position % spanCount // 列号从0开始
        // Logs the position and column, then sets the left inset. With spanCount 3 and
        // horizontalSpacing 30, column 2 gets 2*30/3 = 20 px, using integer division.
        Logger.tag(StringDecoder.decode("", "")).log("position=$position,column=$column")
        // 设置左边距
        outRect.left = column * horizontalSpacing / spanCount

        // 设置上边距
        if (position == 0 || position == 1) {
            // Only the first two adapter positions get no top gap, whatever spanCount is.
            outRect.top = 0
        } else {
            outRect.top = verticalSpacing
        }
    }

}
