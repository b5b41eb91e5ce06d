/*
 * Shows a bottom sheet that asks the user to confirm resetting the progress of one plan type. On
 * confirmation it logs an event named for the plan type, clears the saved progress for the plan id
 * that PlanUtils gives for that type, and posts a PlanChangeEvent (imported under the alias
 * PlanResetEvent). It then refreshes the host screen when that is a PlanActivity and closes. Views
 * are looked up as nullable, so a missing id simply leaves that text or button unset.
 */
package app.bmi

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import analytics.EventLogger
import app.common.StringDecoder
import app.settings.WorkoutProgressUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import plan.PlanUtils
import events.PlanChangeEvent as PlanResetEvent
import org.greenrobot.eventbus.EventBus
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.PlanActivity

class ResetPlanDialog(private val activity: Activity, private val planType: Int) :
    BottomSheetDialog(activity, R.style.PickerBottomSheetDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_reset_plan)
        findViewById<TextView?>(R.id.tv_reset_plan_title)?.text =
            context.getString(R.string.reset_this_plan) + " ?"
        findViewById<TextView?>(R.id.tv_reset_plan_des)?.text =
            context.getString(R.string.clear_progress) + ""

        findViewById<View?>(R.id.btn_reset_plan_reset)?.setOnClickListener {
            val activity = this.activity
            // When the activity is destroyed, the tap does nothing and the sheet stays open.
            if (activity.isDestroyed) {
                return@setOnClickListener
            }

            // Plan types 0, 1 and 2 each get their own decoded name. Any other type logs with an
            // empty name but still resets.
            val planName = when (this.planType) {
                0 -> StringDecoder.a("", "")
                1 -> StringDecoder.a("", "")
                2 -> StringDecoder.a("", "")
                else -> ""
            }
            EventLogger.logEvent(
                context,
                StringDecoder.a("", ""),
                planName
            )
            WorkoutProgressUtils.resetProgress(activity, PlanUtils.getPlanId(activity, planType))
            EventBus.getDefault().post(PlanResetEvent())
            // Only a PlanActivity host is refreshed directly. Other hosts rely on the posted
            // event.
            if (activity is PlanActivity) {
                activity.refreshPlan(true)
            }
            dismiss()
        }

        findViewById<View?>(R.id.btn_reset_plan_cancel)?.setOnClickListener {
            dismiss()
        }
    }
}
