package gdpr.consent;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** Themes of the consent sheets. */
public final class Themes {
    public static final int DARK = R.style.ConsentSheetDark;
    public static final int LIGHT = R.style.ConsentSheetLight;
}
