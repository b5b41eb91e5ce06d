/*
 * Formats millisecond timestamps and durations as text, and computes day, week and year boundaries
 * in the default time zone. Each format method turns the millis into a Date through a Calendar and
 * builds a new SimpleDateFormat on every call. The locale comes from the context's resources, and
 * the pattern comes from DateUtils or a StringDecoder result. formatDateRange builds on
 * formatDateTime and formatShortDate, and the startOf methods build on startOfToday.
 */
package datetime;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import app.common.StringDecoder;
import app.settings.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/**
 * 时间日期 工具。
 *
 */
public class TimeFormatter {

    /**
     * 格式化 毫秒为时长文本
     */
    public static String formatDuration(long millisecond) {

        // Integer division drops the sub-second part, so 3,725,000 ms gives 3725 seconds.
        long seconds = millisecond / 1000;

        long hour = seconds / 3600;

        StringBuilder builder = new StringBuilder();

        // Hours are written only when at least one full hour is present. Subtracting them leaves a
        // remainder below 3600, so the minutes stay under 60; for 3725 s the hour is 1 and the
        // remainder is 125.
        if (hour > 0) {
            builder
                    .append(hour)
                    .append(StringDecoder.decode("", ""));

            seconds -= hour * 3600;
        }

        // Minutes and seconds go into the decoded pattern, so 125 s gives 2 and 5. Locale.ENGLISH
        // keeps the digit formatting independent of the device language.
        builder.append(String.format(Locale.ENGLISH, StringDecoder.decode("", ""), seconds / 60, seconds % 60));

        return builder.toString();
    }


    /**
     * Timestamps on the current day use one pattern, and other days use the locale's date-time
     * pattern; withExtra appends a further decoded pattern to either one.
     */
    public static String formatDateTime(long timeMillis, boolean withExtra, Context context) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        // The locale is read from the context's resource configuration rather than from
        // Locale.getDefault.
        Locale local = context.getResources().getConfiguration().locale;
        boolean isToday = DateUtils.isToday(timeMillis);
        SimpleDateFormat formatter = null;
        if (isToday) {
            formatter = new SimpleDateFormat(DateUtils.getLanguageDateTag(local) + (withExtra ? StringDecoder.decode("", "") : ""), local);
        } else {
            formatter = new SimpleDateFormat(DateUtils.createDateTimeFormat(local).toPattern() + (withExtra ? StringDecoder.decode("", "") : ""), local);
        }
        return formatter.format(cal.getTime());
    }

    public static String formatTime(long timeMillis, Context context) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        Locale local = context.getResources().getConfiguration().locale;
        // Always uses the same-day pattern from getLanguageDateTag, whatever day timeMillis falls
        // on.
        SimpleDateFormat formatter = new SimpleDateFormat(DateUtils.getLanguageDateTag(local), local);
        return formatter.format(cal.getTime());
    }

    /**
     * Gives the same result as formatDateTime with withExtra set to false.
     */
    public static String formatDate(long timeMillis, Context context) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        Locale local = context.getResources().getConfiguration().locale;
        SimpleDateFormat formatter = null;
        boolean isToday = DateUtils.isToday(timeMillis);
        if (isToday) {
            formatter = new SimpleDateFormat(DateUtils.getLanguageDateTag(local), local);
        } else {
            formatter = new SimpleDateFormat(DateUtils.createDateTimeFormat(local).toPattern(), local);
        }
        return formatter.format(cal.getTime());
    }

    public static String formatClock(long timeMillis, Context context) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        Locale local = context.getResources().getConfiguration().locale;
        SimpleDateFormat formatter = null;
        // The pattern follows the 12- or 24-hour setting reported for this context.
        if (DateFormat.is24HourFormat(context)) {
            formatter = new SimpleDateFormat(StringDecoder.decode("", ""), local);
        } else {
            formatter = new SimpleDateFormat(StringDecoder.decode("", ""), local);
        }
        return formatter.format(cal.getTime());
    }

    public static String formatDateRange(long begin, long end, Context context) {
        // Two instants count as the same day when their formatDateShort strings match;
        // TextUtils.equals also treats two nulls as equal.
        boolean isSameDay = TextUtils.equals(DateUtils.formatDateShort(begin), DateUtils.formatDateShort(end));
        if (isSameDay) {
            // On the same day both ends go through formatDateTime, so a range on the current day
            // uses the same-day pattern for both ends.
            return String.format(StringDecoder.decode("", ""),
                    formatDateTime(begin, false, context),
                    formatDateTime(end, false, context));
        } else {
            // On different days each end is moved to the start of its day and then formatted with
            // the non-today pattern.
            return String.format (StringDecoder.decode("", ""),
                    formatShortDate(DateUtils.startOfDay(begin), false, context),
                    formatShortDate(DateUtils.startOfDay(end), false, context));
        }
    }

    public static String formatWorkoutCount(int count, Context context) {
        // Only counts above 1 take the plural string; 0 and negative counts get the singular.
        if (count > 1) {
            return context.getResources().getString(R.string.workouts);
        }
        return context.getResources().getString(R.string.workout);
    }

    /** The start (00:00) of the day of {@code now}. */
    public static long startOfToday(long now) {
        // Calendar.getInstance uses the default time zone, so the result is local midnight.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** The start of the day before the day of {@code now}. */
    public static long startOfYesterday(long now) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startOfToday(now));
        // Adding -1 to DAY_OF_MONTH rolls over month and year ends, so 1 March goes to the last
        // day of February.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return cal.getTimeInMillis();
    }

    /** The start of the first day (by the locale's first weekday) of the week of {@code now}. */
    public static long startOfWeek(long now) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startOfToday(now));
        // Counts the days since the week's first day, and the +7 keeps the result non-negative.
        // Wednesday (4) with Monday (2) as first day gives 2; Sunday (1) with Monday first gives
        // 6.
        int back = (cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7;
        cal.add(Calendar.DAY_OF_MONTH, -back);
        return cal.getTimeInMillis();
    }

    /** The start of 1 January of the year of {@code now}. */
    public static long startOfYear(long now) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startOfToday(now));
        // The time is already 00:00 from startOfToday, so only the day of year needs resetting.
        cal.set(Calendar.DAY_OF_YEAR, 1);
        return cal.getTimeInMillis();
    }

    public static String formatShortDate(long timeMillis, boolean withExtra, Context context) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        Locale local = context.getResources().getConfiguration().locale;
        // Unlike formatDateTime, this never switches to the same-day pattern.
        SimpleDateFormat formatter = new SimpleDateFormat(DateUtils.createDateTimeFormat(local).toPattern() + (withExtra ? StringDecoder.decode("", "") : ""), local);
        return formatter.format(cal.getTime());
    }

}
