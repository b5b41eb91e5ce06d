package app.exposure

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.ui.DisSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * The plan tab, layout 1 (shown on its own, behind the licence check): its plan pager shows the current
 * plan's card, and the body-focus "more" link opens the search screen.
 */
@RunWith(RobolectricTestRunner::class)
class TrainingFragmentTest {

    @Test
    fun planPagerShowsThePlanAndMoreOpensTheSearch() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, TrainingFragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val pager = host.findViewById<ViewPager>(R.id.main_viewpager)
        assertEquals(1, pager.adapter!!.count)
        val dayTitle = pager.findViewById<TextView>(R.id.tv_title)
        val deadline = System.currentTimeMillis() + 5000
        while (dayTitle.text.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("Day 1", dayTitle.text.toString())

        host.findViewById<View>(R.id.more_tv).performClick()
        assertEquals(DisSearchActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    }
}
