// Stand-in for Firebase Authentication's signed-in user (firebase-auth, not served here).
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class FirebaseUser extends UserInfo {

    private final FirebaseAuth auth;
    private final List<UserInfo> providerData;

    FirebaseUser(FirebaseAuth auth, String uid, @Nullable String displayName, @Nullable String email,
                 @Nullable Uri photoUrl, List<UserInfo> providerData) {
        super("firebase", uid, displayName, email, photoUrl);
        this.auth = auth;
        this.providerData = providerData;
    }

    /** The user's profiles at the providers it signed in with. */
    public List<UserInfo> getProviderData() {
        return providerData;
    }

    /** Deletes this user's account, which also signs it out. */
    public Task<Void> delete() {
        auth.onUserDeleted(this);
        return Tasks.forResult(null);
    }
}
