/*
 * Mutable value object pairing a weight with a repetition count. Both are set in the constructor
 * and can be read or replaced later through plain getters and setters.
 */
package app.feedback;

public final class ExerciseRecord extends BaseModel {


    public ExerciseRecord(double weight, int reps) {
        super();
        this.weight = weight;
        this.reps = reps;
    }

    private double weight;
    private int reps;

    public final double getWeight() {
        return this.weight;
    }

    public final int getReps() {
        return this.reps;
    }

    public final void setWeight(double weight) {
        this.weight = weight;
    }

    public final void setReps(int reps) {
        this.reps = reps;
    }
}
