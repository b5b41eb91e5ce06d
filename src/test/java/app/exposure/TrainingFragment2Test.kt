package app.exposure

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testing.waitFor
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.LWActionIntroActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.PlanSelectActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.TrainingDataUtils
import testing.clearPlanProgress

/**
 * The plan tab, layout 2 (shown here on its own: the main screen's home fragment runs the licence check):
 * the card of the current plan with its next day, "start" opening that day's preview, the daily routine and the
 * recommended and popular lists showing their workouts, and the "more" icon opening the plan choice.
 */
@RunWith(RobolectricTestRunner::class)
class TrainingFragment2Test {

    private val hosts = mutableListOf<ActivityController<AppCompatActivity>>()

    /** The event bus outlives a test: the tab left open would take the next tests' events too. */
    @After
    fun closeTheTab() = hosts.forEach { it.destroy() }

    /** The plans' progress and the plan card read ahead are kept in memory: each test starts with none. */
    @Before
    fun noProgress() {
        clearPlanProgress()
        TrainingDataUtils.dataSource = null
    }

    @Test
    fun showsTheCurrentPlanDayAndOpensItAndThePlanChoice() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { hosts += it }.get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, TrainingFragment2()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val dayTitle = host.findViewById<TextView>(R.id.tv_title)
        val lists = listOf(R.id.daily_grid_recycler, R.id.recommend_recycler, R.id.popular_recycler)
            .map { host.findViewById<RecyclerView>(it) }
        waitFor { dayTitle.text.isNotEmpty() && lists.map { it.adapter?.itemCount } == listOf(2, 4, 4) }
        assertEquals("Day 1", dayTitle.text.toString())
        assertEquals(listOf(2, 4, 4), lists.map { it.adapter?.itemCount })

        host.findViewById<android.view.View>(R.id.ll_start).performClick()
        assertEquals(LWActionIntroActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)

        host.findViewById<android.view.View>(R.id.iv_more).performClick()
        assertEquals(PlanSelectActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    }
}
