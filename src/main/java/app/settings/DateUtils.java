/*
 * Supplies static date helpers for locale-aware pattern building and formatting, midnight
 * truncation, day counting, month lengths, same-day tests and the start of the current week.
 * Formatting starts from getLocalizedDateTimePattern, which asks Android's DateFormat for the best
 * pattern for a locale from a decoded skeleton. createDateFormat and createDateTimeFormat then
 * adjust that pattern per language code, and formatDateTime and formatRelativeDate choose between
 * these paths. Calendar arithmetic uses Calendar.getInstance(), so results follow the device's
 * default time zone and locale. Methods that need a Calendar, formatter or Random build a fresh
 * one per call, so no formatter or calendar instance is shared between calls or threads.
 */
package app.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.text.format.DateFormat;

import app.common.StringDecoder;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Holds only static methods and no fields, so callers never need an instance or any setup order.
 */
public class DateUtils {

    /**
     * getBestDateTimePattern treats the decoded skeleton as a list of wanted fields and returns
     * them ordered and separated as the locale expects, so the same skeleton yields different
     * patterns for different locales.
     */
    public static String getLocalizedDateTimePattern(Locale locale) {
        return DateFormat.getBestDateTimePattern(locale, StringDecoder.decode("", ""));
    }

    /**
     * Passes its own decoded skeleton to the same platform call; formatDate builds its formatter
     * from this result.
     */
    public static String getLocalizedDatePattern(Locale locale) {
        return DateFormat.getBestDateTimePattern(locale, StringDecoder.decode("", ""));
    }
    /**
     * Truncates a timestamp to local midnight of the same day, for example 14:35:12.250 becomes
     * 00:00:00.000 of that date. HOUR_OF_DAY is set rather than HOUR, because HOUR is the 12-hour
     * field and zeroing it would leave afternoon times at noon through AM_PM.
     */
    public static long startOfDay(long dateTimeStamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateTimeStamp);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Performs the same truncation as startOfDay; daysBetween relies on it so both ends are
     * compared at their local midnights.
     */
    public static long startOfDayMillis(long milliseconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliseconds);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Builds a new SimpleDateFormat from getLocalizedDatePattern and the given locale on every
     * call, so no formatter instance is shared between threads.
     */
    public static String formatDate(long dateTimeStamp, Locale locale) {
        java.text.DateFormat df = new SimpleDateFormat(getLocalizedDatePattern(locale), locale);
        // The Date starts at the current time and is then overwritten by setTime, so the formatted
        // value is exactly dateTimeStamp.
        Date d = new Date();
        d.setTime(dateTimeStamp);
        return df.format(d);
    }

