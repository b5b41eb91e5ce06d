/*
 * Inserts a finished workout row through TdWorkoutReporter, then shows ResultFragment.create for
 * an ActionData of the same course in a bare activity. The page's RecyclerView is laid out by hand
 * so its header and reminder rows can be read and clicked. Language, remote config and reminder
 * preferences live on between tests, so they are reset around each one.
 */
package app.feedback

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.reminder.ReminderUtils
import app.state.TdWorkoutReporter
import com.google.gson.avo.module.WorkoutData
import com.google.gson.avo.module.WorkoutListData
import config.RemoteConfig
import event.DismissEvent
import locale.LocaleHelper
import model.ActionData
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.LWActionIntroActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.ReminderPref
import yoga.beginners.workout.dailyyoga.weightloss.utils.reminder.ReminderItem
import yoga.beginners.workout.dailyyoga.weightloss.workout.vo.TdWorkout

/**
 * The results page of a finished workout (the content of ExerciseResultActivity, which it is shown in
 * here on its own): the workout's numbers, and "do it again" opening the workout's preview.
 */
@RunWith(RobolectricTestRunner::class)
class ResultFragmentTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useEnglish() {
        // The expected texts, such as "Exercises", are English, so the language is set before each
        // test.
        LocaleHelper.setLanguage(context, 0)
    }

    /** The remote settings outlive a test, and with them the app (and so the history) an earlier screen made them for. */
    @Before
    fun forgetRemoteConfig() {
        // Clears the static instance field by reflection, so the next access creates a new one.
        RemoteConfig::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** The player stores the finished workout 653 before the results open over a host screen. */
    private fun showResultsOfAFinishedRun(): ActivityController<AppCompatActivity> {
        val now = System.currentTimeMillis()
        // The stored run and the ActionData below share course id 653; the header's asserted
        // figures 7 and 42.3 match the 7 and 42.26 in this row.
        TdWorkoutReporter.insert(
            context, TdWorkout(now, now, 600_000L, 60_000L, 653L, 0, 2, 0, 0, 7, 7, 7, 42.26, 100.0)
        )
        val run = ActionData().apply {
            courseId = 653L
            dayIndex = 2
            workoutListData = WorkoutListData().apply { workoutDataList.add(WorkoutData().apply { id = 653L }) }
        }
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, ResultFragment.create(run)).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return host
    }

    @Test
    fun showsTheFinishedWorkoutAndDoItAgainOpensItsPreview() {
        val host = showResultsOfAFinishedRun().get()

        val list = host.findViewById<RecyclerView>(R.id.recycler_view_1)
        // Measuring and laying out the list by hand at 1080 × 4000 gives its first rows view
        // holders without waiting for a frame.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        val header = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("7", header.findViewById<TextView>(R.id.tv_workouts).text.toString())
        assertEquals("Exercises", header.findViewById<TextView>(R.id.tv_tag_workouts).text.toString())
        // 42.26 is shown with one decimal, so it rounds to 42.3.
        assertEquals("42.3", header.findViewById<TextView>(R.id.tv_cal).text.toString())

        header.findViewById<View>(R.id.btn_do_it_again).performClick()

        val preview = shadowOf(host).nextStartedActivity
        assertEquals(LWActionIntroActivity::class.java.name, preview.component?.className)
        // The preview intent carries the page's WorkoutListData as a serializable extra, and its
        // first workout keeps id 653.
        assertEquals(653L, (preview.getSerializableExtra("workout_list_data") as WorkoutListData).workoutDataList[0].id)
    }

    @Test
    fun aReminderSetAfterTheAppCameBackShowsOnThePage() {
        // ReminderPref is global, so the test starts with no reminders to make the later change
        // visible on the page.
        ReminderPref.reminderItems = mutableListOf()
        val host = showResultsOfAFinishedRun()
        // the app goes to the background and comes back
        host.pause().stop().restart().start().resume()

        // the reminder page over the results sets a reminder and closes
        ReminderPref.reminderItems = mutableListOf(ReminderItem().apply { hour = 8; minute = 30; isSelected = true })
        // The page must pick up the new reminder from this dismissal event even after the
        // background round trip; idling runs any main-looper work the event queued.
        EventBus.getDefault().post(DismissEvent(DismissEvent.DismissType.REMINDER))
        shadowOf(Looper.getMainLooper()).idle()

        val list = host.get().findViewById<RecyclerView>(R.id.recycler_view_1)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        val reminder = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_reminder_value)
        // The row must show the same summary that ReminderUtils builds from the stored 8:30
        // reminder.
        assertEquals(ReminderUtils.getInstance().getReminderSummary(context), reminder.text.toString())
        // Destroying the host and emptying the reminders keeps both from reaching the next test.
        host.pause().stop().destroy()
        ReminderPref.reminderItems = mutableListOf()
    }
}
