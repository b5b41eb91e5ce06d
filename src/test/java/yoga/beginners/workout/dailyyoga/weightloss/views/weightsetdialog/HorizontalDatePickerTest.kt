/*
 * Checks the horizontal date picker in an activity with a 60-day range starting at day(0), a max
 * date of day(14) and day(10) selected. A tap should select the tapped day unless it is after the
 * max date. A scroll should snap to the middle day but stop at the max date. After a tap, a later
 * scroll should report its day exactly once. Adapter positions are taken to match day offsets.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views.weightsetdialog

import android.os.Looper
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.R
import java.time.Duration
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class HorizontalDatePickerTest {

    private lateinit var picker: HorizontalDatePicker
    private lateinit var recycler: RecyclerView
    private val selected = mutableListOf<Date>()

    /**
     * Dates start from a fixed midnight with milliseconds cleared, so two calls with the same
     * offset are equal Dates.
     */
    private fun day(offset: Int): Date = Calendar.getInstance().apply {
        set(2024, Calendar.MARCH, 10, 0, 0, 0)
        set(Calendar.MILLISECOND, 0)
        add(Calendar.DAY_OF_MONTH, offset)
    }.time

    /**
     * Two seconds of looper time let smooth scrolls and snapping finish before assertions.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun adapter() = recycler.adapter as DateAdapter

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        picker = HorizontalDatePicker(activity, null)
        activity.setContentView(picker, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // The range covers day(0) to day(59), so adapter positions run 0 to 59.
        picker.setDateRange(day(0), day(59))
        picker.setMaxDate(day(14))
        // The listener is attached before the initial selection.
        picker.setSelectedDateChangeListener { selected += it }
        picker.setSelectedDate(day(10))
        recycler = picker.findViewById(R.id.recycler_view_1)!!
        settle()
    }

    @Test
    fun tappingADaySelectsItButNotAfterTheMaxDate() {
        // Position 12 is day(12), which is before the max date, so it becomes selected and is
        // reported.
        recycler.findViewHolderForAdapterPosition(12)!!.itemView.performClick()
        settle()
        assertEquals(day(12), adapter().selectedDate)
        assertEquals(day(12), selected.last())

        // Position 15 is past the max date day(14), so the selection stays at day(12).
        recycler.findViewHolderForAdapterPosition(15)!!.itemView.performClick()
        settle()
        assertEquals(day(12), adapter().selectedDate)
    }

    @Test
    fun aScrollSnapsToTheMiddleDayButNeverPastTheMaxDate() {
        // Scrolling toward day(59) is clamped: the selection stops at day(14).
        recycler.smoothScrollToPosition(59)
        settle()
        assertEquals(day(14), adapter().selectedDate)
        assertEquals(day(14), selected.last())
    }

    @Test
    fun aScrollAfterATapSelectsTheDayOnce() {
        recycler.findViewHolderForAdapterPosition(12)!!.itemView.performClick()
        settle()
        // Earlier events are cleared so only what the scroll reports is counted.
        selected.clear()

        recycler.smoothScrollToPosition(59)
        settle()
        assertEquals(listOf(day(14)), selected)
    }
}
