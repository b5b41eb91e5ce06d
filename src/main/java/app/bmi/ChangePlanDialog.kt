/*
 * Centered confirmation dialog for one plan item. create builds it and fills the layout, and
 * onStart sizes the window. The yes button reports the item's courseId to the SelectionCallback
 * before closing, while cancel only closes.
 */
package app.bmi

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import app.calendar.PlanItem
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.utils.capitalizeFirst

class ChangePlanDialog(
    context: Context,
    private val plan: PlanItem,
    private val listener: SelectionCallback?
) : Dialog(context) {
    
    interface SelectionCallback {
        fun onSelected(index: Int)
    }
    
    override fun onStart() {
        super.onStart()
        applyWindowStyle()
    }
    
    private fun onCancelClick(v: View) {
        dismiss()
    }
    
    private fun onConfirmClick(v: View) {
        // The courseId is what the callback receives as the selected index.
        listener?.onSelected(plan.courseId)
        dismiss()
    }
    
    fun setupContent() {
        // Not cancelable, so the back press does not close it; only the two buttons do.
        setCancelable(false)
        setContentView(R.layout.dialog_change_plan)
        
        findViewById<TextView>(R.id.tv_title).text = CourseRecommender.getTitle(context, plan.courseId)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { onCancelClick(it) }
        
        findViewById<TextView>(R.id.tv_yes).apply {
            // The string is lowercased and then its first letter capitalised, so YES would show as
            // Yes.
            text = this@ChangePlanDialog.context.getString(R.string.yes).lowercase().capitalizeFirst()
            setOnClickListener { onConfirmClick(it) }
        }
    }
    
    private fun applyWindowStyle() {
        window?.apply {
            setBackgroundDrawableResource(R.color.transparent)
            // Full width, content height and centered; the transparent background lets the
            // layout's own drawable show.
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
        }
    }
    
    companion object {
        fun create(context: Activity, item: PlanItem, listener: SelectionCallback?): ChangePlanDialog {
            return ChangePlanDialog(context, item, listener).apply { setupContent() }
        }
    }
}
