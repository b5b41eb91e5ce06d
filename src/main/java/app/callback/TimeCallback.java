/*
 * Single-method callback that receives the elapsed workout seconds on each tick.
 */
package app.callback;

public interface TimeCallback {
    void onTick(long workoutTimeSpendInSeconds);
}
