package app.listener;

import android.view.View;

import analytics.DebouncedClickListener;

/** A click listener that passes on one click of a quick series, to {@link #onViewClick}. */
public abstract class ViewClickListener extends DebouncedClickListener {

    public ViewClickListener() {
        super(500);
    }

    public abstract void onViewClick(View view);

    @Override
    public final void onThrottledClick(View v) {
        onViewClick(v);
    }
}
