/*
 * Robolectric tests of the exercise tester screens. A workout with two exercises is put in the
 * shared WorkoutCache. The list screen shows its exercises; a tap opens the detail screen for the
 * tapped id. The detail shows the exercise's tips and steps through the exercises with prev and
 * next. Without a cached workout, the detail screen closes. With a player factory set, its demo
 * pauses and resumes with the activity.
 */
package androidx.appcompat.test.exercisestester

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cache.PlayerFactory
import cache.WorkoutCache
import com.google.android.ui.widget.play.ActionPlayView
import com.google.gson.avo.ActionFrames
import com.google.gson.avo.WorkoutVo
import exercise.model.ExerciseVo
import exercise.model.GuideTips
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.TaskFactory
import testing.layOut

@RunWith(RobolectricTestRunner::class)
class ExerciseTesterTest {

    /**
     * Each tip string becomes a GuideTips, kept in the order given.
     */
    private fun exercise(id: Int, name: String, vararg tips: String) = ExerciseVo().apply {
        this.id = id
        this.name = name
        coachTips = tips.map { GuideTips(0, it) }
    }

    private fun cacheWorkout() {
        // The exercises are cached with id 30 first, so the list showing 10 first proves it sorts
        // by id.
        val exercises = listOf(exercise(30, "Tree", "Stand tall"), exercise(10, "Cat", "Round the back", "Breathe"))
        WorkoutCache.setCurrentWorkout(
            WorkoutVo(7L, emptyList(), exercises.associate { it.id to ActionFrames(emptyList()) }, exercises.associateBy { it.id })
        )
    }

    /** The cache outlives a test: no workout, and no player factory (the debug screen sets one), as in a new process. */
    @Before
    @After
    fun clearCache() {
        WorkoutCache.setCurrentWorkout(null)
        WorkoutCache.setPlayerFactory(null)
    }

    /**
     * Reads the text of each row shown after layout: a row that is itself a TextView, or else its
     * tv_name child.
     */
    private fun RecyclerView.texts(): List<String> {
        layOut()
        return (0 until childCount).map { i ->
            val row = getChildAt(i)
            (row as? TextView ?: row.findViewById(R.id.tv_name)).text.toString()
        }
    }

    @Test
    fun listShowsTheCachedWorkoutByIdAndOpensTheTappedExerciseWithItsTips() {
        cacheWorkout()
        val list = Robolectric.buildActivity(AllExerciseActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Each row reads as the id, two spaces, then the name.
        assertEquals(listOf("10  Cat", "30  Tree"), rows.texts())

        // The first row is Cat, so the started intent must carry id 10.
        rows.getChildAt(0).performClick()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(ExerciseDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(10, opened.getIntExtra("extra_exercise_id", -1))

        // The detail screen is started from the very intent the list produced.
        val detail = Robolectric.buildActivity(ExerciseDetailActivity::class.java, opened).setup().get()
        val guide = detail.findViewById<RecyclerView>(R.id.recyclerGuide)
        // The guide shows the exercise's heading row, then its tips in their given order.
        assertEquals(listOf("10  Cat", "Round the back", "Breathe"), guide.texts())
        assertEquals("Cat", detail.supportActionBar!!.title)
        // On the first exercise by id there is nothing before it, so prev is hidden.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btnPrev).visibility)

        // Next moves from 10 to 30 in id order; on the last exercise next is hidden and prev is
        // shown.
        detail.findViewById<View>(R.id.btnNext).performClick()
        assertEquals("Tree", detail.supportActionBar!!.title)
        assertEquals(listOf("30  Tree", "Stand tall"), guide.texts())
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.btnPrev).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btnNext).visibility)
    }

    @Test
    fun detailWithoutACachedWorkoutCloses() {
        // clearCache has emptied WorkoutCache, so the detail screen finds no workout for id 10.
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), ExerciseDetailActivity::class.java)
            .putExtra("extra_exercise_id", 10)
        val detail = Robolectric.buildActivity(ExerciseDetailActivity::class.java, intent).setup().get()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun theDemoHoldsWhileTheDetailIsAwayAndGoesOnWhenItComesBack() {
        cacheWorkout()
        // The factory builds its task for workout 7, the id of the cached workout.
        WorkoutCache.setPlayerFactory(object : PlayerFactory {
            override fun create() = TaskFactory.createTask(org.robolectric.RuntimeEnvironment.getApplication(), 7L)
        })
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), ExerciseDetailActivity::class.java)
            .putExtra("extra_exercise_id", 10)
        val detail = Robolectric.buildActivity(ExerciseDetailActivity::class.java, intent).setup()
        val demo = detail.get().findViewById<ActionPlayView>(R.id.actionPlayView)
        assertTrue(demo.isPlaying())

        // Pausing the activity stops the demo and resuming starts it again, without building the
        // screen anew.
        detail.pause()
        assertFalse(demo.isPlaying())
        detail.resume()
        assertTrue(demo.isPlaying())
    }
}
