/*
 * Reads and writes app settings in one private SharedPreferences file through static helpers that
 * all go through getPreferences. The generic getters and setters take any key and a default, with
 * the numbered variants doing the work and the plain names delegating to them. Typed helpers bind
 * the decoded key constants to fixed defaults. Writes use apply(), so the in-memory value changes
 * at once and reaches disk later; the static synchronized methods share the class lock, and the
 * rest do not take it.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.StringDecoder;

public class Prefs {

    /**
     * Each key names one entry in the shared file, and a key must always be read with the type it
     * was written with, since SharedPreferences throws ClassCastException when, say, getInt reads
     * a stored boolean.
     */
    public static final String keySubtitle = StringDecoder.decode("", "");
    public static final String keyTitle = StringDecoder.decode("", "");
    public static final String keyRated = StringDecoder.decode("", "");
    public static final String keyDeviceId = StringDecoder.decode("", "");
    public static final String keyInstallTime = StringDecoder.decode("", "");
    public static final String keyFeedbackText = StringDecoder.decode("", "");
    public static final String keyVisitCount = StringDecoder.decode("", "");
    public static final String keyLastVersion = StringDecoder.decode("", "");
    public static final String keyFirstLaunch = StringDecoder.decode("", "");
    public static final String keyLaunchCount = StringDecoder.decode("", "");
    public static final String keyRatingDialogShown = StringDecoder.decode("", "");
    public static final String keyCrashFlag = StringDecoder.decode("", "");
    public static final String keyAdsEnabled = StringDecoder.decode("", "");
    public static final String keyLanguage = StringDecoder.decode("", "");
    public static final String keyRegion = StringDecoder.decode("", "");
    public static final String keyTheme = StringDecoder.decode("", "");
    public static final String keyVolume = StringDecoder.decode("", "");
    public static final String keyNotifyTime = StringDecoder.decode("", "");
    public static final String keyReminderTime = StringDecoder.decode("", "");
    public static final String keySoundEnabled = StringDecoder.decode("", "");
    public static final String keyLocale = StringDecoder.decode("", "");
    public static final String keyUserToken = StringDecoder.decode("", "");
    public static final String keyStreak = StringDecoder.decode("", "");
    public static final String keyGoalWeight = StringDecoder.decode("", "");
    public static final String keyStartDate = StringDecoder.decode("", "");
    public static final String keyWorkoutLevel = StringDecoder.decode("", "");
    public static final String keyDifficulty = StringDecoder.decode("", "");
    public static final String keyReminderEnabled = StringDecoder.decode("", "");
    public static final String keyPlanId = StringDecoder.decode("", "");
    public static final String keyWeight = StringDecoder.decode("", "");
    public static final String keyHeight = StringDecoder.decode("", "");
    public static final String keyAge = StringDecoder.decode("", "");
    public static final String keyGender = StringDecoder.decode("", "");
    public static final String keyDailyGoal = StringDecoder.decode("", "");
    public static final String keyUnit = StringDecoder.decode("", "");
    public static final String keyVibrate = StringDecoder.decode("", "");
    public static final String keyTutorialSeen = StringDecoder.decode("", "");
    public static final String keyOnboarding = StringDecoder.decode("", "");
    public static final String keyBackupTime = StringDecoder.decode("", "");
    public static final String keyEmailAddress = StringDecoder.decode("", "");

    /**
     * def is returned only when the key is absent, so a stored false wins over a def of true.
     */
    public static boolean getBoolean2(final Context context, final String key, final boolean def) {
        return getPreferences(context).getBoolean(key, def);
    }

    /**
     * Holds the Prefs class lock while reading; getInt and getInt2 reach it and so take the same
     * lock.
     */
    public synchronized static int getInt3(final Context context, final String key, final int def) {
        return getPreferences(context).getInt(key, def);
    }

    /**
     * Delegates to getBoolean2 without taking the class lock.
     */
    public static boolean getBoolean(final Context context, final String key, final boolean def) {
        return getBoolean2(context, key, def);
    }

    /**
     * getInt and getInt2 both delegate to getInt3 and give identical results.
     */
    public static int getInt(final Context context, final String key, final int def) {
        return getInt3(context, key, def);
    }

    public static int getInt2(final Context context, final String key, final int def) {
        return getInt3(context, key, def);
    }

    public static void putBoolean(final Context context, final String key, final boolean value) {
        putBoolean2(context, key, value);
    }

    public static void putInt(final Context context, final String key, final int value) {
        putInt2(context, key, value);
    }

    /** The session type chosen in the debug settings. */
    public static String getSessionText(final Context context) {
        // Uses a literal key rather than a decoded constant, and returns the empty string when
        // nothing was stored.
        return getString2(context, "key_session_text", "");
    }

    /**
     * Defaults to true, so a fresh install counts as a first launch until something stores false
     * under keyFirstLaunch.
     */
    public static boolean isFirstLaunch(final Context context) {
        return getPreferences(context).getBoolean(keyFirstLaunch, true);
    }

    public synchronized static long getLong2(final Context context, final String key, final long def) {
        return getPreferences(context).getLong(key, def);
    }

    /**
     * Returns 0 when nothing was stored; setVisitCount overwrites the value, so the caller does
     * any increment as a read, add and write.
     */
    public static int getVisitCount(final Context context) {
        return getPreferences(context).getInt(keyVisitCount, 0);
    }

    public static String getEmailAddress(final Context context) {
        return getPreferences(context).getString(keyEmailAddress, StringDecoder.decode("", ""));
    }

    /**
     * Every helper calls this on each access instead of keeping a field; the platform caches the
     * instance per file name, so repeated calls return the same object.
     */
    private static synchronized SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences(StringDecoder.decode("", ""), Context.MODE_PRIVATE);
    }

    public synchronized static String getString2(final Context context, final String key, final String def) {
        return getPreferences(context).getString(key, def);
    }

    /**
     * Falls back to a decoded default string when no token was stored; getFeedbackText, getTitle
     * and getSubtitle follow the same pattern with their own keys.
     */
    public static String getUserToken(final Context context) {
        return getPreferences(context).getString(keyUserToken, StringDecoder.decode("", ""));
    }

    public static String getFeedbackText(final Context context) {
        return getPreferences(context).getString(keyFeedbackText, StringDecoder.decode("", ""));
    }

    public static String getTitle(final Context context) {
        return getPreferences(context).getString(keyTitle, StringDecoder.decode("", ""));
    }

    public static String getSubtitle(final Context context) {
        return getPreferences(context).getString(keySubtitle, StringDecoder.decode("", ""));
    }

    /**
     * Sound is on by default, while isRated stays false until setRated stores true.
     */
    public static boolean isSoundEnabled(final Context context) {
        return getPreferences(context).getBoolean(keySoundEnabled, true);
    }

    public static boolean isRated(final Context context) {
        return getPreferences(context).getBoolean(keyRated, false);
    }

    /**
     * apply() queues the disk write and returns at once, and a read right after sees the new value
     * from memory.
     */
    public static void putBoolean2(final Context context, final String key, final boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * putInt2, putLong2 and putString2 hold the class lock while queuing the edit, but putBoolean2
     * does not.
     */
    public synchronized static void putInt2(final Context context, final String key, final int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public synchronized static void putLong2(final Context context, final String key, final long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    /**
     * Writes directly rather than through putInt2, so it does not take the class lock.
     */
    public static void setVisitCount(final Context context, final int value) {
        getPreferences(context).edit().putInt(keyVisitCount, value).apply();
    }

    /**
     * A null value makes putString remove the key, so the next getEmailAddress returns its
     * default.
     */
    public static void setEmailAddress(final Context context, final String value) {
        getPreferences(context).edit().putString(keyEmailAddress, value).apply();
    }

    public synchronized static void putString2(final Context context, final String key, final String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void setUserToken(final Context context, final String value) {
        getPreferences(context).edit().putString(keyUserToken, value).apply();
    }

    public static void setFeedbackText(final Context context, final String value) {
        getPreferences(context).edit().putString(keyFeedbackText, value).apply();
    }

    public static void setTitle(final Context context, final String value) {
        getPreferences(context).edit().putString(keyTitle, value).apply();
    }

    public static void setSubtitle(final Context context, final String value) {
        getPreferences(context).edit().putString(keySubtitle, value).apply();
    }

    /**
     * Both setters go through putBoolean2, so they use the same apply() path as putBoolean.
     */
    public static void setSoundEnabled(final Context context, final boolean value) {
        putBoolean2(context, keySoundEnabled, value);
    }

    public static void setRated(final Context context, final boolean value) {
        putBoolean2(context, keyRated, value);
    }

}
