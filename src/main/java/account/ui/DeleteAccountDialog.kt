/*
 * Shows a bottom sheet that confirms, then deletes, the currently signed-in Firebase user, and
 * reports the outcome through DeleteAccountCallback. A confirm click runs deleteAccount, which
 * arms a one-minute timeout on a main-thread handler, shows a progress dialog and starts the
 * delete. The completion listener, the timeout and the debug switch each end in a callback and a
 * dismiss. A request counter lets a late completion be ignored once a newer request or the timeout
 * has replaced it. dismiss also clears pending handler work and the progress dialog.
 */
package account.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import common.ViewClickListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.auth.FirebaseAuth
import logging.Logger

class DeleteAccountDialog(private val activity: Activity) : BottomSheetDialog(activity, GoalPersonViewB.bottomSheetTheme) {

    private var progressDialog: ProgressDialog? = null
    private var callback: DeleteAccountCallback? = null
    /**
     * Set to 1 or 0 from the last completed task and read only inside handleDeleteResult.
     */
    private var deleteSuccess = 0
    /**
     * Incremented by each delete attempt and by the timeout; a completion is handled only if the
     * value it captured still matches.
     */
    private var deleteRequest = 0
    /**
     * Main-looper handler used only for the timeout, so onTimeout runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        setContentView(SyncLayoutIds.deleteAccountDialog)
    }

    /**
     * Overridden so that the buttons are wired whenever a layout is set, including the one set
     * from init; a view missing from the layout is left without a listener.
     */
    override fun setContentView(layoutResId: Int) {
        super.setContentView(layoutResId)

        val deleteButton: View? = findViewById(ViewIds.deleteConfirm)
        deleteButton?.setOnClickListener(object : ViewClickListener() {
            override fun onSingleClick(v: View?) {
                onDeleteClick()
            }
        })

        val noButton: View? = findViewById(ViewIds.deleteCancel)
        noButton?.setOnClickListener(object : ViewClickListener() {
            override fun onSingleClick(v: View?) {
                dismiss()
            }
        })

        val close: ImageView? = findViewById(ViewIds.close)
        close?.setOnClickListener { onCancelClick(it) }
    }

    private fun onDeleteClick() {
        deleteAccount()
    }

    private fun onCancelClick(view: View?) {
        dismiss()
    }

    /**
     * Debug switch: when set, skips the deletion and reports that re-authentication is required.
     * @return true if the switch is on
     */
    private fun checkErrorCaseSwitch(): Boolean {
        try {
            // Reads a private boolean preference; when it is true, the real delete is skipped and
            // the re-auth path is taken instead. Any exception while reading is swallowed and
            // treated as the switch being off.
            val sharedPreferences = context.getSharedPreferences("thirtyDayFit", Context.MODE_PRIVATE)
            if (sharedPreferences.getBoolean("sp_delete_error_case_switch", false)) {
                handler.removeCallbacksAndMessages(null)
                dismiss()
                callback?.onReauthRequired()
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }

    private fun deleteAccount() {
        // Clears any earlier timeout before arming a new one, so only the latest request can time
        // out.
        handler.removeCallbacksAndMessages(null)
        // Example: the first attempt captures 1; if the timeout fires, deleteRequest becomes 2,
        // and the later completion for 1 is dropped.
        val request = ++deleteRequest
        // 1000 * 60 = 60,000 ms, one minute.
        handler.postDelayed({ onTimeout() }, (1000 * 60).toLong())

        showProgressDialog()
        val errorCaseEntered = checkErrorCaseSwitch()
        if (!errorCaseEntered) {
            val currentUser = FirebaseAuth.getInstance().currentUser
            // With no current user nothing is started, and the only way out is the timeout or a
            // manual dismiss.
            currentUser?.delete()
                ?.addOnCompleteListener {
                    if (request == deleteRequest) {
                        handleDeleteResult(it)
                    }
                }
        }
    }

    private fun handleDeleteResult(task: Task<*>) {
        deleteSuccess = if (task.isSuccessful) 1 else 0
        if (deleteSuccess == 0) {
            val fail = task.exception
            Logger.e("DeleteAccountDialog deleteAccount exception ${task.exception}")
            // A recent-login failure is reported through onReauthRequired rather than onFailure.
            if (fail is com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException) {
                // Need to re-authenticate
                handler.removeCallbacksAndMessages(null)
                dismiss()
                callback?.onReauthRequired()
            } else {
                handler.removeCallbacksAndMessages(null)
                dismiss()
                callback?.onFailure(fail)
            }
        } else {
            // Success
            handler.removeCallbacksAndMessages(null)
            // On success the callback runs before dismiss; on both failure paths the sheet is
            // dismissed first.
            callback?.onSuccess()
            dismiss()
        }
    }

    private fun onTimeout() {
        // Bumping the counter makes any completion that arrives afterwards fail the request check.
        deleteRequest++
        callback?.onFailure(Exception("timeout"))
        dismiss()
    }

    interface DeleteAccountCallback {
        fun onSuccess()
        fun onFailure(e: Exception?)
        fun onReauthRequired()
    }

    fun setCallback(callback: DeleteAccountCallback?) {
        this.callback = callback
    }

    private fun showProgressDialog() {
        try {
            // The progress dialog is created once per sheet and then reused; it can be cancelled
            // by the user, which this code does not observe.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(
                    activity,
                    null,
                    activity.getString(StringRes.progressMessage)
                )
                progressDialog?.setCancelable(true)
            }
            if (progressDialog != null && progressDialog!!.isShowing) {
                return
            }
            progressDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hides the progress dialog, then the sheet, then any pending timeout, in that order; an
     * exception is printed and ignored.
     */
    override fun dismiss() {
        try {
            dismissProgressDialog()
            super.dismiss()
            handler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun show() {
        try {
            super.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
