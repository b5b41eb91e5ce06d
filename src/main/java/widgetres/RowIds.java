package widgetres;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** The views of a setting row. */
public final class RowIds {
    public static final int title = R.id.setting_row_title;
    public static final int content = R.id.setting_row_content;
    public static final int right = R.id.setting_row_right;
}
