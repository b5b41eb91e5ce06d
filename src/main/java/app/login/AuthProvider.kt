/*
 * Base for login providers that turn a platform sign-in into a Firebase sign-in. A subclass starts
 * its flow in attach, which stores the activity and callback. It receives the platform result in
 * handleActivityResult and passes the resulting credential to signInWithCredential. detach clears
 * both fields, so later outcomes reach no callback. signInWithCredential checks the activity, the
 * network and the FirebaseAuth instance before signing in, and reports each outcome through the
 * callback. On success it also stores the photo URL and the provider name in LoginPreferences.
 */
package app.login

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseUser

import errors.NoNetworkException

import yoga.beginners.workout.dailyyoga.weightloss.utils.NetworkUtils

abstract class AuthProvider {

    /**
     * Anyone can read these, but only attach and detach write them. The sign-in completion
     * listener is bound to this activity.
     */
    var activity: Activity? = null
        private set
    var callback: LoginCallback? = null
        private set

    /**
     * Optional hook run once per sign-in attempt. It runs after the activity and network checks
     * pass and before FirebaseAuth is fetched.
     */
    private var listener: (() -> Unit)? = null

    abstract val provider: LoginProvider

    abstract fun logout(context: Context)

    abstract fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    open fun attach(activity: Activity, callback: LoginCallback?) {
        this.activity = activity
        this.callback = callback
    }

    fun detach() {
        this.activity = null
        this.callback = null
    }

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    fun signInWithCredential(credential: AuthCredential) {
        // Copied to a local so the null check, the network check and the completion listener all
        // use the same activity, even if detach clears the field meanwhile.
        val activity = this.activity
        if (activity == null) {
            callback?.onError(LoginException("context is null"))
            LoginLogger.logInfo("signInFirebase context is null")
            return
        }
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            callback?.onError(NoNetworkException())
            LoginLogger.logInfo("signInFirebase no network")
            return
        }
        listener?.invoke()
        val mAuth = getAuthInstance()

        if (mAuth == null) {
            callback?.onError(LoginException("Get auth instance error"))
            LoginLogger.logInfo("signInFirebase Get auth instance error")
            return
        }
        val self = this

        // The listener is registered with the activity, so under the Tasks API it is removed when
        // that activity stops. Callback reads happen at completion, so a detach before then
        // silences them.
        mAuth.signInWithCredential(credential).addOnCompleteListener(activity) { task ->
            if (task.isSuccessful) {
                val user = mAuth.currentUser
                if (user == null) {
                    callback?.onError(LoginException("Auth with ${self.provider.name} user return null"))
                    LoginLogger.logInfo("signInFirebase Auth with ${self.provider.name} user return null")
                    return@addOnCompleteListener
                }
                saveUserPhoto(activity, user)
                // Stored as the enum constant name, which getCurrentProvider later parses back
                // with LoginProvider.valueOf.
                LoginPreferences.setPlatformType(self.provider.name)
                callback?.onSuccess(user)
                LoginLogger.logInfo("signInFirebase success")
            } else {
                // With no exception the reason is empty and the message ends in "failed:". An
                // exception whose message is null is interpolated as "failed:null".
                val error = if (task.getException() == null) {
                    ""
                } else {
                    task.getException()!!.message
                }
                callback?.onError(LoginException("Auth with ${self.provider.name} failed:${error}"))
                LoginLogger.logInfo("signInFirebase Auth with ${self.provider.name} failed:${error}")
            }
        }
    }

    private fun saveUserPhoto(activity: Activity, user: FirebaseUser) {
        var photoUrl = ""
        if (user.photoUrl != null) {
            val defaultUrl = user.photoUrl.toString()
            // 优先使用 Google 账号提供的头像地址
            val googleProfile = user.providerData.find {
                it.providerId == "google.com"
            }
            photoUrl = if (googleProfile != null) {
                googleProfile.photoUrl?.toString() ?: ""
            } else {
                defaultUrl
            }
            photoUrl.replace("", "")
        }

        // Also runs when the account has no photo URL, which overwrites any earlier stored value
        // with an empty string.
        LoginPreferences.setUserPhotoUrl(photoUrl)
    }

}
