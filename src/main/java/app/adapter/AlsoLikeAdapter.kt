/*
 * Shows a list of WorkoutData rows, each with the workout name, an icon loaded through
 * ExploreImageLoader and a cover that is either a gradient or an image. BaseListAdapter gets a
 * view from onCreateViewHolder and hands each item to onBindViewHolder, which passes it to the
 * holder's bind together with the adapter's listener. A tap on a row calls the listener's
 * onItemLongClick with the item and the row's current adapter position.
 */
package app.adapter

import app.base.BaseListAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callback3.RecyclerItemListener
import com.google.gson.avo.module.WorkoutData
import explore.ExploreImageLoader
import listener.ClickListener
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.ExploreImageHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.GlideCoverView

/**
 * The listener is nullable; when it is null, rows still bind but taps do nothing.
 */
class AlsoLikeAdapter(private val clickListener: RecyclerItemListener<WorkoutData>?) :
    BaseListAdapter<WorkoutData, AlsoLikeAdapter.AlsoLikeViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AlsoLikeViewHolder {
        val view = inflater.inflate(R.layout.item_workoutlist_also_like, parent, false)
        return AlsoLikeViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: AlsoLikeViewHolder, item: WorkoutData) {
        viewHolder.bind(item, clickListener)
    }

    class AlsoLikeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The three views are looked up again with findViewById on every bind, not cached in the
         * holder.
         */
        fun bind(workoutData: WorkoutData, clickListener: RecyclerItemListener<WorkoutData>?) {
            val nameTv =
                itemView.findViewById<TextView>(R.id.name_tv)
            val iconImg =
                itemView.findViewById<ImageView>(R.id.icon_image)
            val coverImg = itemView.findViewById<GlideCoverView>(R.id.cover_image)
            nameTv.text = workoutData.name
            // Icon loading is wrapped so that a failure only prints the stack trace; the name is
            // already set and the cover and click listener are still applied.
            try {
                ExploreImageLoader.loadImage(
                    itemView.context,
                    ExploreImageHelper.buildExploreImageUrl(workoutData.icon)
                )
                    .dontAnimate()
                    .into(iconImg)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A background colour wins over a cover image; when both are null the cover view is
            // left untouched and keeps whatever it showed before.
            if (workoutData.iconbgColor != null) {
                coverImg.setGradient(workoutData.iconbgColor)
            } else if (workoutData.coverImage != null) {
                coverImg.setImage(ExploreImageHelper.buildExploreImageUrl(workoutData.coverImage))
            }
            // A new listener replaces the old one on each bind, so a recycled row reports its
            // current item.
            itemView.setOnClickListener(AlsoLikeClickListener(clickListener, workoutData, this))
        }

        /**
         * Holds the holder rather than a position, so adapterPosition is read at tap time and
         * reflects moves since binding; RecyclerView can report NO_POSITION (-1) there.
         */
        private class AlsoLikeClickListener(
            private val clickListener: RecyclerItemListener<WorkoutData>?,
            private val workoutData: WorkoutData,
            private val holder: AlsoLikeViewHolder
        ) : ClickListener() {
            override fun onClick(v: View?) {
                clickListener?.onItemLongClick(workoutData, holder.adapterPosition)
            }

        }
    }
}
