package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.content.Intent
import app.reminder.ReminderNotifier
import app.settings.AppPrefs
import app.state.AppState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity

/**
 * The launcher: it hands a returning user on to the main screen (not started here: its home fragment runs the
 * licence check) with the extras it was started with, and tells it when a reminder was tapped. (A new user's way
 * to the welcome screen is tested with NewWelcomeActivity.)
 */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun launcherOpensTheMainScreenAndCloses() {
        AppPrefs.markNotNewUser(context)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(context, SplashActivity::class.java).putExtra("TAG_TAB", 6)).create().get()

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LWIndexActivity::class.java.name, next.component?.className)
        assertEquals(6, next.getIntExtra("TAG_TAB", 9))
        assertFalse(next.getBooleanExtra("from_notification", false))
        assertTrue(splash.isFinishing)
        // A new user's first start is noted for the main screen's reports
        assertEquals(AppPrefs.isNewUser(context), AppState.getInstance().isFirstLaunch)
    }

    @Test
    fun aTappedReminderReachesTheMainScreenAsFromNotification() {
        // What ReminderNotifier puts on the intent of its daily reminder
        val tap = Intent(context, SplashActivity::class.java).putExtra(ReminderNotifier.EXTRA_FROM_NOTIFICATION, true)
        AppPrefs.markNotNewUser(context)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, tap).create().get()

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LWIndexActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra("from_notification", false))
    }
}
