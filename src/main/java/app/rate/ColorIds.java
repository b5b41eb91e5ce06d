/*
 * The rating dialog's colour ids; here only the highlighted text's colour.
 */
package app.rate;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** The rating dialog's colours. */
public final class ColorIds {
    public static final int lib_rate_highlight_text = R.color.lib_rate_highlight_text;
}
