/*
 * Fills a caller-chosen cell layout with one workout each, in two steps: a holder is made from the
 * inflated layout, then each bind sets the cover width, loads the cover image, and fills in the
 * name and the rounded minute count. The adapter keeps no state apart from its three constructor
 * values.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import app.callback3.RecyclerItemListener
import com.google.gson.avo.module.WorkoutData
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.utils.ExploreImageHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.GlideCoverView

/**
 * One workout of a two-column grid (the "more workouts" page): its cover, as wide as [itemWidth], its name
 * and its length in minutes. A tap reaches the listener's onItemLongClick, as in the app's other lists.
 */
class ItemAdapter(
    private val layoutRes: Int,
    private val itemWidth: Int,
    private val listener: RecyclerItemListener<WorkoutData>?
) : BaseListAdapter<WorkoutData, ItemAdapter.ItemViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder =
        ItemViewHolder(inflater.inflate(layoutRes, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, item: WorkoutData) {
        // Holders are reused, so the width is set again on every bind. Assigning layoutParams back
        // through the setter makes the view lay itself out again with the new width.
        holder.coverView.layoutParams = holder.coverView.layoutParams.apply { width = itemWidth }
        holder.coverView.loadImage(ExploreImageHelper.buildExploreImageUrl(item.modImage), false)
        holder.nameView.text = CourseRecommender.getDisplayName(item)
        // This treats times as seconds and rounds to the nearest minute. For example, 450 s gives
        // 7.5, which rounds to 8; 89 s gives 1.48, which rounds to 1; 29 s shows 0 minutes.
        val mins = Math.round(item.times / 60f)
        holder.timeView.text = holder.itemView.context.getString(R.string.x_mins, mins.toString())
        // The position is read when the row is tapped, not when it is bound, so it follows any
        // moves made since.
        holder.itemView.setOnClickListener { listener?.onItemLongClick(item, holder.bindingAdapterPosition) }
    }

    /**
     * Each view is looked up once, when the holder is made, not on each bind.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.name_tv)
        val timeView: TextView = view.findViewById(R.id.time_tv)
        val coverView: GlideCoverView = view.findViewById(R.id.cardview)
    }
}
