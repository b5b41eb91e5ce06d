package app.ui.widgets;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one part of a screen: keeps the part's root view and its context. When it is made it looks up
 * the part's views, then sets them up and fills them (the hooks below, in that order); {@link #refresh()}
 * loads the part's data again.
 */
public abstract class BaseViewHolder2 extends RecyclerView.ViewHolder {

    protected final Context context;

    /** The part's root view (the holder's item view). */
    protected final View rootView;

    public BaseViewHolder2(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        this.rootView = itemView;
        bindViews();
        initViews();
        initData();
        setupViews();
        bindContent();
    }

    /** Looks up the views of the part. */
    protected void bindViews() {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void setupViews() {
    }

    /** Fills the views with the part's content. */
    protected void bindContent() {
    }

    /** Starts what the part's background work runs in. */
    protected void initJob() {
    }

    /** Loads the part's data again: by default {@link #reload()}. */
    public void refresh() {
        reload();
    }

    public void reload() {
    }

    /** Empties the part. */
    public void clear() {
    }

    /** Stops the part's background work. */
    public void unbind() {
    }

    /** Lets go of what the part holds when its view is recycled. */
    public void onRecycle() {
    }
}
