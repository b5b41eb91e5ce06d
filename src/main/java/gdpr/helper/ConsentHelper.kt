package gdpr.helper

import android.app.Activity
import android.content.Context
import app.consent.ConsentListener
import app.consent.ConsentManager
import com.google.android.ump.ConsentInformation
import java.lang.ref.WeakReference

/**
 * Runs the consent check through [ConsentManager] for GdprManager: a request updates the consent
 * information and loads the consent form when one is needed. [hasConsent] tells whether a form is loaded
 * and can be shown. The outcome of a request goes to the callback set, if any; without one, a form that
 * has loaded is shown on the activity that made the request.
 */
object ConsentHelper {

    interface ConsentCallback {
        /** [consented] is true when the consent form has loaded, false when the check ended without one. */
        fun onResult(consented: Boolean)
    }

    private var callback: ConsentCallback? = null
    private var formLoaded = false
    private var requester: WeakReference<Activity>? = null

    private val listener = object : ConsentListener {
        override fun onBeforeShow() {}

        override fun onFormLoaded() {
            formLoaded = true
            deliver(true)
        }

        override fun onStatusChanged(consentStatus: Int) {}

        override fun onError(errorDescription: String?) {
            deliver(false)
        }
    }

    private fun deliver(consented: Boolean) {
        val current = callback
        if (current != null) {
            current.onResult(consented)
            return
        }
        val activity = requester?.get() ?: return
        if (consented && ShowGuard.canShow(activity)) {
            ConsentManager.getInstance().showForm(activity)
        }
    }

    /** Makes [activity] the one a loaded form is shown on. */
    @JvmStatic
    fun initialize(activity: Activity) {
        requester = WeakReference(activity)
    }

    /** Starts a consent check for [activity]. */
    @JvmStatic
    fun request(activity: Activity) {
        initialize(activity)
        ConsentManager.getInstance().init(activity, listener)
    }

    @JvmStatic
    fun hasConsent(): Boolean = formLoaded

    @JvmStatic
    fun setCallback(callback: ConsentCallback?) {
        this.callback = callback
    }

    /** True when the consent information says the user must still give consent. */
    @JvmStatic
    fun isConsentRequired(context: Context): Boolean =
        ConsentManager.getInstance().getConsentStatus(context) == ConsentInformation.ConsentStatus.REQUIRED

    /** Forgets the loaded form and the consent manager's state, so that the next request starts afresh. */
    @JvmStatic
    fun reset(context: Context) {
        formLoaded = false
        ConsentManager.getInstance().reset()
    }
}
