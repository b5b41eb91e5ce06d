/*
 * Starts ActionInfoActivity and checks how it reads its intent. Given an ActionListVo under
 * "action_data" and a WorkoutVo under "workout_data", it shows the name and introduction of the
 * exercise whose id matches the action. When no workout is passed, it finishes without adding any
 * fragment.
 */
package com.google.android.ui

import android.content.Intent
import android.widget.TextView
import com.google.gson.avo.ActionListVo
import com.google.gson.avo.WorkoutVo
import exercise.model.ExerciseVo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class ActionInfoActivityTest {

    private fun intent() = Intent(RuntimeEnvironment.getApplication(), ActionInfoActivity::class.java)

    @Test
    fun showsTheExerciseOfTheGivenAction() {
        // The exercise and the action share id 7, which is what links them on screen.
        val exercise = ExerciseVo().apply { id = 7; name = "Cat cow"; introduce = "Round and arch the back." }
        val action = ActionListVo().apply { actionId = 7; time = 30 }
        // The fourth argument maps exercise id 7 to the exercise. The third map is empty, so
        // showing the exercise must not depend on it.
        val workout = WorkoutVo(1L, listOf(action), emptyMap(), mapOf(7 to exercise))
        val activity = Robolectric.buildActivity(
            ActionInfoActivity::class.java,
            intent().putExtra("action_data", action).putExtra("workout_data", workout)
        ).setup().get()

        assertEquals("Cat cow", activity.findViewById<TextView>(R.id.action_info_name).text.toString())
        assertEquals("Round and arch the back.", activity.findViewById<TextView>(R.id.action_info_introduce).text.toString())
    }

    @Test
    fun closesWhenTheWorkoutIsMissing() {
        // Only an action with default values is passed, and "workout_data" is absent.
        val activity = Robolectric.buildActivity(
            ActionInfoActivity::class.java,
            intent().putExtra("action_data", ActionListVo())
        ).setup().get()

        assertTrue(activity.isFinishing)
        // The activity finishes before any fragment is added, so the fragment manager stays empty.
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
    }
}
