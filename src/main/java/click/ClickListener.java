package click;

import android.view.View;

/** A click listener of a list row: each subclass handles the click in {@link #onClick}. */
public abstract class ClickListener implements View.OnClickListener {

    @Override
    public abstract void onClick(View v);
}
