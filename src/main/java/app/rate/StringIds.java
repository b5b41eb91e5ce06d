package app.rate;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** The rating dialog's texts. */
public final class StringIds {
    public static final int lib_rate_title = R.string.lib_rate_title;
}
