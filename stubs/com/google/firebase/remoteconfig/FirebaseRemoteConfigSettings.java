// Stand-in for Firebase Remote Config's fetch settings (see FirebaseRemoteConfig).
package com.google.firebase.remoteconfig;

/**
 * Its builder drops each value, unlike Remote Config's.
 */
public final class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static final class Builder {

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public Builder setFetchTimeoutInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
