/*
 * Checks that DateUtils.daysBetween counts calendar days across daylight-saving changes. The JVM
 * default zone is set to America/New_York for the test and restored afterwards.
 */
package app.settings

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DateUtilsTest {

    /**
     * Captured when the test instance is built, before any test changes the zone.
     */
    private val savedZone = TimeZone.getDefault()

    @After
    fun restoreZone() {
        TimeZone.setDefault(savedZone)
    }

    /**
     * clear() zeroes seconds and milliseconds, so each instant is exactly hh:30 local time in the
     * current default zone; months are the zero-based Calendar constants.
     */
    private fun at(year: Int, month: Int, day: Int, hour: Int): Long =
        Calendar.getInstance().apply { clear(); set(year, month, day, hour, 30) }.timeInMillis

    @Test
    fun daysAcrossAClockChangeCountWhole() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        // From March 9 23:30 to March 11 01:30 is 25 real hours, because clocks spring forward in
        // between, yet the dates are two apart.
        assertEquals(2, DateUtils.daysBetween(at(2024, Calendar.MARCH, 9, 23), at(2024, Calendar.MARCH, 11, 1)))
        // One hour back across midnight on the day clocks fall back still lands on the previous
        // date, so the result is -1, not 0.
        assertEquals(-1, DateUtils.daysBetween(at(2024, Calendar.NOVEMBER, 4, 0), at(2024, Calendar.NOVEMBER, 3, 23)))
        assertEquals(0, DateUtils.daysBetween(at(2024, Calendar.MAY, 1, 0), at(2024, Calendar.MAY, 1, 23)))
    }
}
