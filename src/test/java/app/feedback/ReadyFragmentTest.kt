package app.feedback

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.google.gson.avo.WorkoutVo
import workout.WorkoutManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import preview.PreviewWorkoutHolder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.ActionActivity
import yoga.beginners.workout.dailyyoga.weightloss.like.DislikePref
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReadyFragmentTest {

    private val context = RuntimeEnvironment.getApplication()

    /** The player, started the way its "from plan" start hands it over, on the first two exercises of a bundled workout. */
    private fun startPlayer(): ActionActivity {
        val day = WorkoutManager.getInstance().getWorkoutVo(context, 55L, 0)!!
        PreviewWorkoutHolder.setWorkout(WorkoutVo(day.workoutId, day.dataList.take(2), day.actionFramesMap, day.exerciseVoMap))
        val intent = Intent(context, ActionActivity::class.java).putExtra("", true)
        return Robolectric.buildActivity(ActionActivity::class.java, intent).setup().get()
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun theReadyPageNamesTheExerciseCountsDownAndHandsOverToTheExercise() {
        val player = startPlayer()
        val ready = player.getCurrentFragment() as ReadyFragment
        assertEquals("Exercise 11", ready.requireView().findViewById<TextView>(R.id.ready_title).text.toString())
        assertEquals("1/2", ready.requireView().findViewById<TextView>(R.id.ready_tv_order_number).text.toString())

        idle(3500)
        assertEquals("7", ready.requireView().findViewById<TextView>(R.id.count_down_tv).text.toString())
        idle(7000)
        assertTrue(player.getCurrentFragment() is DoActionFragment)
    }

    @Test
    fun aDislikeAsksWhyAndAReasonClosesTheQuestion() {
        val player = startPlayer()
        val ready = player.getCurrentFragment() as ReadyFragment

        ready.requireView().findViewById<View>(R.id.btn_dislike).performClick()
        idle(100)
        assertEquals(1, DislikePref.dislikes.single { it.workoutId == 7L && it.actionId == 11 }.status)
        val reasons = ready.childFragmentManager.findFragmentById(R.id.ready_main_container)
        assertTrue(reasons is DislikeFragment)

        reasons!!.requireView().findViewById<View>(R.id.tv_too_hard).performClick()
        idle(100)
        assertNull(ready.childFragmentManager.findFragmentById(R.id.ready_main_container))
        assertNotNull(player.getCurrentFragment() as? ReadyFragment)
    }
}
