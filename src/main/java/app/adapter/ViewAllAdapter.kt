/*
 * Shows each String item as a view-all row whose arrow is tinted with the accent color and whose
 * whole row reports taps to an optional listener. The holder receives data and callback on every
 * bind and replaces the row's previous click listener each time.
 */
package app.adapter

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import app.callback3.RecyclerItemListener
import click.ClickListener
import app.settings.UiResources
import yoga.beginners.workout.dailyyoga.weightloss.R

class ViewAllAdapter(private val callback: RecyclerItemListener<String>?) :
    BaseListAdapter<String, ViewAllAdapter.ViewAllViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewAllViewHolder {
        val view: View = inflater.inflate(R.layout.item_view_all, parent, false)
        return ViewAllViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewAllViewHolder, data: String) {
        viewHolder.bind(data, callback)
    }

    class ViewAllViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(data: String, callback: RecyclerItemListener<String>?) {
            val arrowView: AppCompatImageView = itemView.findViewById(R.id.view_all_arrow_iv)
            // SRC_IN keeps the arrow's shape but replaces its colors with the accent color, and
            // this is reapplied on every bind.
            arrowView.setColorFilter(UiResources.INSTANCE.getAccentColor(), PorterDuff.Mode.SRC_IN)
            itemView.setOnClickListener(ViewAllClickListener(callback, data))
        }

         class ViewAllClickListener(
            private val callback: RecyclerItemListener<String>?,
            private val data: String
        ) : ClickListener() {
            /**
             * A tap is forwarded as onItemLongClick with the string and a fixed position of 0;
             * nothing happens when the callback is null.
             */
            override fun onClick(view: View?) {
                callback?.onItemLongClick(data, 0)
            }
        }
    }
}
