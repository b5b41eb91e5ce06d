package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.avo.module.WorkoutData
import locale.LocaleHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import plan.PlanUtils
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.LWActionIntroActivity
import testing.layOut

/**
 * Replacing a disliked exercise rests on this: an exercise the user replaced "every time" (the replace-by-dislike screen saves it with
 * [EditReplaceWorkoutPlanSp.replaceAction]) is what the plan's days then show, also after a second replacement
 * of the replacing exercise.
 */
@RunWith(RobolectricTestRunner::class)
class EditReplaceWorkoutPlanSpTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun previewNames(workoutId: Long, day: Int): List<String> {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        val data = WorkoutData()
        data.id = workoutId
        data.day = day
        data.name = "Day ${day + 1}"
        WorkoutUtils.launchWorkoutIntro(from, data, 0, "test", null, -1)
        val preview = Robolectric.buildActivity(LWActionIntroActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        val list = preview.findViewById<RecyclerView>(R.id.ly_actionlist)
        list.layOut()
        return (1 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.intro_item_name).text.toString() } // row 0: the header
    }

    @Test
    fun aReplacementForEveryTimeShowsOnEveryDayOfThePlan() {
        LocaleHelper.setLanguage(context, 0)
        val beginner = PlanUtils.getPlanId(context, 0)
        // Cat-Cow Stretch (2) is replaced by Bridge Pose (9), which is then replaced by Plank (10)
        EditReplaceWorkoutPlanSp(beginner).replaceAction(2, 9)
        EditReplaceWorkoutPlanSp(beginner).replaceAction(9, 10)

        assertEquals(listOf("Mountain Pose", "Plank", "Downward Dog", "Child's Pose", "Corpse Pose"), previewNames(beginner, 0))
        assertEquals("Plank", previewNames(beginner, 1)[0])
    }

    @Test
    fun aReplacementByAnExerciseTheDataNoLongerHoldsKeepsTheOriginal() {
        LocaleHelper.setLanguage(context, 0)
        val beginner = PlanUtils.getPlanId(context, 0)
        // Cat-Cow Stretch (2) was replaced by an exercise that the current exercise data does not hold
        EditReplaceWorkoutPlanSp(beginner).replaceAction(2, 99999)

        assertEquals("Cat-Cow Stretch", previewNames(beginner, 0)[1])
    }
}
