/*
 * Shows a list of plain Int values, each row inflated from item_reset_plan with no other data
 * bound. The items are typed as Any and cast back to Int on bind, and a tap passes that Int to the
 * listener's onItemLongClick.
 */
package app.adapter

import app.base.BaseListAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callback3.RecyclerItemListener
import listener.ClickListener
import yoga.beginners.workout.dailyyoga.weightloss.R

class ResetPlanAdapter(private val clickListener: RecyclerItemListener<Int>?) :
    BaseListAdapter<Any, RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_reset_plan, parent, false)
        return ResetPlanViewHolder(view)
    }

    /**
     * Both casts rely on onCreateViewHolder always returning a ResetPlanViewHolder and on every
     * item being an Int; any other item type throws ClassCastException here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        bindPlan(holder as ResetPlanViewHolder, item as Int)
    }

    protected fun bindPlan(viewHolder: ResetPlanViewHolder, workoutBean: Int) {
        viewHolder.bindClick(workoutBean, clickListener)
    }

    class ResetPlanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindClick(plan: Int, clickListener: RecyclerItemListener<Int>?) {
            itemView.setOnClickListener(ResetPlanClickListener(clickListener, plan))
        }

        private class ResetPlanClickListener(
            private val clickListener: RecyclerItemListener<Int>?,
            private val plan: Int
        ) : ClickListener() {


            override fun onClick(view: View?) {
                // The position argument is always 0 whatever row was tapped, so only the plan
                // value tells the listener which row it was.
                clickListener?.onItemLongClick(plan, 0)
            }
        }
    }
}
