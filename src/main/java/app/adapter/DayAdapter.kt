/*
 * Renders each day of a workout plan as a list row with a day label, an optional duration
 * subtitle, a status icon or Start label, and a progress ring. The adapter only creates holders
 * from the given layout and passes each DayVo to DayViewHolder.bind. bind reads that day's
 * progress and the current day from the PlanSource and styles the row from them. A tap passes the
 * day and its position to the listener.
 */
package app.adapter

import app.base.BaseListAdapter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.callback3.RecyclerItemListener
import app.settings.WorkoutProgressUtils
import app.state.ExerciseUtils
import com.google.android.utils.EditedWorkoutPlanSp
import com.google.gson.avo.ActionListVo
import com.google.gson.avo.DayVo
import display.ScreenUtils
import plan.PlanSource
import plan.PlanUtils
import listener.ClickListener
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.views.RoundProgressBar

/**
 * layoutId lets callers choose the row layout. It must contain every view id that bind looks up,
 * and the parent of tv_layout must be a LinearLayout, because bind casts its params to
 * LinearLayout.LayoutParams.
 */
class DayAdapter(
    private val provider: PlanSource,
    private val layoutId: Int,
    private val listener: RecyclerItemListener<DayVo>?
) : BaseListAdapter<DayVo, DayAdapter.DayViewHolder>() {

    override fun onBindViewHolder(holder: DayViewHolder, item: DayVo) {
        holder.bind(item, provider, listener)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DayViewHolder {
        return DayViewHolder(inflater.inflate(layoutId, parent, false))
    }

    class DayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: DayVo, provider: PlanSource, listener: RecyclerItemListener<DayVo>?) {
            val tvLayout = itemView.findViewById<ViewGroup>(R.id.tv_layout)
            val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
            val tvSubtitle = itemView.findViewById<TextView>(R.id.tv_sub_title)
            val tvStart = itemView.findViewById<TextView>(R.id.tv_start)
            val ivStatus = itemView.findViewById<ImageView>(R.id.iv_status)
            val reviewProgressbar = itemView.findViewById<RoundProgressBar>(R.id.progressbar)
            val llytRoot = itemView.findViewById<ViewGroup>(R.id.ly_root)
            // Day names are one-based numbers, so "3" becomes index 2. A name with any non-digit
            // character falls back to index 0.
            val dayIndex = if (TextUtils.isDigitsOnly(item.name)) Integer.parseInt(item.name) - 1 else 0
            WorkoutProgressUtils.setTextOrEmpty(tvTitle, WorkoutProgressUtils.getDayLabel(itemView.context, dayIndex))
            // A day whose action list is null or empty counts as a rest day and gets no subtitle
            // or Start label.
            val isRestDay = item.dayList == null || item.dayList.size <= 0
            var progress = provider.dayProgress(dayIndex)
            tvSubtitle.visibility = View.GONE
            // The title block gets a fixed width: screen width minus dp_32, dp_57 and the room the
            // Start label needs (its measured text plus dp_40). For example, on a 1080 px screen
            // where those terms add up to 400 px, the block is 680 px wide.
            val textWidth = tvStart.paint.measureText(itemView.context.getString(R.string.start)) + itemView.context.resources.getDimension(R.dimen.dp_40)
            val stringWidth = (ScreenUtils.getScreenWidth(itemView.context) - itemView.context.resources.getDimension(R.dimen.dp_32) - textWidth - itemView.context.resources.getDimension(R.dimen.dp_57))
            val layoutParams = tvLayout.layoutParams as LinearLayout.LayoutParams
            layoutParams.width = stringWidth.toInt()
            // Weight is set to zero so the LinearLayout uses the explicit width instead of sharing
            // out leftover space.
            layoutParams.weight = 0f
            tvLayout.layoutParams = layoutParams
            if (isRestDay) {
                // Rest days show only an icon: the completed one at exactly 100 progress,
                // otherwise the future rest-day one.
                if (progress == 100) {
                    ivStatus.setImageResource(R.drawable.ic_day_completed)
                } else {
                    ivStatus.setImageResource(R.drawable.ic_rest_day_future)
                }
                ivStatus.visibility = View.VISIBLE
                tvStart.visibility = View.GONE
            } else {
                // The duration subtitle appears only when RemoteConfigStore.isSessionPrimary is
                // true for this context.
                if (RemoteConfigStore.isSessionPrimary(itemView.context)) {
                    tvSubtitle.visibility = View.VISIBLE
                    val dayId = if (TextUtils.isDigitsOnly(item.name)) Integer.parseInt(item.name) - 1 else 0
                    // Edits are stored per plan id and day index, so dayId has to match the index
                    // used for progress. Null entries are dropped before use.
                    val editedWorkoutSp = EditedWorkoutPlanSp(PlanUtils.getPlanId(itemView.context, provider.getPlanType()), dayId)
                    val items = editedWorkoutSp.getPlanActions().filterNotNull()
                    // Edited actions take precedence over the plan's default list
                    val list: List<ActionListVo> = if (items.isEmpty()) item.dayList else items
                    // Duration is computed from the same list whose size is shown, so the count
                    // and the time describe the same actions.
                    val durationSec = ExerciseUtils.calculateTotalDuration(itemView.context, list, false)
                    WorkoutProgressUtils.setTextOrEmpty(tvSubtitle, TextFormatter.toTitleCase(WorkoutProgressUtils.getDurationLabel(itemView.context, item, list.size, durationSec)))
                } else {
                    tvSubtitle.visibility = View.GONE
                }
                // A training day at 100 or more is finished: it shows the completed icon and no
                // Start label.
                if (progress >= 100) {
                    ivStatus.setImageResource(R.drawable.ic_day_completed)
                    ivStatus.visibility = View.VISIBLE
                    tvStart.visibility = View.GONE
                } else {
                    // Negative progress is clamped to 0 before it reaches the ring, which also
                    // lets the Start check below match.
                    if (progress < 0) {
                        progress = 0
                    }
                    reviewProgressbar.progress = progress
                    // Start is offered only on the plan's current day before any progress. Other
                    // unfinished days show neither icon nor label.
                    if (provider.currentDayIndex == dayIndex && progress == 0) {
                        ivStatus.visibility = View.GONE
                        tvStart.visibility = View.VISIBLE
                    } else {
                        ivStatus.visibility = View.GONE
                        tvStart.visibility = View.GONE
                    }
                }
            }
            // The ring appears only for partial progress: 0 and 100 hide it, while 45 shows it. On
            // the current day it uses white colours against that day's highlighted background.
            if (progress in 1..99) {
                if (provider.currentDayIndex == dayIndex) {
                    reviewProgressbar.setCricleColor(itemView.context.resources.getColor(R.color.color_1affffff))
                    reviewProgressbar.setCricleProgressColor(itemView.context.resources.getColor(R.color.white))
                    reviewProgressbar.setTextColor(itemView.context.resources.getColor(R.color.white))
                } else {
                    reviewProgressbar.setCricleColor(itemView.context.resources.getColor(R.color.color_1a9b94ff))
                    reviewProgressbar.setCricleProgressColor(itemView.context.resources.getColor(R.color.color_cfccff))
                    reviewProgressbar.setTextColor(itemView.context.resources.getColor(R.color.color_000000))
                }
                reviewProgressbar.visibility = View.VISIBLE
            } else {
                reviewProgressbar.visibility = View.GONE
            }
            // Completion takes priority over being the current day, so a finished current day gets
            // the primary gradient.
            if (progress >= 100) {
                llytRoot.setBackgroundResource(R.drawable.bg_btn_round_primary_gradient)
                tvTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
                tvSubtitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.white_80))
            } else if (provider.currentDayIndex == dayIndex) {
                llytRoot.setBackgroundResource(R.drawable.bg_btn_round_nextday_level)
                tvTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
                tvSubtitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.white_80))
            } else {
                llytRoot.setBackgroundResource(R.drawable.bg_btn_round_normal_level)
                tvTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.black_80))
                tvSubtitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.black_80))
            }
            // With a null listener the tap does nothing. adapterPosition is read at tap time, so
            // it reflects where the holder sits then.
            itemView.setOnClickListener(object : ClickListener() {
                override fun onClick(v: View) {
                    listener?.onItemLongClick(item, adapterPosition)
                }
            })
            // Forces a redraw so the ring shows the colours and progress set above.
            reviewProgressbar.invalidate()
        }
    }
}
