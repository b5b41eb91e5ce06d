package gdpr.consent;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** Texts of the consent retry sheet. */
public final class Strings {
    public static final int failureMessage = R.string.consent_check_failed;
    public static final int loadingMessage = R.string.consent_loading;
    public static final int descriptionFormat = R.string.consent_retry_description;
    public static final int descriptionSubject = R.string.consent_retry_subject;
}
