/*
 * Formats a stored hour and minute for display, either as a 24-hour value or as a 12-hour value
 * with a locale-derived AM or PM marker placed before or after the digits. The number patterns,
 * separator and language code come from StringDecoder, and the locale falls back to English when
 * the context gives none.
 */
package app.calendar;

import android.content.Context;

import app.common.StringDecoder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeFormatter {

    // full 24 hour time
    public int hour;
    // minute
    public int minute;
    public boolean showAmPm;

    public TimeFormatter(int hour, int minute, boolean showAm_pm) {
        this.hour = hour;
        this.minute = minute;
        this.showAmPm = showAm_pm;
    }

    private String formatTimeText(Context context, int hour, int minute) {
        boolean isPm = false;
        if (hour >= 12) {
            isPm = true;
            // Converts a 24-hour value to 12-hour: 15 becomes 3 with PM, and 12 stays 12 with PM.
            hour = hour == 12 ? 12 : hour - 12;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(String.format(getLocale(context), StringDecoder.decode("", ""), hour));
        builder.append(StringDecoder.decode("", ""));
        builder.append(String.format(getLocale(context), StringDecoder.decode("", ""), minute));
        if (isAmPmFirst(context))
            builder.insert(0, " ").insert(0, getAmPmLabel(context, isPm));
        else
            builder.append(" ").append(getAmPmLabel(context, isPm));
        return builder.toString();
    }

    private String getAmPmLabel(Context context, boolean isPm) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 6);
        // Gets the locale's own marker text by formatting a 06:00 and a 22:00 time with the same
        // decoded pattern and returning one of the two results.
        DateFormat formatter = new SimpleDateFormat(StringDecoder.decode("", ""), getLocale(context));
        String am = formatter.format(cal.getTime());
        cal.set(Calendar.HOUR_OF_DAY, 22);
        String pm = formatter.format(cal.getTime());
        return isPm ? pm : am;
    }

    private boolean isAmPmFirst(Context context) {
        Locale locale = getLocale(context);
        if (locale.getLanguage().toLowerCase().equals(StringDecoder.decode("", "")))
            return true;
        return false;
    }

    public Locale getLocale(Context context) {
        // Any missing link in the context, resources, configuration chain yields English instead
        // of throwing.
        if (context == null || context.getResources() == null || context.getResources().getConfiguration() == null) {
            return Locale.ENGLISH;
        }
        return context.getResources().getConfiguration().locale;
    }

    public String formatTime(Context context, boolean is24) {
        String timeText;
        // The 24-hour branch formats the stored fields directly, with no marker.
        if (is24) {
            timeText = String.format(getLocale(context), StringDecoder.decode("", ""), hour) + StringDecoder.decode("", "")
                    + String.format(getLocale(context), StringDecoder.decode("", ""), minute);
        } else {
            timeText = formatTimeText(context, hour, minute);
        }
        return timeText;
    }
}
