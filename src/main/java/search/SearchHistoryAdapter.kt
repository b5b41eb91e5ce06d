/*
 * Binds a list of search strings to rows of item_search_history. Each row shows one string in
 * tv_search_history and passes it to onClick when tapped. updateHistory swaps the whole list.
 */
package search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import yoga.beginners.workout.dailyyoga.weightloss.R

/** The recent searches, newest first as stored; a tap searches the text again. */
class SearchHistoryAdapter(
    history: List<String>,
    private val onClick: (String) -> Unit,
) : RecyclerView.Adapter<SearchHistoryAdapter.HistoryViewHolder>() {

    /**
     * A copy, so clearing and refilling it in updateHistory leaves the caller's list untouched.
     */
    private val items = ArrayList(history)

    fun updateHistory(history: List<String>) {
        items.clear()
        items.addAll(history)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder =
        HistoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_history, parent, false))

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val text = items[position]
        holder.textView.text = text
        // The listener keeps the text bound here, and a recycled row gets a new listener on its
        // next bind.
        holder.itemView.setOnClickListener { onClick(text) }
    }

    override fun getItemCount(): Int = items.size

    class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.tv_search_history)
    }
}
