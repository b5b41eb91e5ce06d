/*
 * Colors TabLayout tabs black when selected and gray_888 otherwise, inflating a custom text layout
 * into any tab that has no custom view. styleTabs sets the starting look of every tab, then
 * registers a TabSelectionListener that reapplies the two styles as the selection moves. The pixel
 * text size is held in one shared field for all callers. setTextSize must run before styling for
 * the size to apply, and 0 keeps the layout's own size.
 */
package app.bmi

import android.content.Context
import android.util.TypedValue
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import yoga.beginners.workout.dailyyoga.weightloss.R

object TabStyler {

    private var textSize: Float = 0f

    fun applySelectedStyle(context: Context, tab: TabLayout.Tab?) {
        tab?.let {
            if (it.customView == null) it.setCustomView(R.layout.custom_tab_layout_text)
            it.customView!!.findViewById<TextView>(android.R.id.text1).apply {
                setTextColor(context.resources.getColor(R.color.black))
                if (textSize != 0f) setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            }
        }
    }

    class TabSelectionListener(private val context: Context) : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            context?.let {
                applySelectedStyle(it, tab)
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            context?.let {
                applyUnselectedStyle(it, tab)
            }
        }

        /**
         * Reselecting a tab keeps its current style.
         */
        override fun onTabReselected(tab: TabLayout.Tab) {}
    }


    /**
     * A null context does nothing. An index outside 0 until tabCount leaves every tab unselected.
     * Each call adds one more listener to the layout.
     */
    fun styleTabs(context: Context?, tabLayout: TabLayout, selectedIndex: Int) {
        context?.let {
            val tabCount = tabLayout.tabCount
            for (i in 0 until tabCount) {
                val tab = tabLayout.getTabAt(i)
                if (i == selectedIndex) {
                    applySelectedStyle(it, tab)
                } else {
                    applyUnselectedStyle(it, tab)
                }
            }
            tabLayout.addOnTabSelectedListener(TabSelectionListener(it))
        }
    }

    fun setTextSize(size:Float){
        textSize = size
    }

    fun applyUnselectedStyle(context: Context, tab: TabLayout.Tab?) {
        tab?.let {
            if (it.customView == null) it.setCustomView(R.layout.custom_tab_layout_text)
            it.customView!!.findViewById<TextView>(android.R.id.text1).apply {

                if (textSize != 0f) setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                setTextColor(context.resources.getColor(R.color.gray_888))
            }
        }
    }
}
