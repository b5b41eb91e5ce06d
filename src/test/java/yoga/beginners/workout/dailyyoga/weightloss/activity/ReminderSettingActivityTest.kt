package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.app.AlarmManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ListView
import app.bmi.ReminderDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.ReminderPref
import yoga.beginners.workout.dailyyoga.weightloss.utils.reminder.ReminderItem

@RunWith(RobolectricTestRunner::class)
class ReminderSettingActivityTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun startWithoutReminders() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // the preference object outlives a test: start from an empty list
        ReminderPref.reminderItems = mutableListOf()
    }

    private fun reminderAlarms(activity: ReminderSettingActivity) =
        shadowOf(activity.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .filter { shadowOf(it.operation).savedIntent.action == "yoga.beginners.workout.dailyyoga.weightloss.reminder" }

    @Test
    fun addedReminderIsSavedAndItsAlarmSet() {
        val activity = Robolectric.buildActivity(ReminderSettingActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.btn_add).performClick()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("SetReminderDialog") as ReminderDialogFragment
        dialog.requireView().findViewById<View>(R.id.button_ok).performClick()
        idle()

        val saved = ReminderPref.reminderItems
        assertEquals(1, saved.size)
        assertTrue(saved[0].isSelected)
        assertTrue(saved[0].repeat.all { it })
        assertEquals(1, reminderAlarms(activity).size)
    }

    @Test
    fun withoutTheExactAlarmPermissionAddOpensTheSystemScreen() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        val activity = Robolectric.buildActivity(ReminderSettingActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.btn_add).performClick()
        idle()

        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(activity).nextStartedActivity.action)
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("SetReminderDialog"))
    }

    @Test
    fun deletedReminderIsRemoved() {
        val item = ReminderItem().apply {
            hour = 20
            minute = 0
            isSelected = true
            repeat.fill(true)
        }
        ReminderPref.reminderItems = mutableListOf(item)
        val activity = Robolectric.buildActivity(ReminderSettingActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.reminder_list)

        val row = list.adapter.getView(0, null, list)
        row.findViewById<View>(R.id.btn_delete).performClick()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertEquals(0, ReminderPref.reminderItems.size)
        assertEquals(0, list.adapter.count - list.footerViewsCount)
        assertEquals(0, reminderAlarms(activity).size)
    }

    @Test
    fun leavingWithoutAChangeKeepsTodaysArrivedReminder() {
        val arrived = System.currentTimeMillis()
        ReminderPref.reminderTimestamps = mutableListOf(arrived)

        Robolectric.buildActivity(ReminderSettingActivity::class.java).setup().destroy()

        assertEquals(listOf(arrived), ReminderPref.reminderTimestamps)
    }
}
