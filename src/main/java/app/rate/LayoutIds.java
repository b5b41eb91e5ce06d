package app.rate;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** The rating dialog's layouts. */
public final class LayoutIds {
    public static final int lib_rate_dialog = R.layout.lib_rate_dialog;
    /** For a right-to-left language in an app that does not lay itself out right to left. */
    public static final int lib_rate_dialog_rtl = R.layout.lib_rate_dialog_rtl;
}
