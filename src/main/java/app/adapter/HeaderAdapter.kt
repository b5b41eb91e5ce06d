/*
 * Shows the expandable description header of a workout introduction and remembers, per workout,
 * whether the text was left open. The adapter keeps one shared flag and passes it by reference to
 * every bind. The expand setup therefore runs only once per adapter, on the first bind where the
 * description already has a layout. The listener fills the three header views first, and the
 * resulting line count decides whether the arrow is offered.
 */
package app.adapter

import app.base.BaseListAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.calendar.WorkoutTags
import kotlin.jvm.internal.Ref
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.IntroductionStateManager

class HeaderAdapter(private val workoutId: Long, private val listener: HeaderListener) : BaseListAdapter<WorkoutTags, HeaderAdapter.HeaderViewHolder>() {

    /**
     * Ref.BooleanRef lets any holder clear this shared flag in place. It starts true and nothing
     * here sets it back.
     */
    private var firstInit = Ref.BooleanRef().apply { element = true }

    override fun onBindViewHolder(holder: HeaderViewHolder, item: WorkoutTags) {
        holder.bind(workoutId, listener, firstInit)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): HeaderViewHolder {
        return HeaderViewHolder(inflater.inflate(R.layout.lw_item_action_intro_dis_header_view, parent, false))
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(workoutId: Long, listener: HeaderListener, isFirstInit: Ref.BooleanRef) {
            val tvItemDisHeaderDes = itemView.findViewById<TextView>(R.id.tv_item_dis_header_des)
            val tvItemDisHeaderExpand = itemView.findViewById<ImageView>(R.id.tv_item_dis_header_expand)
            val tvItemDisHeaderTimeWorkouts = itemView.findViewById<TextView>(R.id.tv_item_dis_header_time_workouts)
            listener.onBindViews(tvItemDisHeaderTimeWorkouts, tvItemDisHeaderExpand, tvItemDisHeaderDes)
            // lineCount is 0 until the TextView has a layout. A bind before layout therefore skips
            // the setup and leaves the flag set for a later bind.
            val openLines = tvItemDisHeaderDes.lineCount
            if (isFirstInit.element && openLines > 0) {
                isFirstInit.element = false
                // Switches between fully open and three lines, using maxLines as the current
                // state, and saves the choice under this workoutId.
                fun toggleExpand(view: View) {
                    if (tvItemDisHeaderDes.maxLines == Int.MAX_VALUE) {
                        tvItemDisHeaderDes.maxLines = 3
                        tvItemDisHeaderExpand.setImageResource(R.drawable.ic_arrow_down)
                        IntroductionStateManager.setEnabled(itemView.context, workoutId, false)
                    } else {
                        tvItemDisHeaderDes.maxLines = Int.MAX_VALUE
                        tvItemDisHeaderExpand.setImageResource(R.drawable.ic_arrow_up)
                        IntroductionStateManager.setEnabled(itemView.context, workoutId, true)
                    }
                }

                // The arrow responds to taps only when the text needs more than three lines.
                // Otherwise INVISIBLE hides it but keeps its space.
                if (openLines > 3) {
                    tvItemDisHeaderExpand.visibility = View.VISIBLE
                    tvItemDisHeaderExpand.setOnClickListener { toggleExpand(it) }
                } else {
                    tvItemDisHeaderExpand.visibility = View.INVISIBLE
                }
                // The saved state is applied last. When it is open, the method returns early so
                // the collapse below is skipped.
                if (IntroductionStateManager.isEnabled(itemView.context, workoutId)) {
                    tvItemDisHeaderExpand.setImageResource(R.drawable.ic_arrow_up)
                    tvItemDisHeaderDes.maxLines = Int.MAX_VALUE
                    return
                }
                tvItemDisHeaderExpand.setImageResource(R.drawable.ic_arrow_down)
                tvItemDisHeaderDes.maxLines = 3
            }
        }
    }
}
