/*
 * Binds a list of reminder models to rows that show each reminder's text and pass row clicks to
 * one shared listener. The base adapter supplies each item to onBindViewHolder, which hands it to
 * the view holder together with the listener, and every row is inflated from the same layout.
 */
package app.feedback

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import yoga.beginners.workout.dailyyoga.weightloss.R

class ReminderAdapter(
    private val clickListener: View.OnClickListener?
) : BaseListAdapter<ReminderModel, ReminderAdapter.ReminderViewHolder>() {
    override fun onBindViewHolder(holder: ReminderViewHolder, item: ReminderModel) {
        holder.bind(item, clickListener)
    }

    override fun onCreateViewHolder(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup
    ): ReminderViewHolder = ReminderViewHolder(
        layoutInflater.inflate(
            R.layout.rp_result_reminder,
            viewGroup,
            false
        )
    )

    class ReminderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // The row's click listener is set again on every bind, and the row view itself, not the
        // holder, goes to the listener; with a null listener a click does nothing.
        fun bind(modulesModel: ReminderModel, listener: View.OnClickListener?) {
            val reminderTxt = itemView.findViewById<TextView>(R.id.tv_reminder_value)
            itemView.setOnClickListener {
                onItemClick(listener, this)
            }
            // A blank reminder value hides the text view
            if (TextUtils.isEmpty(modulesModel.value.trim())) {
                reminderTxt.visibility = View.GONE
            } else {
                reminderTxt.text = modulesModel.value
                reminderTxt.visibility = View.VISIBLE
            }
        }

        private fun onItemClick(listener: View.OnClickListener?, viewHolder: ReminderViewHolder) {
            listener?.onClick(viewHolder.itemView)
        }
    }
}
