package device

import android.content.Context
import app.consent.ConsentManager
import com.google.android.ump.ConsentInformation

/** The user's answer to the privacy-consent question, as the consent service keeps it. */
object ConsentStore {

    class Consent(private val status: Int) {
        /** True when the user gave consent, or none is needed where they live. */
        fun hasConsent(): Boolean =
            status == ConsentInformation.ConsentStatus.OBTAINED || status == ConsentInformation.ConsentStatus.NOT_REQUIRED
    }

    /** The stored answer, or null while the consent service does not know it yet. */
    @JvmStatic
    fun load(context: Context): Consent? {
        val status = ConsentManager.getInstance().getConsentStatus(context)
        return if (status == ConsentInformation.ConsentStatus.UNKNOWN) null else Consent(status)
    }
}
