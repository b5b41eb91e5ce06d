/*
 * Shows a card for the user's current level plan: day title, completion progress, a
 * start/continue/complete label, plan image and a subtitle built from the day's actions. refresh
 * binds the cached TrainingDataUtils.dataSource when present and otherwise falls back to reload,
 * which fetches the progress card on the IO dispatcher and binds it on the main thread. bindPlan
 * fills every view and installs the two click listeners, both of which log through trackClick
 * before navigating. clearViews drops the cached data source, so the next refresh goes through
 * reload.
 */
package app.plan.view

import analytics.AppContextHolder
import analytics.EventLogger
import android.app.Activity
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.calendar.PlanItem
import app.common.StringDecoder
import app.settings.WorkoutProgressUtils
import app.state.ExerciseUtils
import app.ui.widgets.BaseViewHolder2
import com.google.android.utils.EditedWorkoutPlanSp
import com.google.gson.avo.ActionListVo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import locale.LocaleHelper
import plan.LevelPlanSource
import plan.PlanUtils
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.PlanActivity
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.TrainingDataUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutCardHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.CustomTypefaceSpan

internal class PlanViewHandler(itemView: View) :
    BaseViewHolder2(itemView) {

    /**
     * View references assigned in bindViews; every other method assumes bindViews has already run.
     */
    private lateinit var progressContainer: LinearLayout
    private lateinit var progressText: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var planImage: ImageView
    private lateinit var titleText: AppCompatTextView
    private lateinit var subtitleText: AppCompatTextView
    private lateinit var startText: AppCompatTextView
    private lateinit var startContainer: LinearLayout

    override fun refresh() {
        // A cached plan is bound at once; with no cache, reload loads one asynchronously and binds
        // it later.
        val plan = TrainingDataUtils.dataSource ?: return reload()
        bindPlan(plan)
    }

    fun clearViews() {
        // Clearing the shared cache makes the next refresh call reload instead of rebinding stale
        // data.
        TrainingDataUtils.dataSource = null
        progressContainer?.visibility = View.GONE
        planImage?.setImageDrawable(null)
        titleText?.text = ""
        subtitleText?.text = ""
        startContainer?.visibility = View.GONE
    }

    /**
     * Reports which recommended course the card leads to, resolved from the saved progress index.
     */
    fun trackClick() {
        val courseId =
            CourseRecommender.getCourseId(WorkoutProgressUtils.getSavedProgressIndex(AppContextHolder.context))
        // Course ids 653, 654 and 655 each select their own label; any other id uses a fallback
        // label.
        val target = when (courseId) {
            653L -> StringDecoder.decode("", "")
            654L -> StringDecoder.decode("", "")
            655L -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
        // The event value is the chosen label with "_click" appended.
        EventLogger.logEvent(AppContextHolder.context, StringDecoder.decode("", ""), "${target}_click")
    }

    override fun bindViews() {
        progressContainer = itemView.findViewById<LinearLayout>(R.id.ll_progress)!!
        progressText = itemView.findViewById<TextView>(R.id.tv_progress)!!
        progressBar = itemView.findViewById<ProgressBar>(R.id.progress_bar)!!
        planImage = itemView.findViewById(R.id.iv_plan)
        titleText = itemView.findViewById(R.id.tv_title)
        subtitleText = itemView.findViewById(R.id.tv_sub_title)
        startText = itemView.findViewById(R.id.tv_start)
        startContainer = itemView.findViewById(R.id.ll_start)
        // The title aligns to the reading direction: END for right-to-left locales, START
        // otherwise.
        if (LocaleHelper.isRtl(context)) {
            titleText?.gravity = Gravity.END
        } else {
            titleText?.gravity = Gravity.START
        }
    }

    /**
     * A null plan leaves every view as it was.
     */
    private fun bindPlan(plan: PlanItem?) {
        plan?.apply {
            // Completion percentage, truncated toward zero: 3 of 30 done gives 3 * 1f / 30 * 100 =
            // 10.
            val progress = (completed * 1f / total * 100).toInt()
            // The progress row shows only once at least one unit is completed.
            if (progress > 0) {
                progressBar?.progress = progress
                progressContainer?.visibility = View.VISIBLE
                val progressString =
                    "${completed}/${context.getString(R.string.achievement_combo, total.toString())}"
                // The completed count is drawn in black with the semi-bold font
                val spannableString = SpannableString(progressString)
                // Only the leading completed count is styled: with 12 completed the spans cover
                // characters 0 to 2.
                val spanDigitLength = completed.toString().length
                spannableString.setSpan(
                    ForegroundColorSpan(
                        androidx.core.content.ContextCompat.getColor(
                            context,
                            R.color.black
                        )
                    ),
                    0,
                    spanDigitLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                val font = ResourcesCompat.getFont(context, R.font.asap_semi_bold)
                // The font span is skipped if the font resource can't be loaded; the colour span
                // still applies.
                font?.let {
                    spannableString.setSpan(
                        CustomTypefaceSpan("", it),
                        0,
                        spanDigitLength,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                // Qualified with the holder name so it refers to the view field and not a member
                // of the plan inside apply.
                this@PlanViewHandler.progressText?.text = spannableString
            } else {
                progressContainer?.visibility = View.GONE
            }
            // A finished plan titles itself with its last day, total; otherwise the next day,
            // dayIndex + 1, taken from the plan because the local dayIndex is declared further
            // down.
            if (progress == 100) {
                titleText?.text = context.getString(R.string.dayx, total.toString())
            } else {
                titleText?.text = context.getString(R.string.dayx, (dayIndex + 1).toString())
            }
            if (progress == 100) {
                startText?.text = context.getString(R.string.rp_complete)
                // Drawables are cleared because a recycled holder may still carry the start icon
                // from an earlier bind.
                startText?.setCompoundDrawables(
                    null,
                    null,
                    null,
                    null
                )
            } else if (LevelPlanSource(guideDay, context).getExerciseProgress(day) > 0) {
                startText?.text = context.getString(R.string.continue_text)
                startText?.setCompoundDrawables(
                    null,
                    null,
                    null,
                    null
                )
            } else {
                startText?.text = context.getString(R.string.start)
                val drawable = ContextCompat.getDrawable(context, R.drawable.ic_plan_start_new)
                // setCompoundDrawables draws nothing without bounds, so the icon gets its
                // intrinsic size here.
                drawable?.setBounds(
                    0,
                    0,
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight
                )
                startText?.setCompoundDrawables(
                    null,
                    null,
                    drawable,
                    null
                )
            }
            planImage?.setImageResource(WorkoutCardHelper.getLevelImageRes(context, guideDay))
            // Numeric day names are 1-based; any other name maps to the first day
            var dayNumber = day.name
            // A day named "5" maps to index 4.
            val dayIndex = if (TextUtils.isDigitsOnly(dayNumber)) {
                dayNumber.toInt() - 1
            } else 0
            // Edited actions replace the day's default list when present
            val planState: List<ActionListVo> =
                EditedWorkoutPlanSp(
                    PlanUtils.getPlanId(
                        context,
                        guideDay
                    ), dayIndex
                ).getPlanActions().filterNotNull()
            // The day's default actions are used only when no edited actions are saved for this
            // plan and day.
            val actionList = if (planState.isEmpty()) day.dayList else planState
            // Duration and the subtitle's action count both come from the same chosen list, so
            // they match.
            val duration = ExerciseUtils.calculateTotalDuration(context, actionList, false)
            subtitleText?.text = WorkoutCardHelper.getDaySubtitle(context, day, actionList.size.toString(), duration)
            startContainer?.setOnClickListener {
                EventLogger2.logGroupTwelve(StringDecoder.decode("", ""))
                trackClick()
                // Casting assumes the holder's context is an Activity.
                WorkoutCardHelper.openCard(
                    context as Activity,
                    plan,
                    7
                )
            }
            // Tapping anywhere else on the card opens PlanActivity for this level plan.
            itemView.setOnClickListener {
                EventLogger2.logGroupTwelve(StringDecoder.decode("", ""))
                trackClick()
                val intent = Intent(context, PlanActivity::class.java)
                intent.putExtra(StringDecoder.decode("", ""), guideDay)
                intent.putExtra(StringDecoder.decode("", ""), 7)
                intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                context.startActivity(intent)
                // The slide transition is applied only when the context can own one.
                if (context is Activity) {
                    context.overridePendingTransition(
                        R.anim.td_slide_in_right,
                        R.anim.td_slide_out_left
                    )
                }
            }
        }
    }

    override fun reload() {
        // Binding happens after the IO work returns, on the main dispatcher, so views are touched
        // only on the UI thread.
        CoroutineScope(Dispatchers.Main).launch {
            val planItem = withContext(Dispatchers.IO) {
                WorkoutCardHelper.getProgressCard(
                    context,
                    WorkoutProgressUtils.getSavedProgressIndex(context)
                )
            }
            bindPlan(planItem)
        }
    }
}
