/*
 * Lists a workout's actions in a RecyclerView for editing. Each row shows the exercise name, its
 * time or count and an animated preview, and sends tap, replace, drag and delete events back to
 * the caller's listeners. onCreateViewHolder builds a holder whose preview player comes from
 * TaskFactory and records its ActionPlayView in playViews. onBindViewHolder passes the current
 * workoutVo, the listeners and highlightPositions to bind. The lifecycle methods forward pause,
 * resume and destroy to every recorded preview, but they run only after the adapter is added as an
 * observer of a Lifecycle.
 */
package yoga.beginners.workout.dailyyoga.weightloss.editplan

import app.base.BaseListAdapter
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.MotionEventCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import app.common.LiveActionPlayer
import app.common.StringDecoder
import com.google.android.ui.widget.play.ActionPlayView
import com.google.gson.avo.ActionListVo
import com.google.gson.avo.WorkoutVo
import editing.DragStartListener as FileNameEncoder
import exercise.model.ExerciseVo
import analytics.onSingleClick as setOnClickListenerWithDebounce
import app.callback3.ItemSelectionListener
import app.callback3.RecyclerItemListener
import app.settings.UiResources
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.TaskFactory
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils

/**
 * workoutVo can be reassigned from outside, and bind reads the current value each time it runs. A
 * holder's player is built from the workoutId at creation, though, so reassigning does not rebuild
 * players that already exist.
 */
internal class EditWorkoutItemViewBinder(
    var workoutVo: WorkoutVo, private val clickListener: RecyclerItemListener<ActionListVo>?,
    private val deleteListener: ItemSelectionListener<ActionListVo>?,
    private val dragListener: FileNameEncoder?
) : BaseListAdapter<ActionListVo, EditWorkoutItemViewBinder.EditWorkoutItemViewHolder>(), LifecycleObserver {

    // Adapter positions whose exercise was replaced; these rows get a highlighted background
    val highlightPositions: MutableList<Int> = arrayListOf()
    /**
     * Every preview made in onCreateViewHolder stays here until destroy, including holders that
     * have scrolled off screen, so lifecycle calls reach all of them.
     */
    private val playViews = ArrayList<ActionPlayView>()

    class EditWorkoutItemViewHolder(view: View, vo: WorkoutVo?) : RecyclerView.ViewHolder(view) {
        val actionPlayView = itemView.findViewById<ActionPlayView>(R.id.edit_action_preview)

        init {
            val context = itemView.context
            // Each holder gets its own player, chosen by the workout id. When vo is null, a null
            // id is passed.
            actionPlayView.player = TaskFactory.createTask(context, vo?.workoutId)
        }

        fun bind(
            action: ActionListVo, workoutVo: WorkoutVo,
            clickListener: RecyclerItemListener<ActionListVo>?,
            dragListener: FileNameEncoder?,
            deleteListener: ItemSelectionListener<ActionListVo>?,
            replacedPosition: MutableList<Int>
        ) {
            val view = itemView
            val tvActionName = view.findViewById<TextView>(R.id.tv_action_name)
            val tvActionNum = view.findViewById<TextView>(R.id.tv_action_num)
            val lyContainer = view.findViewById(R.id.ly_container) as View
            val lyReplace = view.findViewById(R.id.ly_replace) as View
            val lyBar = view.findViewById(R.id.ly_bar) as View
            val deleteBtn = view.findViewById(R.id.delete_btn) as View
            // If there is no exercise for actionId, bind returns before setting text, listeners or
            // background, so a recycled holder keeps whatever it last showed.
            val exerciseVo: ExerciseVo? = workoutVo.exerciseVoMap[action.actionId]
            if (exerciseVo == null) {
                return
            }
            tvActionName.text = exerciseVo.name
            // When action.unit equals the value StringDecoder.decode returns here, the time goes
            // through formatMinutesSeconds; any other unit shows the raw number.
            tvActionNum.text = if (StringDecoder.decode("","") == action.unit) WorkoutUtils.formatMinutesSeconds(
                action.time
            ) else "${action.time}"
            // A LiveActionPlayer loads a cover for the action id with ic_exe_preview as the
            // drawable. Other players get the frames stored under the same id in actionFramesMap,
            // which are null if the map has no entry.
            if (actionPlayView.player is LiveActionPlayer) {
                (actionPlayView.player as LiveActionPlayer).loadCover(
                    action.actionId,
                    R.drawable.ic_exe_preview
                )
            } else {
                actionPlayView.setActionFrames(workoutVo.actionFramesMap[action.actionId])
            }

            // Tapping the row body reports onItemLongClick, not onItemClick. adapterPosition is
            // read when the tap happens, so it reflects any moves since bind.
            lyContainer.setOnClickListener { view ->
                if (clickListener != null) {
                    clickListener.onItemLongClick(action, adapterPosition)
                }
            }

            // The replace area reports onItemClick and also passes the view that was tapped.
            lyReplace.setOnClickListener { view ->
                clickListener?.onItemClick(action, adapterPosition, view)
            }

            // Pressing the handle starts dragging this row
            lyBar.setOnTouchListener { view, event ->
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragListener?.onStartDrag(this)
                }
                // Returning false leaves the touch unconsumed, so the view's other touch handling
                // still runs.
                false
            }

            deleteBtn.setOnClickListenerWithDebounce(
                {
                    deleteListener?.onItemSelected(action, adapterPosition)
                })
            // Both branches set a background because holders are recycled; without the else, a
            // highlighted row would hand its background to whichever action reuses the holder.
            // Entries are compared with adapterPosition at bind time and are not shifted here when
            // rows move.
            if (replacedPosition.contains(adapterPosition)) {
                lyContainer.setBackgroundResource(UiResources.INSTANCE.actionIntroBackground)
            } else {
                lyContainer.setBackgroundResource(R.drawable.action_intro_list_bg_ripper)
            }
        }
    }


    override fun onBindViewHolder(
        viewHolder: EditWorkoutItemViewHolder,
        item: ActionListVo
    ) {
        viewHolder.bind(item, workoutVo, clickListener, dragListener, deleteListener,highlightPositions)
    }


    override fun onCreateViewHolder(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup
    ): EditWorkoutItemViewHolder {
        val view = layoutInflater.inflate(
            R.layout.item_workout_instruction_edit,
            viewGroup,
            false
        )
        return EditWorkoutItemViewHolder(view, workoutVo).apply {
            actionPlayView?.let { playView -> playViews.add(playView) }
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
        // Each preview's player gets start2, and then the list is emptied so the adapter no longer
        // holds the views.
        for (view in playViews) {
            view.player?.start2()
        }
        playViews.clear()
    }
}
