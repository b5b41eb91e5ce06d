/*
 * Drives RateDialog inside a real activity. A star is tapped by view id, then the action button,
 * and the main looper is drained after each click. One RateListener records every callback as a
 * string in the order it fires. The tests can then check both the sequence of events and the path
 * the rating took: a feedback request for three stars, or a store Intent for five.
 */
package app.rate

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import config.RateConfig
import listener.RateListener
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
class RateDialogTest {

    /**
     * One entry per listener callback, in firing order; it is shared by both dialogs a test may
     * open.
     */
    private val events = mutableListOf<String>()
    private val listener = object : RateListener {
        override fun onShown() { events += "shown" }
        override fun onDismissed() { events += "dismissed" }
        override fun onRatingSelected(rating: Int) { events += "rating $rating" }
        override fun onFeedbackRequested(rating: Int) { events += "feedback $rating" }
    }
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * storePackage becomes the package of the view Intent, so the link opens only in that app.
     */
    private val settings = RateConfig().apply {
        title = "Do you like the app?"
        storeUrl = "https://store.example/details?id=app"
        storePackage = "com.android.vending"
    }

    /**
     * Clicks, then idles the main looper so that work the dialog posts, such as dismissing or
     * starting an activity, has run before any assertion.
     */
    private fun Dialog.tap(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun lowRatingAsksForFeedback() {
        val dialog = RateDialog().showDialog(activity, settings, listener)
        val action = dialog.findViewById<TextView>(R.id.lib_rate_button)
        // The action button starts disabled and is enabled only once a star is picked.
        assertFalse(action.isEnabled)

        dialog.tap(R.id.lib_rate_star_3)
        assertTrue(action.isEnabled)
        dialog.tap(R.id.lib_rate_button)

        assertFalse(dialog.isShowing)
        // With three stars the rating is reported first, then feedback is requested with the same
        // value, then the dialog closes; no activity is started.
        assertEquals(listOf("shown", "rating 3", "feedback 3", "dismissed"), events)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun fiveStarsOpenTheStorePage() {
        val dialog = RateDialog().showDialog(activity, settings, listener)
        dialog.tap(R.id.lib_rate_star_5)
        dialog.tap(R.id.lib_rate_button)

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse(settings.storeUrl), intent.data)
        assertEquals("com.android.vending", intent.`package`)
        // Five stars take the store path, so no feedback callback is recorded.
        assertFalse(events.any { it.startsWith("feedback") })
    }
}
