package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import feedbacklib.R

/** The reasons of the feedback screen; a tap ticks or unticks one and calls [onChanged]. */
class ReasonAdapter(
    private val isHorizontalTablet: Boolean,
    private val reasons: ArrayList<ReasonType>,
    private val onChanged: () -> Unit
) : RecyclerView.Adapter<ReasonAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.fb_reason_text)
    }

    fun getSelectedReasons(): List<ReasonType> = reasons.filter { it.selected }

    /** The reasons with their ticks, to keep over a restart of the screen. */
    fun getStateList(): ArrayList<ReasonType> = reasons

    fun restoreStateList(states: ArrayList<ReasonType>) {
        for (reason in reasons) {
            reason.selected = states.any { it.text == reason.text && it.selected }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = reasons.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fb_item_reason, parent, false)
        // Beside the photos on a wide tablet the reasons sit side by side, each as wide as its text.
        if (isHorizontalTablet) view.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val reason = reasons[position]
        holder.text.text = reason.text
        holder.text.isSelected = reason.selected
        holder.itemView.setOnClickListener {
            reason.selected = !reason.selected
            notifyItemChanged(holder.bindingAdapterPosition)
            onChanged()
        }
    }
}
