// Stand-in for the UMP consent SDK's consent form (com.google.android.ump, not served here). The stand-in never
// loads one (see UserMessagingPlatform), so nothing implements it.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
