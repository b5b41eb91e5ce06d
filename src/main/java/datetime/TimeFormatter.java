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

        long seconds = millisecond / 1000;

        long hour = seconds / 3600;

        StringBuilder builder = new StringBuilder();

        if (hour > 0) {
            builder
                    .append(hour)
                    .append(StringDecoder.decode("", ""));

            seconds -= hour * 3600;
        }

        builder.append(String.format(Locale.ENGLISH, StringDecoder.decode("", ""), seconds / 60, seconds % 60));

        return builder.toString();
    }


    public static String formatDateTime(long timeMillis, boolean withExtra, Context context) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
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
        SimpleDateFormat formatter = new SimpleDateFormat(DateUtils.getLanguageDateTag(local), local);
        return formatter.format(cal.getTime());
    }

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
        if (DateFormat.is24HourFormat(context)) {
            formatter = new SimpleDateFormat(StringDecoder.decode("", ""), local);
        } else {
            formatter = new SimpleDateFormat(StringDecoder.decode("", ""), local);
        }
        return formatter.format(cal.getTime());
    }

    public static String formatDateRange(long begin, long end, Context context) {
        boolean isSameDay = TextUtils.equals(DateUtils.formatDateShort(begin), DateUtils.formatDateShort(end));
        if (isSameDay) {
            return String.format(StringDecoder.decode("", ""),
                    formatDateTime(DateUtils.startOfDay(begin), false, context),
                    formatDateTime(DateUtils.startOfDay(end), false, context));
        } else {
            return String.format (StringDecoder.decode("", ""),
                    formatShortDate(DateUtils.startOfDay(begin), false, context),
                    formatShortDate(DateUtils.startOfDay(end), false, context));
        }
    }

    public static String formatWorkoutCount(int count, Context context) {
        if (count > 1) {
            return context.getResources().getString(R.string.workouts);
        }
        return context.getResources().getString(R.string.workout);
    }

    public static String formatShortDate(long timeMillis, boolean withExtra, Context context) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        Locale local = context.getResources().getConfiguration().locale;
        SimpleDateFormat formatter = new SimpleDateFormat(DateUtils.createDateTimeFormat(local).toPattern() + (withExtra ? StringDecoder.decode("", "") : ""), local);
        return formatter.format(cal.getTime());
    }

}
