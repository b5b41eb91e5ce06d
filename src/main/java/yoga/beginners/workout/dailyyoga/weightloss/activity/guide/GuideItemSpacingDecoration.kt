/*
 * Adds horizontal spacing before every item except adapter position 0, so a row has gaps between
 * items but none at its start; only the left offset is set.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GuideItemSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == 0) {
            outRect.left = 0
        } else {
            outRect.left = spacing
        }
    }
}
