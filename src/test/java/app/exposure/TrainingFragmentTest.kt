package app.exposure

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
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

/**
 * The plan tab, layout 1 (shown on its own, behind the licence check): its plan pager shows a page per plan
 * level, opened at the user's level (a new user's: the beginner plan), and the body-focus "more" link opens
 * the search screen.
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
        waitFor { levelTitle.text.isNotEmpty() }
        assertEquals("Beginner\nPlan", levelTitle.text.toString())

        host.findViewById<View>(R.id.more_tv).performClick()
        assertEquals(DisSearchActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    }
}
