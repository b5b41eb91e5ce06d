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
import testing.waitFor
import yoga.beginners.workout.dailyyoga.weightloss.R
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CalendarViewTest {

    private val day = TimeUnit.DAYS.toMillis(1)

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun calendarLayout(): LinearLayout {
        val root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        root.addView(TextView(activity).apply { id = R.id.calendar_top_month })
        root.addView(ImageView(activity).apply { id = R.id.calendar_prev_img })
        root.addView(ImageView(activity).apply { id = R.id.calendar_next_img })
        val labels = LinearLayout(activity)
        listOf(R.id.first_of_week, R.id.second_of_week, R.id.third_of_week, R.id.fourth_of_week,
            R.id.fifth_of_week, R.id.sixth_of_week, R.id.seventh_of_week).forEach { id ->
            labels.addView(TextView(activity).apply { this.id = id }, LinearLayout.LayoutParams(0, 40, 1f))
        }
        root.addView(labels)
        val weeks = LinearLayout(activity).apply { id = R.id.calendar_view_new; orientation = LinearLayout.VERTICAL }
        root.addView(weeks)
        activity.setContentView(root)
        return root
    }

    private fun dayViews(root: LinearLayout) =
        root.findViewById<LinearLayout>(R.id.calendar_view_new).children.flatMap { (it as LinearLayout).children }.map { it as TextView }.toList()

    @Test
    fun pastDaysReportTheirDateWhenTappedAndFutureDaysCannotBeTapped() {
        val root = calendarLayout()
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
        shadowOf(Looper.getMainLooper()).idle()

        val pastDays = dayViews(root)
        assertTrue(pastDays.size >= 28)
        assertTrue(pastDays.all { it.hasOnClickListeners() })
        pastDays[10].performClick()
        assertEquals(1, chosen.size)
        assertEquals(pastDays[10].text.toString(), chosen[0].day.toString())

        // A month well ahead: no day shown has come yet.
        calendar.showMonth(activity, System.currentTimeMillis() + 40 * day)
        val futureDays = dayViews(root)
        assertTrue(futureDays.size >= 28)
        assertTrue(futureDays.none { it.hasOnClickListeners() })
    }

    @Test
    fun aMonthShownOutsideTheFetchedRangeIsRedrawnWithItsData() {
        val root = calendarLayout()
        val calendar = CalendarView(root)
        val drawn = CountDownLatch(1)
        calendar.setDataProvider(object : CalendarView.DataProvider {
            // a workout on every day asked for, read once the month is first drawn
            override fun fetchData(start: Long?, end: Long?): HashMap<String, Any> {
                drawn.await()
                return HashMap((start!! until end!! step day).associate { CalendarDay(it).description to 1 })
            }
            override fun onDaySelected(dayInfo: CalendarDay) {}
        })
        calendar.showMonth(activity, System.currentTimeMillis() - 365 * day)
        drawn.countDown()

        // a day of the month with a workout has white text
        waitFor { dayViews(root).any { it.currentTextColor == activity.getColor(R.color.white) } }
    }
}
