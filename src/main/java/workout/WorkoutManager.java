package workout;

import android.content.Context;

import com.google.gson.avo.ActionFrames;
import com.google.gson.avo.ActionListVo;
import com.google.gson.avo.DayVo;
import com.google.gson.avo.WorkoutVo;

import app.cache.ActionCache;
import app.workout.WorkoutLoader;
import exercise.model.ExerciseVo;
import manager.WorkoutHelper;
import store.NativeWorkouts;
import store.ServiceWorkouts;

import java.util.ArrayList;
import java.util.List;

import requests.WorkoutRequest;
import java.util.Map;

/**
 * The app's way to its workout data: the exercise library, the days of each workout, and a day of a
 * workout ready to play (WorkoutVo). Workouts the app brings are read from its assets, downloaded ones
 * from their folders (see app.workout.WorkoutLoader).
 */
public class WorkoutManager {

    private static WorkoutManager instance;

    private WorkoutManager() {
    }

    public static synchronized WorkoutManager getInstance() {
        if (instance == null) {
            instance = new WorkoutManager();
        }
        return instance;
    }

    /** Every exercise of the library by id, in the app's language (English where it has none). */
    public Map<Integer, ExerciseVo> getExerciseVos(Context context) {
        Map<Integer, ExerciseVo> exercises = ActionCache.INSTANCE.loadActions(context, WorkoutHelper.EXERCISE_DIR);
        if (exercises.isEmpty()) {
            exercises = ActionCache.INSTANCE.loadActionsByCode(context, WorkoutHelper.EXERCISE_DIR, "en");
        }
        return exercises;
    }

    public Map<Integer, ExerciseVo> getExerciseVoMap(Context context) {
        return getExerciseVos(context);
    }

    public Map<Integer, ExerciseVo> getExerciseMap(Context context) {
        return getExerciseVos(context);
    }

    public Map<Integer, ExerciseVo> getActionInfo(Context context) {
        return getExerciseVos(context);
    }

    public Map<Integer, ExerciseVo> loadActionMap(Context context) {
        return getExerciseVos(context);
    }

    /** The pictures of every exercise of the library by id. */
    public Map<Integer, ActionFrames> getActionFrames(Context context) {
        WorkoutHelper helper = WorkoutHelper.getInstance();
        return util.ActionFramesLoader.loadFrames(context, true, helper.getActionImagePath(),
                helper.getActionFramePath(), getExerciseVos(context), false);
    }

    public Map<Integer, ActionFrames> getActionFramesMap(Context context) {
        return getActionFrames(context);
    }

    /** The days of a workout the app brings or has downloaded; empty for any other. */
    public List<DayVo> getDays(Context context, long workoutId) {
        List<DayVo> days = null;
        if (NativeWorkouts.isNative(workoutId)) {
            days = NativeWorkouts.loadDays(context, workoutId, false);
        } else if (ServiceWorkouts.isDownloaded(context, workoutId)) {
            Integer version = ServiceWorkouts.getLocalVersions(context).get(workoutId);
            days = ServiceWorkouts.loadDays(context, workoutId, version, false);
        }
        return days == null ? new ArrayList<>() : days;
    }

    public List<DayVo> getDayList(Context context, long workoutId) {
        return getDays(context, workoutId);
    }

    public List<DayVo> getDayVoList(Context context, long workoutId) {
        return getDays(context, workoutId);
    }

    public List<DayVo> loadDays(Context context, long workoutId) {
        return getDays(context, workoutId);
    }

    /** Day {@code dayIndex} of the workout, ready to play; null when it cannot be loaded. */
    public WorkoutVo loadSavedWorkoutVo(Context context, long workoutId, int dayIndex) {
        return load(context, workoutId, dayIndex, null);
    }

    public WorkoutVo getWorkout(Context context, long workoutId, int dayIndex) {
        return loadSavedWorkoutVo(context, workoutId, dayIndex);
    }

    public WorkoutVo getWorkoutVo(Context context, long workoutId, int dayIndex) {
        return loadSavedWorkoutVo(context, workoutId, dayIndex);
    }

    public WorkoutVo createDefaultWorkout(Context context, long workoutId, int dayIndex) {
        return loadSavedWorkoutVo(context, workoutId, dayIndex);
    }

    /** The workout with the given exercises (an edited day), ready to play; null when it cannot be loaded. */
    public WorkoutVo loadWorkoutVoWithActions(Context context, long workoutId, List<ActionListVo> actions) {
        return load(context, workoutId, 0, actions);
    }

    public WorkoutVo getEditedWorkoutVo(Context context, long workoutId, List<ActionListVo> actions) {
        return loadWorkoutVoWithActions(context, workoutId, actions);
    }

    public WorkoutVo createWorkoutFromActions(Context context, long workoutId, List<ActionListVo> actions) {
        return loadWorkoutVoWithActions(context, workoutId, actions);
    }

    /** A load of the first day of the workout (the screens that test every workout). */
    public WorkoutRequest loadWorkout(Context context, long workoutId) {
        return new WorkoutRequest(() -> loadSavedWorkoutVo(context, workoutId, 0));
    }

    /** A load of the first day of a workout that ships with the app. */
    public WorkoutRequest loadLocalWorkout(Context context, long workoutId) {
        return new WorkoutRequest(() -> loadSavedWorkoutVo(context, workoutId, 0));
    }

    /** A load of day {@code dayIndex} of a video workout. */
    public WorkoutRequest loadVideoWorkout(Context context, long workoutId, int dayIndex) {
        return new WorkoutRequest(() -> loadSavedWorkoutVo(context, workoutId, dayIndex));
    }

    private WorkoutVo load(Context context, long workoutId, int dayIndex, List<ActionListVo> actions) {
        WorkoutLoader.WorkoutParams params = new WorkoutLoader.WorkoutParams(workoutId, false, dayIndex, false,
                WorkoutHelper.EXERCISE_DIR, actions, false);
        return new WorkoutLoader(context.getApplicationContext(), params, null).loadWorkout();
    }

    /** Progress (0-100) and outcome of a workout download. */
    public interface Callback {
        void onError(String message);

        void onProgress(int progress);

        void onSuccess();
    }

    /** The outcome of loading a workout. */
    public interface WorkoutCallback {
        void onSuccess(WorkoutVo workout);

        void onFailure(String error);
    }
}
