package res;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** Colours of the music screens. */
public final class ColorRes {

    private ColorRes() {
    }

    public static final int defaultColor = R.color.music_highlight;
}
