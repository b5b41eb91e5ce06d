package app.ui.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.itemviews.ShapeItemView
import spacing.ShapeItem

/**
 * The body-shape choice list: one shape at a time. A press on a row chooses it (the others let go),
 * a press on the chosen row lets it go; each row (ShapeItemView) tells its listener once its press
 * pulse ends.
 */
class ShapeAdapter : RecyclerView.Adapter<ShapeAdapter.ShapeHolder>() {

    /** The pages hear of a press under the names below; each has an empty default. */
    interface OnShapeClickListener {
        /** The pressed row's pulse has ended. */
        fun onShapeClick() {}

        /** The row at [position] is now the chosen shape. */
        fun onShapeClick(position: Int) {}

        /** The chosen row was pressed again: no shape is chosen. */
        fun onNothingSelected() {}
        fun onShapeCleared() {}
    }

    class ShapeHolder(val view: ShapeItemView) : RecyclerView.ViewHolder(view)

    private var items: List<ShapeItem> = emptyList()
    private var listener: OnShapeClickListener? = null

    fun setItems(items: List<ShapeItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnShapeClickListener) {
        this.listener = listener
    }

    fun setOnShapeClickListener(listener: OnShapeClickListener) = setOnItemClickListener(listener)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShapeHolder {
        val view = ShapeItemView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return ShapeHolder(view)
    }

    override fun onBindViewHolder(holder: ShapeHolder, position: Int) {
        holder.view.bindItem(items[position])
        holder.view.setOnClickListener { onRowClick(holder) }
    }

    private fun onRowClick(holder: ShapeHolder) {
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        val item = items[position]
        item.isSelected = !item.isSelected
        if (item.isSelected) {
            items.forEachIndexed { index, other ->
                if (index != position && other.isSelected) {
                    other.isSelected = false
                    notifyItemChanged(index)
                }
            }
        }
        holder.view.setSelectedWithAnim(item.isSelected, true, listener)
        if (item.isSelected) {
            listener?.onShapeClick(position)
        } else {
            listener?.onNothingSelected()
            listener?.onShapeCleared()
        }
    }
}
