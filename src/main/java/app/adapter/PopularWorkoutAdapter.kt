/*
 * Lists popular or recommended workouts as rows with a cover image, a title, and a subtitle giving
 * minutes and exercise count. Each holder finds its views once when created, and bind refills them
 * for every WorkoutData. Because rows are recycled, each branch sets visibility explicitly. Title
 * and counts come from CourseRecommender by workout id, and a tap passes the item back to the
 * listener.
 */
package app.adapter

import app.base.BaseListAdapter
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.callback3.RecyclerItemListener
import app.settings.AppPrefs
import com.google.gson.avo.module.WorkoutData
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.utils.ExploreImageHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.InstallationTokenLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.views.GlideIconView

class PopularWorkoutAdapter(
    private val listener: RecyclerItemListener<WorkoutData>
) : BaseListAdapter<WorkoutData, PopularWorkoutAdapter.PopularWorkoutViewHolder>() {

    override fun onBindViewHolder(holder: PopularWorkoutViewHolder, item: WorkoutData) {
        holder.bind(item, listener)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PopularWorkoutViewHolder {
        return PopularWorkoutViewHolder(inflater.inflate(R.layout.item_popular_or_recommend, parent, false))
    }

    class PopularWorkoutViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val cover: GlideIconView = itemView.findViewById(R.id.iv_cover)
        private val title: AppCompatTextView = itemView.findViewById(R.id.tv_title)
        private val subTitle: AppCompatTextView = itemView.findViewById(R.id.tv_sub_title)
        private val workoutIdText: TextView = itemView.findViewById(R.id.tv_workout_id)

        fun bind(data: WorkoutData, listener: RecyclerItemListener<WorkoutData>) {
            // The cover is made visible first, then uses thumbnail or, failing that, modImage.
            // With neither it becomes INVISIBLE and keeps its space in the row.
            cover.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(data.thumbnail)) {
                cover.setImage(ExploreImageHelper.buildExploreImageUrl(data.thumbnail))
            } else if (!TextUtils.isEmpty(data.modImage)) {
                cover.setImage(ExploreImageHelper.buildExploreImageUrl(data.modImage))
            } else {
                cover.visibility = View.INVISIBLE
            }
            title.text = TextFormatter.toTitleCase(CourseRecommender.getDescription(data))
            subTitle.text = buildSubtitle(itemView.context, data)
            itemView.setOnClickListener { onItemClick(listener, data, this, it) }
            cover.setRadius(itemView.context.resources.getDimension(R.dimen.dp_24))
            // Alignment follows LocaleHelper.isRtl: END for right-to-left, START otherwise.
            if (LocaleHelper.isRtl(itemView.context)) {
                title.gravity = Gravity.END
                subTitle.gravity = Gravity.END
            } else {
                title.gravity = Gravity.START
                subTitle.gravity = Gravity.START
            }
            // The workout id is shown only when both the logger's debug flag and the debug
            // preference are on.
            if (InstallationTokenLogger.debugEnabled && AppPrefs.isDebugEnabled(itemView.context)) {
                workoutIdText.visibility = View.VISIBLE
                workoutIdText.text = data.id.toString()
            } else {
                workoutIdText.visibility = View.GONE
            }
        }

        private fun buildSubtitle(context: Context, data: WorkoutData): String {
            val workoutId = data.id
            val calorie = CourseRecommender.getCalorieCount(workoutId)
            // The value from getCalorieCount is divided by 60 and rounded to whole minutes. For
            // example, 150 gives 3 (2.5 rounds up), and 0 or less gives 0.
            val minutes = if (calorie > 0) Math.round(calorie / 60f) else 0
            val exerciseCount = CourseRecommender.getExerciseCount(workoutId)
            // The minutes and exercise-count strings are joined directly, and only the exercise
            // part is title-cased.
            return "${context.getString(R.string.x_mins, minutes.toString())}" + "" + TextFormatter.toTitleCase(context.getString(R.string.x_exercises, exerciseCount.toString()))
        }

        private fun onItemClick(
            listener: RecyclerItemListener<WorkoutData>,
            data: WorkoutData,
            holder: PopularWorkoutViewHolder,
            view: View
        ) {
            // Uses the holder's position at tap time, so it stays correct after items shift.
            listener.onItemLongClick(data, holder.adapterPosition)
        }
    }
}
