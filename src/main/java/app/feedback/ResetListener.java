/*
 * Callback contract with two notifications, one for a reset and one for finishing.
 */
package app.feedback;

public interface ResetListener {
    void onReset();

    void onFinish();
}
