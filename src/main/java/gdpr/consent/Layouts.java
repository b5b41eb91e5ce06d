package gdpr.consent;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** Layouts of the consent screens. */
public final class Layouts {
    public static final int progressSheet = R.layout.dialog_consent_retry;
}
