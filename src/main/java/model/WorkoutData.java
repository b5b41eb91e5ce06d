/*
 * Immutable holder of a plan card's prepared values. The constructor sets every field once, and
 * the days-left text, progress and workout id are read back through getters.
 */
package model;

/** What a plan card shows, made ready from a {@code data.WorkoutItem}. */
public class WorkoutData {

    private final double value;
    private final String valueText;
    private final String daysLeftText;
    private final int progress;
    private final String title;
    private final long workoutId;
    private final int imageRes;

    /**
     * Takes values the caller has already worked out and does no conversion or checking, so both
     * texts must arrive formatted for display.
     */
    public WorkoutData(double value, String valueText, String daysLeftText, int progress, String title,
                       long workoutId, int imageRes) {
        this.value = value;
        this.valueText = valueText;
        this.daysLeftText = daysLeftText;
        this.progress = progress;
        this.title = title;
        this.workoutId = workoutId;
        this.imageRes = imageRes;
    }

    public String getDaysLeftText() {
        return daysLeftText;
    }

    public int getProgress() {
        return progress;
    }

    public long getWorkoutId() {
        return workoutId;
    }
}
