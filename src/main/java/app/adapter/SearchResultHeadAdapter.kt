/*
 * Binds a search result header: the group name as title and a subtitle with how many workouts the
 * group holds, using the singular string only for a count of one.
 */
package app.adapter

import app.base.BaseListAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.avo.module.WorkoutListData
import yoga.beginners.workout.dailyyoga.weightloss.R

class SearchResultHeadAdapter : BaseListAdapter<WorkoutListData, SearchResultHeadAdapter.SearchResultHeadViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SearchResultHeadViewHolder {
        return SearchResultHeadViewHolder(inflater.inflate(R.layout.dis_search_result_head_item, parent, false))
    }

    override fun onBindViewHolder(holder: SearchResultHeadViewHolder, item: WorkoutListData) {
        holder.bind(item)
    }

    class SearchResultHeadViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(data: WorkoutListData) {
            itemView.apply {
                val title = findViewById<TextView>(R.id.title_tv)
                val subtitle = findViewById<TextView>(R.id.subtitle_tv)
                title.text = data.name
                val count = data.workoutDataList.size
                // A count of 1 gives "1 " plus the singular string; 0 or 3 give the plural one, as
                // in "3 " followed by the plural.
                subtitle.text = "$count ${context.getString(if (count == 1) R.string.workout else R.string.workouts)}"
            }
        }
    }
}
