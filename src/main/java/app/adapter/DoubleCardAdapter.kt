/*
 * Shows workout collections as cards, each with a rounded cover image, a name and the number of
 * workouts it holds. The adapter inflates list_item_doublecard and passes each WorkoutListData to
 * the holder's bind. bind fills the views and sends taps back to the listener.
 */
package app.adapter

import app.base.BaseListAdapter
import utils.DensityUtils
import display.FontScaleUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.callback3.RecyclerItemListener
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.avo.module.WorkoutListData
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.ExploreImageHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.GlideCoverView

class DoubleCardAdapter(private val listener: RecyclerItemListener<WorkoutListData>?) : BaseListAdapter<WorkoutListData, DoubleCardAdapter.DoubleCardViewHolder>() {


    override fun onBindViewHolder(holder: DoubleCardViewHolder, item: WorkoutListData) {
        holder.bind(item, listener)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DoubleCardViewHolder {
        return DoubleCardViewHolder(inflater.inflate(R.layout.list_item_doublecard, parent, false))
    }

    class DoubleCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(data: WorkoutListData, listener: RecyclerItemListener<WorkoutListData>?) {
            val cardview = itemView.findViewById<GlideCoverView>(R.id.cardview)
            val nameTv = itemView.findViewById<TextView>(R.id.name_tv)
            val workoutCountTv = itemView.findViewById<TextView>(R.id.workout_count_tv)

            // ExploreImageHelper turns the icon field into a full image URL before loading. The
            // corner radius comes from dp_18.
            cardview.setImage(ExploreImageHelper.buildExploreImageUrl(data.icon))
            cardview.setRadius(itemView.context.resources.getDimension(R.dimen.dp_18))
            // At large font scales the name size is set from sp_18. Otherwise the size from the
            // layout stays untouched.
            if (FontScaleUtils.isLargeFontScale(itemView.context)) {
                nameTv.setTextSize(DensityUtils.getDimenSp(itemView.context, R.dimen.sp_18));
            }
            nameTv.text = data.name
            // The plural label is used only above one, so 3 gives "3 workouts", while 1 and 0 both
            // use the singular string.
            if (data.workoutDataList.size > 1) {
                workoutCountTv.text = data.workoutDataList.size.toString() + " " + itemView.context.resources.getString(R.string.workouts)
            } else {
                workoutCountTv.text = data.workoutDataList.size.toString() + " " + itemView.context.resources.getString(R.string.workout)
            }

            itemView.setOnClickListener { onItemClick(listener, data, this, it) }
        }

        /**
         * Passes the holder's position at tap time. Nothing happens when the listener is null.
         */
        private fun onItemClick(listener: RecyclerItemListener<WorkoutListData>?, data: WorkoutListData, holder: DoubleCardViewHolder, view: View) {
            listener?.onItemLongClick(data, holder.adapterPosition)
        }
    }
}
