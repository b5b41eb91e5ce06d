package model;

import base.ListItem;

/** A week's title in the workout history list: the week's first and last moment, its workouts and their time. */
public class HistoryItem extends ListItem {

    private final long startTime;
    private final long endTime;
    private int workoutCount;
    private long duration;

    public HistoryItem(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public int getType() {
        return 1;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getWorkoutCount() {
        return workoutCount;
    }

    /** The week's workout time in milliseconds. */
    public long getDuration() {
        return duration;
    }

    /** Counts one more workout of [durationMillis] into the week. */
    public void add(long durationMillis) {
        workoutCount++;
        duration += durationMillis;
    }
}
