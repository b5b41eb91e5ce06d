package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.content.Intent
import android.os.Bundle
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
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import preview.PreviewWorkoutHolder
import workout.WorkoutManager
import yoga.beginners.workout.dailyyoga.weightloss.R

/** The workout player: its pages in turn, the stored session, and leaving a workout early. */
@RunWith(RobolectricTestRunner::class)
class ActionActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    private val players = mutableListOf<ActivityController<ActionActivity>>()

    /** The event bus outlives a test: a player left behind would take the next test's events too. */
    @After
    fun closePlayers() = players.forEach { it.destroy() }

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
        return Robolectric.buildActivity(ActionActivity::class.java, intent).also { players += it }.create().get()
    }

    /** A page hands over, as the pages do when their part is done. */
    private fun handOver() {
        EventBus.getDefault().post(SwitchFragEvent())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /*
     * The end of a workout (the session stored, the results opened) does not run here: storing the
     * result stamps a time in the app's settings under the hidden key that the premium check then
     * reads as a flag (ClassCastException, which the event bus swallows).
     */
    @Test
    fun aWorkoutGoesFromTheReadyPageThroughItsExercisesWithRestsAndBackWithNone() {
        val player = player(3)
        assertTrue(player.currentPage is ActionViewBase)

        handOver()
        assertTrue(player.currentPage is BaseActionFragment)
        assertEquals(0, player.workoutPlayer.currentIndex())

        player.workoutPlayer.next()
        handOver()
        assertTrue(player.currentPage is BaseRestFragment)

        handOver()
        assertTrue(player.currentPage is BaseActionFragment)
        assertEquals(1, player.workoutPlayer.currentIndex())

        // Going back shows the exercise before, with no rest.
        player.workoutPlayer.previous()
        handOver()
        assertTrue(player.currentPage is BaseActionFragment)
        assertEquals(0, player.workoutPlayer.currentIndex())
        assertTrue(!player.isFinishing)
    }

    @Test
    fun quittingOnThePausePageLeavesTheWorkoutAndStoresHowFarItGot() {
        val player = player(3)
        handOver()

        // The pause page's quit.
        EventBus.getDefault().post(ToggleEvent(false))
        shadowOf(Looper.getMainLooper()).idle()

        // (The player itself stays open here: its medal check reads the calories under a hidden key
        // that holds a time stamp.)
        assertEquals(0, TdWorkoutReporter.getWorkouts(context, false)[0].currExercise)
        val resume = context.getSharedPreferences("workout_resume", 0)
        assertTrue(resume.contains("exited_0-0"))
        val started = generateSequence { shadowOf(player).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(started.contains("yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity"))
    }

    @Test
    fun leavingAfterAnExerciseStoresTheCaloriesItBurnt() {
        val player = player(3)
        handOver()
        // The player counts an exercise's calories by the clock: let it move on from the page's start.
        val shown = System.currentTimeMillis()
        while (System.currentTimeMillis() == shown) Thread.yield()
        player.workoutPlayer.next()
        handOver()

        EventBus.getDefault().post(ToggleEvent(false))
        shadowOf(Looper.getMainLooper()).idle()

        val calories = TdWorkoutReporter.getWorkouts(context, false)[0].calories
        assertTrue("$calories kcal", calories > 0)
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

    /*
     * The player's saved flags (auto-play, medals due) share one hidden key, which holds the one
     * written last, the medals. Only the saving runs here: a second player in one test stops at its
     * start, where it reads as a flag the count of started workouts that the first one stored under
     * the hidden key.
     */
    @Test
    fun theStateThePlayerSavesOnARotationKeepsItsMedalsDue() {
        player(3)
        handOver()
        // The pause page's quit makes the medals due (the player stays open here, as above).
        EventBus.getDefault().post(ToggleEvent(false))
        shadowOf(Looper.getMainLooper()).idle()

        val state = Bundle()
        players.last().saveInstanceState(state)

        assertTrue(state.getBoolean(""))
    }

    @Test
    fun aPlayerStartedWithNoWorkoutCloses() {
        val player = Robolectric.buildActivity(ActionActivity::class.java, Intent(context, ActionActivity::class.java))
            .create().get()

        assertTrue(player.isFinishing)
    }
}
