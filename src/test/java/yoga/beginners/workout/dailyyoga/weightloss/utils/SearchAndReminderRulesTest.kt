package yoga.beginners.workout.dailyyoga.weightloss.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yoga.beginners.workout.dailyyoga.weightloss.utils.reminder.ReminderItem
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SearchAndReminderRulesTest {

    @Test
    fun searchHistoryKeepsTheFiveNewestWithoutRepeats() {
        val app = RuntimeEnvironment.getApplication()
        listOf("hip", "back", "core", "neck", "legs", "arms", "back").forEach { SearchHistoryManager.addSearch(app, it) }
        assertEquals(listOf("back", "arms", "legs", "neck", "core"), SearchHistoryManager.getStringList(app))

        SearchHistoryManager.clearSearch(app)
        assertTrue(SearchHistoryManager.getStringList(app).isEmpty())
    }

    @Test
    fun reminderFiresOnlyWhenSelectedAtItsMinuteOnARepeatDay() {
        val reminder = ReminderItem().apply {
            hour = 8
            minute = 30
            isSelected = true
            repeat[Calendar.MONDAY - 1] = true
        }
        fun at(day: Int, hour: Int, minute: Int) = Calendar.getInstance().apply {
            set(2024, Calendar.JANUARY, 1, hour, minute, 0) // 1 January 2024 is a Monday
            add(Calendar.DAY_OF_MONTH, day - Calendar.MONDAY)
        }.timeInMillis
        val context = RuntimeEnvironment.getApplication()

        assertTrue(reminder.shouldShowInTime(context, at(Calendar.MONDAY, 8, 30)))
        assertFalse(reminder.shouldShowInTime(context, at(Calendar.TUESDAY, 8, 30)))
        assertFalse(reminder.shouldShowInTime(context, at(Calendar.MONDAY, 8, 31)))
        reminder.isSelected = false
        assertFalse(reminder.shouldShowInTime(context, at(Calendar.MONDAY, 8, 30)))
    }
}
