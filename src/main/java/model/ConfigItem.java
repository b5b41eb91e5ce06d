package model;

import com.google.gson.avo.module.WorkoutData;
import com.google.gson.avo.module.WorkoutListData;

/**
 * One suggestion: a workout or a workout list, named by id until its data is joined to it.
 */
public class ConfigItem {

    private static final int TYPE_WORKOUT = 1;
    private static final int TYPE_WORKOUT_LIST = 2;

    private final int type;
    private final long id;
    private boolean bold;
    private WorkoutData workout;
    private WorkoutListData workoutList;

    private ConfigItem(int type, long id) {
        this.type = type;
        this.id = id;
    }

    public static ConfigItem workoutItem(long id) {
        return new ConfigItem(TYPE_WORKOUT, id);
    }

    public static ConfigItem workoutListItem(long id) {
        return new ConfigItem(TYPE_WORKOUT_LIST, id);
    }

    public long getId() {
        return id;
    }

    public boolean isWorkout() {
        return type == TYPE_WORKOUT;
    }

    public boolean isWorkoutList() {
        return type == TYPE_WORKOUT_LIST;
    }

    public boolean isBold() {
        return bold;
    }

    public WorkoutData workout() {
        return workout;
    }

    public WorkoutListData workoutList() {
        return workoutList;
    }

    /** The shown name, which the click on the chip is reported by. */
    public String tag() {
        if (isWorkout() && workout != null) {
            return workout.getName();
        }
        if (isWorkoutList() && workoutList != null) {
            return workoutList.name;
        }
        return null;
    }

    /** A copy of this item that carries the workout's data. */
    public ConfigItem withWorkoutData(WorkoutData data) {
        ConfigItem item = new ConfigItem(type, id);
        item.bold = bold;
        item.workout = data;
        return item;
    }

    /** A copy of this item that carries the list's data. */
    public ConfigItem withWorkoutListData(WorkoutListData data) {
        ConfigItem item = new ConfigItem(type, id);
        item.bold = bold;
        item.workoutList = data;
        return item;
    }
}
