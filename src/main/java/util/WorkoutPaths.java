package util;

import android.content.Context;

import java.io.File;

/**
 * Where a downloaded workout lies: files/workouts/&lt;id&gt;/&lt;version&gt;/, holding days.json (its days),
 * language/&lt;locale code&gt; (its exercises), images/ and frames/ (their pictures).
 */
public final class WorkoutPaths {

    private WorkoutPaths() {
    }

    /** The folders of every downloaded version of the workout. */
    public static File getWorkoutRoot(Context context, long workoutId) {
        return new File(context.getFilesDir(), "workouts" + File.separator + workoutId);
    }

    /** The folder of one version, ending with the separator. */
    public static String getWorkoutDir(Context context, long workoutId, int version) {
        return new File(getWorkoutRoot(context, workoutId), String.valueOf(version)).getPath() + File.separator;
    }

    public static String getActionImagePath(Context context, long workoutId, int version) {
        return getWorkoutDir(context, workoutId, version) + "images";
    }

    public static String getActionFramePath(Context context, long workoutId, int version) {
        return getWorkoutDir(context, workoutId, version) + "frames";
    }
}
