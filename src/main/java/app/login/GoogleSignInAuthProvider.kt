/*
 * Google account login that feeds Firebase. attach immediately launches the Google sign-in screen
 * with request code 30001, and the host activity must forward its result to handleActivityResult.
 * That method exchanges the account's ID token for a Firebase credential and passes it to the base
 * class's signInWithCredential. Cancellation and Google API errors go straight to the callback.
 * logout builds its own client from a Context, so it does not depend on attach having run.
 */
package app.login

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.GoogleAuthProvider

class GoogleSignInAuthProvider : AuthProvider() {

    /**
     * Assigned in attach and again in logout. Reading it before either has run throws.
     */
    private lateinit var mGoogleSignInClient: GoogleSignInClient

    override fun attach(activity: Activity, callback: LoginCallback?) {
        super.attach(activity, callback)

        // Requesting the ID token is what makes account.idToken available later for the Firebase
        // credential.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(LoginStrings.clientId))
                .requestEmail()
                .requestProfile()

        LoginLogger.logInfo("login google: ${gso.build()}")
        // Only logged. The sign-in screen is launched whether or not an earlier account exists.
        val lastAccount: GoogleSignInAccount? = GoogleSignIn.getLastSignedInAccount(activity)
        if (lastAccount != null) {
            LoginLogger.logInfo("lastAccount grantedScopes: ${lastAccount.grantedScopes}")
        }

        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso.build())
        val signInIntent = mGoogleSignInClient.signInIntent
        // The result arrives in the activity's onActivityResult. This code must match the check in
        // handleActivityResult.
        activity.startActivityForResult(signInIntent, 30001)
    }

    override fun logout(context: Context) {
        try {
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(context.getString(LoginStrings.clientId))
                    .requestEmail()
                    .requestProfile()

            mGoogleSignInClient = GoogleSignIn.getClient(context, gso.build())

            // Sign-out completes asynchronously. Its outcome is only logged, and no LoginCallback
            // is told.
            mGoogleSignInClient.signOut()
                    .addOnSuccessListener({ o -> onLogoutSuccess(o) })
                    .addOnFailureListener({ e -> onLogoutFailure(e) })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            LoginLogger.logInfo("logout error: ${e.message}")
        }
    }

    private fun onLogoutSuccess(v: Void?) {
        LoginLogger.logInfo("google logout success")
    }

    private fun onLogoutFailure(e: Exception) {
        LoginLogger.logError("google logout fail ${e.message}")
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes are left to other handlers.
        if (requestCode != 30001) {
            return
        }

        // Any code other than RESULT_OK, such as the user backing out, is reported as a cancel,
        // not an error.
        if (resultCode == Activity.RESULT_OK) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException for Google-side failures. These become a
                // LoginException that carries it as the cause.
                val account = task.getResult(ApiException::class.java)
                firebaseAuthWithGoogle(account!!)
            } catch (e: ApiException) {
                e.printStackTrace()
                LoginLogger.logError("Google sign in failed: ${e.message}")
                callback?.onError(LoginException("Sign Google Failed:${e.message}", e))
            }

        } else {
            LoginLogger.logError("Google sign in result cancel: $resultCode")
            callback?.onCancel()
        }
    }

    private fun firebaseAuthWithGoogle(account: GoogleSignInAccount) {
        LoginLogger.logInfo("firebaseAuthWithGoogle:" + account.id!!)
        // The access token is passed as null, so the credential rests only on the ID token.
        val credential = GoogleAuthProvider.getCredential(account.idToken, null)

        signInWithCredential(credential)
    }

    override val provider: LoginProvider
        get() = LoginProvider.GOOGLE
}
