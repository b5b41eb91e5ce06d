/*
 * Callback contract that reports either a chosen value wrapped in IntValueHolder or a
 * cancellation.
 */
package app.feedback;

public interface SelectionListener {
    void onSelected(IntValueHolder selectedValue);

    void onCancel();
}
