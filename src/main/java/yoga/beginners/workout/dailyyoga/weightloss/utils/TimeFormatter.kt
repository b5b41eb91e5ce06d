/*
 * Formats 6 and 22 o'clock of the current day with one locale-specific pattern, returning the
 * later label when right is true and the earlier one otherwise.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import app.common.StringDecoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TimeFormatter {
  companion object {
    fun formatHourLabel(
      locale: Locale,
      right: Boolean,
    ): String {
      // Only the hour is changed, so minutes and seconds keep the current clock values and appear
      // if the pattern includes them.
      val calendarInstance = Calendar.getInstance()
      // Set the calendar to 6 am
      calendarInstance[Calendar.HOUR_OF_DAY] = 6
      val sdf = SimpleDateFormat(StringDecoder.decode("", ""), locale)
      val leftLabel = sdf.format(calendarInstance.time)
      // Set the calendar to 10 pm
      calendarInstance[Calendar.HOUR_OF_DAY] = 22
      val rightLabel = sdf.format(calendarInstance.time)
      return if (right) rightLabel else leftLabel
    }
  }
}