    /**
     * The context parameter is not read. Five language codes get one fixed decoded pattern; every
     * other language goes through createDateFormat.
     */
    public static String formatDateTime(Context context, long dateTimeStamp, Locale locale) {
        Date d = new Date();
        d.setTime(dateTimeStamp);
        // Locale.getLanguage returns the lowercase language code, so the country part of the
        // locale plays no role in choosing this branch.
        if (locale.getLanguage().equals(StringDecoder.decode("", ""))
                || locale.getLanguage().equals(StringDecoder.decode("", ""))
                || locale.getLanguage().equals(StringDecoder.decode("", ""))
                || locale.getLanguage().equals(StringDecoder.decode("", ""))
                || locale.getLanguage().equals(StringDecoder.decode("", ""))) {
            // The fixed pattern replaces the locale's best pattern entirely, so changing the
            // skeleton in getLocalizedDateTimePattern does not affect these five languages.
            SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode("", ""), locale);
            return sdf.format(d);
        } else {
            // A new formatter is created by createDateFormat on each call, with its per-language
            // adjustments applied.
            return createDateFormat(locale).format(d);
        }
    }

    /**
     * Chooses the format by comparing only the YEAR field of the timestamp with the current
     * moment. A timestamp in the current year goes to formatDate, and any other year, past or
     * future, goes to formatDateTime. For example, 31 December and 1 January of the next year are
     * one day apart but take different branches.
     */
    public static String formatRelativeDate(Context context, long dateTimeStamp, Locale locale) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(dateTimeStamp);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            // then was not changed after setTimeInMillis, so this passes the original
            // dateTimeStamp.
            return formatDate(then.getTimeInMillis(), locale);
        } else {
            return formatDateTime(context, then.getTimeInMillis(), locale);
        }
    }

    /**
     * Counts calendar days from A to B. The result is positive when B is later, negative when it
     * is earlier, and zero on the same local day whatever the times. For example, A at 23:00 and B
     * at 01:00 the next day truncate to midnights 86400000 ms apart, giving 1. Across a spring DST
     * change the midnights are 82800000 ms apart, and 82800000 / 86400000 ≈ 0.958 rounds to 1.
     */
    public static int daysBetween(long dateTimeStampA, long dateTimeStampB) {
        // Truncating both ends first makes the count depend on dates only; without it, 23:00 to
        // 01:00 would give 2 hours and round to 0.
        long dayA = startOfDayMillis(dateTimeStampA);
        long dayB = startOfDayMillis(dateTimeStampB);
        // Rounded so that days shortened or lengthened by a DST change still count as whole days
        return (int) Math.round((dayB - dayA) / 86400000.0);
    }

    /**
     * Maps the locale's language code to a decoded tag through a chain of separate if-checks.
     * language starts at a decoded default, which is returned when no check matches. Because the
     * checks are not else-if, a later matching check would overwrite an earlier result, so the
     * order matters if two compared values coincide.
     */
    public static String getLanguageDateTag(Locale locale) {
        // Fallback result, also returned if an exception interrupts the checks before any match.
        String language = StringDecoder.decode("", "");
        String dateTag;
        try{
            dateTag = locale.getLanguage();
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            // This is the only language here that branches on country; it picks one of two decoded
            // tags by comparing locale.getCountry().
            if (dateTag.equals(StringDecoder.decode("", ""))) {
                String country = locale.getCountry();
                if (country.equals(StringDecoder.decode("", ""))) {
                    language = StringDecoder.decode("", "");
                } else {
                    language = StringDecoder.decode("", "");
                }
            }
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            if (dateTag.equals(StringDecoder.decode("", "")))
                language = StringDecoder.decode("", "");
            // The last check returns immediately instead of assigning; since nothing follows it,
            // this matches what an assignment would produce.
            if (dateTag.equals(StringDecoder.decode("", "")))
                return StringDecoder.decode("", "");
        }catch (Exception e){
            // Any exception is printed and swallowed, for example a NullPointerException from a
            // null locale at getLanguage. The method then returns whatever language held at that
            // point, either the default or the last match made before the failure.
            e.printStackTrace();
        }
        return language;
    }

    /**
     * Builds a formatter whose pattern defaults to the localized best pattern plus a decoded
     * suffix. Per-language checks either append a different suffix, replace the whole pattern with
     * a fixed decoded one, or, in one case, put decoded text in front. The checks are separate
     * ifs, so the last matching branch wins. Its language list is kept apart from
     * createDateTimeFormat's, and editing one does not change the other.
     */
    public static SimpleDateFormat createDateFormat(Locale locale) {
        // Default pattern, kept for any language that no check below matches.
        String dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        // Only the language code is compared, so regional variants share a branch except where a
        // country check follows.
        String dateTag = locale.getLanguage();
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        // This branch replaces the pattern outright, so the locale's best pattern does not appear
        // in the output for this language.
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        // Like getLanguageDateTag, this language splits on country: one country gets a fixed
        // pattern and every other country keeps the localized pattern with a suffix.
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            String countryDateTag = locale.getCountry();
            if (countryDateTag.equals(StringDecoder.decode("", ""))) {
                dateTimeFormat = StringDecoder.decode("", "");
            } else {
                dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
            }
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        // Here the decoded text goes before the localized pattern rather than after it.
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale);
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "");
        }
        // The SimpleDateFormat constructor throws IllegalArgumentException for an invalid pattern,
        // so every decoded piece must be valid pattern syntax, with literal text in single quotes,
        // or formatting fails for that language.
        return new SimpleDateFormat(dateTimeFormat, locale);
    }

    /**
     * Uses the same per-language structure as createDateFormat, but most branches wrap the
     * localized pattern with a decoded prefix and suffix instead of only appending. Fixed-pattern
     * branches ignore the locale's best pattern. The last matching check decides the result.
     */
    public static SimpleDateFormat createDateTimeFormat(Locale locale) {
        // Default used when the language matches no check below.
        String dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        String dateTag = locale.getLanguage();
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        // The country split mirrors createDateFormat: one country takes a fixed pattern, and
        // others keep the wrapped localized pattern.
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            String countryDateTag = locale.getCountry();
            if (countryDateTag.equals(StringDecoder.decode("", ""))) {
                dateTimeFormat = StringDecoder.decode("", "");
            } else {
                dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
            }
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        if (dateTag.equals(StringDecoder.decode("", ""))) {
            dateTimeFormat = StringDecoder.decode("", "") + getLocalizedDateTimePattern(locale) + StringDecoder.decode("", "");
        }
        // Same rule as createDateFormat: an invalid assembled pattern makes this constructor throw
        // IllegalArgumentException.
        return new SimpleDateFormat(dateTimeFormat, locale);
    }

    /**
     * Returns the number of days for a zero-based month index (0 = January, as in Calendar.MONTH),
     * adding one to February in Gregorian leap years. For example, 1900 is divisible by 100 but
     * not 400 and gets 28, 2000 gets 29, and 2024 gets 29. An index outside 0 to 11 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int daysInMonth(int year, int month) {
        int[]daysFebruary = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        if(month == 1) {
            // Leap-year rule: the year is divisible by 4 and not by 100, or it is divisible by
            // 400.
            if (((year % 4 == 0) && !(year % 100 == 0)) || (year % 400 == 0)) {
                return daysFebruary[month] + 1;
            }else {
                return daysFebruary[month];
            }
        }else {
            return daysFebruary[month];
        }
    }

    /**
     * Returns a value from 0 inclusive to randommaxvalue exclusive. Random.nextInt throws
     * IllegalArgumentException when the bound is zero or negative.
     */
    public static int randomInt(int randommaxvalue) {
        // A new Random is built per call, so successive results do not come from one shared
        // sequence.
        Random rand = new Random();
        return rand.nextInt(randommaxvalue);
    }



    /**
     * Reads short month names for the first locale of the app's current resource configuration, so
     * the result follows the app's language and not the locale arguments used elsewhere in this
     * class.
     */
    public static String getShortMonthName(Context context, int monthIndex) {
        Configuration configuration = context.getResources().getConfiguration();
        DateFormatSymbols symbols = new DateFormatSymbols(configuration.getLocales().get(0));
        String[] formatSymbols = symbols.getShortMonths();
        // An index at or past the array length falls back to the first month. A negative index is
        // not adjusted and throws ArrayIndexOutOfBoundsException.
        if (monthIndex >= formatSymbols.length) {
            monthIndex = 0;
        }
        return formatSymbols[monthIndex];
    }

    /**
     * Wall-clock milliseconds since the epoch; the value can jump if the device clock is changed.
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Unlike formatDate, this uses the default locale and time zone with a fixed decoded pattern,
     * so the output follows device settings rather than an explicit locale.
     */
    public static String formatDateShort(long millSeconds) {
        SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode("", ""));
        return sdf.format(new Date(millSeconds));
    }

    /**
     * Both dates are read in the default time zone, so 23:59 and 00:01 of the next local day count
     * as different days. A null date fails at setTime.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        // Compare by year and day of year
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        int year1 = calendar1.get(Calendar.YEAR);
        int dayOfYear1 = calendar1.get(Calendar.DAY_OF_YEAR);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        int year2 = calendar2.get(Calendar.YEAR);
        int dayOfYear2 = calendar2.get(Calendar.DAY_OF_YEAR);
        return year1 == year2 && dayOfYear1 == dayOfYear2;
    }

    /**
     * Returns true only when the timestamp and the current time format to identical text under the
     * same decoded pattern. Whether this means "same calendar day" therefore depends on which
     * fields that pattern contains. TextUtils.equals also treats two nulls as equal.
     */
    public static boolean isToday(long dateTimeStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode("", ""));
        String dateStr1 = sdf.format(new Date(dateTimeStamp));
        String dateStr2 = sdf.format(new Date(System.currentTimeMillis()));
        return TextUtils.equals(dateStr1, dateStr2);
    }
    /**
     * Returns local midnight of the first day of the current week, where the first day comes from
     * the default locale. For example, with Monday first and today Thursday, the result is this
     * Monday 00:00. With Monday first and today Sunday, Sunday belongs to the week that began six
     * days earlier.
     */
    public static long startOfWeek() {
        Calendar cal = Calendar.getInstance();
        // The hour is set rather than cleared, because a cleared HOUR_OF_DAY could be resolved
        // again from HOUR and AM_PM, which still hold the current time.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        // Clearing sets these fields to zero and marks them unset, which gives the same value as
        // setting them to 0.
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        // Setting DAY_OF_WEEK moves within the current week as the locale defines it, so the date
        // can move backward but never into the next week.
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        return cal.getTimeInMillis();
    }
}
