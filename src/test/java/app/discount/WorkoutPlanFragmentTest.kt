package app.discount

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.settings.WorkoutProgressUtils
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import plan.PlanUtils
import testing.waitFor
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.LWActionIntroActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.LWActionIntroRestActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.PlanActivity
import testing.clearPlanProgress

/** The per-level plan pages: a level's card, its start button (a day's preview or the rest day) and the plan page. */
@RunWith(RobolectricTestRunner::class)
class WorkoutPlanFragmentTest {

    /** Each test starts and ends with no plan progress. */
    @Before
    @After
    fun noProgress() {
        clearPlanProgress()
    }

    /** Shows [page] and waits for its plan, which it loads in the background. */
    private fun show(page: Fragment): AppCompatActivity {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val start = host.findViewById<TextView>(R.id.tv_start)
        // the card's texts and buttons are set together, once the plan is there
        waitFor { start.text.isNotEmpty() }
        return host
    }

    @Test
    fun levelCardStartsItsFirstDayAndOpensThePlan() {
        val host = show(Level1PlanFragment())
        assertEquals("Intermediate\nPlan", host.findViewById<TextView>(R.id.titleTextView).text.toString())
        assertEquals("Start", host.findViewById<TextView>(R.id.tv_start).text.toString())

        host.findViewById<View>(R.id.btn_start).performClick()
        assertEquals(LWActionIntroActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)

        host.findViewById<View>(R.id.native_workout).performClick()
        assertEquals(PlanActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    }

    @Test
    fun startOnARestDayOpensTheRestDay() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val beginner = PlanUtils.getPlanId(context, 0)
        for (day in 0..2) WorkoutProgressUtils.saveProgress(context, beginner, day, 0, 100)

        val host = show(Level0PlanFragment())
        assertEquals("Day 4", host.findViewById<TextView>(R.id.tv_start).text.toString())
        host.findViewById<View>(R.id.btn_start).performClick()
        assertEquals(LWActionIntroRestActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    }
}
