/*
 * Wraps analytics.EventLogger so every method sends a categorized event through logEvent, which
 * adds one decoded category. Each public method passes a decoded name as logEvent's eventName and
 * its own text as the value. The numbered and counted forms append a separator and the position
 * plus one.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

import android.content.Context;

import app.common.StringDecoder;

public class EventLogger {

    /**
     * eventName goes to sendCategorizedEvent as its second argument and eventValue as its third,
     * after the decoded category.
     */
    private static void logEvent(Context context, String eventName, String eventValue) {
        analytics.EventLogger.sendCategorizedEvent(context, StringDecoder.decode("", ""), eventName, eventValue);
    }

    public static void logNumberedEvent(Context context, String baseEventName, int position) {
        // Position is zero-based on input: position 0 is sent with suffix 1, position 4 with 5.
        logEvent(context, StringDecoder.decode("", ""), baseEventName + StringDecoder.decode("", "") + (position + 1));
    }

    public static void logStartEvent(Context context, String eventName) {
        logEvent(context, StringDecoder.decode("", ""), eventName);
    }

    public static void logPairEvent(Context context, String baseEventName, String suffix) {
        logEvent(context, StringDecoder.decode("", ""), baseEventName + StringDecoder.decode("", "") + suffix);
    }

    public static void logCountedEvent(Context context, String baseEventName, int position) {
        logEvent(context, StringDecoder.decode("", ""), baseEventName + StringDecoder.decode("", "") + (position + 1));
    }

    public static void logScreenEvent(Context context, String eventName) {
        logEvent(context, StringDecoder.decode("", ""), eventName);
    }

    public static void logTapEvent(Context context, String eventName) {
        logEvent(context, StringDecoder.decode("", ""), eventName);
    }

    public static void logViewEvent(Context context, String eventName) {
        logEvent(context, StringDecoder.decode("", ""), eventName);
    }

    public static void logLaunchEvent(Context context) {
        // Launch, resume and exit pass an empty value, so only the decoded name is carried.
        logEvent(context, StringDecoder.decode("", ""), "");
    }

    public static void logResumeEvent(Context context) {
        logEvent(context, StringDecoder.decode("", ""), "");
    }

    public static void logExitEvent(Context context) {
        logEvent(context, StringDecoder.decode("", ""), "");
    }

    public static void logActionEvent(Context context, String eventName) {
        logEvent(context, StringDecoder.decode("", ""), eventName);
    }
}
