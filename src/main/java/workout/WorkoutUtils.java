package workout;

import android.content.Context;
import android.content.res.Resources;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/**
 * Title and picture of a plan card. A plan's id is its level (0 beginner, 1 intermediate, 2 advanced),
 * as on the plan cards of app.discount.WorkoutPlanFragment (app.state.ExerciseUtils' level titles).
 */
public final class WorkoutUtils {

    private WorkoutUtils() {
    }

    /** The plan's title, "" for an id that is no level. */
    public static String getWorkoutTitle(Context context, long workoutId) {
        int level;
        if (workoutId == 0) {
            level = R.string.beginner;
        } else if (workoutId == 1) {
            level = R.string.intermediate;
        } else if (workoutId == 2) {
            level = R.string.advanced;
        } else {
            return "";
        }
        return context.getString(level) + "\n" + context.getString(R.string.plan);
    }

    /** The plan's picture; a beginner's for an id that is no level. */
    public static int getWorkoutImageRes(Resources resources, long workoutId) {
        if (workoutId == 1) {
            return R.drawable.introduce_head_inter_women;
        } else if (workoutId == 2) {
            return R.drawable.introduce_head_advanced_women;
        }
        return R.drawable.introduce_head_beginner_women;
    }
}
