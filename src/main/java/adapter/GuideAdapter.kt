/*
 * Binds a list of nullable ExpandItem answers to ExpandedItemView rows and keeps their selection
 * in each item's own isSelect flag. A press toggles the row, clears the others in single-choice
 * mode, moves selectedIndex to it and tells the listener. Whether a row shows its reply is worked
 * out again from expandOnlySelected and selectedIndex on each bind.
 */
package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.itemviews.ExpandedItemView
import spacing.ExpandItem
import spacing.ExpandItemConfig

/**
 * The onboarding's answer list whose rows ([ExpandedItemView]) open a short reply under a chosen
 * answer. One answer at a time, or several with [multiSelectionEnabled]; with [expandOnlySelected]
 * only the last pressed row shows its reply ([selectedIndex] is that row at the start).
 */
class GuideAdapter(
    private val expandOnlySelected: Boolean = false,
    private val multiSelectionEnabled: Boolean = false,
    private var selectedIndex: Int = 0,
    private val config: ExpandItemConfig
) : RecyclerView.Adapter<GuideAdapter.ItemHolder>() {

    fun interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    class ItemHolder(val view: ExpandedItemView) : RecyclerView.ViewHolder(view)

    private var items: List<ExpandItem?> = emptyList()
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setData(items: List<ExpandItem?>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setItems(items: List<ExpandItem?>) = setData(items)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = ExpandedItemView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        view.setItemConfig(config)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position] ?: return
        holder.view.bindAndSelect(item, showsReply(position))
        holder.view.setOnClickListener { onRowClick(holder) }
    }

    /**
     * For example, with expandOnlySelected and selectedIndex 2, only row 2 shows a reply. Without
     * the flag, every row does.
     */
    private fun showsReply(position: Int) = !expandOnlySelected || position == selectedIndex

    private fun onRowClick(holder: ItemHolder) {
        // The position is read at press time because the list may have shifted since bind.
        // NO_POSITION means the row is being removed or is not yet laid out.
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        val item = items[position] ?: return
        item.isSelect = !item.isSelect
        if (!multiSelectionEnabled && item.isSelect) {
            items.forEachIndexed { index, other ->
                if (index != position && other != null && other.isSelect) {
                    other.isSelect = false
                    notifyItemChanged(index)
                }
            }
        }
        // Pressing row 3 after row 0 rebinds row 0 so it closes its reply. selectedIndex moves
        // even when the press unticks the row.
        val previous = selectedIndex
        selectedIndex = position
        if (expandOnlySelected && previous != position && previous in items.indices) {
            notifyItemChanged(previous)
        }
        holder.view.setSelectedWithDialog(item.isSelect, showsReply(position), true)
        listener?.onItemClick(position)
    }
}
