/*
 * Each show() builds and shows a new AlertDialog from the constructor's context; OK calls
 * onConfirm, Cancel only closes.
 */
package app.ui.dialogs

import android.app.AlertDialog
import android.content.Context
import yoga.beginners.workout.dailyyoga.weightloss.R

/** Asks whether to finish the challenge with the time done so far. */
class ResultDialog(private val context: Context) {

    interface ResultDialogListener {
        fun onConfirm()
        fun onDismiss()
    }

    private var listener: ResultDialogListener? = null

    fun setListener(listener: ResultDialogListener?) {
        this.listener = listener
    }

    /**
     * The dismiss listener fires on every close, so an OK press yields onConfirm and then
     * onDismiss, while a back press gives only onDismiss.
     */
    fun show() {
        AlertDialog.Builder(context)
            .setTitle(R.string.challenge_result_title)
            .setMessage(R.string.challenge_result_message)
            .setPositiveButton(android.R.string.ok) { _, _ -> listener?.onConfirm() }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener { listener?.onDismiss() }
            .show()
    }
}
