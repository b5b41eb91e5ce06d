// Stand-in for Firebase Authentication (firebase-auth), which no registry serves here: a plain sign-in
// service in which no account exists, so no user is ever signed in.
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user: none, as no account exists. */
    @Nullable
    public FirebaseUser getCurrentUser() {
        return null;
    }
}
