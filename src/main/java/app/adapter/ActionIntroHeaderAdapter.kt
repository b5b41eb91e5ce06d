/*
 * Renders the header row of a workout's action list: a description that switches between two lines
 * and full text, a row of tappable tag chips, an optional edit/rest menu and a teacher avatar. The
 * adapter only forwards each item and its constructor callbacks to the view holder's bind, which
 * looks up the views, builds one chip per tag and routes taps to the supplied listeners. The
 * description's state is kept per workout id in IntroductionStateManager: bind reads it to restore
 * the view, and each row tap flips the view and writes the new state back. Tag taps are reported
 * to ExploreTracker before reaching the tag listener.
 */
package app.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import app.calendar.WorkoutTags
import app.callback3.RecyclerItemListener
import app.settings.UiResources.INSTANCE as UiResources
import com.google.gson.avo.module.WorkoutListData
import com.nex3z.flowlayout.FlowLayout
import explore.ExploreTracker
import explore.TypefaceProvider
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.IntroductionStateManager
import yoga.beginners.workout.dailyyoga.weightloss.data.PlanVariantSelector

/**
 * A null editListener hides the whole edit menu; a null restListener or teacherListener only makes
 * that tap do nothing, because the dispatch helpers use a safe call.
 */
class ActionIntroHeaderAdapter(
    private val workoutId: Long,
    private val listener: TagViewBinder,
    private val tagClickListener: RecyclerItemListener<WorkoutListData>,
    private val editListener: View.OnClickListener?,
    private val restListener: View.OnClickListener?,
    private val teacherListener: View.OnClickListener?
) : BaseListAdapter<WorkoutTags, ActionIntroHeaderAdapter.ActionIntroHeaderViewHolder>() {

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ActionIntroHeaderViewHolder {
        return ActionIntroHeaderViewHolder(
            inflater.inflate(R.layout.lw_item_action_intro_header_view, parent, false)
        )
    }

    override fun onBindViewHolder(
        holder: ActionIntroHeaderViewHolder,
        item: WorkoutTags
    ) {
        // Every row gets the same workoutId, so the stored description state and the teacher panel
        // refer to that one workout.
        holder.bind(workoutId, item, listener, tagClickListener, editListener, restListener, teacherListener)
    }

    class ActionIntroHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Resolved once per holder and reused for every chip built in createTagView; getDimension
         * returns pixels and toInt truncates, so for example 47.25px becomes 47.
         */
        private val textColor: Int =
            ContextCompat.getColor(view.context, R.color.explore_search_group_content)
        private val tagPadding: Int = view.resources.getDimension(R.dimen.dp_18).toInt()
        private val tagHeight: Int = view.resources.getDimension(R.dimen.dp_34).toInt()

        fun bind(
            workoutId: Long,
            workoutTags: WorkoutTags,
            listener: TagViewBinder,
            tagClickListener: RecyclerItemListener<WorkoutListData>,
            editListener: View.OnClickListener?,
            restListener: View.OnClickListener?,
            teacherListener: View.OnClickListener?
        ) {
            itemView.apply {
                val instruction: TextView = findViewById<TextView>(R.id.tv_instruction)
                val instructionDes: TextView =
                    this@ActionIntroHeaderViewHolder.itemView.findViewById<TextView>(R.id.tv_instruction_des)
                val restDis: ImageView =
                    this@ActionIntroHeaderViewHolder.itemView.findViewById<ImageView>(R.id.iv_rest_dis)
                val editMenuLayout: ConstraintLayout =
                    this@ActionIntroHeaderViewHolder.itemView.findViewById(R.id.edit_menu_layout_v2)
                val editWorkout: ImageView =
                    this@ActionIntroHeaderViewHolder.itemView.findViewById(R.id.iv_edit_workout_v2)
                val restWorkout: ImageView =
                    this@ActionIntroHeaderViewHolder.itemView.findViewById(R.id.iv_rest_workout_v2)
                val tagContainer: FlowLayout =
                    this@ActionIntroHeaderViewHolder.itemView.findViewById<FlowLayout>(R.id.tag_container)
                val teacherAvatar: ImageView =
                    this@ActionIntroHeaderViewHolder.itemView.findViewById(R.id.item_current_teacher)
                val myTeacherCs: ConstraintLayout =
                    this@ActionIntroHeaderViewHolder.itemView.findViewById(R.id.my_teacher_cs)

                // The binder fills in the title, description and rest icon before the stored
                // expand state is applied, so the description's visibility is known when margins
                // are set.
                listener.bindViews(instruction, instructionDes, restDis)
                this@ActionIntroHeaderViewHolder.itemView.setOnClickListener { onIntroClicked(instructionDes, this@ActionIntroHeaderViewHolder,this,workoutId,it) }
                // Restore the saved expanded/collapsed state of the description
                updateInstructionState(!IntroductionStateManager.isEnabled(context, workoutId))
                // compoundDrawables can hold nulls for unused sides, hence the safe call; SRC_IN
                // repaints each arrow in the accent color while keeping its shape.
                instruction.compoundDrawables.forEach { drawable ->
                    drawable?.setColorFilter(UiResources.getAccentColor(), PorterDuff.Mode.SRC_IN)
                }
                if(editListener == null){
                    editMenuLayout.isVisible = false
                }else{
                    editMenuLayout.isVisible = true
                    editMenuLayout.setOnClickListener { onTeacherPanelClicked(it) }
                    editWorkout.setOnClickListener { dispatchEditClick(editListener, it) }
                    // When restListener is null, dispatchRestClick ignores the tap while the rest
                    // icon stays visible.
                    restWorkout.setOnClickListener { dispatchRestClick(restListener, it) }
                }
                // Recycled holders still carry chips from an earlier bind, so the container is
                // cleared before new chips are added.
                tagContainer.removeAllViews()
                if (workoutTags.tags.isEmpty()) {
                    tagContainer.visibility = View.GONE
                } else {
                    tagContainer.visibility = View.VISIBLE
                }

                workoutTags.tags.forEach { workoutData ->
                    tagContainer.addView(createTagView(context, workoutData, tagClickListener))
                }
                // Keeps the chips flush under the title when the binder has hidden the
                // description.
                if (instructionDes.visibility == View.GONE) {
                    (tagContainer.layoutParams as LinearLayout.LayoutParams).topMargin = 0
                }

                // A stored plan variant index of 1 picks the female avatar; any other value picks
                // the animated one.
                if (PlanVariantSelector.getStoredIndex(context) == 1) {
                    teacherAvatar.setImageResource(R.drawable.ic_teacher_female)
                } else {
                    teacherAvatar.setImageResource(R.drawable.ic_teacher_animation)
                }
                // The panel is hidden on every bind; its tap handler is still set and forwards to
                // teacherListener.
                myTeacherCs.isVisible = false
                myTeacherCs.setOnClickListener {
                    dispatchTeacherClick(teacherListener,it)
                }
            }
        }

        /**
         * Builds one chip: a fixed-height ripple LinearLayout wrapping a centred TextView with the
         * tag name and horizontal padding of tagPadding on each side.
         */
        private fun createTagView(
            context: Context,
            data: WorkoutListData,
            tagClickListener: RecyclerItemListener<WorkoutListData>
        ): View {
            return LinearLayout(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    tagHeight
                )
                setBackgroundResource(R.drawable.explore_search_flow_item_bg_ripple)
                gravity = Gravity.CENTER
                addView(
                    TextView(context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        gravity = Gravity.CENTER
                        setBackgroundResource(R.drawable.explore_search_flow_item_bg)
                        setTextColor(textColor)
                        // getDimension already returns pixels scaled for font size, so the size is
                        // set in PX to avoid scaling it a second time.
                        setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            context.resources.getDimension(R.dimen.sp_16)
                        )
                        typeface = TypefaceProvider.getInstance().regular()
                        setPadding(tagPadding, 0, tagPadding, 0)
                        text = data.name
                    }
                )
                setOnClickListener {
                    onTagClicked(context, data, tagClickListener, it)
                }
            }
        }

        /**
         * true caps the description at two lines with a down arrow; false shows all lines with an
         * up arrow. bind passes the inverse of the stored flag, so a stored true shows the full
         * text and a stored false collapses it.
         */
        private fun updateInstructionState(isExpended: Boolean) {
            itemView.findViewById<TextView>(R.id.tv_instruction_des).apply {
                this.maxLines = if (isExpended) 2 else Int.MAX_VALUE
            }
            itemView.findViewById<TextView>(R.id.tv_instruction).apply {
                this.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    if (isExpended) R.drawable.icon_action_info_down else R.drawable.icon_action_info_up,
                    0
                )
            }
            // The chip row's top margin is 0 when the description is gone, otherwise dp_18 in
            // whole pixels.
            itemView.findViewById<FlowLayout>(R.id.tag_container).apply {
                this.apply {
                    (this.layoutParams as LinearLayout.LayoutParams).topMargin =
                        if (itemView.findViewById<TextView>(R.id.tv_instruction_des).visibility == View.GONE) 0 else itemView.context.resources.getDimensionPixelSize(
                            R.dimen.dp_18
                        )
                }
            }

            // setCompoundDrawablesWithIntrinsicBounds loads new drawables without a filter, so the
            // accent tint has to be applied again here.
            itemView.findViewById<TextView>(R.id.tv_instruction).compoundDrawables.forEach { drawable ->
                drawable?.setColorFilter(UiResources.getAccentColor(), PorterDuff.Mode.SRC_IN)
            }
        }

        companion object {
            private fun onTagClicked(
                context: Context,
                data: WorkoutListData,
                tagClickListener: RecyclerItemListener<WorkoutListData>,
                it: View
            ) {
                // The tag id is tracked as a string before the listener runs.
                ExploreTracker.trackSearchClickTag(
                    context,
                    data.id.toString()
                )
                // The position argument is always 0, since chips sit outside the adapter's item
                // positions.
                tagClickListener.onItemLongClick(data, 0)
            }
            private fun onIntroClicked(instructionDes: TextView,holder: ActionIntroHeaderViewHolder, itemView: View, workoutId: Long, it: View) {
                // maxLines of Int.MAX_VALUE means the text is currently full; passing true then
                // collapses it and stores false. From two lines, false expands it and stores true.
                val isDesVisible = instructionDes.maxLines == Int.MAX_VALUE
                holder.updateInstructionState(isDesVisible)
                IntroductionStateManager.setEnabled(itemView.context,workoutId,!isDesVisible)
            }
            private fun onTeacherPanelClicked(it: View) {

            }

            /**
             * All three dispatch helpers forward the tapped view and do nothing when their
             * listener is null.
             */
            private fun dispatchEditClick(listener: View.OnClickListener?, it: View) {
                listener?.onClick(it)
            }

            private fun dispatchRestClick(listener: View.OnClickListener?, it: View) {
                listener?.onClick(it)
            }

            private fun dispatchTeacherClick(listener: View.OnClickListener?, it: View) {
                listener?.onClick(it)
            }
        }
    }
}
