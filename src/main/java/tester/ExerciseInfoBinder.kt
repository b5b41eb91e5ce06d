/*
 * Binds an ExerciseVo to the tester exercise-info layout: the layout is inflated without attaching
 * to the parent, and the holder finds its three text views once, so each bind only sets text.
 */
package tester

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import exercise.model.ExerciseVo
import yoga.beginners.workout.dailyyoga.weightloss.R

/** The head row of the exercise test page: the exercise's id, name, unit and description. */
class ExerciseInfoBinder : ItemViewBinder<ExerciseVo, ExerciseInfoBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.item_tester_exercise_info, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: ExerciseVo) {
        // The id and name share one view, joined by two spaces; for example, id 12 and name Cat
        // Pose show as "12  Cat Pose".
        holder.nameView.text = "${item.id}  ${item.name}"
        holder.unitView.text = item.unit
        holder.introduceView.text = item.introduce
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val unitView: TextView = itemView.findViewById(R.id.tv_unit)
        val introduceView: TextView = itemView.findViewById(R.id.tv_introduce)
    }
}
