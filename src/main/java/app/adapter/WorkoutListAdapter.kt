/*
 * Shows each WorkoutListData as a section holding a horizontal nested list of its workouts plus a
 * more button, and routes taps from both to one optional listener. Each holder configures its
 * inner RecyclerView once at creation and swaps in a freshly built MultiTypeAdapter on every bind,
 * with WorkoutData rendered by AlsoLikeAdapter.
 */
package app.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import com.drakeet.multitype.MultiTypeAdapter
import app.callback3.RecyclerItemListener
import click.ClickListener
import com.google.gson.avo.module.WorkoutData
import com.google.gson.avo.module.WorkoutListData
import yoga.beginners.workout.dailyyoga.weightloss.R

class WorkoutListAdapter(private val callback: RecyclerItemListener<WorkoutData>?) :
    BaseListAdapter<WorkoutListData, WorkoutListAdapter.WorkoutListViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): WorkoutListViewHolder {
        val view: View = inflater.inflate(R.layout.item_list_also_like, parent, false)
        return WorkoutListViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: WorkoutListViewHolder, data: WorkoutListData) {
        viewHolder.bind(data, callback)
    }

    class WorkoutListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The layout manager, disabled nested scrolling and spacing decoration are set up once
         * here; adding the decoration in bind would stack another offset on every rebind.
         */
        init {
            val mRecyclerView = itemView.findViewById<RecyclerView>(R.id.also_like_rv)
            val layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            mRecyclerView.layoutManager = layoutManager
            ViewCompat.setNestedScrollingEnabled(mRecyclerView, false)
            val dpLeft =
                itemView.resources.getDimension(R.dimen.dp_16).toInt()
            mRecyclerView.addItemDecoration(SpacingDecoration(dpLeft))
        }

        fun bind(data: WorkoutListData, callback: RecyclerItemListener<WorkoutData>?) {
            val mRecyclerView = itemView.findViewById<RecyclerView>(R.id.also_like_rv)
            // A new adapter per bind makes the inner list show exactly this item's workouts,
            // without carrying over the previous item's adapter.
            val typeAdapter = MultiTypeAdapter()
            typeAdapter.register(
                WorkoutData::class.java,
                AlsoLikeAdapter(callback)
            )
            typeAdapter.items = data.workoutDataList
            mRecyclerView.adapter = typeAdapter
            itemView.findViewById<TextView>(R.id.more_tv).setOnClickListener(MoreClickListener(callback, data))
        }

         class MoreClickListener(
            private val callback: RecyclerItemListener<WorkoutData>?,
            private val data: WorkoutListData
        ) : ClickListener() {
            override fun onClick(view: View?) {
                // The more button reports the first workout of the list at position 0, so the list
                // must hold at least one entry, and the clicked view must be non-null for the !!
                // to pass.
                callback?.onItemClick(data.workoutDataList[0], 0, view!!)
            }
        }

         /**
          * Pads only the outer edges of the horizontal list: with 3 items, position 0 gets left
          * spacing and position 2 gets right spacing, and a single item gets both.
          */
         class SpacingDecoration(private val spacing: Int): RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Any exception, including a null adapter failing the !! below, is printed, and
                // the offsets stay as they were.
                try {
                    val pos = parent.getChildAdapterPosition(view)
                    if (pos == 0) {
                        outRect.left = spacing
                    }
                    if (pos >= parent.getAdapter()!!.getItemCount() - 1) {
                        outRect.right = spacing
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
