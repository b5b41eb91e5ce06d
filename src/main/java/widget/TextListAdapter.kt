/*
 * Shows a list of strings as rows built in code, each a bare TextView that fills the width, wraps
 * its text height and is centred. setData replaces the whole list.
 */
package widget

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A list of plain centred texts, one a row. */
class TextListAdapter : RecyclerView.Adapter<TextListAdapter.TextHolder>() {

    class TextHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    private var texts: List<String> = emptyList()

    fun setData(texts: List<String>) {
        this.texts = texts
        /**
         * The whole list is swapped at once, so every row must be rebound; without this call the
         * rows would keep the old texts.
         */
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = texts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextHolder {
        val textView = TextView(parent.context)
        textView.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textView.gravity = Gravity.CENTER
        return TextHolder(textView)
    }

    override fun onBindViewHolder(holder: TextHolder, position: Int) {
        holder.textView.text = texts[position]
    }
}
