package app.rate;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** The rating dialog's layouts. */
public final class LayoutIds {
    public static final int a = R.layout.lib_rate_dialog;
    /** For a right-to-left language in an app that does not lay itself out right to left. */
    public static final int b = R.layout.lib_rate_dialog_rtl;
}
