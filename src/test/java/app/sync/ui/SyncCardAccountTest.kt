/*
 * Drives SyncCardView through Google sign-in, sign-out and account deletion using FirebaseAuth and
 * Google Sign-In objects. The card's listeners record callbacks as strings, and views are found by
 * ViewIds on the card's root. Sign-in goes through the login button, the provider dialog, an
 * activity started for result 30001, and then LoginManager.onActivityResult with the account. The
 * other tests sign in directly through FirebaseAuth before opening the card. Every test signs out
 * afterwards because the FirebaseAuth instance is shared.
 */
package app.sync.ui

import account.ui.DeleteAccountDialog
import account.ui.ViewIds
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Base64

/** Sign in with Google, sign out and delete the account, from the Me tab's sync card. */
@RunWith(RobolectricTestRunner::class)
class SyncCardAccountTest {

    /**
     * Callbacks from the card's listeners, in the order they fire.
     */
    private val events = mutableListOf<String>()
    private lateinit var activity: AppCompatActivity
    private lateinit var card: SyncCardView

    /**
     * Tests that sign in directly do so before calling this and expect the card to show the
     * signed-in layout at once.
     */
    private fun openCard() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        card = SyncCardView(activity, object : SyncCardView.LoginStateListener {
            override fun onSignedIn() { events += "signedIn" }
            override fun onSignedOut() { events += "signedOut" }
            override fun onSyncRetry() { events += "syncRetry" }
            override fun onDismissed() { events += "dismissed" }
        }, object : SyncCardPresenter.SyncDataViewHandler {
            override fun onClick() { events += "sync" }
        })
        activity.setContentView(card.getView())
    }

    /** A Google ID token (a JWT) naming the user; its signature is not checked by the stand-in. */
    private fun idToken(uid: String, name: String, email: String): String {
        // The token has three base64url parts without padding: a header, a payload with sub, name
        // and email claims, and a fixed last part.
        val enc = Base64.getUrlEncoder().withoutPadding()
        val payload = """{"sub":"$uid","name":"$name","email":"$email"}"""
        return enc.encodeToString("{\"alg\":\"RS256\"}".toByteArray()) + "." +
            enc.encodeToString(payload.toByteArray()) + ".sig"
    }

    private fun signInDirectly() {
        FirebaseAuth.getInstance()
            .signInWithCredential(GoogleAuthProvider.getCredential(idToken("42", "Ada Lovelace", "ada@example.com"), null))
    }

    private fun view(id: Int): View = card.getView().findViewById(id)

    /**
     * Drains the main looper so that callbacks posted there by FirebaseAuth and the card run
     * before the checks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun signOut() {
        // The FirebaseAuth instance is shared across the process; signing out keeps one test's
        // user from carrying into the next.
        FirebaseAuth.getInstance().signOut()
    }

    @Test
    fun signInWithGoogleShowsTheUserOnTheCard() {
        openCard()
        assertEquals(View.VISIBLE, view(ViewIds.loggedOut).visibility)

        view(ViewIds.login).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.googleLogin).performClick()
        // LoginManager starts the Google sign-in screen with request code 30001, and the same code
        // must be handed back to onActivityResult below.
        assertEquals(30001, shadowOf(activity).nextStartedActivityForResult.requestCode)

        // Google Sign-In answers with the chosen account; the host hands the result on.
        val account = GoogleSignInAccount.zaa(
            "42", idToken("42", "Ada Lovelace", "ada@example.com"), "ada@example.com", "Ada Lovelace",
            null, null, null, Long.MAX_VALUE / 1000, "42", emptySet()
        )
        // The result goes straight to LoginManager with the account under the extra
        // "googleSignInAccount", as a hosting activity would pass it on.
        LoginManager.onActivityResult(30001, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        idle()

        // The Firebase user id is the token's sub, "42".
        assertEquals("42", FirebaseAuth.getInstance().currentUser!!.uid)
        assertEquals(View.VISIBLE, view(ViewIds.loggedIn).visibility)
        assertEquals("Ada Lovelace", (view(ViewIds.name) as TextView).text.toString())
        assertEquals("Not synced yet", (view(ViewIds.time) as TextView).text.toString())
        assertEquals(listOf("dismissed"), events)
    }

    @Test
    fun cancelledGoogleSignInLeavesTheUserSignedOut() {
        openCard()
        view(ViewIds.login).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.googleLogin).performClick()

        // A cancelled result with no data leaves no user, and the card reports a sync retry.
        LoginManager.onActivityResult(30001, Activity.RESULT_CANCELED, null)
        idle()

        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(View.VISIBLE, view(ViewIds.loggedOut).visibility)
        assertEquals(listOf("syncRetry"), events)
    }

    @Test
    fun signOutAfterConfirmingShowsTheSignedOutCard() {
        signInDirectly()
        openCard()
        assertEquals(View.VISIBLE, view(ViewIds.loggedIn).visibility)

        view(ViewIds.logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.signOut).performClick()
        // The confirmation is an appcompat AlertDialog, and the framework constant BUTTON_POSITIVE
        // has the same value, DialogInterface.BUTTON_POSITIVE.
        val confirm = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(View.VISIBLE, view(ViewIds.loggedOut).visibility)
        assertEquals(listOf("signedIn"), events)
    }

    @Test
    fun deletingTheAccountReportsSuccessAndSignsOut() {
        signInDirectly()
        openCard()
        // The delete callback is set before the settings dialog opens, so the outcome of the
        // deletion reaches it.
        card.setSyncDataListener(object : DeleteAccountDialog.DeleteAccountCallback {
            override fun onSuccess() { events += "deleted" }
            override fun onFailure(e: Exception?) { events += "failed" }
            override fun onReauthRequired() { events += "reauth" }
        })

        view(ViewIds.settings).performClick()
        // Settings, delete and confirm each open a new dialog, and each is found as the latest
        // one.
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.deleteAccount).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.deleteConfirm).performClick()
        idle()

        assertEquals(listOf("deleted"), events)
        assertNull(FirebaseAuth.getInstance().currentUser)
    }
}
