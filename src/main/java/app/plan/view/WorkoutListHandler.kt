/*
 * Shows a vertical list of popular workouts inside a RecyclerView that is itself the holder's item
 * view. bindViews sets up layout, spacing and a MultiTypeAdapter whose WorkoutData rows start a
 * single workout on long press. refresh asks PlanSyncer for plan items, resolves each item to
 * WorkoutData on a single background thread, and then swaps the list in on the UI thread. The
 * adapter is attached to the RecyclerView only when that first load completes, and the workouts
 * list is changed only from posted UI-thread code.
 */
package app.plan.view

import com.drakeet.multitype.MultiTypeAdapter
import analytics.AppContextHolder
import analytics.EventLogger
import android.app.Activity
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.PopularWorkoutAdapter
import app.callback3.RecyclerItemListener
import app.common.StringDecoder
import app.ui.widgets.BaseViewHolder2
import com.google.gson.avo.module.WorkoutData
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import uithread.UiDispatcher
import workouts.Analytics
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.PlanSyncer
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils

internal class WorkoutListHandler(itemView: RecyclerView) :
    BaseViewHolder2(itemView) {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: MultiTypeAdapter
    /**
     * Backing list handed to the adapter; cleared and refilled on each completed load.
     */
    private val workouts = mutableListOf<WorkoutData>()
    /**
     * A single thread runs successive loads one at a time, in the order they were requested.
     */
    private var executor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun bindViews() {
        recyclerView = itemView as RecyclerView
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // The adapter is read at layout time, after it has been assigned at the end of
            // bindViews.
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // No spacing below the last item
                val currentPosition = parent.getChildAdapterPosition(view)
                // With 4 items, positions 0 to 2 get dp_15 of bottom spacing and position 3 gets
                // none.
                val lastPosition = adapter!!.itemCount - 1
                if (currentPosition == lastPosition) {
                    outRect.bottom = 0
                } else {
                    val spacing = context.resources.getDimensionPixelSize(R.dimen.dp_15)
                    outRect.bottom = spacing
                }
            }
        })
        adapter = MultiTypeAdapter()
        adapter!!.register(
            WorkoutData::class.java,
            PopularWorkoutAdapter(object : RecyclerItemListener<WorkoutData> {

                // Plain taps are ignored; only long presses start a workout.
                override fun onItemClick(t: WorkoutData, index: Int, view: View) {

                }

                override fun onItemLongClick(t: WorkoutData, index: Int) {
                    // Starting a workout needs an Activity context; otherwise the long press does
                    // nothing.
                    if (context is Activity) {
                        EventLogger2.logGroupTwelve(StringDecoder.decode("", ""))
                        EventLogger2.logGroupTwelve(StringDecoder.decode("", ""))
                        EventLogger.logEvent(
                            AppContextHolder.context,
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")
                        )
                        WorkoutUtils.startSingleWorkout(
                            context,
                            t,
                            7,
                            "",
                            7,
                            StringDecoder.decode("", "")
                        )
                    }
                }
            })
        )
    }

    override fun refresh() {
        loadWorkouts()
    }

    fun loadWorkouts() {
        PlanSyncer.requestPlans(object : PlanSyncer.Callback {
            override fun onLoaded(types: List<PlanSyncer.Item>) {
                // Workouts are resolved off the main thread, then shown on the UI thread
                executor.execute {
                    val newWorkouts = mutableListOf<WorkoutData>()
                    // Works on a copy of the item list; items with no WorkoutData are skipped.
                    for (type in types.toList()) {
                        val data = Analytics.getWorkoutData(context, type.id)
                        if (null != data) {
                            newWorkouts.add(data)
                        }
                    }
                    context?.let {
                        UiDispatcher.post(it) {
                            // Results are dropped if the list is detached by the time the post
                            // runs, so a detached view is never updated.
                            if (null != recyclerView) {
                                if (recyclerView!!.isAttachedToWindow) {
                                    workouts.clear()
                                    workouts.addAll(newWorkouts)
                                    adapter?.items = workouts
                                    // Setting the adapter here also refreshes the rows when the
                                    // list has already been shown.
                                    recyclerView?.adapter = adapter
                                }
                            }
                        }
                    }
                }
            }
        })

    }
}
