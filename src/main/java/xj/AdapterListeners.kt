package xj

import android.view.View

/** The listeners of the older onboarding's answer lists. */
object AdapterListeners {

    /** A row was pressed: [isSelected] is whether the row (a multi-choice list: any row) is now chosen. */
    interface ItemSelectListener {
        fun onItemSelected(view: View, isSelected: Boolean, position: Int, isUserClick: Boolean)
    }
}
