/*
 * Opens the terms screen through full setup, checks its title, action bar, web view and the
 * progress bar still showing, then checks that the home item finishes it.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class TermsOfUseActivityTest {

    @Test
    fun showsTheTermsPageAndClosesFromTheUpButton() {
        val activity = Robolectric.buildActivity(TermsOfUseActivity::class.java).setup().get()

        assertEquals(activity.getString(R.string.terms_of_service), activity.title.toString())
        assertNotNull(activity.supportActionBar)
        assertNotNull(activity.findViewById<WebView>(R.id.ad_consent_webview))
        assertEquals(View.VISIBLE, activity.findViewById<ProgressBar>(R.id.progress_bar).visibility)

        // A RoboMenuItem with android.R.id.home carries the up arrow's id. The handler must return
        // true and finish the activity.
        assertTrue(activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home)))
        assertTrue(activity.isFinishing)
    }
}
