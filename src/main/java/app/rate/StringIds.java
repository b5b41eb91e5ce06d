package app.rate;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** The rating dialog's texts. */
public final class StringIds {
    public static final int c = R.string.lib_rate_title;
}
