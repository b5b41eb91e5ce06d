/*
 * Checks the consent sheet's retry when no consent form is available. After the retry click and an
 * idle main looper, the sheet is closed, a toast shows the check-failed text, and consent is
 * reported as not needed.
 */
package gdpr.consent

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class GdprManagerTest {

    @Test
    fun retryingTheConsentCheckWithNoFormToShowClosesTheSheetAndSaysItFailed() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        GdprManager.showPrivacyDialog(activity, false)
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)

        sheet.findViewById<View>(R.id.consent_retry).performClick()
        // The consent check gives its answer on the main looper, so idling it delivers the result
        // before the assertions run.
        shadowOf(Looper.getMainLooper()).idle()

        // Consent is not required here, so no form loads: the check ends unsuccessfully.
        assertFalse(sheet.isShowing)
        assertEquals(activity.getString(R.string.consent_check_failed), ShadowToast.getTextOfLatestToast())
        assertFalse(GdprManager.isConsentNeeded(activity))
    }
}
