package callback

import android.view.View
import app.callback3.RecyclerItemListener

/**
 * A list's item listener in the form the screens write it: [onItemClick] for a tap on the row (the
 * adapters report it as onItemLongClick) and [onItemChildClick] for a tap on a view inside the row.
 */
interface ItemClickListener<T> : RecyclerItemListener<T> {

    fun onItemClick(item: T, position: Int)

    fun onItemChildClick(item: T, position: Int, view: View) {}

    override fun onItemLongClick(item: T, position: Int) = onItemClick(item, position)

    override fun onItemClick(item: T, position: Int, view: View) = onItemChildClick(item, position, view)
}
