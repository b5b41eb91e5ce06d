package xj

import android.view.View

/** What the newguide's option lists tell their page. */
class AdapterListeners {

    interface ItemSelectListener {
        /** [itemView] at [position] was pressed and is now chosen ([selected]) or not. */
        fun onItemSelected(itemView: View, selected: Boolean, position: Int, isMultiSelect: Boolean)
    }
}
