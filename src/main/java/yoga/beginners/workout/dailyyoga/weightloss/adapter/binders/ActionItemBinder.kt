/*
 * Binds the action rows of a workout in a RecyclerView and ties each row's preview player to the
 * host lifecycle. Each new view holder gets a player from TaskFactory for the workout id current
 * at that moment. The binder keeps every such ActionPlayView so that pause, resume and destroy can
 * reach them all. A row shows the translated name plus its time or formatted duration when both
 * translations and frames are present, and a numbered placeholder otherwise. The setters only
 * change fields, so rows pick up new values on their next bind.
 */
package yoga.beginners.workout.dailyyoga.weightloss.adapter.binders

import app.base.BaseListAdapter
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import app.callback3.RecyclerItemListener
import app.common.LiveActionPlayer
import app.common.StringDecoder
import com.google.android.ui.widget.play.ActionPlayView
import com.google.gson.avo.ActionListVo
import com.google.gson.avo.WorkoutVo
import exercise.model.ExerciseVo
import app.settings.AppPrefs.getBoolean3 as getBoolean
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils.setTextOrEmpty
import common.ViewClickListener as ClickListener
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.InstallationTokenLogger
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.TaskFactory
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils

class ActionItemBinder(
    private val context: Context,
    private val layoutResId: Int,
    private var workout: WorkoutVo,
    private var actionTranslations: Map<Int?, ExerciseVo?>?,
    private var highlightPosition: Int,
    private var clickListener: RecyclerItemListener<ActionListVo>
) : BaseListAdapter<ActionListVo, ActionItemBinder.ActionViewHolder>(), LifecycleObserver {
    /**
     * Collects the preview view of every holder created. It grows only in onCreateViewHolder,
     * which runs once per new holder, so rebinding a recycled holder adds no duplicate; destroy
     * empties it.
     */
    private val players: ArrayList<ActionPlayView> = ArrayList<ActionPlayView>()

    fun setWorkout(workout: WorkoutVo) {
        this.workout = workout
    }

    fun setActionTranslations(actionTranslations: Map<Int?, ExerciseVo?>?) {
        this.actionTranslations = actionTranslations
    }

    fun setHighlightPosition(highlightPosition: Int) {
        this.highlightPosition = highlightPosition
    }

    override fun onBindViewHolder(holder: ActionViewHolder, item: ActionListVo) {
        holder.bind(
            item,
            workout,
            actionTranslations,
            highlightPosition,
            clickListener
        )
    }

    /**
     * The holder reads this.workout when it is created, so a later setWorkout does not change the
     * task of holders that already exist.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ActionViewHolder {
        val actionViewHolder =
            ActionViewHolder(inflater.inflate(layoutResId, parent, false), this.workout)
        if (actionViewHolder.player != null) {
            this.players.add(actionViewHolder.player)
        }
        return actionViewHolder
    }

    /**
     * These lifecycle callbacks fire only while the binder is registered as an observer of a
     * lifecycle; this one pauses each collected preview.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause() {
        for (player in players) {
            player.pause()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        for (player in players) {
            player.resume()
        }
    }

    /**
     * Calls start2 on each preview's inner player, if it has one, then empties the list so that no
     * later pause or resume reaches these views.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        for (player in players) {
            player.player?.start2()
        }
        players.clear()
    }

    class ActionViewHolder(itemView: View, vo: WorkoutVo) :
        RecyclerView.ViewHolder(itemView) {
        val player: ActionPlayView

        init {
            // Looks up the preview view and gives it a task built from the item context and the
            // workout id passed in at creation.
            this.player = itemView.findViewById<ActionPlayView>(R.id.action_preview)
            this.player.player = (
                TaskFactory.createTask(itemView.getContext(), vo.workoutId)
            )
        }

        fun bind(
            data: ActionListVo,
            vo: WorkoutVo,
            actionTranslations: Map<Int?, ExerciseVo?>?,
            selectedPosition: Int,
            listener: RecyclerItemListener<ActionListVo>?
        ) {
            val checkView = itemView.findViewById<View>(R.id.check_view)
            val mTitle = itemView.findViewById<TextView>(R.id.tv_action_name)
            val mSubtitle = itemView.findViewById<TextView>(R.id.tv_action_num)
            val itemCoverView = itemView.findViewById<View>(R.id.item_cover)

            // Rows before the highlighted position show the check. With selectedPosition 3, rows
            // 0, 1 and 2 show it, and row 3 onward hides it.
            checkView.setVisibility(if (getAdapterPosition() < selectedPosition) View.VISIBLE else View.GONE)

            // The full details need both the translations map and the workout's frame map. If
            // either is null, the row falls back to the placeholder branch.
            if (actionTranslations != null && vo.actionFramesMap != null) {
                bindActionId(itemView, data)
                mSubtitle.setVisibility(View.VISIBLE)
                itemCoverView.setVisibility(View.GONE)
                val translation: ExerciseVo? = actionTranslations.get(data.actionId)
                // A missing translation leaves the name empty rather than null.
                var name: String = translation?.name ?: ""
                val language: String? = LocaleHelper.getLanguage(itemView.getContext())
                // Title case is applied only when the current language equals the decoded string.
                if (StringDecoder.decode("", "") == language) {
                    name = TextFormatter.toTitleCase(name)
                }
                setTextOrEmpty(mTitle, name)
                // The subtitle shows the time as formatted minutes and seconds when the unit
                // matches the decoded string, ignoring case. Otherwise it shows the raw number, so
                // a time of 30 in another unit reads 30.
                val unit = data.time.toString() + ""
                setTextOrEmpty(
                    mSubtitle,
                    if (StringDecoder.decode("", "").equals(data.unit, true)) WorkoutUtils.formatMinutesSeconds(
                        data.time
                    ) else unit
                )
                // A LiveActionPlayer loads a cover image by action id, with a fallback drawable;
                // any other player gets the frames stored for this action.
                if (player.player is LiveActionPlayer) {
                    (player.player as LiveActionPlayer).loadCover(
                        data.actionId,
                        R.drawable.ic_exe_preview
                    )
                } else {
                    player.setActionFrames(
                        vo.actionFramesMap.get(
                            data.actionId
                        )
                    )
                }
                // Single clicks, filtered by the ViewClickListener base, report the item and the
                // current adapter position through onItemLongClick.
                itemView.setOnClickListener(object : ClickListener() {
                    override fun onSingleClick(v: View?) {
                        if (listener != null) {
                            listener.onItemLongClick(
                                data,
                                getAdapterPosition()
                            )
                        }
                    }
                })
            } else {
                // The placeholder title appends the adapter position, so the first row ends in 0.
                mTitle.setText(itemView.getContext().getString(R.string.rp_exercise) + " " + getAdapterPosition())
                mSubtitle.setVisibility(View.GONE)
                itemCoverView.setVisibility(View.VISIBLE)

                itemView.setOnClickListener(View.OnClickListener { v: View? ->
                    if (listener != null) {
                        listener.onItemLongClick(
                            data,
                            getAdapterPosition()
                        )
                    }
                })
            }
        }

        /**
         * The id label shows only when debugging is enabled and the preference named by the
         * decoded string is true. In every other case it is hidden, which also resets recycled
         * rows.
         */
        private fun bindActionId(itemView: View, data: ActionListVo) {
            val tvActionId = itemView.findViewById<TextView>(R.id.action_id)
            if (InstallationTokenLogger.debugEnabled) {
                if (getBoolean(
                        itemView.getContext(),
                        StringDecoder.decode("", ""),
                        false
                    )
                ) {
                    tvActionId.setVisibility(View.VISIBLE)
                    tvActionId.setText(data.actionId.toString() + "")
                } else {
                    tvActionId.setVisibility(View.GONE)
                }
            } else {
                tvActionId.setVisibility(View.GONE)
            }
        }
    }
}
