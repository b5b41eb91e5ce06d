// Stand-in for Firebase Authentication's "sign in again first" failure (firebase-auth, not served here).
package com.google.firebase.auth;

public class FirebaseAuthRecentLoginRequiredException extends Exception {
}
