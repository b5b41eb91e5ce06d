/*
 * Shows one exercise per row of a MultiType list: each new holder gets a player from the workout
 * cache's factory and is recorded so it can be stopped later. Each bind sets the label, loads the
 * exercise's frames from the workout and sets the tap handler. onDestroy runs only once the screen
 * adds this binder to a lifecycle.
 */
package androidx.appcompat.test.exercisestester

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import cache.WorkoutCache
import com.drakeet.multitype.ItemViewBinder
import com.google.android.ui.widget.play.ActionPlayView
import com.google.gson.avo.WorkoutVo
import exercise.model.ExerciseVo
import tester.ItemClickListener
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * One row of the all-exercises test list: the exercise's id and name beside its animation from [workout]. Tapping a
 * row hands the exercise to [listener]; the rows' players are stopped when the screen is destroyed.
 */
class ExerciseItemBinder(
    private val workout: WorkoutVo,
    private val listener: ItemClickListener<ExerciseVo>
) : ItemViewBinder<ExerciseVo, ExerciseItemBinder.ViewHolder>(), DefaultLifecycleObserver {

    /**
     * This grows with each holder created, not with each item bound, and is emptied on destroy.
     */
    private val playViews = mutableListOf<ActionPlayView>()

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val holder = ViewHolder(inflater.inflate(R.layout.item_tester_exercise, parent, false))
        // If the cache has no factory, the view gets a null player.
        holder.playView.player = WorkoutCache.getPlayerFactory()?.create()
        playViews.add(holder.playView)
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ExerciseVo) {
        // The id and name are joined by two spaces, for example "12  Plank".
        holder.nameView.text = "${item.id}  ${item.name}"
        // An exercise id missing from the map passes null frames.
        holder.playView.setActionFrames(workout.actionFramesMap[item.id])
        holder.itemView.setOnClickListener { listener.onItemClick(item) }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Each player is stopped first, then the list is cleared so the views are no longer held
        // here.
        playViews.forEach { it.stop() }
        playViews.clear()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val playView: ActionPlayView = itemView.findViewById(R.id.actionPlayView)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
    }
}
