/*
 * Funnels analytics events through one logEvent method to EventLogger, pairing an event name with
 * a string value. Event names are decoded constants computed once when the class loads. The
 * helpers fix the name and take only the value, and logDefaultEvent passes EVENT_C as the value
 * for EVENT_A.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

import android.content.Context;

import analytics.EventLogger;
import app.common.StringDecoder;

public class AnalyticsHelper {

    /**
     * All eighteen constants are public, so callers elsewhere can pass them straight to logEvent.
     */
    public static final String EVENT_A = StringDecoder.decode("", "");
    public static final String EVENT_B = StringDecoder.decode("", "");
    public static final String EVENT_C = StringDecoder.decode("", "");
    public static final String EVENT_D = StringDecoder.decode("", "");
    public static final String EVENT_E = StringDecoder.decode("", "");
    public static final String EVENT_F = StringDecoder.decode("", "");
    public static final String EVENT_G = StringDecoder.decode("", "");
    public static final String EVENT_H = StringDecoder.decode("", "");
    public static final String EVENT_I = StringDecoder.decode("", "");
    public static final String EVENT_J = StringDecoder.decode("", "");
    public static final String EVENT_K = StringDecoder.decode("", "");
    public static final String EVENT_L = StringDecoder.decode("", "");
    public static final String EVENT_M = StringDecoder.decode("", "");
    public static final String EVENT_N = StringDecoder.decode("", "");
    public static final String EVENT_O = StringDecoder.decode("", "");
    public static final String EVENT_P = StringDecoder.decode("", "");
    public static final String EVENT_Q = StringDecoder.decode("", "");
    public static final String EVENT_R = StringDecoder.decode("", "");

    /** Reports that the app was opened from a reminder notification. */
    public static void trackNotificationOpen(Context context) {
        // Uses a literal event name with an empty value instead of one of the decoded constants.
        logEvent(context, "notification_open", "");
    }

    public static void logDefaultEvent(Context context) {
        logEvent(context, EVENT_A, EVENT_C);
    }

    public static void logEventWithValueH(Context context, String value) {
        logEvent(context, EVENT_H, value);
    }

    public static void logEventWithValueI(Context context, String value) {
        logEvent(context, EVENT_I, value);
    }

    /**
     * Every helper here passes through this method, so a change to how events reach EventLogger
     * needs to be made only here.
     */
    public static void logEvent(Context context, String event, String value) {
        EventLogger.logEvent(context, event, value);
    }
}
