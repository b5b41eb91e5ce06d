/*
 * Drives the user consent flow through Google's User Messaging Platform as a lazily created
 * singleton. initWithOptions requests a consent-info update and, when consent is still needed and
 * a form is available, loadForm fetches the form into a shared field; showForm then displays it
 * and reports the new status. Results and errors reach the ConsentListener, and most steps log
 * through ErrorReporter. Callers need to wait for onFormLoaded before calling showForm, which
 * otherwise reports that the form is null.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;

import app.music2.ErrorReporter;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentManager {

    private ConsentInformation consentInfo;
    private ConsentForm consentForm;
    private ConsentListener listener;
    /**
     * Created on the first getInstance call and cleared by reset.
     */
    private static ConsentManager instance;

    private ConsentManager() {

    }

    /**
     * Maps the status constants to names for logging; any other value, including UNKNOWN, yields
     * UNKNOWN.
     */
    public static String describeStatus(int status) {
        switch (status) {
            case ConsentInformation.ConsentStatus.REQUIRED:
                return "REQUIRED";
            case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                return "NOT_REQUIRED";
            case ConsentInformation.ConsentStatus.OBTAINED:
                return "OBTAINED";
        }
        return "UNKNOWN";
    }

    public static ConsentManager getInstance() {
        if (instance == null)
            instance = new ConsentManager();
        return instance;
    }

    public void reset() {
        this.consentInfo = null;
        this.consentForm = null;
        this.listener = null;
        // Clearing the static instance means the next getInstance builds a new manager rather than
        // reusing this one.
        this.instance = null;
    }

    /**
     * Queries the platform afresh instead of the cached consentInfo, so it works before init; a
     * null result or any thrown error gives ConsentStatus.UNKNOWN.
     */
    public int getConsentStatus(Context context) {
        try {
            ConsentInformation info = UserMessagingPlatform.getConsentInformation(context);
            if (info != null) {
                return info.getConsentStatus();
            }

        } catch (Throwable ex) {
            ex.printStackTrace();

        }
        return ConsentInformation.ConsentStatus.UNKNOWN;
    }

    /**
     * Initialize consent manager
     *
     * @param activity the activity where it will be called
     * @param listener user consent listener
     */
    public void init(final Activity activity, ConsentListener listener) {
        initWithOptions(activity, listener, null);
    }

    /**
     * Initialize consent manager with options
     *
     * @param activity the activity where it will be called
     * @param listener user consent listener
     * @param options  debug settings, may be null
     */
    public void initWithOptions(final Activity activity, ConsentListener listener, ConsentDebugSettings options) {
        final Context context = activity.getApplicationContext();
        // The field is what showForm reports to, while the callbacks registered below capture the
        // listener parameter itself, so they keep reporting to it even after reset clears the
        // field.
        this.listener = listener;
        try {
            ErrorReporter.getInstance().log(context, "ConsentManager init...");
            ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
            // Requests are always marked as not for users under the age of consent; debug settings
            // are added only when given.
            builder.setTagForUnderAgeOfConsent(false);
            if (options != null)
                builder.setConsentDebugSettings(options);
            consentInfo = UserMessagingPlatform.getConsentInformation(context);
            consentInfo.requestConsentInfoUpdate(activity, builder.build(), new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                @Override
                public void onConsentInfoUpdateSuccess() {
                    if (consentInfo != null) {
                        ErrorReporter.getInstance().log(context, "ConsentManager ConsentStatus:" + describeStatus(consentInfo.getConsentStatus()));

                        // Checking consent status.
                        if (consentInfo.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED
                                && consentInfo.getConsentStatus() != ConsentInformation.ConsentStatus.OBTAINED) {
                            ErrorReporter.getInstance().log(context, "ConsentManager isFormAvailable:" + consentInfo.isConsentFormAvailable());
                            if (consentInfo.isConsentFormAvailable()) {
                                loadForm(context, listener);
                            }

                        } else {
                            // Consent that is already settled is reported through onError, so
                            // listeners see it as a non-form outcome rather than a status change.
                            if (listener != null)
                                listener.onError("Don't need to load form");
                        }
                    }
                }
            }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                @Override
                public void onConsentInfoUpdateFailure(FormError fe) {
                    String msg = "ConsentManager FormError:" + fe.getMessage();
                    ErrorReporter.getInstance().log(context, msg);
                    if (listener != null)
                        listener.onError(msg);
                }
            });
        } catch (Throwable ex) {
            // Any exception while building or sending the request is logged and turned into an
            // onError call instead of propagating.
            ErrorReporter.getInstance().logException(context, ex);
            if (listener != null)
                listener.onError("init exception " + ex.getMessage());
        }

    }

    /**
     * Show the consent form
     *
     * @param activity the activity where it will be called
     */
    public void showForm(Activity activity) {
        final Context context = activity.getApplicationContext();
        try {
            // Without a loaded form nothing is shown and the listener gets an error.
            if (consentForm != null) {
                if (listener != null)
                    listener.onBeforeShow();
                consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError ce) {
                        // A dismissal without error reports the current status as read once the
                        // form closes.
                        if (ce == null && consentInfo != null) {
                            ErrorReporter.getInstance().log(context, "ConsentManager ConsentStatus:" + describeStatus(consentInfo.getConsentStatus()));
                            if (listener != null)
                                listener.onStatusChanged(consentInfo.getConsentStatus());
                        } else {
                            String msg = "ConsentManager onConsentFormDismissed:" + ce.getMessage();
                            ErrorReporter.getInstance().log(context, msg);
                            if (listener != null)
                                listener.onError(msg);
                        }
                    }
                });
            } else {
                if (listener != null)
                    listener.onError("consentForm is null");
            }
        } catch (Throwable ex) {
            ErrorReporter.getInstance().logException(context, ex);
            if (listener != null)
                listener.onError("showConsentForm exception " + ex.getMessage());
        }
    }

    /**
     * Load the consent form
     *
     * @param context  an app context
     * @param listener user consent listener
     */
    private void loadForm(Context context, ConsentListener listener) {
        try {
            UserMessagingPlatform.loadConsentForm(context, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                @Override
                public void onConsentFormLoadSuccess(ConsentForm form) {
                    // Stores the loaded form for showForm before telling the listener it is ready.
                    consentForm = form;
                    if (listener != null)
                        listener.onFormLoaded();
                }
            }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                @Override
                public void onConsentFormLoadFailure(FormError fe) {
                    // A null FormError still produces a message, just without detail.
                    String msg = fe != null ? "ConsentManager onConsentFormLoadFailure:" + fe.getMessage() : "ConsentManager onConsentFormLoadFailure";
                    ErrorReporter.getInstance().log(context, msg);
                    if (listener != null)
                        listener.onError(msg);
                }
            });
        } catch (Throwable ex) {
            // Errors thrown while starting the load go the same way as load failures: logged and
            // reported via onError.
            ErrorReporter.getInstance().logException(context, ex);
            if (listener != null)
                listener.onError("loadForm exception " + ex.getMessage());
        }
    }
}
