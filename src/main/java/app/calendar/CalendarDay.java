/*
 * Plain date holder for a calendar day, built from a timestamp and convertible back to one, with a
 * count and payload attached by callers.
 */
package app.calendar;

import java.util.Calendar;

import yoga.beginners.workout.dailyyoga.weightloss.utils.DateFormatter;

public class CalendarDay {

    public int day = 0;
    public int month = 0;
    public int year = 0;
    public String description;
    public boolean selected;
    public int count;
    public Object payload;

    public CalendarDay(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);
        this.description = DateFormatter.formatDate(cal.getTimeInMillis());
    }

    public long toMillis() {
        Calendar cal = Calendar.getInstance();
        // Rebuilds the date at 00:00:00 local time from the stored fields.
        cal.set(year, month, day, 0, 0, 0);
        return cal.getTimeInMillis();
    }

    public boolean hasPayload() {
        // A payload counts only when it is set and count is positive; count 0 with a payload gives
        // false.
        return payload != null && count > 0;
    }

    public boolean isToday() {
        Calendar date = Calendar.getInstance();
        return date.get(Calendar.DATE) == day && date.get(Calendar.MONTH) == month && date.get(Calendar.YEAR) == year;
    }
}
