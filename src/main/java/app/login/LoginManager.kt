/*
 * A single shared object that runs one login attempt at a time. startLogin saves the caller's
 * callback, builds a provider and attaches it with the internal authCallback, then shows a
 * progress dialog either at once or when the provider fires its listener. The provider reports
 * back through authCallback, which forwards the result to the caller, logs it and then calls
 * clearSession to dismiss the dialog, drop the callback and detach the provider. The provider is
 * held in a field, so activity results only reach it through onActivityResult while a login is in
 * progress. Calling startLogin again replaces the saved callback and provider.
 */
package app.login

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import analytics.EventLogger
import com.google.firebase.auth.FirebaseUser
import yoga.beginners.workout.dailyyoga.weightloss.base.MainApplication

object LoginManager {
    private var progressDialog: ProgressDialog? = null
    private var provider: AuthProvider? = null
    private var callback: LoginCallback? = null

    /**
     * The provider is given this callback rather than the caller's, so logging and cleanup still
     * happen when the caller passes null.
     */
    private val authCallback = object : LoginCallback {
        override fun onError(e: Exception) {
            callback?.onError(e)
            if (e is LoginException) {
                logEvent("login_error", "${e.javaClass} ${e.message}")
            }
            LoginLogger.logInfo("LoginManager onError:" + e.message)
            // Cleanup runs after the caller is told, because clearSession sets callback to null.
            clearSession()
        }

        override fun onSuccess(user: FirebaseUser) {
            callback?.onSuccess(user)
            // postValue lets this update run from a thread other than the main one.
            MainApplication.loginState.postValue(true)
            EventLogger.logEvent(provider?.activity, "login_success", "")
            LoginLogger.logInfo("LoginManager onSuccess")
            clearSession()
        }

        override fun onCancel() {
            callback?.onCancel()
            clearSession()
            LoginLogger.logInfo("LoginManager onCancel")
        }
    }

    public fun startLogin(activity: Activity, type: LoginProvider, callback: LoginCallback?) {
        this.callback = callback
        this.provider = createProvider(type)
        provider?.attach(activity, authCallback)
        logEvent("login_start", "")

        LoginLogger.logInfo("LoginManager login:" + type)

        // For the other types, the dialog waits until the provider calls the listener.
        if (type == LoginProvider.GOOGLE) {
            showProgressDialog()
        } else {
            provider?.setListener(::startProgressDialog)
        }
    }

    private fun startProgressDialog() {
        showProgressDialog()
    }

    private fun showProgressDialog() {
        // If there is no provider or activity, no dialog is shown.
        val context = provider?.activity ?: return
        // Any earlier dialog is closed first, so only one is shown at a time.
        dismissDialog()
        progressDialog = ProgressDialog.show(context, null, context.getString(LoginStrings.progressMessage))
        progressDialog?.setCancelable(true)
    }

    private fun createProvider(type: LoginProvider): AuthProvider {
        return GoogleSignInAuthProvider()
    }

    fun signOut(context: Context) {
        // Each linked entry with the id "google.com" gets a provider logout before the Firebase
        // sign-out.
        getAuthInstance()?.currentUser?.providerData
            ?.let { list ->
                list.forEach { element ->
                    if (element?.providerId == "google.com") {
                        createProvider(LoginProvider.GOOGLE).logout(context)
                    }
                }
            }

        getAuthInstance()?.signOut()
        MainApplication.loginState.postValue(false)
    }

    private fun clearSession() {
        dismissDialog()
        callback = null
        provider?.detach()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        provider?.handleActivityResult(requestCode, resultCode, data)
    }

    private fun dismissDialog() {
        try {
            if (progressDialog != null) {
                // The field is cleared only when the dialog was showing, and any exception from
                // dismiss is swallowed.
                if (progressDialog?.isShowing == true) {
                    progressDialog?.dismiss()
                    progressDialog = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logEvent(title: String, detail: String) {
        // The detail is prefixed with the provider's provider value; with no provider, the message
        // begins "null, ".
        EventLogger.logEvent(provider?.activity, title, "${provider?.provider}, ${detail}")
    }
}
