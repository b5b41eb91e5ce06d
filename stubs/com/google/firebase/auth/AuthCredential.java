// Stand-in for Firebase Authentication's credential (firebase-auth, not served here): what a provider hands
// over to sign a user in.
package com.google.firebase.auth;

public abstract class AuthCredential {

    /** The provider's id, e.g. "google.com". */
    public abstract String getProvider();

    /** The user this credential names; throws when it names no one. */
    abstract FirebaseUser toUser(FirebaseAuth auth) throws Exception;
}
