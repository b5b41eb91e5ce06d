/*
 * Checks the vertical and horizontal unit bars. A tap on the already-selected unit does nothing,
 * while a tap on the other unit tells the listener once and swaps the selected and unselected
 * colours. setSelectAnim moves the horizontal bar's selection without calling the listener.
 * Colours are read from the themed context and compared with each text's current colour.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.view.ContextThemeWrapper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class UnitSelectBarTest {

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val selected = context.getColor(R.color.color_unit_select)
    private val unselected = context.getColor(R.color.color_unit_unselect)

    @Test
    fun tappingTheOtherUnitSwitchesOnceAndRecolours() {
        val bar = UnitSelectBar(context, null)
        val choices = mutableListOf<Boolean>()
        // With true, the top unit "cm" starts selected.
        bar.setUnits("cm", "ft", true, object : UnitSelectBar.OnUnitSelectListener {
            override fun onUnitSelected(select: Boolean) { choices += select }
        })
        val top = bar.findViewById<TextView>(R.id.tv_top_unit)
        val bottom = bar.findViewById<TextView>(R.id.tv_bottom_unit)
        assertEquals("cm", top.text.toString())
        assertEquals(selected, top.currentTextColor)

        // Traced: the top tap hits the selected unit and is ignored; the first bottom tap reports
        // false; the second bottom tap repeats and is ignored.
        top.performClick()
        bottom.performClick()
        bottom.performClick()

        assertEquals(listOf(false), choices)
        assertEquals(unselected, top.currentTextColor)
        assertEquals(selected, bottom.currentTextColor)
    }

    @Test
    fun horizontalBarFollowsSelectionWithoutAskingTheListener() {
        val bar = UnitSelectBarH(context, null)
        val choices = mutableListOf<Boolean>()
        // With false, the right unit "lb" starts selected.
        bar.setUnits("kg", "lb", false, object : UnitSelectBarH.OnUnitSelectListener {
            override fun onUnitSelected(select: Boolean) { choices += select }
        })
        val left = bar.findViewById<TextView>(R.id.tv_left_unit)
        val right = bar.findViewById<TextView>(R.id.tv_right_unit)
        assertEquals(selected, right.currentTextColor)

        // Selection moves to the left unit here, yet choices stays empty.
        bar.setSelectAnim(true)
        assertEquals(selected, left.currentTextColor)
        assertEquals(unselected, right.currentTextColor)

        // Left is now selected, so its tap is ignored; the right tap reports false and recolours
        // right as selected.
        left.performClick()
        right.performClick()
        assertEquals(listOf(false), choices)
        assertEquals(selected, right.currentTextColor)
    }
}
