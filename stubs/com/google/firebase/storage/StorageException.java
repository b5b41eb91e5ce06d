// Stand-in for Cloud Storage for Firebase's failure (firebase-storage, not served here).
package com.google.firebase.storage;

/**
 * Knows two error codes, far fewer than Firebase Storage's.
 */
public class StorageException extends Exception {

    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;

    private final int errorCode;

    StorageException(int errorCode) {
        this(errorCode, null);
    }

    StorageException(int errorCode, Throwable cause) {
        super(errorCode == ERROR_OBJECT_NOT_FOUND ? "Object does not exist at location." : "An unknown error occurred", cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
