/*
 * Records the visibility of a layout's direct children by view id and can apply those values again
 * later.
 */
package app.training

import android.view.View
import android.view.ViewGroup

class VisibilityState {
    private var visibilities = mutableMapOf<Int, Int>()

    fun restoreVisibilities(rootLayout: ViewGroup) {
        for ((viewId, visibility) in visibilities) {
            // findViewById searches the whole subtree, and ids that no longer resolve are skipped.
            rootLayout.findViewById<View>(viewId)?.visibility = visibility
        }
    }

    fun saveVisibilities(rootLayout: ViewGroup) {
        for (i in 0 until rootLayout.getChildCount()) {
            val childView = rootLayout.getChildAt(i)
            // Only direct children are saved, and entries pile up across calls because the map is
            // never cleared.
            visibilities[childView.id] = childView.visibility
        }
    }
}
