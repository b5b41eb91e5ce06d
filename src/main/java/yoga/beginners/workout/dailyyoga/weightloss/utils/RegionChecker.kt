/*
 * Works out whether the device counts as being in a restricted country, from the SIM country code
 * and some debug switches. `initialize` must run before `inRestrictedCountry` or `serviceEnabled`
 * are read, because both start false. It reads the remote `useDefaultRule` flag first, then
 * computes both values, and finally lets `useDefaultRule` force `inRestrictedCountry` back to
 * false.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import android.telephony.TelephonyManager
import android.text.TextUtils
import app.common.StringDecoder
import app.settings.AppPrefs
import app.settings.Prefs

object RegionChecker {
    val telephonyService = StringDecoder.decode("", "")

    var inRestrictedCountry = false
        private set

    private var simCountryIso = ""

    var serviceEnabled = false
        private set

    private var useDefaultRule = true

    fun initialize(context: Context) {
        loadUseDefault(context)
        updateRegionFlags(context)
        // Runs after `updateRegionFlags`, so it also overrides the true that `serviceEnabled` can
        // set.
        if (useDefaultRule) {
            inRestrictedCountry = false
        }
    }

    private fun loadUseDefault(context: Context): Boolean {
        useDefaultRule = RemoteConfigStore.isDebugEnabled()
        return useDefaultRule
    }

    private fun updateRegionFlags(context: Context) {
        simCountryIso = readSimCountry(context)
        // Compares without regard to case; an empty SIM code from `readSimCountry` makes this
        // false unless the decoded code matches it.
        inRestrictedCountry = simCountryIso.equals(StringDecoder.decode("", ""), ignoreCase = true)
        // True only when the installation-token debug flag, the `AppPrefs` debug setting and a
        // stored boolean preference (default false) are all true. When true, it forces
        // `inRestrictedCountry` to true.
        serviceEnabled = InstallationTokenLogger.debugEnabled && AppPrefs.isDebugEnabled(context) && Prefs.getBoolean(
            context,
            StringDecoder.decode("", ""),
            false
        )
        if(serviceEnabled) {
            inRestrictedCountry = true
        }
    }

    /**
     * Returns "" when the service is missing, the SIM has no country code, or any exception is
     * thrown.
     */
    private fun readSimCountry(context: Context): String {
        return try {
            val manager =
                context.getSystemService(StringDecoder.decode("", "")) as TelephonyManager? ?: return ""
            val iso = manager.simCountryIso
            if (TextUtils.isEmpty(iso)) return ""
            iso
        } catch (t: Exception) {
            t.printStackTrace()
            ""
        }
    }
}
