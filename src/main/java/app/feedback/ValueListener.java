/*
 * Callback contract for a changing int value plus a completion signal.
 */
package app.feedback;

public interface ValueListener {
    void onValueChanged(int value);

    void onComplete();
}
