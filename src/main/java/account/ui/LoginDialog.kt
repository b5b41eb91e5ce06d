/*
 * Shows a bottom sheet whose content depends on whether a user is signed in when the sheet is
 * built. The signed-in view shows name, subtitle and avatar and offers sign-out, account deletion
 * and close. The signed-out view offers Google login. Actions that open a follow-up first dismiss
 * this sheet and then open a DeleteAccountDialog wired with the stored delete callback, a sign-out
 * confirmation, or a LoginManager login flow. Login and sign-out outcomes go to the
 * SyncDialogListener given at construction, and a flag shared by all instances records whether a
 * login is running.
 */
package account.ui

import yoga.beginners.workout.dailyyoga.weightloss.utils.NetworkUtils
import common.ViewClickListener
import analytics.setOnSafeClickListener
import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.login.LoginCallback
import app.login.LoginManager
import app.login.LoginProvider
import app.login.getLastSyncKey
import app.login.getUserName
import app.login.getUserSubtitle
import app.login.isSignedIn
import app.sync.ui.SyncCardPresenter
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * 登录弹窗
 */
internal class LoginDialog(
        private val activity: Activity,
        private val loginStateListener: SyncCardPresenter.SyncDialogListener
) : BottomSheetDialog(activity, GoalPersonViewB.bottomSheetTheme) {

    /**
     * Shared by all instances: it is set true when a login starts and cleared by every
     * LoginCallback outcome.
     */
    companion object {
        private var loginInProgress: Boolean = false
        fun setLoginInProgress(value: Boolean) {
            loginInProgress = value
        }
    }

    /**
     * Kept so that the owner can close the delete dialog later through dismissDeleteDialog.
     */
    private var deleteDialog: DeleteAccountDialog? = null
    /**
     * Passed on only when a DeleteAccountDialog is created, so it must be set before the delete
     * click to take effect.
     */
    private var deleteCallback: DeleteAccountDialog.DeleteAccountCallback? = null

    init {
        setContentView(SyncLayoutIds.loginDialog)
    }

    /**
     * Runs from init, so the signed-in check below is made once; a later sign-in or sign-out does
     * not change an already built sheet.
     */
    override fun setContentView(layoutResId: Int) {
        super.setContentView(layoutResId)

        val container: View? = findViewById(ViewIds.loggedOutContainer)
        val containerLogin: View? = findViewById(ViewIds.loggedInContainer)
        val login: ImageView? = findViewById(ViewIds.close)
        val back: ImageView? = findViewById(ViewIds.loggedInClose)
        // The view under ViewIds.googleLogin is held in backView and the one under ViewIds.signOut
        // in googleLogin; the listeners below follow the ids, not the variable names.
        val backView: View? = findViewById(ViewIds.googleLogin)
        val googleLogin: View? = findViewById(ViewIds.signOut)
        val deleteAccount: View? = findViewById(ViewIds.deleteAccount)
        val loginName: TextView? = findViewById(ViewIds.userName)
        val loginNameAddition: TextView? = findViewById(ViewIds.userSubtitle)
        val loginAvatar: ImageView? = findViewById(ViewIds.avatar)
        val logoutButton: View? = findViewById(ViewIds.loggedInDismiss)
        val logoutBack: ImageView? = findViewById(ViewIds.loggedInIcon)

        if (isSignedIn()) {
            container?.visibility = View.GONE
            containerLogin?.visibility = View.VISIBLE

            back?.setOnClickListener { onDismissClick(it) }

            deleteAccount?.setOnClickListener(object : ViewClickListener() {
                override fun onSingleClick(v: View?) {
                    onDeleteAccountClick()
                }
            })

            loginName?.text = getUserName()
            if (loginAvatar != null) {
                // Loads whatever getLastSyncKey returns as the avatar source, cropped to a circle,
                // with the placeholder shown until it loads.
                Glide.with(context).load(getLastSyncKey())
                        .placeholder(ImageRes.avatarPlaceholder).circleCrop().dontAnimate().into(loginAvatar)
            }

            val userAddition = getUserSubtitle()
            // A null or empty subtitle hides its row instead of leaving a blank line.
            if (userAddition.isNullOrEmpty()) {
                loginNameAddition?.visibility = View.GONE
            } else {
                loginNameAddition?.visibility = View.VISIBLE
                loginNameAddition?.text = userAddition
            }

            googleLogin?.setOnSafeClickListener { onSignOutClick(it) }

            logoutButton?.setOnSafeClickListener { onCancelClick(it) }

            logoutBack?.setImageResource(ImageRes.loggedInIcon)
        } else {
            container?.visibility = View.VISIBLE
            containerLogin?.visibility = View.GONE
            login?.setOnClickListener { onCloseClick(it) }
            backView?.setOnSafeClickListener { onGoogleLoginClick(it) }
        }
    }

    private fun onSignOutClick(view: View?) {
        showSignOutDialog()
    }

    private fun onCancelClick(view: View?) {
        dismiss()
    }

    private fun onCloseClick(view: View?) {
        dismiss()
    }

    private fun onDismissClick(view: View?) {
        dismiss()
    }

    private fun onDeleteAccountClick() {
        showDeleteAccountDialog()
    }

    private fun showDeleteAccountDialog() {
        dismiss()
        // The sheet is dismissed before the new dialog is built, and the new dialog replaces any
        // earlier reference.
        deleteDialog = DeleteAccountDialog(activity).apply {
            setCallback(deleteCallback)
            deleteDialog = this
            show()
        }
    }

    private fun onGoogleLoginClick(view: View?) {
        loginWithProvider(LoginProvider.GOOGLE)
    }

    private fun loginWithProvider(provider: LoginProvider) {
        // With no network a toast is shown and the sheet stays open; nothing else changes.
        if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, StringRes.noNetwork, Toast.LENGTH_SHORT).show()
            return
        }
        dismiss()
        loginInProgress = true
        // Each outcome calls a different listener method (success calls onDismissed, error calls
        // onSignedOut, cancel calls onSyncRetry) and then clears the in-progress flag.
        LoginManager.startLogin(activity, provider, object : LoginCallback {
            override fun onSuccess(user: com.google.firebase.auth.FirebaseUser) {
                loginStateListener.onDismissed()
                setLoginInProgress(false)
            }

            override fun onError(e: Exception) {
                loginStateListener.onSignedOut()
                setLoginInProgress(false)
            }

            override fun onCancel() {
                loginStateListener.onSyncRetry()
                setLoginInProgress(false)
            }
        })
    }

    private fun showSignOutDialog() {
        dismiss()
        // The negative button gets no listener; only the positive one reaches onSignOutConfirmed.
        ConfirmDialogBuilder(context).apply {
            setTitle(context.getString(StringRes.signOutMessage))
            setPositiveButton(context.getString(StringRes.signOutConfirm), ::onSignOutConfirmed)
            setNegativeButton(context.getString(StringRes.signOutCancel), null)
            show()
        }
    }

    private fun onSignOutConfirmed(di: DialogInterface?, i: Int) {
        // Signs out through LoginManager and then notifies the listener through onSignedIn.
        LoginManager.signOut(context)
        loginStateListener.onSignedIn()
    }

    /**
     * Has an effect only after showDeleteAccountDialog has created a dialog.
     */
    fun dismissDeleteDialog() {
        deleteDialog?.dismiss()
    }

    fun setDeleteCallback(callback: DeleteAccountDialog.DeleteAccountCallback?) {
        deleteCallback = callback
    }
}
