package widgetres;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** The layouts of the setting rows. */
public final class RowLayouts {
    public static final int textRow = R.layout.setting_text_row;
}
