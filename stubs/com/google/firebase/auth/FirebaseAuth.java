// Stand-in for Firebase Authentication (firebase-auth), which no registry serves here: a plain sign-in
// service kept in memory. No account exists until a credential signs one in: a Google credential signs in
// the user its ID token names (the token's claims are read, not verified, as no server is asked). Signing
// out, or deleting the user, leaves no one signed in.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    @Nullable
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null when no one is signed in. */
    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in the user the credential names; the task fails for a credential that names no one. */
    @NonNull
    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        try {
            FirebaseUser user = credential.toUser(this);
            currentUser = user;
            return Tasks.forResult(new AuthResult(user));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public void signOut() {
        currentUser = null;
    }

    /** The account of {@code user} is gone: it is signed out if it was the signed-in one. */
    void onUserDeleted(FirebaseUser user) {
        if (currentUser == user) {
            currentUser = null;
        }
    }
}
