/*
 * The rating dialog's drawable ids: the highlight background and the dialog's icon.
 */
package app.rate;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** The rating dialog's pictures. */
public final class DrawableIds {
    public static final int lib_rate_bg_highlight = R.drawable.lib_rate_bg_highlight;
    public static final int lib_rate_icon = R.drawable.lib_rate_icon;
}
