/*
 * Tests the fallback screen's single path. setup() takes the activity through create, start and
 * resume, which shows the dialog. Its positive button starts the feedback form and finishes the
 * screen.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.widget.alpha.activity.FeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The screen a crashing start falls back to: a dialog that opens the feedback form or closes. */
@RunWith(RobolectricTestRunner::class)
class CrashCatchActivityTest {

    @Test
    fun sendingFeedbackOpensTheFeedbackFormAndCloses() {
        val activity = Robolectric.buildActivity(CrashCatchActivity::class.java).setup().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs whatever the click posted to the main looper, so the started activity and
        // isFinishing are read after that work.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(FeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
