/*
 * Gates log output on a mutable static flag that defaults to true.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

import logging.Logger;

public class DebugLog {
    public static boolean DEBUG_ENABLED = true;
    public static String TAG = "RewardVideoAdsManager";

    public static void logInfo(String msg) {
        if (DEBUG_ENABLED) {
            Logger.info(msg);
        }
    }

    /**
     * Logs at debug level under the caller's tag, not TAG.
     */
    public static void logDebugMessage(String tag, String text) {
        if (DEBUG_ENABLED) {
            Logger.withTag(tag).debug(text);
        }
    }

}
