package yoga.beginners.workout.dailyyoga.weightloss.utils

import app.settings.WorkoutProgressUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import workout.WorkoutManager
import testing.clearPlanProgress

/** The plan card of the plan tab and the plan picker: a plan's days done and the day to do next. */
@RunWith(RobolectricTestRunner::class)
class WorkoutCardHelperTest {

    private val context = RuntimeEnvironment.getApplication()

    /** Each test starts and ends with no plan progress. */
    @Before
    @After
    fun noProgress() {
        clearPlanProgress()
    }

    @Test
    fun thePlanCardCountsTheFinishedDaysAndPointsAtTheNextOne() {
        val days = WorkoutManager.getInstance().getDays(context, 653L).size
        WorkoutProgressUtils.saveProgress(context, 653L, 0, 1000, 100)
        WorkoutProgressUtils.saveProgress(context, 653L, 1, 1000, 100)
        WorkoutProgressUtils.saveProgress(context, 653L, 2, 1000, 40)
        WorkoutProgressUtils.saveProgress(context, 654L, 0, 1000, 100)

        val card = WorkoutCardHelper.getProgressCard(context, 0)!!

        assertEquals(days, card.total)
        assertEquals(2, card.completed)
        assertEquals(2, card.dayIndex)
        // the intermediate plan keeps its own progress
        val other = WorkoutCardHelper.getProgressCard(context, 1)!!
        assertEquals(1, other.completed)
        assertEquals(1, other.dayIndex)
    }
}
