/*
 * Shows each ExerciseRecord as a row with its converted weight and a kg/lb toggle. The adapter
 * inflates rp_result_weight and passes each item, with the one shared listener, to the view
 * holder. The bind method fills the title and wires the two unit buttons, and it uses the record's
 * reps field as the unit flag (1 for kg, 0 for lb). A unit tap rewrites that flag, reformats the
 * title, swaps the highlight and reports the new flag, while a tap on the whole row reports
 * completion.
 */
package app.feedback

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.base.BaseListAdapter

import app.settings.MathUtils2

import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * The listener may be null, and then unit changes and row taps update only the view.
 */
class WeightResultAdapter(private val listener: ValueListener?) : BaseListAdapter<ExerciseRecord, WeightResultAdapter.WeightViewHolder>() {
    override fun onBindViewHolder(holder: WeightViewHolder, item: ExerciseRecord) {
        holder.bind(item, listener)
    }

    override fun onCreateViewHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup
    ): WeightViewHolder {
        return WeightViewHolder(layoutInflater.inflate(R.layout.rp_result_weight, parent, false))
    }

    class WeightViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The parameter order differs from highlightLb, yet both are called as (context, lbText,
         * kgText), so this one selects kgText and greys lbText.
         */
        private fun highlightKg(context: android.content.Context, disabled: TextView, textView: TextView) {
            textView.setBackgroundResource(R.drawable.bg_shape_weight_unit_selected)
            textView.setTextColor(context.resources.getColor(R.color.color_de000000))
            disabled.setBackgroundResource(R.drawable.bg_shape_weight_unit_unselected)
            disabled.setTextColor(context.resources.getColor(R.color.gray_9b))
        }

        private fun highlightLb(context: android.content.Context, textView: TextView, disabled: TextView) {
            textView.setBackgroundResource(R.drawable.bg_shape_weight_unit_selected)
            textView.setTextColor(context.resources.getColor(R.color.color_de000000))
            disabled.setBackgroundResource(R.drawable.bg_shape_weight_unit_unselected)
            disabled.setTextColor(context.resources.getColor(R.color.gray_9b))
        }

        // Unit values: 0 = lb, anything else = kg
        private fun getUnitLabel(isKg: Int): String {
            val id = if (isKg == 0) R.string.rp_lb else R.string.rp_kg
            return itemView.context.getString(id)
        }

        private fun formatWeightText(exercise: ExerciseRecord): CharSequence {
            val weight = MathUtils2.convertWeight(exercise.weight, exercise.reps)
            // A converted weight of zero or less shows the plain weight string with no unit, and
            // any positive value joins the formatted number, two spaces and the unit label.
            return if (weight <= 0.0) {
                itemView.context.getString(R.string.weight)
            } else {
                "${MathUtils2.formatDecimal(2, weight)}  ${getUnitLabel(exercise.reps)}"
            }
        }

        fun bind(exercise: ExerciseRecord, listener: ValueListener?) {
            val weightTitle = itemView.findViewById<TextView>(R.id.tv_weight_title)
            val kgText = itemView.findViewById<TextView>(R.id.weight_unit_kg)
            val lbText = itemView.findViewById<TextView>(R.id.weight_unit_lb)
            weightTitle.text = formatWeightText(exercise)
            kgText.setOnClickListener {
                // This guard skips a tap on the unit that is already selected, so the listener
                // only hears real changes.
                if (exercise.reps != 1) {
                    // This changes the bound record itself, so a later bind of the same object
                    // shows the new unit.
                    exercise.reps = 1
                    weightTitle.text = formatWeightText(exercise)
                    highlightKg(itemView.context, lbText, kgText)
                    listener?.onValueChanged(exercise.reps)
                }
            }
            lbText.setOnClickListener {
                if (exercise.reps != 0) {
                    exercise.reps = 0
                    weightTitle.text = formatWeightText(exercise)
                    highlightLb(itemView.context, lbText, kgText)
                    listener?.onValueChanged(exercise.reps)
                }
            }
            // Any flag other than 1 highlights lb here.
            if (exercise.reps == 1) {
                highlightKg(itemView.context, lbText, kgText)
            } else {
                highlightLb(itemView.context, lbText, kgText)
            }
            weightTitle.text = formatWeightText(exercise)
            // A tap on the row calls onComplete whatever unit is selected.
            itemView.setOnClickListener { listener?.onComplete() }
        }
    }
}
