/*
 * Holds the progress of one day of a workout at one level, with the time it was saved. It is
 * Serializable, so it can go into a Bundle or Intent extra. Workout, day and level are fixed at
 * construction; only progress and time change.
 */
package yoga.beginners.workout.dailyyoga.weightloss.workout.vo;

import java.io.Serializable;

/** How far one day of a workout at one level has come (0 to 100), and when that was saved. */
public class ExerciseProgressVo implements Serializable {

    private long workoutId;
    private int day;
    private int level;
    private int progress;
    private long modifyTime;

    public ExerciseProgressVo(long workoutId, int day, int level, int progress, long modifyTime) {
        this.workoutId = workoutId;
        this.day = day;
        this.level = level;
        this.progress = progress;
        this.modifyTime = modifyTime;
    }

    public long getWorkoutId() {
        return workoutId;
    }

    public int getDay() {
        return day;
    }

    public int getLevel() {
        return level;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Stores the value as given: the 0 to 100 range is not checked here, and modifyTime is left as
     * it was.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }
}
