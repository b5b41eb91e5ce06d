/*
 * Builds by hand the view tree that CalendarView looks up by id: a month title, previous and next
 * arrows, seven weekday labels and an empty vertical container for the week rows. The root is then
 * handed to CalendarView. The DataProvider supplies no data and collects each selected day. The
 * test shows a month about 70 days back and then one about 40 days ahead, reading the day cells
 * out of the week container each time. Days that are over must take taps and report their own day
 * number, while days still to come get no click listener.
 */
package app.reports

import android.os.Looper
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import app.calendar.CalendarDay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.R
import java.util.HashMap
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CalendarViewTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private val day = TimeUnit.DAYS.toMillis(1)

    @Test
    fun pastDaysReportTheirDateWhenTappedAndFutureDaysCannotBeTapped() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        root.addView(TextView(activity).apply { id = R.id.calendar_top_month })
        root.addView(ImageView(activity).apply { id = R.id.calendar_prev_img })
        root.addView(ImageView(activity).apply { id = R.id.calendar_next_img })
        val labels = LinearLayout(activity)
        // Each weekday label has zero width and weight 1, so the seven labels share the row
        // equally, 40 px high.
        listOf(R.id.first_of_week, R.id.second_of_week, R.id.third_of_week, R.id.fourth_of_week,
            R.id.fifth_of_week, R.id.sixth_of_week, R.id.seventh_of_week).forEach { id ->
            labels.addView(TextView(activity).apply { this.id = id }, LinearLayout.LayoutParams(0, 40, 1f))
        }
        root.addView(labels)
        val weeks = LinearLayout(activity).apply { id = R.id.calendar_view_new; orientation = LinearLayout.VERTICAL }
        root.addView(weeks)
        activity.setContentView(root)

        val chosen = mutableListOf<CalendarDay>()
        val calendar = CalendarView(root)
        calendar.setDataProvider(object : CalendarView.DataProvider {
            override fun fetchData(start: Long?, end: Long?): HashMap<String, Any> = HashMap()
            override fun onDaySelected(dayInfo: CalendarDay) {
                chosen += dayInfo
            }
        })
        // A month well in the past: every day shown is over.
        calendar.setupWithDate(activity, System.currentTimeMillis() - 70 * day)
        // Drains the main looper so that work posted during setup has run before the cells are
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        // Each child of the week container is a row LinearLayout; flattening the rows gives the
        // day cells in display order.
        val pastDays = weeks.children.flatMap { (it as LinearLayout).children }.map { it as TextView }.toList()
        // Four full weeks of seven cells give at least 28.
        assertTrue(pastDays.size >= 28)
        assertTrue(pastDays.all { it.hasOnClickListeners() })
        pastDays[10].performClick()
        assertEquals(1, chosen.size)
        // The cell text is the day of the month, so the eleventh cell's label must match the day
        // passed to onDaySelected.
        assertEquals(pastDays[10].text.toString(), chosen[0].day.toString())

        // A month well ahead: no day shown has come yet.
        calendar.showMonth(activity, System.currentTimeMillis() + 40 * day)
        // The container is read again after showMonth, so this counts the cells of the new month.
        // From any date, 40 days ahead lies past the end of the current month.
        val futureDays = weeks.children.flatMap { (it as LinearLayout).children }.toList()
        assertTrue(futureDays.size >= 28)
        // Not one future cell may carry a click listener.
        assertTrue(futureDays.none { it.hasOnClickListeners() })
    }
}
