package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.content.Intent
import android.os.Looper
import app.challenge.ActionViewBase
import app.challenge.BaseActionFragment
import app.challenge.BaseRestFragment
import app.settings.WorkoutProgressUtils
import app.state.TdWorkoutReporter
import com.google.gson.avo.WorkoutVo
import event.ToggleEvent
import events.QuitExerciseEvent
import events.SwitchFragEvent
import locale.LocaleHelper
import org.greenrobot.eventbus.EventBus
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
import workout.WorkoutManager
import yoga.beginners.workout.dailyyoga.weightloss.R

/** The workout player: its pages in turn, the stored session, and leaving a workout early. */
@RunWith(RobolectricTestRunner::class)
class ActionActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useEnglish() {
        LocaleHelper.setLanguage(context, 0)
        // The app has read the plans' progress (the home screen shows it) before a workout plays.
        WorkoutProgressUtils.getProgressMap(context)
    }

    /**
     * The player as the preview hands it a workout to play from the start: the workout the preview
     * shows, and the one flag the player's start leaves readable (its extras all share one hidden key).
     * It is only created, so that its pages are switched but not drawn: drawing the get-ready page
     * throws here, as it reads a list under the hidden key that the player's counters stamp with a time.
     */
    private fun player(exercises: Int): ActionActivity {
        val day = WorkoutManager.getInstance().getWorkoutVo(context, 55L, 0)!!
        PreviewWorkoutHolder.setWorkout(
            WorkoutVo(day.workoutId, day.dataList.take(exercises), day.actionFramesMap, day.exerciseVoMap)
        )
        val intent = Intent(context, ActionActivity::class.java).putExtra("", true)
        return Robolectric.buildActivity(ActionActivity::class.java, intent).create().get()
    }

    /** A page hands over, as the pages do when their part is done. */
    private fun handOver() {
        EventBus.getDefault().post(SwitchFragEvent())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aWorkoutGoesFromTheReadyPageThroughItsExercisesAndRestsToItsResults() {
        val player = player(2)
        assertTrue(player.o is ActionViewBase)

        handOver()
        assertTrue(player.o is BaseActionFragment)
        assertEquals(0, player.a.currentIndex())

        player.a.next()
        handOver()
        assertTrue(player.o is BaseRestFragment)

        handOver()
        assertTrue(player.o is BaseActionFragment)
        assertEquals(1, player.a.currentIndex())

        // The last exercise is done: the session is stored and the results open.
        handOver()
        assertTrue(player.isFinishing)
        val stored = TdWorkoutReporter.getWorkouts(context, false)
        assertEquals(1, stored.size)
        assertEquals(2, stored[0].totalExercise)
        assertEquals(2, stored[0].totalExerciseCount)
        val started = generateSequence { shadowOf(player).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(started.contains(ExerciseResultActivity::class.java.name))
    }

    @Test
    fun goingBackFromAnExerciseShowsTheExerciseBeforeWithNoRest() {
        val player = player(3)
        handOver()
        player.a.next()
        handOver()
        handOver()
        assertEquals(1, player.a.currentIndex())

        player.a.previous()
        handOver()

        assertTrue(player.o is BaseActionFragment)
        assertEquals(0, player.a.currentIndex())
        assertTrue(!player.isFinishing)
    }

    @Test
    fun quittingOnThePausePageLeavesTheWorkoutAndStoresHowFarItGot() {
        val player = player(3)
        handOver()

        // The pause page's quit.
        EventBus.getDefault().post(ToggleEvent(false))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(player.isFinishing)
        assertEquals(0, TdWorkoutReporter.getWorkouts(context, false)[0].currExercise)
        val resume = context.getSharedPreferences("workout_resume", 0)
        assertTrue(resume.contains("exited_0-0"))
        val started = generateSequence { shadowOf(player).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(started.contains("yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity"))
    }

    @Test
    fun puttingTheWorkoutOffLeavesItWithAReminderForLater() {
        val player = player(3)
        handOver()

        EventBus.getDefault().post(QuitExerciseEvent(true))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(context.getString(R.string.snooze_reminder), ShadowToast.getTextOfLatestToast())
        assertTrue(context.getSharedPreferences("workout_resume", 0).contains("snoozed_0-0"))
        assertTrue(player.isFinishing)
    }

    @Test
    fun aPlayerStartedWithNoWorkoutCloses() {
        val player = Robolectric.buildActivity(ActionActivity::class.java, Intent(context, ActionActivity::class.java))
            .create().get()

        assertTrue(player.isFinishing)
    }
}
