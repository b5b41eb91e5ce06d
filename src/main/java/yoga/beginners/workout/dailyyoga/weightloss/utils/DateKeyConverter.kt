package yoga.beginners.workout.dailyyoga.weightloss.utils

import java.util.Calendar
import java.util.TimeZone

/** Date keys: a day written as the number yyyyMMdd. */
object DateKeyConverter {

    /** The start (UTC, in millis) of the day that [dateKey] names. */
    @JvmStatic
    fun toDayNumber(dateKey: Long): Long {
        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        cal.clear()
        cal.set((dateKey / 10000).toInt(), (dateKey / 100 % 100).toInt() - 1, (dateKey % 100).toInt())
        return cal.timeInMillis
    }
}
