// Stand-in for the UMP consent SDK's error of a consent request or form (com.google.android.ump, not served here).
package com.google.android.ump;

public class FormError {

    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
