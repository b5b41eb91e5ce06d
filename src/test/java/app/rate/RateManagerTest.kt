/*
 * Checks RateManager with its default store settings from show() to the store link. The dialog
 * shows the library's own title string, and a five-star rating reports 5 and opens this app's
 * Google Play details page. The dialog is found through ShadowDialog.getLatestDialog() rather than
 * through a returned reference.
 */
package app.rate

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import listener.RateListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class RateManagerTest {

    @Test
    fun fiveStarsOpenThisAppsPlayStorePage() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val ratings = mutableListOf<Int>()
        // The two false flags are passed as they stand.
        val manager = RateManager(activity, false, false)
        manager.setCancelableOnTouch(true)
        manager.show(activity, object : RateListener {
            override fun onShown() {}
            override fun onDismissed() {}
            override fun onRatingSelected(rating: Int) { ratings += rating }
            override fun onFeedbackRequested(rating: Int) {}
        })

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.lib_rate_title), dialog.findViewById<TextView>(R.id.lib_rate_title).text)
        dialog.findViewById<View>(R.id.lib_rate_star_5).performClick()
        // Both clicks happen before a single idle, so any work they post runs there, before the
        // checks.
        dialog.findViewById<View>(R.id.lib_rate_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(5), ratings)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The URL is built from activity.packageName. For a package "x.y" it is the details URL
        // ending in "?id=x.y".
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName), intent.data)
        assertEquals(RateManager.googlePlayPackage, intent.`package`)
    }
}
