/*
 * Checks that TabStyler gives each tab a custom view whose android.R.id.text1 label is black when
 * the tab is selected and gray_888 otherwise. The highlight starts at the index passed in and then
 * follows later selections made on the TabLayout itself.
 */
package app.ui.helpers

import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class TabStylerTest {

    /**
     * Themed with AppTheme because Material's TabLayout needs an AppCompat-based theme to inflate.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    private fun color(tab: TabLayout.Tab?) =
        tab!!.customView!!.findViewById<TextView>(android.R.id.text1).currentTextColor

    @Test
    fun selectedTabStandsOutAndFollowsTheSelection() {
        val tabs = TabLayout(context)
        // Tabs are added with setSelected false, so only styleTabs decides which tab starts out
        // highlighted.
        repeat(3) { tabs.addTab(tabs.newTab().setText("Tab $it"), false) }
        val selected = context.getColor(R.color.black)
        val unselected = context.getColor(R.color.gray_888)

        TabStyler.styleTabs(context, tabs, 1)
        assertEquals(unselected, color(tabs.getTabAt(0)))
        assertEquals(selected, color(tabs.getTabAt(1)))

        // Selecting tab 1 again changes nothing. Moving to tab 2 must both highlight tab 2 and
        // turn tab 1 back to gray, so the styler has to react to unselection as well.
        tabs.getTabAt(1)!!.select()
        tabs.getTabAt(2)!!.select()
        assertEquals(unselected, color(tabs.getTabAt(1)))
        assertEquals(selected, color(tabs.getTabAt(2)))
    }
}
