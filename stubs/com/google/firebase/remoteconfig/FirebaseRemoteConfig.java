// Stand-in for Firebase Remote Config (firebase-config), which no registry serves here: no server is
// reached and the app sets no defaults through it, so each key answers "", Remote Config's value for a
// key that has none, and every fetch fails.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseRemoteConfig {

    // Remote Config's fetch states: -1 success, 0 no fetch yet, 1 failure.
    private static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
    private static final int LAST_FETCH_STATUS_FAILURE = 1;

    private static FirebaseRemoteConfig instance;

    private int lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public String getString(String key) {
        return "";
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        final String value = getString(key);
        return () -> value;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Every fetch fails here, so its interval and timeout change nothing.
        return Tasks.forResult(null);
    }

    /** Fetches and activates the server's values: no server is reachable here, so it fails. */
    public synchronized Task<Boolean> fetchAndActivate() {
        lastFetchStatus = LAST_FETCH_STATUS_FAILURE;
        return Tasks.forException(new Exception("No Remote Config server is reachable here"));
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        final int status = lastFetchStatus;
        return new FirebaseRemoteConfigInfo() {
            @Override
            public long getFetchTimeMillis() {
                // The time of the last successful fetch; -1 as none ever succeeds.
                return -1L;
            }

            @Override
            public int getLastFetchStatus() {
                return status;
            }
        };
    }
}
