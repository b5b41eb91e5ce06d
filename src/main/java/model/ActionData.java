package model;

import com.google.gson.avo.module.WorkoutListData;

import java.io.Serializable;

/**
 * One run of a workout, handed from screen to screen (intent extra, fragment argument): which
 * course and day it is, where in the action list it stands, and how it went.
 */
public class ActionData implements Serializable {

    private long courseId;
    private int dayIndex;
    private int index;
    private int actionIndex;
    private int progress;
    private long startTime;
    private int type;
    private int level;
    private int count;
    private int workoutIndex;
    private int groupIndex;
    private WorkoutListData workoutListData;

    /** The course (plan or workout) the run belongs to. */
    public long getCourseId() { return courseId; }
    public void setCourseId(long courseId) { this.courseId = courseId; }
    public long getWorkoutId() { return courseId; }
    public void setWorkoutId(long workoutId) { this.courseId = workoutId; }
    public long getLinkedId() { return courseId; }
    public long getId() { return courseId; }

    /** The day of the course. */
    public int getDayIndex() { return dayIndex; }
    public void setDayIndex(int dayIndex) { this.dayIndex = dayIndex; }
    public int getDay() { return dayIndex; }
    public void setDay(int day) { this.dayIndex = day; }
    public int getSubIndex() { return dayIndex; }

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public int getActionIndex() { return actionIndex; }
    public void setActionIndex(int actionIndex) { this.actionIndex = actionIndex; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }

    /** How many rounds of the workout were done. */
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    /** The index of the workout chosen in its list. */
    public int getWorkoutIndex() { return workoutIndex; }
    public void setWorkoutIndex(int workoutIndex) { this.workoutIndex = workoutIndex; }
    public int getGroupIndex() { return groupIndex; }
    public void setGroupIndex(int groupIndex) { this.groupIndex = groupIndex; }

    public WorkoutListData getWorkoutListData() { return workoutListData; }
    public WorkoutListData getWorkoutData() { return workoutListData; }
    public void setWorkoutListData(WorkoutListData workoutListData) { this.workoutListData = workoutListData; }
}
