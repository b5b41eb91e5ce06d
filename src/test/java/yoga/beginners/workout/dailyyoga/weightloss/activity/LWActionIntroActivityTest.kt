/*
 * Opens the preview the way the app does, through WorkoutUtils.launchWorkoutIntro, then builds the
 * preview from the exact intent that call started. It checks the title, the exercise rows, the
 * start button and the edit button. For a workout that is not on the device, the start button
 * begins a download, and the test waits for that download to fail. The start test also reads
 * PreviewWorkoutHolder, which is where the player in ActionActivityTest takes its workout from.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.avo.module.WorkoutData
import locale.LocaleHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import preview.PreviewWorkoutHolder
import testing.waitFor
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils
import testing.layOut

/** The workout preview, opened as the app's workout lists open it. */
@RunWith(RobolectricTestRunner::class)
class LWActionIntroActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useEnglish() {
        LocaleHelper.setLanguage(context, 0)
    }

    /**
     * Only id, day and name are set on the WorkoutData; asserting the intent's target guards
     * against the launcher opening another screen.
     */
    private fun preview(workoutId: Long, name: String): LWActionIntroActivity {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        val data = WorkoutData()
        data.id = workoutId
        data.day = 0
        data.name = name
        WorkoutUtils.launchWorkoutIntro(from, data, 0, "test", null, -1)
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(LWActionIntroActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(LWActionIntroActivity::class.java, intent).setup().get()
    }

    @Test
    fun thePreviewListsTheWorkoutsExercisesAndStartsThePlayer() {
        val preview = preview(55L, "Morning stretch")

        assertEquals("Morning stretch", preview.findViewById<TextView>(R.id.title_name_tv).text.toString())
        val list = preview.findViewById<RecyclerView>(R.id.ly_actionlist)
        list.layOut()
        // One row sits ahead of the seven exercises, which is why the first exercise's name is
        // read from child 1.
        assertEquals(1 + 7, list.adapter!!.itemCount)
        assertEquals("Mountain Pose", list.getChildAt(1).findViewById<TextView>(R.id.intro_item_name).text.toString())

        preview.findViewById<View>(R.id.btn_start).performClick()

        assertEquals(ActionActivity::class.java.name, shadowOf(preview).nextStartedActivity.component?.className)
        // The player takes its workout from PreviewWorkoutHolder, so the start click must leave
        // all seven exercises there.
        assertEquals(7, PreviewWorkoutHolder.getWorkout()!!.dataList.size)
    }

    /** The preview header's edit button opens the day's exercise list for editing. */
    @Test
    fun theEditButtonOpensTheExerciseListEditor() {
        val preview = preview(55L, "Morning stretch")
        val list = preview.findViewById<RecyclerView>(R.id.ly_actionlist)
        // Laying out the list first binds its rows, so a button inside a bound row can be found
        // through the activity.
        list.layOut()

        preview.findViewById<View>(R.id.iv_edit_workout_v2).performClick()

        assertEquals(EditWorkoutActivity::class.java.name, shadowOf(preview).nextStartedActivity.component?.className)
    }

    @Test
    fun aWorkoutNotOnTheDeviceIsDownloadedFirstAndAFailedDownloadCanBeTriedAgain() {
        val preview = preview(987654L, "Not here")
        val label = preview.findViewById<TextView>(R.id.text_start)
        // The device has no data for this id, so the start label offers a download instead of a
        // start.
        assertEquals(context.getString(R.string.action_download), label.text.toString())

        preview.findViewById<View>(R.id.btn_start).performClick()
        assertEquals(context.getString(R.string.downloading), label.text.toString())

        // No workout server is set here: the download fails and says so (the toast, the label and the
        // flag all change in the one failure callback on the main thread).
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(context.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast())
        assertEquals(context.getString(R.string.action_download), label.text.toString())
        // With the flag cleared, the screen can begin a new download on the next tap.
        assertTrue(!LWActionIntroActivity.isDownloadInProgress(preview))
    }
}
