package res;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** Texts of the music setting screen. */
public final class StringIds {

    private StringIds() {
    }

    public static final int music_setting = R.string.music_setting;
    public static final int recommended_apps = R.string.recommended_apps;
}
