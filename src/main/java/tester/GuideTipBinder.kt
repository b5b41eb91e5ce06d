/*
 * Binds a GuideTips item to the tester guide-tip layout: the layout is inflated unattached because
 * RecyclerView adds it itself, the holder finds its one text view once, and each bind writes only
 * the item's tips text into it.
 */
package tester

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import exercise.model.GuideTips
import yoga.beginners.workout.dailyyoga.weightloss.R

/** One coaching tip row of the exercise test page. */
class GuideTipBinder : ItemViewBinder<GuideTips, GuideTipBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.item_tester_guide_tip, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: GuideTips) {
        holder.tipView.text = item.tips
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tipView: TextView = itemView.findViewById(R.id.tv_tip)
    }
}
