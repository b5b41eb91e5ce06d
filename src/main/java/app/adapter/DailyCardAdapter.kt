/*
 * Shows workouts as image cards with titles, two per row, each card's width fixed when it is
 * created. bind picks a local cover drawable for the workout id, swaps the background for four
 * specific ids, and after layout grows the background when the title runs past two lines. A
 * debug-only label shows the raw id, and taps are forwarded to the listener with the row's adapter
 * position.
 */
package app.adapter

import app.base.BaseListAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.callback3.RecyclerItemListener
import app.settings.AppPrefs
import com.google.gson.avo.module.WorkoutData
import display.ScreenUtils
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.ExploreImageHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.InstallationTokenLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.views.AutoShrinkTextView

/**
 * Adapter for the Daily list style that uses an "image card + title" layout,
 * two cards per row.
 */
class DailyCardAdapter(private val listener: RecyclerItemListener<WorkoutData>?) :
    BaseListAdapter<WorkoutData, DailyCardAdapter.DailyCardViewHolder>() {

    /**
     * Creates/inflates the row view for a card, sized to half of the available width.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DailyCardViewHolder {
        // Both side margins and one gap are subtracted from the screen width and the rest is split
        // in half; if the screen were 1080px with dp_20 at 60px and dp_15 at 45px, that gives
        // (1080 - 120 - 45) / 2 = 457.5, truncated to 457.
        val dp8 = parent.resources.getDimension(R.dimen.dp_20)
        val dp4 = parent.resources.getDimension(R.dimen.dp_15)
        val screenWidth = ScreenUtils.screenWidth(parent.context).toFloat() - dp8 * 2 - dp4
        val cardWidth = screenWidth / 2f

        val view = inflater.inflate(R.layout.item_daily, parent, false).apply {
            // Only the width is replaced, so the height from the inflated layout stays as it is.
            layoutParams = layoutParams.apply {
                this.width = cardWidth.toInt()
            }
        }
        return DailyCardViewHolder(view)
    }

    /**
     * Binds a workout into an existing ViewHolder instance.
     */
    override fun onBindViewHolder(holder: DailyCardViewHolder, item: WorkoutData) {
        holder.bind(item, listener)
    }

    /**
     * ViewHolder for a single card of the Daily Card list.
     */
    class DailyCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Populates the ViewHolder with workout data.
         * The cover image is a local drawable chosen by the workout id.
         */
        fun bind(data: WorkoutData, listener: RecyclerItemListener<WorkoutData>?) {
            itemView.apply {
                val titleView = findViewById<AutoShrinkTextView>(R.id.tv_title)
                val coverImage = findViewById<ImageView>(R.id.ic_cover)
                val bgView = findViewById<View>(R.id.bg_view)
                val workoutIdTv = findViewById<TextView>(R.id.tv_workout_id)
                // The id label needs both the logger's debug switch and the stored debug
                // preference; otherwise it is hidden, which also clears a label left from an
                // earlier bind.
                if(InstallationTokenLogger.debugEnabled&&AppPrefs.isDebugEnabled(context)){
                    workoutIdTv.isVisible = true
                    workoutIdTv.text = "${data.getId()}"
                } else {
                    workoutIdTv.isVisible = false
                }
                when {
                    // Ids 651 and 747 get the sunrise background and 652 and 746 the night one;
                    // every other id leaves the background as it is.
                    data.getId() == 651L || data.getId() == 747L -> {
                        bgView.background = ContextCompat.getDrawable(context, R.drawable.bg_sunrise)
                    }

                    data.getId() == 652L || data.getId() == 746L -> {
                        bgView.background = ContextCompat.getDrawable(context, R.drawable.bg_night)
                    }
                }
                coverImage.setImageResource(ExploreImageHelper.getDrawableForDay(data.getId()))
                // The name is lowercased first, so the title-case pass works on uniform input
                // whatever the source casing.
                titleView.text = TextFormatter.toTitleCase(data.getName().lowercase())
                // lineCount and height are only meaningful after the TextView has been laid out,
                // so the check waits for the posted callback.
                titleView.post { // Run this after the text has been laid out
                    adjustTitleHeight(titleView, bgView, this)
                }
                setOnClickListener { onItemClick(listener, data, this@DailyCardViewHolder, it) }
            }
        }

        companion object {
            // Grows the background when the title wraps past two lines
            private fun adjustTitleHeight(
                titleView: AutoShrinkTextView,
                bgView: View,
                itemView: View
            ) {
                // If the title wraps to three or more lines, the background becomes the title
                // height plus dp_32; for example a 180px title with dp_32 at 96px gives 276px. At
                // two lines or fewer the height is left unchanged.
                if (titleView.lineCount > 2) {
                    val params = bgView.layoutParams as ConstraintLayout.LayoutParams
                    params.height = titleView.height +
                            itemView.context.resources.getDimension(R.dimen.dp_32).toInt()
                    bgView.setLayoutParams(params)
                }
            }

            private fun onItemClick(
                listener: RecyclerItemListener<WorkoutData>?,
                data: WorkoutData,
                holder: DailyCardViewHolder,
                it: View
            ) {
                // getAdapterPosition returns RecyclerView.NO_POSITION when the holder is no longer
                // bound, so the listener can receive -1.
                listener?.onItemLongClick(data, holder.getAdapterPosition())
            }
        }
    }
}
