// Stand-in for Firebase Authentication's profile of a user at one provider (firebase-auth, not served here).
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * A class here, unlike Firebase, where UserInfo is an interface with more getters such as
 * getPhoneNumber.
 */
public class UserInfo {

    private final String providerId;
    private final String uid;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    UserInfo(String providerId, String uid, @Nullable String displayName, @Nullable String email,
             @Nullable Uri photoUrl) {
        this.providerId = providerId;
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getUid() {
        return uid;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
