// Stand-in for Firebase Remote Config (firebase-config), which no registry serves here: no server is
// reached and the app sets no defaults through it, so each key answers "", Remote Config's value for a
// key that has none.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public String getString(String key) {
        return "";
    }
}
