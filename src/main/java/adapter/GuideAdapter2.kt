/*
 * Binds nullable NewGuideItem answers to CheckItemView rows, keeping each row's choice in the
 * item's isSelected flag. onRowClick updates the flags, refreshes the rows it unticked, then calls
 * the listener's per-position callbacks in a fixed order. The no-argument onSelectionChanged fans
 * out to seven further hooks, so a page can override whichever one it listens for.
 */
package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.itemviews.CheckItemView
import spacing.NormalItemConfig
import yoga.beginners.workout.dailyyoga.weightloss.data.NewGuideItem

/**
 * The onboarding's plain answer list (rows: [CheckItemView]). A single-choice list moves on once the
 * pressed row's pulse ends ([SelectionListener.onSelectionChanged]); with [multiChoice] each press
 * toggles its row.
 */
class GuideAdapter2(
    private val multiChoice: Boolean = false,
    private val config: NormalItemConfig
) : RecyclerView.Adapter<GuideAdapter2.ItemHolder>() {

    /** The pages hear of a press under one of the names below; each has an empty default. */
    interface SelectionListener {
        fun onItemSelected(position: Int) {}
        fun onItemClicked(position: Int) {}
        fun onItemClick(position: Int) {}

        /** A multi-choice press left nothing chosen. */
        fun onSelectionCleared() {}

        /** A row was pressed (as [onItemSelected]). */
        fun onSelectionChanged(position: Int) {}

        fun onAutoAdvance() {}
        fun onLoadMore() {}
        fun onSelectionComplete() {}
        fun onSelectionFinished() {}
        fun onSelectionDone() {}
        fun onNextClick() {}
        fun onConfirm() {}

        /** The pressed single-choice row's pulse has ended: the page moves on. */
        fun onSelectionChanged() {
            // Every hook runs in this order whether or not the others are overridden, so a page
            // that overrides several gets each of them.
            onAutoAdvance()
            onLoadMore()
            onSelectionComplete()
            onSelectionFinished()
            onSelectionDone()
            onNextClick()
            onConfirm()
        }
    }

    class ItemHolder(val view: CheckItemView) : RecyclerView.ViewHolder(view)

    private var items: List<NewGuideItem?> = emptyList()
    private var listener: SelectionListener? = null

    /**
     * setListener and setOnSelectionListener forward here, so all three share one slot and the
     * last call wins.
     */
    fun setSelectionListener(listener: SelectionListener) {
        this.listener = listener
    }

    fun setListener(listener: SelectionListener) = setSelectionListener(listener)

    fun setOnSelectionListener(listener: SelectionListener) = setSelectionListener(listener)

    fun setItems(items: List<NewGuideItem?>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setData(items: List<NewGuideItem?>) = setItems(items)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = CheckItemView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        view.setItemConfig(config)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // A null item returns before the click listener is set, so that row gets no press handling
        // from this bind.
        val item = items[position] ?: return
        holder.view.bindItem(item)
        holder.view.setOnClickListener { onRowClick(holder) }
    }

    private fun onRowClick(holder: ItemHolder) {
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        val item = items[position] ?: return
        // Multi-choice flips the flag and hands the row a null listener, so the row has nothing to
        // call back. Single-choice passes the real listener.
        if (multiChoice) {
            item.isSelected = !item.isSelected
            holder.view.setItemSelected(item.isSelected, true, null)
        } else {
            items.forEachIndexed { index, other ->
                if (index != position && other != null && other.isSelected) {
                    other.isSelected = false
                    notifyItemChanged(index)
                }
            }
            // Single choice always sets true, so pressing the chosen row again keeps it chosen
            // instead of clearing it.
            item.isSelected = true
            holder.view.setItemSelected(true, true, listener)
        }
        // All four position callbacks fire on every press, in this order, in both modes.
        listener?.onItemSelected(position)
        listener?.onSelectionChanged(position)
        listener?.onItemClicked(position)
        listener?.onItemClick(position)
        // For example, in multi-choice with only row 1 ticked, pressing row 1 unticks it, the four
        // callbacks fire, then onSelectionCleared runs.
        if (multiChoice && items.none { it?.isSelected == true }) listener?.onSelectionCleared()
    }
}
