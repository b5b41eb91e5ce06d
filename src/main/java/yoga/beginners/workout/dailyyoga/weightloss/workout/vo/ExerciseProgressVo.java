package yoga.beginners.workout.dailyyoga.weightloss.workout.vo;

/** How far the user got in one day of a plan level, and when that last changed; kept as JSON. */
public class ExerciseProgressVo {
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

    public int getDay() {
        return day;
    }

    public int getLevel() {
        return level;
    }

    public int getProgress() {
        return progress;
    }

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
