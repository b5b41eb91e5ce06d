/*
 * Shows a vertical list of workouts in a RecyclerView. setupViews sets the layout manager, the
 * spacing between rows and a MultiTypeAdapter that draws WorkoutData rows through
 * PopularWorkoutAdapter. reload hands loading to a single background thread, which turns
 * recommended ids into WorkoutData. The block given to ContextWaiter.whenReady then replaces the
 * shared workouts list and attaches the adapter. setupViews must run before that block does,
 * because refreshList reads the lateinit adapter and recyclerView.
 */
package app.plan.view

import com.drakeet.multitype.MultiTypeAdapter
import analytics.AppContextHolder
import analytics.EventLogger
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.PopularWorkoutAdapter
import app.callback3.RecyclerItemListener
import app.common.StringDecoder
import app.ui.widgets.BaseViewHolder2
import com.google.gson.avo.module.WorkoutData
import explore.WorkoutDataStore
import threading.ContextWaiter
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class WorkoutListController(view: RecyclerView) : BaseViewHolder2(view) {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: MultiTypeAdapter
    /**
     * Shared list that the adapter shows as its items; it is cleared and refilled only inside the
     * whenReady block, never on the worker thread.
     */
    private val workouts = ArrayList<WorkoutData>()
    /**
     * One worker thread, so overlapping reload calls run loadWorkouts one after another in the
     * order they were submitted.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun clear() {
        // No-op
    }

    override fun setupViews() {
        recyclerView = rootView as RecyclerView
        recyclerView!!.layoutManager = LinearLayoutManager(context)

        // Every row except the last gets a bottom gap of dp_15; with 3 items, positions 0 and 1
        // get the gap and position 2 gets 0.
        recyclerView!!.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                // adapter is read when offsets are computed during layout, after it is assigned
                // below, not when this decoration is created.
                if (position == adapter!!.itemCount - 1) {
                    outRect.bottom = 0
                } else {
                    outRect.bottom = context.resources.getDimensionPixelSize(R.dimen.dp_15)
                }
            }
        })

        adapter = MultiTypeAdapter().apply {
            register(WorkoutData::class.java, PopularWorkoutAdapter(object : RecyclerItemListener<WorkoutData> {
                override fun onItemClick(item: WorkoutData, position: Int, view: View) {
                    // No-op
                }

                override fun onItemLongClick(item: WorkoutData, position: Int) {
                    // A long press does nothing, not even logging, unless context is an Activity.
                    if (context is Activity) {
                        EventLogger2.logGroupTwelve(StringDecoder.decode("", ""))
                        EventLogger2.logGroupTwelve(StringDecoder.decode("", ""))
                        EventLogger.logEvent(AppContextHolder.getAppContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                        WorkoutUtils.startSingleWorkout(context, item, 7, "", 7, StringDecoder.decode("", ""))
                    }
                }
            }))
        }
    }

    override fun reload() {
        // Returns at once; results only reach the list through the whenReady block in
        // loadWorkouts.
        executor.execute { loadWorkouts() }
    }

    private fun loadWorkouts() {
        val workoutIds = CourseRecommender.getWorkoutIds()
        // Collected in a local list so the shared workouts list is not touched from the worker
        // thread.
        val loaded = ArrayList<WorkoutData>()

        for (id in workoutIds) {
            val workout = WorkoutDataStore.getInstance().getWorkout(context, id)
            // Ids with no stored workout are dropped, so the list can be shorter than workoutIds;
            // an empty id list leads to an empty list.
            if (workout != null) {
                loaded.add(workout)
            }
        }

        // The swap and refresh are deferred to the block passed to ContextWaiter.whenReady, which
        // receives a Context as it.
        ContextWaiter.whenReady(context) {
            workouts.clear()
            workouts.addAll(loaded)
            refreshList(it)
        }
    }

    private fun refreshList(context: Context) {
        // The same workouts instance is set as items on each refresh and no notify call is made
        // here; the list first appears when the adapter is attached.
        adapter?.items = workouts
        recyclerView?.adapter = adapter
    }
}
