package app.ui.widgets;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one part of a screen: keeps the part's root view and its context, and looks up the part's
 * views once, when it is made.
 */
public abstract class BaseViewHolder2 extends RecyclerView.ViewHolder {

    protected final Context context;

    public BaseViewHolder2(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        bindViews();
    }

    /** Looks up the views of the part. */
    protected void bindViews() {
    }

    /** Lets go of what the part holds when its view is recycled. */
    public void onRecycle() {
    }
}
