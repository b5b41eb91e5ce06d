package data;

/** A plan as its card shows it: how much of it is done, how many days are left, which plan it is. */
public class WorkoutItem {

    private final double value;
    private final int count;
    private final int progress;
    private final long extra;

    /**
     * @param value    the part of the plan that is done, in percent
     * @param count    the days that are left
     * @param progress the part of the plan that is done, in whole percent (the progress bar)
     * @param extra    the plan's id
     */
    public WorkoutItem(double value, int count, int progress, long extra) {
        this.value = value;
        this.count = count;
        this.progress = progress;
        this.extra = extra;
    }

    public double getValue() {
        return value;
    }

    public int getCount() {
        return count;
    }

    public int getProgress() {
        return progress;
    }

    public long getExtra() {
        return extra;
    }
}
