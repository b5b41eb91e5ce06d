/*
 * Binds recently used workouts into rows showing a display name, a subtitle and one of two icon
 * views. Plan courses, as judged by CourseRecommender.isYogaPlanCourse, get their shortContent as
 * the subtitle and a level icon chosen from the course level and the user's gender setting. All
 * other courses get a duration in minutes and a remote image picked from the first available of
 * several image fields. A tap forwards the item and the row's position to the listener's
 * onItemLongClick.
 */
package app.adapter

import app.base.BaseListAdapter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.callback3.RecyclerItemListener
import app.settings.WorkoutProgressUtils
import com.google.gson.avo.module.WorkoutData
import app.settings.MathUtils
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.utils.ExploreImageHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutCardHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.GlideIconView

class RecentWorkoutAdapter(private val clickListener: RecyclerItemListener<WorkoutData>?) : BaseListAdapter<WorkoutData, RecentWorkoutAdapter.RecentWorkoutViewHolder>() {
    override fun onBindViewHolder(holder: RecentWorkoutViewHolder, item: WorkoutData) {
        holder.bind(item, clickListener)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecentWorkoutViewHolder {
        val view = inflater.inflate(R.layout.item_recent_item, parent, false)
        return RecentWorkoutViewHolder(view)
    }

    class RecentWorkoutViewHolder(view: View) : RecyclerView.ViewHolder(view){
        fun bind(item: WorkoutData, clickListener: RecyclerItemListener<WorkoutData>?) {
            val nameTextView = itemView.findViewById<TextView>(R.id.name_tv)
            val scoreTextView = itemView.findViewById<TextView>(R.id.content_tv)
            val levelIcon = itemView.findViewById<AppCompatImageView>(R.id.icon_iv)
            val customIcon = itemView.findViewById<GlideIconView>(R.id.dis_icon_iv)

            // Set workout name
            nameTextView.text = CourseRecommender.getDisplayName(item)

            // Short content for plan courses, duration in minutes otherwise
            val scoreText: String = if (CourseRecommender.isYogaPlanCourse(item.id)) {
                item.shortContent
            } else {
                val sec = if (CourseRecommender.isYogaPlanCourse(item.id)) {
                    item.times
                } else {
                    CourseRecommender.getCalorieCount(item.id)
                }
                // The count is treated as seconds and turned into minutes with
                // MathUtils.roundFloat, e.g. 600 gives 10.0, then 10; zero or a negative count
                // gives 0 without rounding.
                val minute = if (sec > 0) MathUtils.roundFloat(sec * 1.0f / 60) else 0
                itemView.context.getString(R.string.x_mins, minute.toString())
            }
            scoreTextView.text = scoreText

            // Only one of the two icon views is shown; the other is set INVISIBLE rather than
            // GONE, so it keeps its space in the layout.
            if (CourseRecommender.isYogaPlanCourse(item.id)) {
                levelIcon.setImageResource(
                    CourseRecommender.getLevelIcon(
                        CourseRecommender.getLevelForId(item.id),
                        WorkoutProgressUtils.isMale(itemView.context)
                    )
                )
                levelIcon.visibility = View.VISIBLE
                customIcon.visibility = View.INVISIBLE
            } else {
                // Image choice for other courses: custom courses use WorkoutCardHelper's thumb
                // URL, otherwise thumbnail, then icon, and finally modImage with no emptiness
                // check.
                if (CourseRecommender.isCustomCourse(item.id)) {
                    val image = WorkoutCardHelper.getThumbUrl(item)
                    // TextUtils.isEmpty is true for null as well as "", so the !! below is reached
                    // only with a non-empty value; with no thumb, the view keeps its previous
                    // image.
                    if(!TextUtils.isEmpty(image))
                        customIcon.setImage(ExploreImageHelper.buildExploreImageUrl(image!!))
                } else if (!item.thumbnail.isNullOrEmpty()) {
                    customIcon.setImage(ExploreImageHelper.buildExploreImageUrl(item.thumbnail))
                } else if (!item.icon.isNullOrEmpty()) {
                    customIcon.setImage(ExploreImageHelper.buildExploreImageUrl(item.icon))
                } else
                    customIcon.setImage(ExploreImageHelper.buildExploreImageUrl(item.modImage))
                customIcon.visibility = View.VISIBLE
                levelIcon.visibility = View.INVISIBLE
            }


            // The lambda captures this bind's item, so a recycled row reports the item it
            // currently shows.
            itemView.setOnClickListener {
                onItemClick(clickListener, item, it)
            }
        }

        /**
         * Does nothing when the listener is null; the position passed is read when the tap
         * happens, not when the row was bound.
         */
        private fun onItemClick(
            clickListener: RecyclerItemListener<WorkoutData>?,
            item: WorkoutData?,
            view: View
        ) {
            clickListener?.onItemLongClick(item, adapterPosition)
        }

    }
}
