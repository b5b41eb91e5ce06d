package gdpr.consent;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** Texts shown while a saved consent is checked again, and when the check fails. */
public final class ProgressListener {
    public static final int loadingMessage = R.string.consent_loading;
    public static final int failedMessage = R.string.consent_check_failed;
}
