package app.exposure

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.discount.PlanPagerAdapter
import com.google.android.ui.DisSearchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testing.waitFor
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.WorkoutListActivity
import testing.layOut

/**
 * The plan tab, layout 1 (shown on its own, behind the licence check): its plan pager shows a page per plan
 * level, opened at the user's level (a new user's: the beginner plan), the daily routine lists its two workouts,
 * each body-focus collection shows its workouts and opens its page, and the body-focus "more" link opens the
 * search screen. (The collection page reads the collection from an extra whose name is a hidden string here,
 * so it closes there.)
 */
@RunWith(RobolectricTestRunner::class)
class TrainingFragmentTest {

    private val hosts = mutableListOf<ActivityController<AppCompatActivity>>()

    /** The event bus outlives a test: the tab left open would take the next tests' events too. */
    @After
    fun closeTheTab() = hosts.forEach { it.destroy() }

    @Test
    fun planPagerShowsThePlanAndMoreOpensTheSearch() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { hosts += it }.get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, TrainingFragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val pager = host.findViewById<ViewPager>(R.id.main_viewpager)
        assertEquals(3, pager.adapter!!.count)
        val page = (pager.adapter as PlanPagerAdapter).getItem(pager.currentItem).requireView()
        val levelTitle = page.findViewById<TextView>(R.id.titleTextView)
        val daily = host.findViewById<RecyclerView>(R.id.daily_grid_recycler)
        val grid = host.findViewById<RecyclerView>(R.id.explore_recycler)
        waitFor { levelTitle.text.isNotEmpty() && daily.adapter!!.itemCount >= 2 && grid.adapter!!.itemCount >= 4 }
        assertEquals("Beginner\nPlan", levelTitle.text.toString())
        assertEquals(2, daily.adapter!!.itemCount)

        assertEquals(4, grid.adapter!!.itemCount)
        grid.layOut()
        val collection = grid.getChildAt(0)
        assertEquals("6 " + host.getString(R.string.workouts), collection.findViewById<TextView>(R.id.workout_count_tv).text.toString())
        collection.performClick()
        assertEquals(WorkoutListActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)

        host.findViewById<View>(R.id.more_tv).performClick()
        assertEquals(DisSearchActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    }

    @Test
    fun aViewMadeAgainShowsTheDailyRoutineToo() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { hosts += it }.get()
        val tab = TrainingFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        host.supportFragmentManager.beginTransaction().detach(tab).commitNow()
        host.supportFragmentManager.beginTransaction().attach(tab).commitNow()

        val daily = tab.requireView().findViewById<RecyclerView>(R.id.daily_grid_recycler)
        waitFor { (daily.adapter?.itemCount ?: 0) >= 2 }
        assertEquals(2, daily.adapter!!.itemCount)
    }
}
