/*
 * Checks that a two-tab switch built from layout attributes takes its tab texts from those
 * attributes and, once bound to a pager, turns the pager and moves the selection when a tab is
 * clicked. The attribute set replaces an XML layout, a minimal two-page PagerAdapter backs the
 * pager, and the tabs are read as the children of the ll_tab_content container. The pager is bound
 * before any tab is read or clicked, so every assertion runs against a switch that already has a
 * pager.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils.view

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.fragment.reports.viewpager.customview.ReportViewPager

@RunWith(RobolectricTestRunner::class)
class TabSwitchViewTest {

    @Test
    fun tappingATabTurnsThePager() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The tab count of "2" matches the adapter's getCount, so each tab has a page to turn to.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.tabSwitchCount, "2")
            .addAttribute(R.attr.tabSwitchFirstText, "Weight")
            .addAttribute(R.attr.tabSwitchSecondText, "BMI")
            .build()
        val tabs = TabSwitchView(activity, attrs)
        val pager = ReportViewPager(activity)
        // Each page is a plain View that is also its own key: instantiateItem adds it and returns
        // it, isViewFromObject compares by identity, and destroyItem removes that same view.
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 2
            override fun isViewFromObject(view: View, item: Any) = view === item
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                View(container.context).also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
        }
        tabs.setViewPager(pager)
        // Tabs sit in order inside ll_tab_content: child 0 is the first text, child 1 the second.
        val content = tabs.findViewById<LinearLayout>(R.id.ll_tab_content)!!
        val first = content.getChildAt(0) as TextView
        val second = content.getChildAt(1) as TextView
        assertEquals("Weight", first.text.toString())
        assertEquals("BMI", second.text.toString())
        // Before any click the first tab is the selected one, matching the pager's starting item
        // 0.
        assertTrue(first.isSelected)

        second.performClick()

        // One click on the second tab should set the pager to item 1 and leave only that tab
        // selected.
        assertEquals(1, pager.currentItem)
        assertTrue(second.isSelected)
        assertFalse(first.isSelected)
    }
}
