/*
 * Builds each answer row in code: a header holding an icon and a title, then a reply icon, the
 * subtitle and the description. Whether a row is chosen is stored on the GuideItem objects
 * themselves, and selectedIndex remembers the last row pressed. A press goes through onRowClick,
 * which flips the row, clears the other rows when only one may be chosen, refreshes the rows that
 * changed and then calls the listener. Call setItems to fill the list and setOnItemClickListener
 * to hear presses.
 */
package ak

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import bk.GuideItem
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * The newguide's answer list ([GuideItem] rows). A press chooses its row (one at a time, or several
 * with [multiSelect]; pressing a chosen row takes it back) and tells the page. A chosen row shows
 * its reply ([GuideItem.desc], [GuideItem.def]); with [expandOnlySelected] only the last pressed one
 * ([selectedIndex]). Text sizes are in pixels, 0 or less keeps the default; [textColor] is a colour.
 */
class LevelAdapter(
    private val expandOnlySelected: Boolean = false,
    private val multiSelect: Boolean = false,
    private val titleTextSize: Int = 0,
    private val subtitleTextSize: Int = 0,
    private val descTextSize: Int = 0,
    private val textColor: Int = 0,
    var selectedIndex: Int = -1,
    private val itemHeight: Int = 0
) : RecyclerView.Adapter<LevelAdapter.ItemHolder>() {

    /**
     * This receives the pressed row's position after the adapter has already updated its
     * selection.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    class ItemHolder(
        val row: LinearLayout,
        val icon: ImageView,
        val title: TextView,
        val subtitle: TextView,
        val desc: TextView,
        val evaluateIcon: ImageView
    ) : RecyclerView.ViewHolder(row)

    /**
     * The list is kept by reference, and presses write isSelected into its items. A null entry
     * counts as a row but is never bound or chosen.
     */
    private var items: List<GuideItem?> = emptyList()
    private var listener: OnItemClickListener? = null

    /**
     * This rebinds every row but leaves selectedIndex as it was. onRowClick checks that the old
     * index is in range before refreshing that row.
     */
    fun setItems(items: List<GuideItem?>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val context = parent.context
        // One 16dp size sets the row padding, twice that gives the icon size, and half gives the
        // gaps.
        val padding = context.resources.getDimensionPixelSize(R.dimen.dp_16)
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            // When itemHeight is 0, the row's height comes from its content.
            if (itemHeight > 0) minimumHeight = itemHeight
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { bottomMargin = padding / 2 }
        }
        val header = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
        val icon = ImageView(context)
        val title = textView(parent, titleTextSize)
        header.addView(icon, LinearLayout.LayoutParams(padding * 2, padding * 2).apply { marginEnd = padding / 2 })
        header.addView(title)
        val evaluateIcon = ImageView(context)
        val subtitle = textView(parent, subtitleTextSize)
        val desc = textView(parent, descTextSize)
        row.addView(header)
        row.addView(evaluateIcon, LinearLayout.LayoutParams(padding * 2, padding * 2))
        row.addView(subtitle)
        row.addView(desc)
        return ItemHolder(row, icon, title, subtitle, desc, evaluateIcon)
    }

    /**
     * A size of 0 or less keeps TextView's default size. A textColor of 0 keeps the default
     * colour.
     */
    private fun textView(parent: ViewGroup, sizePx: Int) = TextView(parent.context).apply {
        if (sizePx > 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx.toFloat())
        if (textColor != 0) setTextColor(textColor)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position] ?: return
        holder.title.text = item.name
        holder.subtitle.text = item.desc
        holder.desc.text = item.def
        holder.icon.visibility = if (item.iconRes != 0) ImageView.VISIBLE else ImageView.GONE
        if (item.iconRes != 0) holder.icon.setImageResource(item.iconRes)
        if (item.evaluateIconRes != 0) holder.evaluateIcon.setImageResource(item.evaluateIconRes)
        // Example: with expandOnlySelected and multiSelect, rows 0 and 2 chosen, and selectedIndex
        // 2, only row 2 shows its reply. Row 0 is highlighted only.
        val showsReply = item.isSelected && (!expandOnlySelected || position == selectedIndex)
        val replyVisibility = if (showsReply) ImageView.VISIBLE else ImageView.GONE
        // The reply icon needs both a resource and a visible reply.
        holder.evaluateIcon.visibility = if (item.evaluateIconRes != 0) replyVisibility else ImageView.GONE
        holder.subtitle.visibility = replyVisibility
        holder.desc.visibility = replyVisibility
        holder.row.isSelected = item.isSelected
        holder.row.setBackgroundResource(
            if (item.isSelected) R.drawable.bg_guide_option_selected else R.drawable.bg_guide_option_unselected
        )
        // The holder is passed rather than the position, so the position is read at tap time.
        holder.row.setOnClickListener { onRowClick(holder) }
    }

    private fun onRowClick(holder: ItemHolder) {
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        val item = items[position] ?: return
        // Pressing a chosen row unchooses it, but selectedIndex still moves to that row.
        item.isSelected = !item.isSelected
        // With single choice, other rows are cleared only when this press chose a row. Each
        // cleared row is redrawn.
        if (!multiSelect && item.isSelected) {
            items.forEachIndexed { index, other ->
                if (index != position && other != null && other.isSelected) {
                    other.isSelected = false
                    notifyItemChanged(index)
                }
            }
        }
        val previous = selectedIndex
        selectedIndex = position
        // The previously pressed row must be rebound so its reply closes. The range check skips -1
        // and any index beyond a shorter list.
        if (expandOnlySelected && previous != position && previous in items.indices) notifyItemChanged(previous)
        notifyItemChanged(position)
        // The listener runs last, once every affected row is marked for redrawing.
        listener?.onItemClick(position)
    }
}
