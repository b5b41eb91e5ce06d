package model;

/** Totals over a set of finished workouts: how many, their time in milliseconds and the calories burnt. */
public class WorkoutStats {
    public int workoutCount;
    public long totalTime;
    public double calories;
}
