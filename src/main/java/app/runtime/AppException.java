/*
 * Unchecked exception type, constructed either with a message or without one.
 */
package app.runtime;

public final class AppException extends RuntimeException {
    public AppException() {
        super();
    }

    public AppException(String message) {
        super(message);
    }
}
