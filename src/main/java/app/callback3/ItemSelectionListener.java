/*
 * Callback that receives a selected item and its position.
 */
package app.callback3;

public interface ItemSelectionListener<T> {
    void onItemSelected(T item, int position);
}
