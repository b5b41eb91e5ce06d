/*
 * Checks that bindData puts a TextRowDescriptor's values into a settings row: the title with its
 * color resource resolved, the content text, and a right-hand view that is shown only when an icon
 * is set. A click on the row reaches the descriptor's listener with that same descriptor, and
 * binding null hides the whole row.
 */
package com.google.android.ui.widget.setting.view

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import settingrow.TextRowDescriptor
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class SettingItemViewTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun rowShowsItsDescriptorAndReportsClicks() {
        val clicked = mutableListOf<TextRowDescriptor>()
        val descriptor = TextRowDescriptor().apply {
            title = "Units"
            content = "kg, cm"
            rightIcon = R.drawable.ic_indicator_select
            titleColor = R.color.colorPrimary
            // The listener records what it receives, so the test can check that it gets this exact
            // descriptor, and only once.
            listener = TextRowDescriptor.RowClickListener { clicked += it }
        }
        val row = SettingItemView(context)
        row.bindData(descriptor)

        val title = row.findViewById<TextView>(R.id.setting_row_title)
        assertEquals("Units", title.text.toString())
        // titleColor holds a color resource id, and the row applies the resolved value, so the
        // expected value is resolved the same way.
        assertEquals(context.getColor(R.color.colorPrimary), title.currentTextColor)
        assertEquals("kg, cm", row.findViewById<TextView>(R.id.setting_row_content).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.setting_row_right).visibility)

        row.performClick()
        assertEquals(1, clicked.size)
        assertSame(descriptor, clicked[0])
    }

    @Test
    fun rowWithoutIconHidesTheRightLabel() {
        val row = SettingItemView(context)
        // Only the title is set, so rightIcon keeps its default and the right view is GONE.
        row.bindData(TextRowDescriptor().apply { title = "About" })

        assertEquals(View.GONE, row.findViewById<View>(R.id.setting_row_right).visibility)
    }

    @Test
    fun rowWithoutDescriptorIsHidden() {
        val row = SettingItemView(context)
        row.bindData(null)

        assertEquals(View.GONE, row.visibility)
    }
}
