package app.reminder

import android.app.PendingIntent
import android.content.Intent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.activity.SplashActivity

/** The reminder notifications: a tap on each opens the app with that notification's own extras. */
@RunWith(RobolectricTestRunner::class)
class ReminderNotifierTest {

    private val context = RuntimeEnvironment.getApplication()

    /** The tap of the daily reminder, as the notifier makes it (request code 0). */
    private fun reminderTap() = PendingIntent.getActivity(
        context, 0, Intent(context, SplashActivity::class.java), PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
    )

    @Test
    fun theBackgroundAlarmLeavesTheDailyRemindersTapAsItWas() {
        val notifier = ReminderNotifier(context)
        notifier.showReminderNotification(false)
        notifier.showBackgroundAlarmNotification("Time for yoga")

        assertTrue(shadowOf(reminderTap()).savedIntent.getBooleanExtra(ReminderNotifier.EXTRA_FROM_NOTIFICATION, false))
    }
}
