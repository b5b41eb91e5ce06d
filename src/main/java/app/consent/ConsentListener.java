package app.consent;

/**
 * User consent listener
 */
public interface ConsentListener {
    /**
     * Called before consent form show
     */
    void onBeforeShow();

    /**
     * The form is loaded and ready to show
     */
    void onFormLoaded();

    /**
     * Consent status changed
     *
     * @param consentStatus the consent status value
     * @see com.google.android.ump.ConsentInformation#getConsentStatus
     */
    void onStatusChanged(int consentStatus);

    /**
     * Called if error occurred when loading the form or updating the status
     *
     * @param errorDescription description of error
     */
    void onError(String errorDescription);
}
