/*
 * Writes one line per workout load under the WorkoutLoad tag. Failures are logged at error level
 * with their message and successes at debug level, and each line names the workout id and version.
 */
package util;

import logging.Logger;

/** Logs how loading each workout went. */
public final class WorkoutLog {

    private WorkoutLog() {
    }

    public static void logFailure(long workoutId, int version, String message) {
        Logger.tag("WorkoutLoad").error("workout " + workoutId + " (version " + version + ") failed: " + message);
    }

    public static void logSuccess(long workoutId, int version) {
        Logger.tag("WorkoutLoad").debug("workout " + workoutId + " (version " + version + ") loaded");
    }
}
