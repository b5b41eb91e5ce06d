/*
 * Tests that the web screen loads the URL from its EXTRA_URL extra with JavaScript on, and
 * finishes at once when started without one.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.content.Intent
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    @Test
    fun showsThePageItIsGiven() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java)
            .putExtra(WebActivity.EXTRA_URL, "https://example.org/bmi")
        val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()

        val webView = activity.findViewById<WebView>(R.id.web_view)
        // The shadow records the last URL given to loadUrl, which shows the extra was passed on
        // unchanged.
        assertEquals("https://example.org/bmi", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
    }

    @Test
    fun withoutAPageItCloses() {
        // Started with no extras at all, the screen must already be finishing after setup.
        val activity = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
    }
}
