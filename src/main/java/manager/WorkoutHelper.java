package manager;

import com.google.gson.avo.WorkoutVo;

/**
 * Where the bundled workout data lies, and the callback of a workout load. The bundled exercises are the
 * asset files {@link #EXERCISE_DIR}/&lt;locale code&gt; (a JSON list of exercises); each exercise's pictures
 * are the images in {@link #getActionFramePath()}/&lt;exercise id&gt;/, or else the one image
 * {@link #getActionImagePath()}/&lt;exercise id&gt;.png.
 */
public class WorkoutHelper {

    public static final String EXERCISE_DIR = "workouts/actions";

    private static final WorkoutHelper INSTANCE = new WorkoutHelper();

    private WorkoutHelper() {
    }

    public static WorkoutHelper getInstance() {
        return INSTANCE;
    }

    public String getActionImagePath() {
        return EXERCISE_DIR + "/images";
    }

    public String getActionFramePath() {
        return EXERCISE_DIR + "/frames";
    }

    /** Whether a workout may load with no exercise pictures: none may, as each exercise is shown by them. */
    public boolean allowsEmptyFrames(long workoutId) {
        return false;
    }

    /** The outcome of loading one workout; called on the main thread. */
    public interface WorkoutCallback {
        void onSuccess(WorkoutVo workoutVo);

        void onError(String message);
    }
}
