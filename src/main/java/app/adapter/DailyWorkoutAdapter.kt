/*
 * Lists daily workouts as rounded cover cards with a name, forwarding taps to the listener with
 * the row's adapter position. bind chooses text color and image for four specific workout ids,
 * tightens line spacing for four language codes, and sets the corner radius.
 */
package app.adapter

import app.base.BaseListAdapter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.callback3.RecyclerItemListener
import app.common.StringDecoder
import com.google.gson.avo.module.WorkoutData
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.ExploreImageHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.GlideCoverView

/**
 * List adapter used by the Daily Workout list screens.
 */
class DailyWorkoutAdapter(private val listener: RecyclerItemListener<WorkoutData>?) :
    BaseListAdapter<WorkoutData, DailyWorkoutAdapter.DailyWorkoutViewHolder>() {

    /**
     * Creates/inflates the row view for a workout card.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DailyWorkoutViewHolder {
        return DailyWorkoutViewHolder(inflater.inflate(R.layout.list_item_daily, parent, false))
    }

    /**
     * Binds a [WorkoutData] row into an existing [DailyWorkoutViewHolder] instance.
     */
    override fun onBindViewHolder(holder: DailyWorkoutViewHolder, item: WorkoutData) {
        holder.bind(item, listener)
    }

    /**
     * ViewHolder for a single card of the Daily Workout list.
     */
    class DailyWorkoutViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(data: WorkoutData, listener: RecyclerItemListener<WorkoutData>?) {
            itemView.apply {
                val nameTv = findViewById<TextView>(R.id.name_tv)
                val cardView = findViewById<GlideCoverView>(R.id.cardview)
                when {
                    // Ids 651 and 747 get black text and load with false; 652 and 746 get white
                    // text and load with true. Any other id loads no image and keeps the current
                    // text color.
                    data.getId() == 651L || data.getId() == 747L -> {
                        nameTv.setTextColor(ContextCompat.getColor(context, R.color.color_000000))
                        cardView.loadImage(ExploreImageHelper.buildExploreImageUrl(data.getModImage()),false)
                    }

                    data.getId() == 652L || data.getId() == 746L -> {
                        nameTv.setTextColor(ContextCompat.getColor(context, R.color.white))
                        cardView.loadImage(ExploreImageHelper.buildExploreImageUrl(data.getModImage()),true)
                    }
                }
                applyLineSpacing(nameTv)
                // getDimension returns pixels, so the radius is in px.
                cardView.setRadius(context.resources.getDimension(R.dimen.cm_dp_12))
                nameTv.text = data.getName()
                setOnClickListener { onItemClick(listener, data, this@DailyWorkoutViewHolder, it) }
            }

        }

        /**
         * Applies tighter line spacing for certain languages.
         */
        private fun applyLineSpacing(nameTv: TextView) {
            val language = LocaleHelper.localeInfo(nameTv.context).languageCode
            when {
                TextUtils.equals(StringDecoder.decode("", ""), language)  -> {
                    nameTv.setLineSpacing(-4F, 1.0F)
                }
                TextUtils.equals(StringDecoder.decode("", ""), language) -> {
                    nameTv.setLineSpacing(-4F, 1.0F)
                }
                TextUtils.equals(StringDecoder.decode("", ""), language)-> {
                    nameTv.setLineSpacing(-4F, 1.0F)
                }
                TextUtils.equals(StringDecoder.decode("", ""), language)-> {
                    nameTv.setLineSpacing(-4F, 1.0F)
                }
            }
        }

        companion object {
            private fun onItemClick(
                listener: RecyclerItemListener<WorkoutData>?,
                data: WorkoutData,
                holder: DailyWorkoutViewHolder,
                it: View
            ) {
                // adapterPosition can be RecyclerView.NO_POSITION if the holder has already been
                // removed.
                listener?.onItemLongClick(data, holder.adapterPosition)
            }
        }
    }
}
