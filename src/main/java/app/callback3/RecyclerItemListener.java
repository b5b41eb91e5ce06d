/*
 * Callback for item clicks, with the clicked view, and long clicks.
 */
package app.callback3;

import android.view.View;

public interface RecyclerItemListener<T> {
    void onItemClick(T item, int position, View view);

    void onItemLongClick(T item, int position);
}
