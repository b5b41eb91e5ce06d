/*
 * Attaches NumberPickerFragment to an activity and presses add and sub past both ends of its
 * range, checking the shown number and what reaches its listener.
 */
package app.feedback

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class NumberPickerFragmentTest {

    @Test
    fun stepsStayWithinTheRange() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val picker = NumberPickerFragment()
        // The picker opens at 6, between the bounds 5 and 7.
        picker.configure("Rest time", "s", 5, 7, 6, 6)
        val changes = mutableListOf<Int>()
        picker.setListener { changes += it }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, picker).commitNow()

        val view = picker.requireView()
        val number = view.findViewById<TextView>(R.id.number)
        assertEquals("6", number.text.toString())

        repeat(2) { view.findViewById<View>(R.id.btn_add).performClick() }
        assertEquals("7", number.text.toString())
        repeat(3) { view.findViewById<View>(R.id.btn_sub).performClick() }
        assertEquals("5", number.text.toString())
        // Only steps that change the number are reported: the second add and the third sub hit a
        // bound and add nothing.
        assertEquals(listOf(7, 6, 5), changes)
    }
}
