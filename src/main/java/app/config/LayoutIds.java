package app.config;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** Layouts of the challenge page. */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int FRAGMENT_CHALLENGE = R.layout.fragment_challenge;
}
