/*
 * Shows the header of a workout result list: the adapter inflates one header row per
 * ResultHeaderItem, and its view holder fills in the title, a gender-based picture, the exercise
 * count, duration and calories. Both buttons forward to the ResetListener given to the adapter,
 * which may be null, and then taps do nothing.
 */
package app.feedback

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import analytics.AppContextHolder
import app.base.BaseListAdapter
import app.common.StringDecoder
import app.settings.MathUtils
import app.settings.WorkoutProgressUtils
import yoga.beginners.workout.dailyyoga.weightloss.R
import java.util.Locale

class ResultHeaderAdapter(private val listener: ResetListener?) :
    BaseListAdapter<ResultHeaderItem, ResultHeaderAdapter.ResultHeaderViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ResultHeaderViewHolder {
        val v = inflater.inflate(R.layout.rp_fragment_result_header, parent, false)
        return ResultHeaderViewHolder(v)
    }

    override fun onBindViewHolder(holder: ResultHeaderViewHolder, model: ResultHeaderItem) {
        // The adapter's listener is passed into each bind, so holders keep no listener of their
        // own.
        holder.bind(model, listener)
    }

    class ResultHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val levelText: TextView = view.findViewById(R.id.tv_level)
        private val workoutImage: ImageView = view.findViewById(R.id.image_workout)
        private val workoutsText: TextView = view.findViewById(R.id.tv_workouts)
        private val workoutsTagText: TextView = view.findViewById(R.id.tv_tag_workouts)
        private val durationText: TextView = view.findViewById(R.id.tv_duration)
        private val caloriesText: TextView = view.findViewById(R.id.tv_cal)

        private val caloriesTagText: TextView = view.findViewById(R.id.tv_tag_cal)
        private val doAgainButton: TextView = view.findViewById(R.id.btn_do_it_again)
        private val shareButton: FrameLayout = view.findViewById(R.id.btn_share)

        private fun onAgainClick(listener: ResetListener?, view: View) {
            listener?.onReset()
        }

        private fun onShareClick(listener: ResetListener?, view: View) {
            listener?.onFinish()
        }

        fun bind(item: ResultHeaderItem, listener: ResetListener?) {
            val context = itemView.context

            levelText.text = item.title
            workoutImage.setImageResource(getGenderImageRes())
            workoutsText.text = item.exerciseCount.toString()
            // Only counts above one get the plural label; 0 and 1 both show the singular.
            if (item.exerciseCount > 1) {
                workoutsTagText.setText(R.string.rp_exercises)
            } else {
                workoutsTagText.setText(R.string.rp_exercise)
            }
            // Integer division drops leftover milliseconds: 125,900 ms gives 125 s, so minutes 2
            // and seconds 5.
            val totalSeconds = item.durationMs / 1000
            val minutes = totalSeconds / 60
            val seconds = totalSeconds % 60

            // Locale.ENGLISH keeps Western digits whatever the device language. Minutes and
            // seconds are formatted separately and joined with a colon, and minutes are not
            // capped, so 75 minutes shows as 75.
            val timeText = String.format(
                Locale.ENGLISH,
                StringDecoder.decode("", ""),
                minutes
            ) + ":" + String.format(
                Locale.ENGLISH,
                StringDecoder.decode("", ""),
                seconds
            )

            durationText.text = timeText
            caloriesText.visibility = View.VISIBLE
            // Calories are passed through MathUtils.roundOneDecimal before display.
            caloriesText.text = MathUtils.roundOneDecimal(item.calories).toString()
            caloriesTagText.paint.isUnderlineText = false
            caloriesTagText.text = context.getString(R.string.kcal)

            // Click listeners are set again on every bind, so a recycled holder never keeps an
            // earlier listener.
            doAgainButton.setOnClickListener {
                onAgainClick(listener, it)
            }

            // The share button calls onFinish on the listener.
            shareButton.setOnClickListener {
                onShareClick(listener, it)
            }
        }

        @DrawableRes
        protected fun getGenderImageRes(): Int {
            // Gender comes from the application context, not the item, so every header shows the
            // same picture for the same stored setting.
            val isMan = WorkoutProgressUtils.isMale(AppContextHolder.getAppContext())
            val res = if (isMan) {
                R.drawable.img_result_man
            } else {
                R.drawable.img_result_woman
            }

            return res
        }
    }

}
