/*
 * Builds a plain AlertDialog each time the fragment creates its dialog and passes every choice on
 * to the listener; with no listener set, the buttons only close the dialog.
 */
package app.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import yoga.beginners.workout.dailyyoga.weightloss.R

/** Asks whether to leave the challenge: quit, finish it now, or keep going (and whether to keep the record). */
class ExitDialog : DialogFragment() {

    interface ExitDialogListener {
        fun onOptionChanged(deleteRecord: Boolean)
        fun onExit()
        fun onInterrupt()
        fun dismiss()
    }

    /**
     * A plain field, not kept in the fragment's arguments or saved state, so a recreated fragment
     * has no listener until setListener is called again.
     */
    private var listener: ExitDialogListener? = null

    fun setListener(listener: ExitDialogListener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.challenge_exit_title)
            .setMultiChoiceItems(arrayOf(getString(R.string.challenge_exit_delete_record)), booleanArrayOf(false)) { _, _, checked ->
                listener?.onOptionChanged(checked)
            }
            .setPositiveButton(R.string.challenge_exit_quit) { _, _ -> listener?.onExit() }
            .setNeutralButton(R.string.challenge_exit_finish) { _, _ -> listener?.onInterrupt() }
            .setNegativeButton(R.string.challenge_exit_keep, null)
            .create()

    /**
     * Runs on every close, after a button's own handler, so dismiss is the listener's one call for
     * all ways out.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.dismiss()
    }
}
