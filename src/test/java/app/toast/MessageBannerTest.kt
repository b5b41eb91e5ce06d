/*
 * Checks that MessageBanner keeps at most one banner in a parent at a time and later takes it
 * away. A second call made while a banner is showing adds no view and leaves the first text in
 * place. After the main looper runs for ten simulated seconds, the banner view is gone.
 */
package app.toast

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import yoga.beginners.workout.dailyyoga.weightloss.R
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MessageBannerTest {

    @Test
    fun bannerShowsOnceThenLeaves() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = FrameLayout(activity)
        activity.setContentView(parent)

        MessageBanner.showSuccess(activity, parent, "Saved", false)
        // Sent while "Saved" is still showing, so the child count of 1 and the unchanged text show
        // that this call put nothing new into the parent.
        MessageBanner.showAlert(activity, parent, "Second", false)
        assertEquals(1, parent.childCount)
        assertEquals("Saved", parent.findViewById<TextView>(R.id.tv_msg).text.toString())

        // The clock moves forward in two steps of five seconds, and the test expects the banner's
        // removal to have run by the end of the second step.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertNull(parent.findViewById(R.id.ly_my_message))
    }
}
