package app.base

import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder

/**
 * One item type of a list: the binder a MultiTypeAdapter holds for the class of items it shows.
 */
abstract class BaseListAdapter<T, VH : RecyclerView.ViewHolder> : ItemViewBinder<T, VH>()
