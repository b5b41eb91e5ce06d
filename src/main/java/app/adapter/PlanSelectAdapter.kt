/*
 * Lists workout plans as selectable cards in a RecyclerView. The adapter inflates
 * item_plan_select, and the holder caches every child view in its fields once at creation. On each
 * bind the adapter passes the item along with the adapter-wide title text size and the optional
 * listener. bind fills the level icon, day count, title and progress text, sets the title
 * guideline and day badge by level and gender, forces the card into its start state and forwards
 * taps to the listener.
 */
package app.adapter

import app.base.BaseListAdapter
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import app.calendar.PlanItem
import app.callback3.RecyclerItemListener
import app.settings.WorkoutProgressUtils
import display.ScreenUtils
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutCardHelper

/**
 * textSize is in pixels, since it is applied with COMPLEX_UNIT_PX to every title.
 */
class PlanSelectAdapter(private val textSize: Float, private val clickListener: RecyclerItemListener<PlanItem>? ) : BaseListAdapter<PlanItem, PlanSelectAdapter.PlanSelectViewHolder>() {

    override fun onCreateViewHolder(layoutInflater: LayoutInflater, viewGroup: ViewGroup): PlanSelectViewHolder {
        val v = layoutInflater.inflate( R.layout.item_plan_select, viewGroup, false)
        return PlanSelectViewHolder(v)
    }

    override fun onBindViewHolder(vh: PlanSelectViewHolder, t: PlanItem) {
        vh.bind(t, textSize, clickListener)
    }

    class PlanSelectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once per holder, so bind only writes to these views.
         */
        private val iconView = itemView.findViewById<ImageView>( R.id.iv_current_plan)
        private var titleView = itemView.findViewById<TextView>(R.id.tv_title)
        private var totalDayView = itemView.findViewById<TextView>(R.id.tv_total_day)
        private var progressView = itemView.findViewById<TextView>(R.id.tv_progress)
        private var progressBar = itemView.findViewById<ProgressBar>(R.id.progress_bar)
        private val startTextView = itemView.findViewById<TextView>(R.id.tv_start)
        private val startLayout = itemView.findViewById<View>(R.id.ll_start)
        private val selectIcon = itemView.findViewById<ImageView>(R.id.iv_select)
        private var progressLayout = itemView.findViewById<View>(R.id.progress_layout)
        private var titleGuideline = itemView.findViewById<Guideline>(R.id.title_guideline)

        companion object {
            // Forwards the tap as onItemLongClick with the position read when clicked; with a null
            // listener nothing happens.
            private fun onItemClick(clickListener: RecyclerItemListener<PlanItem>?, data: PlanItem, viewHolder: PlanSelectViewHolder) {
                clickListener?.onItemLongClick(data, viewHolder.adapterPosition)
            }

        }
        // Scales the day and progress labels down on narrow screens
        private fun setTextSize(context: Context, textSize: Float) {
            // Only screens narrower than 340 dp scale; e.g. at 320 dp the factor is 320 / 375 ≈
            // 0.853, so the sp_14 size shrinks by about 15%. Wider screens keep the layout's own
            // size.
            if (ScreenUtils.screenWidthDp(context) < 340) {
                val scaleSize =  ScreenUtils.screenWidthDp(context) / 375f
                totalDayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.sp_14) * scaleSize))
                progressView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.sp_14) * scaleSize))
            }
            // The title size is applied on every bind regardless of screen width.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }

        fun bind(data: PlanItem, textSize: Float, clickListener: RecyclerItemListener<PlanItem>?) {
            val context = itemView.context
            iconView.setImageResource(WorkoutCardHelper.getLevelImageRes(context, data.level))
            totalDayView.text = itemView.context.getString(R.string.achievement_combo, data.count.toString())
            val context2 = itemView.context
            setTextSize(context2, textSize)
            val titleLp = titleGuideline.layoutParams as ConstraintLayout.LayoutParams
            // Male users always get the guideline at 61%; otherwise level 1 uses 67% and every
            // other level 55%. Level 1 takes the intermediate badge, 2 the advanced one, and any
            // other value, including 0, the beginner one.
            when(data.level) {
                1 -> {
                    if (WorkoutProgressUtils.isMale(itemView.context)) {
                        titleLp.guidePercent = 0.61f
                    }else{
                        titleLp.guidePercent = 0.67f
                    }
                    totalDayView.setBackgroundResource(R.drawable.bg_day_intermediate)
                }
                2 -> {
                    if (WorkoutProgressUtils.isMale(itemView.context)) {
                        titleLp.guidePercent = 0.61f
                    }else{
                        titleLp.guidePercent = 0.55f
                    }
                    totalDayView.setBackgroundResource(R.drawable.bg_day_advanced)
                }
                else ->  {
                    if (WorkoutProgressUtils.isMale(itemView.context)) {
                        titleLp.guidePercent = 0.61f
                    }else{
                        titleLp.guidePercent = 0.55f
                    }
                    totalDayView.setBackgroundResource(R.drawable.bg_day_beginner)
                }
            }
            titleView.text = data.title
            // Every bind resets the card to its start state, with progress hidden, start shown and
            // the select icon cleared, even though the progress text is still filled in.
            progressLayout.visibility = View.GONE
            startLayout.visibility = View.VISIBLE
            progressView.text = data.progressText
            selectIcon.isSelected = false

            // Title alignment follows layout direction, END for RTL and START otherwise, so a
            // recycled holder never keeps the other alignment.
            if (LocaleHelper.isRtl(itemView.context)) {
                titleView.gravity = Gravity.END
            }else{
                titleView.gravity = Gravity.START
            }

            // Replaced on each bind so the click captures the current item.
            itemView.setOnClickListener {
                onItemClick(clickListener, data, this)
            }
        }


    }


}
