package editing

import androidx.recyclerview.widget.RecyclerView

/** Told when the user presses a row's drag handle: the row [holder] starts moving. */
interface DragStartListener {
    fun onStartDrag(holder: RecyclerView.ViewHolder?)
}
