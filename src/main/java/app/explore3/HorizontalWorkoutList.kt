/*
 * Fills an existing row view with a title, an optional link to the full category and a horizontal
 * list of cards. The workouts for ids are read on a plain thread and handed to the adapter on the
 * main thread, so the row shows empty until loading ends. updateNewTag only redraws the items
 * already loaded.
 */
package app.explore3

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.WorkoutCardAdapter
import app.callback3.RecyclerItemListener
import app.common.StringDecoder
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.avo.module.WorkoutData
import workouts.Analytics
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.ExploreMoreWorkoutsActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils

/**
 * One row of the library: its title, a horizontal list of the workouts [ids] as cards of [cardType], and,
 * when [showAll], the link to the whole category [type] (ExploreMoreWorkoutsActivity). The workouts load
 * in the background; a card opens the workout's preview.
 */
class HorizontalWorkoutList(
    root: View?,
    private val type: Int,
    private val ids: List<Long>,
    showAll: Boolean,
    cardType: Int,
    title: String,
) {

    private val adapter = MultiTypeAdapter()
    /**
     * This handler runs on the main looper. The loading thread posts its result through it because
     * the adapter's items are changed only on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        // With no root view nothing is set up. The adapter stays empty, and updateNewTag then just
        // redraws an empty adapter.
        if (root != null) {
            val context = root.context
            root.findViewById<TextView>(R.id.tv_horizontal_item_title)?.text = title
            val allButton = root.findViewById<TextView>(R.id.tv_horizontal_item_all)
            allButton?.visibility = if (showAll) View.VISIBLE else View.GONE
            allButton?.setOnClickListener {
                ExploreMoreWorkoutsActivity.start(context, type, StringDecoder.decode("", ""), 2)
            }
            adapter.register(WorkoutData::class.java, WorkoutCardAdapter(object : RecyclerItemListener<WorkoutData> {
                override fun onItemClick(item: WorkoutData, position: Int, view: View) {}

                // Only a long click opens the workout intro; a plain tap does nothing. The context
                // is cast with as?, so a context that is not an Activity passes null on.
                override fun onItemLongClick(item: WorkoutData, position: Int) {
                    WorkoutUtils.launchWorkoutIntro(context as? Activity, item, type, StringDecoder.decode("", ""), null, 2)
                }
            }, cardType))
            val list = root.findViewById<RecyclerView>(R.id.rv_horizontal_item_list)
            list?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            list?.adapter = adapter
            Thread {
                // mapNotNull drops ids that have no workout data, so the row may hold fewer cards
                // than there are ids.
                val workouts = ids.mapNotNull { Analytics.getWorkoutData(context, it) }
                handler.post {
                    adapter.items = workouts
                    adapter.notifyDataSetChanged()
                }
            }.start()
        }
    }

    /** Shows the cards' "new" tags again as they now stand. */
    fun updateNewTag() {
        adapter.notifyDataSetChanged()
    }
}
