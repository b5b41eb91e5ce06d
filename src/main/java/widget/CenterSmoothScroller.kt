package widget

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Scrolls a list until its target row sits in the middle, at [millisPerInch] (a larger value
 * scrolls more slowly).
 */
class CenterSmoothScroller(
    context: Context,
    private val layoutManager: LinearLayoutManager,
    private val millisPerInch: Float
) : LinearSmoothScroller(context) {

    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
        (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
        millisPerInch / displayMetrics.densityDpi

    override fun computeScrollVectorForPosition(targetPosition: Int) =
        layoutManager.computeScrollVectorForPosition(targetPosition)
}
