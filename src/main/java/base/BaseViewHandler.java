package base;

import android.content.Context;
import android.view.View;

/** Handles one view of a screen: a subclass binds its views in initViews() and sets them up in setupViews(). */
public abstract class BaseViewHandler {

    protected final View itemView;
    protected final Context context;

    public BaseViewHandler(View itemView) {
        this.itemView = itemView;
        this.context = itemView.getContext();
        initViews();
        setupViews();
    }

    protected abstract void initViews();

    protected abstract void setupViews();
}
