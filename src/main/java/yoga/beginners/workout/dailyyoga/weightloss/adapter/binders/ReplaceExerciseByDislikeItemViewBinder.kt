/*
 * Turns ActionListVo items into rows that show an exercise's name, an optional level badge, a
 * player view fed with the exercise's ActionFrames, and a check mark. Each exercise is looked up
 * in the current WorkoutVo. onCreateViewHolder inflates a row and records the row's player. The
 * lifecycle callbacks then resume, pause or tear down every recorded player together, but only
 * once the binder has been added as an observer to a lifecycle. The checked row is the companion's
 * currentPosition, and tapping a row hands its item and position to clickListener.
 */
package yoga.beginners.workout.dailyyoga.weightloss.adapter.binders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import app.callback3.RecyclerItemListener
import com.google.android.ui.widget.play.ActionPlayView
import com.google.gson.avo.ActionFrames
import com.google.gson.avo.ActionListVo
import com.google.gson.avo.WorkoutVo
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.TaskFactory

class ReplaceExerciseByDislikeItemViewBinder(
    var workoutVo: WorkoutVo,
    var limitPosition: Int,
    private var clickListener: RecyclerItemListener<ActionListVo>?
) : BaseListAdapter<ActionListVo, ReplaceExerciseByDislikeItemViewBinder.ViewHolder>(), LifecycleObserver {
    /**
     * Holds the player of every holder made by onCreateViewHolder, so each lifecycle event reaches
     * all of them. It grows by at most one entry per created holder, because rebinding does not
     * add entries, and it is emptied only by destroy.
     */
    private val players = ArrayList<ActionPlayView>()

    init {
        // A new binder starts with nothing selected
        currentPosition = -1
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ActionListVo) {
        holder.bind(item, workoutVo, limitPosition, clickListener)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(
            R.layout.action_replace_item_dislike,
            parent,
            false
        )
        // The WorkoutVo passed here fixes the workoutId for this holder's player task. Bind still
        // reads the current workoutVo, so a later change to workoutVo reaches the rows but not the
        // tasks of existing holders.
        val holder = ViewHolder(root, workoutVo)
        // A layout without the replace_action_player view gives a null player, which is not
        // tracked.
        if (holder.player != null) {
            players.add(holder.player)
        }
        return holder
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        for (player in players) {
            player.resume()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause() {
        for (player in players) {
            player.pause()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        for (player in players) {
            player.player?.start2()
        }
        // Clearing drops the references to the destroyed views. Later resume or pause calls reach
        // only players from holders created afterwards.
        players.clear()
    }

    companion object {
        /**
         * Holds the adapter position of the checked row, or -1 for none. As a companion field it
         * is shared by every binder, so changing it for one list also changes the checked row in
         * any other list.
         */
        var currentPosition = -1

        /**
         * Sets the badge's background and text from the exercise's level id, and rest entries hide
         * the badge instead. An id matching no branch leaves whatever background and text the
         * recycled view already had.
         */
        fun bindLevelBadge(levelBtn: TextView, levelId: String, isRest: Boolean) {
            if (isRest) {
                levelBtn.visibility = View.GONE
                return
            }
            when (levelId) {
                StringDecoder.a("", "") -> {
                    levelBtn.setBackgroundResource(R.drawable.bg_level_easy)
                    levelBtn.setText(R.string.easy)
                }

                StringDecoder.a("", "") -> {
                    levelBtn.setBackgroundResource(R.drawable.bg_level_average)
                    levelBtn.setText(R.string.average)
                }

                StringDecoder.a("", "") -> {
                    levelBtn.setBackgroundResource(R.drawable.bg_level_difficult)
                    levelBtn.setText(R.string.difficult)
                }

                StringDecoder.a("", "") -> {
                    levelBtn.setBackgroundResource(R.drawable.bg_level_challenge)
                    levelBtn.setText(R.string.challenge)
                }
            }
        }
    }

    class ViewHolder(view: View, vo: WorkoutVo?) :
        RecyclerView.ViewHolder(view) {
        lateinit var tvActionName: TextView
        private var levelBtn: TextView
        /**
         * This is nullable because the layout may lack the player view. The lookup runs during
         * construction, before the init block.
         */
        val player: ActionPlayView? =
            itemView.findViewById<ActionPlayView>(R.id.replace_action_player)
        private var checkView: AppCompatImageView

        init {
            levelBtn = itemView.findViewById<TextView>(R.id.btn_action_level_card)
            checkView = itemView.findViewById<AppCompatImageView>(R.id.check_view)

            if (player != null) {
                player!!.player = (
                    TaskFactory.createTask(
                        itemView.context,
                        vo?.workoutId
                    )
                )
            }
        }

        fun bind(
            item: ActionListVo,
            vo: WorkoutVo,
            limitPosition: Int,
            listener: RecyclerItemListener<ActionListVo>?,
        ) {
            // Being lateinit, tvActionName throws if it is read before the first bind.
            tvActionName = itemView.findViewById<TextView>(R.id.tv_action_name)
            var actionFramesMap: MutableMap<Int, ActionFrames> = vo.actionFramesMap
            // If the exercise is missing from exerciseVoMap, the method returns before touching
            // any view or the click listener, so a recycled row keeps its previous content and
            // listener.
            val actionVo = vo.exerciseVoMap[item.actionId] ?: return
            val frames = actionFramesMap[actionVo.id]
            tvActionName.text = actionVo.name


            // For example, with limitPosition 3, rows 0 to 2 show a badge and rows 3 onward hide
            // it. Visibility is set explicitly because a recycled row may arrive hidden.
            if (adapterPosition < limitPosition) {
                levelBtn.visibility = View.VISIBLE
                bindLevelBadge(levelBtn, actionVo.remark, actionVo.isSpecialType())
            } else {
                levelBtn.visibility = View.GONE
            }

            if (player != null) {
                // frames is null when actionFramesMap has no entry for the exercise id.
                player!!.setActionFrames(frames)
            }

            // The check mark is compared with the shared currentPosition only at bind time, so a
            // new selection shows only after the affected rows are rebound.
            if (adapterPosition != currentPosition) {
                checkView.setImageResource(R.drawable.icon_rcheck_empty)
            } else {
                checkView.setImageResource(R.drawable.ic_circle_check)
            }


            // The listener is replaced on every bind, so a tap always reports the item last bound
            // to this row.
            itemView.setOnClickListener { view: View? ->
                onItemClick(
                    listener,
                    item, this,
                    view
                )
            }
        }

        private fun onItemClick(
            listener: RecyclerItemListener<ActionListVo>?,
            item: ActionListVo, holder: ViewHolder, view: View?,
        ) {
            // The position is read when the click happens rather than at bind time, so it follows
            // later moves of the row. Nothing happens when the listener is null.
            listener?.onItemLongClick(item, holder.adapterPosition)
        }
    }
}
