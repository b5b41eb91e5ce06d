// Stand-in for Firebase Authentication's Google provider (firebase-auth, not served here): turns the tokens
// of a Google Sign-In account into a credential. The ID token is a JWT whose claims name the user
// ("sub", "email", "name", "picture"); they are read, not verified.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Turns Google tokens into a credential that FirebaseAuth resolves to a user only when signing in
 * with it.
 */
public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(@Nullable String idToken, @Nullable String accessToken) {
        return new GoogleCredential(idToken, accessToken);
    }

    private static final class GoogleCredential extends AuthCredential {
        private final String idToken;
        private final String accessToken;

        GoogleCredential(String idToken, String accessToken) {
            this.idToken = idToken;
            this.accessToken = accessToken;
        }

        @Override
        public String getProvider() {
            return PROVIDER_ID;
        }

        @Override
        FirebaseUser toUser(FirebaseAuth auth) throws Exception {
            // The access token is ignored here, so a credential holding only one fails sign-in,
            // unlike Firebase, which accepts either token.
            String[] parts = idToken == null ? new String[0] : idToken.split("\\.");
            if (parts.length < 2) {
                throw new IllegalArgumentException("The supplied auth credential is malformed");
            }
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            String uid = claims.optString("sub");
            if (uid.isEmpty()) {
                throw new IllegalArgumentException("The supplied auth credential names no user");
            }
            String picture = claims.optString("picture");
            Uri photoUrl = picture.isEmpty() ? null : Uri.parse(picture);
            UserInfo google = new UserInfo(PROVIDER_ID, uid, claims.optString("name", null),
                    claims.optString("email", null), photoUrl);
            return new FirebaseUser(auth, uid, google.getDisplayName(), google.getEmail(), photoUrl,
                    Collections.singletonList(google));
        }
    }
}
