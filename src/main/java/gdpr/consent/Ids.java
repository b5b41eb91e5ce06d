package gdpr.consent;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** Views of the consent retry sheet. */
public final class Ids {
    public static final int description = R.id.consent_description;
    public static final int closeButton = R.id.consent_close;
    public static final int retryButton = R.id.consent_retry;
    public static final int retryAltButton = R.id.consent_retry_alt;
    public static final int closeAltButton = R.id.consent_close_alt;
    public static final int container = R.id.consent_container;
}
