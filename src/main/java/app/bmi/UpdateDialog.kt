/*
 * Centered notice with a single continue button. create fills the layout and onStart sizes the
 * window. Every close goes through the overridden dismiss, which calls onDismiss, whether it comes
 * from the button or from a back press, since the dialog is cancelable.
 */
package app.bmi

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import app.listener.ViewClickListener
import yoga.beginners.workout.dailyyoga.weightloss.R

class UpdateDialog(
    context: Context, 
    val listener: DismissCallback?
) : Dialog(context) {
    
    interface DismissCallback {
        fun onContinue()
        fun onDismiss()
    }
    
    override fun dismiss() {
        // Runs on every close, so the button path calls onContinue and then onDismiss.
        listener?.onDismiss()
        super.dismiss()
    }
    
    override fun onStart() {
        super.onStart()
        applyWindowStyle()
    }
    
    fun closeDialog() {
        dismiss()
    }
    
    private fun setupContent() {
        // Cancelable, so a back press cancels the dialog, which ends in dismiss and so still
        // reports onDismiss.
        setCancelable(true)
        setContentView(R.layout.dialog_workout_update)
        
        findViewById<TextView>(R.id.continue_button).setOnClickListener(object : ViewClickListener() {
            override fun onViewClick(view: View?) {
                listener?.onContinue()
                closeDialog()
            }
        })
    }
    
    private fun applyWindowStyle() {
        window?.apply {
            setBackgroundDrawableResource(R.color.transparent)
            // Full width, content height, centered, over a transparent background.
            val params = attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            setGravity(Gravity.CENTER)
            attributes = params
        }
    }
    
    companion object {
        fun create(context: Activity, listener: DismissCallback?): UpdateDialog {
            return UpdateDialog(context, listener).apply { setupContent() }
        }
    }
}
