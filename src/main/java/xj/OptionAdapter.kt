package xj

import android.content.Context
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.FontRes
import androidx.recyclerview.widget.RecyclerView
import app.common.StringDecoder
import app.ui.itemviews.CheckItemView
import spacing.NormalItemConfig
import yoga.beginners.workout.dailyyoga.weightloss.data.NewGuideItem

/**
 * The older onboarding's answer list (rows: [CheckItemView]). Each row is a map from the pages' keys
 * to its string id, its icon (0: none) and its state, 0 chosen and 1 not; a press changes the state in
 * the map itself, so the page reads its answers there. A single-choice list keeps at most one row
 * chosen (a second press clears it); with [multiChoice] each press toggles its row.
 */
open class OptionAdapter(
    private val context: Context,
    private val items: List<HashMap<String, Int>>,
    private val listener: AdapterListeners.ItemSelectListener?,
    private val multiChoice: Boolean = false
) : RecyclerView.Adapter<OptionAdapter.ItemHolder>() {

    /**
     * The newguide's age page also names the rows' font, text colour and height, and lets one row be
     * chosen ([singleChoice]); the rows keep [CheckItemView]'s look.
     */
    constructor(
        context: Context,
        items: List<HashMap<String, Int>>,
        listener: AdapterListeners.ItemSelectListener?,
        @FontRes fontRes: Int,
        @ColorRes textColorRes: Int,
        itemHeight: Int,
        singleChoice: Boolean
    ) : this(context, items, listener, !singleChoice)

    class ItemHolder(val view: CheckItemView) : RecyclerView.ViewHolder(view)

    private val keyText = StringDecoder.decode("", "")
    private val keyIcon = StringDecoder.decode("", "")
    private val keyState = StringDecoder.decode("", "")

    private fun isChosen(item: HashMap<String, Int>): Boolean = item[keyState] == STATE_CHOSEN

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = CheckItemView(context)
        view.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        view.setItemConfig(NormalItemConfig(showChoice = true, isIcon = false))
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]
        holder.view.bindItem(
            NewGuideItem(
                key = position.toString(),
                imgRes = item[keyIcon] ?: 0,
                title = context.getString(item[keyText] ?: 0),
                isSelected = isChosen(item)
            )
        )
        holder.view.setOnClickListener { onRowClick(holder) }
    }

    private fun onRowClick(holder: ItemHolder) {
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        val item = items[position]
        val chosen = !isChosen(item)
        if (!multiChoice && chosen) {
            items.forEachIndexed { index, other ->
                if (index != position && isChosen(other)) {
                    other[keyState] = STATE_FREE
                    notifyItemChanged(index)
                }
            }
        }
        item[keyState] = if (chosen) STATE_CHOSEN else STATE_FREE
        holder.view.setItemSelected(chosen, true, null)
        val selected = if (multiChoice) items.any { isChosen(it) } else chosen
        listener?.onItemSelected(holder.view, selected, position, true)
    }

    companion object {
        const val STATE_CHOSEN = 0
        const val STATE_FREE = 1
    }
}
