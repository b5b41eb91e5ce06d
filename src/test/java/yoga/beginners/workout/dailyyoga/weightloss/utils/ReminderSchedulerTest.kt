package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import monitor.LifecycleTracker
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderSchedulerTest {

    private fun field(owner: Class<*>, name: String) = owner.getDeclaredField(name).apply { isAccessible = true }

    private fun alarmScheduled() = field(ReminderScheduler::class.java, "isScheduled").getBoolean(null)

    @Before
    fun noScreenStartedAndNoAlarm() {
        // Both are process-wide; earlier tests may have left screens started or the alarm marked.
        field(ActivityTracker::class.java, "startedCount").setInt(null, 0)
        field(ReminderScheduler::class.java, "isScheduled").setBoolean(null, false)
    }

    @Test
    fun leavingTheAppSchedulesTheBackgroundAlarmAndComingBackCancelsIt() {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        LifecycleTracker.init(screen.get())

        screen.pause().stop()
        shadowOf(Looper.getMainLooper()).runToEndOfTasks()
        assertTrue(alarmScheduled())

        screen.restart().resume()
        shadowOf(Looper.getMainLooper()).runToEndOfTasks()
        assertFalse(alarmScheduled())
    }
}
