package res;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** Sizes of the music setting screen. */
public final class DimensionIds {

    private DimensionIds() {
    }

    public static final int dimen_ui_size_2 = R.dimen.dimen_ui_size_2;
}
