/*
 * Checks that the delete popup dims the activity window while it is open. A click on its delete
 * text should run the confirm callback once, close the popup and restore full window alpha.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class DeletePopupHelperTest {

    @Test
    fun deleteConfirmsClosesAndUndimsTheScreen() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val anchor = View(activity)
        // The anchor is attached and the main looper idled so the anchor is laid out before the
        // popup is shown against it.
        activity.setContentView(anchor)
        shadowOf(Looper.getMainLooper()).idle()
        var confirmed = 0

        val popup = DeletePopupHelper.showDeletePopup(activity, anchor) { confirmed++ }

        assertTrue(popup.isShowing)
        // A delta of 0 means the alpha must be exactly 0.7 while the popup shows.
        assertEquals(0.7f, activity.window.attributes.alpha, 0f)
        popup.contentView.findViewById<TextView>(R.id.delete_tv).performClick()
        assertEquals(1, confirmed)
        // After the click the popup is closed and the window is back at alpha 1.0.
        assertFalse(popup.isShowing)
        assertEquals(1.0f, activity.window.attributes.alpha, 0f)
    }
}
