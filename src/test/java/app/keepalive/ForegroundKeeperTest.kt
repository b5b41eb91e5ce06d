/*
 * Delivers a screen-off broadcast straight to a ForegroundKeeper and checks whether it starts
 * InvisibleActivity: it does when ActivityTracker sees no activity in the foreground, and does not
 * after an activity has been set up.
 */
package app.keepalive

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.utils.ActivityTracker

@RunWith(RobolectricTestRunner::class)
class ForegroundKeeperTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun noActivityStarted() {
        // The tracker is process-wide; activities that earlier tests left started still count.
        for (name in listOf("startedCount", "foreground")) {
            // Both static fields are reset by reflection: no started activities, and not in the
            // foreground.
            ActivityTracker::class.java.getDeclaredField(name).apply { isAccessible = true }.let {
                if (name == "foreground") it.setBoolean(null, false) else it.setInt(null, 0)
            }
        }
    }

    @Test
    fun theScreenGoingOffInTheBackgroundBringsUpTheInvisibleActivity() {
        ForegroundKeeper().onReceive(app, Intent(Intent.ACTION_SCREEN_OFF))

        assertEquals(InvisibleActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun notWhileTheAppIsInTheForeground() {
        // setup() runs the activity through create, start and resume, which ActivityTracker counts
        // as the app being in the foreground.
        Robolectric.buildActivity(FragmentActivity::class.java).setup()

        ForegroundKeeper().onReceive(app, Intent(Intent.ACTION_SCREEN_OFF))

        // No activity was started from the application context.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
