/*
 * Lazily creates one shared checker whose isPlayServicesAvailable asks GoogleApiAvailability for a
 * status code. The three decoded key strings are public constants kept alongside it.
 */
package app.settings;

import android.content.Context;

import app.common.StringDecoder;

public class PlayServicesChecker {

    public static final String playServicesKey = StringDecoder.decode("", "");
    public static final String playServicesPackageKey = StringDecoder.decode("", "");
    public static final String playServicesUrlKey = StringDecoder.decode("", "");

    private static PlayServicesChecker instance;

    private PlayServicesChecker() {
    }

    public synchronized static PlayServicesChecker getInstance() {
        if (instance == null) {
            instance = new PlayServicesChecker();
        }
        return instance;
    }

    public boolean isPlayServicesAvailable(final Context context) {
        try {
            // 0 means the services are available
            return com.google.android.gms.common.GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == 0;
        } catch (final Exception e) {
            // Any Exception thrown by the check is printed, and the services are then reported as
            // unavailable.
            e.printStackTrace();
        }
        return false;
    }

}
