/*
 * Robolectric tests of the delete-account dialog's confirm button. Each callback result is
 * recorded as a string in events. The main looper's clock is moved forward with idleFor, so timers
 * run without real waiting.
 */
package account.ui

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeleteAccountDialogTest {

    /**
     * Holds callback results in the order they come, so one entry proves that exactly one result
     * came.
     */
    private val events = mutableListOf<String>()
    private val callback = object : DeleteAccountDialog.DeleteAccountCallback {
        override fun onSuccess() { events += "success" }
        override fun onFailure(e: Exception?) { events += "failure:${e?.message}" }
        override fun onReauthRequired() { events += "reauth" }
    }

    private fun openDialog(): DeleteAccountDialog {
        // A real activity, set up through resume, hosts the dialog; the callback is set before
        // show so no result can be missed.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        return DeleteAccountDialog(activity).apply {
            setCallback(callback)
            show()
        }
    }

    @Test
    fun deleteWithoutAnswerFailsAfterOneMinute() {
        val dialog = openDialog()
        dialog.findViewById<android.view.View>(ViewIds.deleteConfirm)!!.performClick()

        // Nothing after 59 s and a failure after 61 s: the timeout falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertEquals(emptyList<String>(), events)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("failure:timeout"), events)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun errorCaseSwitchAsksToSignInAgainAndStopsTheTimer() {
        val dialog = openDialog()
        // commit writes the flag at once, before the click that the test expects to read it.
        dialog.context.getSharedPreferences("thirtyDayFit", Context.MODE_PRIVATE).edit()
            .putBoolean("sp_delete_error_case_switch", true).commit()

        dialog.findViewById<android.view.View>(ViewIds.deleteConfirm)!!.performClick()
        // Two minutes is well past the timeout, so a lone "reauth" shows that the timer did not
        // fire afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))

        assertEquals(listOf("reauth"), events)
        assertFalse(dialog.isShowing)
    }
}
