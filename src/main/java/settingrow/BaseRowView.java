package settingrow;

import android.content.Context;
import android.widget.LinearLayout;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/**
 * A row of a settings list: a horizontal layout that builds its views once and then shows the
 * descriptor it is given.
 */
public abstract class BaseRowView<T extends TextRowDescriptor> extends LinearLayout {

    protected final Context mContext;
    protected T descriptor;

    public BaseRowView(Context context) {
        super(context);
        mContext = context;
        setOrientation(HORIZONTAL);
        initView();
    }

    /** Builds the row's views. */
    protected abstract void initView();

    /** Shows [model] in the row. */
    public abstract void bindData(T model);

    /** Sets the row apart from the plain rows with a card background. */
    protected void applyExtraStyle() {
        setBackgroundResource(R.drawable.setting_row_extra_bg);
    }
}
