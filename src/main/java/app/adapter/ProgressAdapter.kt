/*
 * Binds week-level SectionHeader items into rows inflated from a layout resource chosen by the
 * caller, which must contain tv_title, iv_well_done and tv_detail. Each row shows the week label
 * and then either a colored progress fraction or a completion badge with a well-done message.
 */
package app.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import model.SectionHeader
import app.settings.UiResources.INSTANCE as UiResources
import app.settings.WorkoutProgressUtils
import yoga.beginners.workout.dailyyoga.weightloss.R

class ProgressAdapter(
    private val layoutRes: Int
) : BaseListAdapter<SectionHeader, ProgressAdapter.ProgressViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ProgressViewHolder {
        val view = inflater.inflate(layoutRes, parent, false)
        return ProgressViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProgressViewHolder, item: SectionHeader) {
        holder.bind(item)
    }

    class ProgressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: SectionHeader) {
            val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
            val ivWellDone = itemView.findViewById<ImageView>(R.id.iv_well_done)
            val tvDetail = itemView.findViewById<TextView>(R.id.tv_detail)

            WorkoutProgressUtils.setTextOrEmpty(tvTitle, WorkoutProgressUtils.getWeekLabel(itemView.context, item.week()))
            // Unfinished weeks hide the badge; progress equal to or above total, including 0 of 0,
            // takes the else branch and shows the badge.
            if (item.progress() < item.total()) {
                ivWellDone.setVisibility(View.GONE)
                val sp = SpannableString(item.progress().toString() + "/" + item.total())
                // Only the progress digits are tinted: for 3/7 the span runs from index 0 to 1 and
                // covers the "3", leaving "/7" in the default color.
                sp.setSpan(
                    ForegroundColorSpan(UiResources.getAccentColor()),
                    0,
                    item.progress().toString().length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                tvDetail.setText(sp)
            } else {
                ivWellDone.setVisibility(View.VISIBLE)
                tvDetail.setText(itemView.context.getString(R.string.well_done))
            }
        }
    }

}
