/*
 * Styles TabLayout tabs by switching the colour and bold or normal weight of the text1 TextView in
 * each tab's custom view. styleTabs styles every tab present at that moment, then registers a
 * listener that restyles tabs as the selection changes. It therefore has to run after the tabs are
 * added. selectTab and unselectTab attach the custom layout on demand, so tabs may start without
 * one.
 */
package app.ui.helpers

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.player.dislike.ColorRes
import app.player.dislike.FontRes
import app.player.dislike.TabLayoutRes
import com.google.android.material.tabs.TabLayout

object TabStyler {
    private var tabTextSize = 0f

    fun selectTab(context: Context, tab: TabLayout.Tab?) {
        if (tab == null) return
        // Attaching the layout here is what lets the !! below assume a custom view exists.
        if (tab.customView == null) {
            tab.setCustomView(TabLayoutRes.tab_custom_view)
        }
    val customView = tab.customView!!
    val text = customView.findViewById<TextView>(android.R.id.text1)
    text.setTextColor(ContextCompat.getColor(context, ColorRes.tab_text_selected))
    text.typeface = Typeface.create(ResourcesCompat.getFont(context, FontRes.tab_font), Typeface.BOLD)
    }

    fun styleTabs(context: Context, tabLayout: TabLayout?, defaultIndex: Int) {
        if (tabLayout == null) return
        val tabCount = tabLayout.tabCount
        for (i in 0 until tabCount) {
            val tab = tabLayout.getTabAt(i)
            // A defaultIndex outside 0 until tabCount leaves every tab styled as unselected.
            if (i == defaultIndex) {
                selectTab(context, tab)
            } else {
                unselectTab(context, tab)
            }
        }
        // Each call adds another listener, so styling the same layout twice registers two.
        tabLayout.addOnTabSelectedListener(TabSelectionListener(context))
    }

    fun setTabTextSize(value: Float) {
        tabTextSize = value
    }

    fun unselectTab(context: Context, tab: TabLayout.Tab?) {
        if (tab == null) return
        if (tab.customView == null) {
            tab.setCustomView(TabLayoutRes.tab_custom_view)
        }
    val customView = tab.customView!!
    val text = customView.findViewById<TextView>(android.R.id.text1)
    text.setTextColor(ContextCompat.getColor(context, ColorRes.tab_text_unselected))
    text.typeface = Typeface.create(ResourcesCompat.getFont(context, FontRes.tab_font), Typeface.NORMAL)
    }

    class TabSelectionListener(private val context: Context) : TabLayout.OnTabSelectedListener {
        /**
         * Reselecting keeps the styling already applied.
         */
        override fun onTabReselected(tab: TabLayout.Tab) {}

        override fun onTabUnselected(tab: TabLayout.Tab) {
            unselectTab(context, tab)
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            selectTab(context, tab)
        }
    }
}
