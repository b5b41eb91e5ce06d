package listener;

import android.view.View;

/** A click listener that hands each click to {@link #onViewClick}; a subclass may take the click in {@link #onClick} instead. */
public abstract class ClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public void onViewClick(View v) {
    }
}
