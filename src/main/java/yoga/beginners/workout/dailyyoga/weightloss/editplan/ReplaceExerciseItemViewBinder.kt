/*
 * Lists a workout's actions in a RecyclerView, each row showing the exercise name and a preview,
 * and reports a tap on a row to the listener. onCreateViewHolder gives each holder a player from
 * TaskFactory and keeps its ActionPlayView in playViews. onBindViewHolder binds each item against
 * the private workoutVo. pause, resume and destroy forward lifecycle events to every kept preview
 * once the adapter observes a Lifecycle.
 */
package yoga.beginners.workout.dailyyoga.weightloss.editplan

import app.base.BaseListAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import app.common.LiveActionPlayer
import com.google.android.ui.widget.play.ActionPlayView
import com.google.gson.avo.ActionListVo
import com.google.gson.avo.WorkoutVo
import app.callback3.RecyclerItemListener
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.TaskFactory

internal class ReplaceExerciseItemViewBinder(
    private var workoutVo: WorkoutVo, private val clickListener: RecyclerItemListener<ActionListVo>?
) : BaseListAdapter<ActionListVo, ReplaceExerciseItemViewBinder.ReplaceExerciseViewHolder>(), LifecycleObserver {

    /**
     * Holds every preview created by onCreateViewHolder until destroy, so lifecycle calls reach
     * off-screen holders too.
     */
    private val playViews = ArrayList<ActionPlayView>()

    class ReplaceExerciseViewHolder(view: View, vo: WorkoutVo?) : RecyclerView.ViewHolder(view) {
        val actionPlayView = itemView.findViewById<ActionPlayView>(R.id.action_preview)

        init {
            val context = itemView.context
            // Each holder gets its own player, chosen by the workout id, which is null when vo is
            // null.
            actionPlayView.player = (TaskFactory.createTask(context, vo?.workoutId))
        }


        fun bind(
            action: ActionListVo, workoutVo: WorkoutVo,
            clickListener: RecyclerItemListener<ActionListVo>?
        ) {
            val view = itemView
            val actionFrameMap = workoutVo.actionFramesMap
            // A missing exercise ends bind early, so a recycled row keeps its previous name,
            // preview and click listener.
            val exerciseVo = workoutVo.exerciseVoMap[action.actionId] ?: return
            // Frames are looked up by exerciseVo.id, while the live cover below uses
            // action.actionId.
            val actionFrames = actionFrameMap[exerciseVo.id]
            val tvActionName = view.findViewById<TextView>(R.id.tv_action_name)
            tvActionName.text = exerciseVo.name
            if (actionPlayView.player is LiveActionPlayer) {
                (actionPlayView.player as LiveActionPlayer).loadCover(
                    action.actionId,
                    R.drawable.ic_exe_preview
                )
            } else {
                actionPlayView.setActionFrames(actionFrames)
            }


            // A tap anywhere on the row reports onItemLongClick. adapterPosition is read at tap
            // time, not at bind time.
            itemView.setOnClickListener { view ->
                clickListener?.onItemLongClick(action, adapterPosition)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause() {
        for (view in playViews) {
            view.pause()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        for (view in playViews) {
            view.resume()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        for (view in playViews) {
            // Each preview's player gets start2, and the list is then cleared so the adapter drops
            // its references to the views.
            view.player?.start2()
        }
        playViews.clear()
    }

    override fun onBindViewHolder(viewHolder: ReplaceExerciseViewHolder, item: ActionListVo) {
        viewHolder.bind(item, workoutVo, clickListener)
    }

    override fun onCreateViewHolder(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup
    ): ReplaceExerciseViewHolder {
        val view = layoutInflater.inflate(
            R.layout.action_replace_item,
            viewGroup,
            false
        )
        // The player is chosen from workoutVo as it is when the holder is created, and later binds
        // do not replace it.
        return ReplaceExerciseViewHolder(view, workoutVo).apply {
            actionPlayView?.let { playView -> playViews.add(playView) }
        }
    }
}
