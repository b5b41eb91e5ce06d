package res;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** Layouts of the music setting screen. */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int activity_music_setting = R.layout.activity_music_setting;
}
