package xj

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.FontRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * A newguide list of plain options. Each option is a map that the page fills under the keys it
 * names through the decoder: [KEY_TEXT] the option's string resource, [KEY_STATE] 0 where it is
 * chosen and 1 where not. A press chooses the option (one at a time with [singleChoice]; pressing a
 * chosen one takes it back) and tells the page through [listener].
 */
class OptionAdapter(
    private val context: Context,
    private val options: List<HashMap<String, Int>>,
    private val listener: AdapterListeners.ItemSelectListener,
    @FontRes private val fontRes: Int,
    @ColorRes private val textColorRes: Int,
    private val itemHeight: Int,
    private val singleChoice: Boolean
) : RecyclerView.Adapter<OptionAdapter.OptionHolder>() {

    class OptionHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun getItemCount(): Int = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder {
        val margin = context.resources.getDimensionPixelSize(R.dimen.dp_8)
        val textView = TextView(context).apply {
            gravity = Gravity.CENTER
            typeface = ResourcesCompat.getFont(context, fontRes)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.sp_18))
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
                .apply { setMargins(0, margin, 0, margin) }
        }
        return OptionHolder(textView)
    }

    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        val option = options[position]
        option[KEY_TEXT]?.let { holder.textView.setText(it) }
        val chosen = option[KEY_STATE] == 0
        holder.textView.isSelected = chosen
        holder.textView.setTextColor(ContextCompat.getColor(context, if (chosen) R.color.black else textColorRes))
        holder.textView.setBackgroundResource(
            if (chosen) R.drawable.bg_guide_option_selected else R.drawable.bg_guide_option_unselected
        )
        holder.textView.setOnClickListener { onOptionClick(holder) }
    }

    private fun onOptionClick(holder: OptionHolder) {
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        val chosen = options[position][KEY_STATE] != 0
        if (singleChoice && chosen) {
            options.forEachIndexed { index, other ->
                if (index != position && other[KEY_STATE] == 0) {
                    other[KEY_STATE] = 1
                    notifyItemChanged(index)
                }
            }
        }
        options[position][KEY_STATE] = if (chosen) 0 else 1
        notifyItemChanged(position)
        listener.onItemSelected(holder.itemView, chosen, position, !singleChoice)
    }

    companion object {
        val KEY_TEXT = StringDecoder.decode("", "")
        val KEY_STATE = StringDecoder.decode("", "")
    }
}
