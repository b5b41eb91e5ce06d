package app.login

import com.google.firebase.auth.FirebaseUser

/** The outcome of one login: signed in as [onSuccess]'s user, failed, or cancelled by the user. */
interface LoginCallback {
    fun onSuccess(user: FirebaseUser)
    fun onError(e: Exception)
    fun onCancel()
}
