// Stand-in for Firebase Authentication's signed-in user (firebase-auth, not served here).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {

    /** Deletes this user's account. */
    public abstract Task<Void> delete();
}
