package ioerror

import java.io.IOException

/**
 * An IOException that keeps an underlying cause. The cause may be null, but the message is
 * required.
 */
internal class WrappedIoException : IOException {
    /**
     * Creates an instance of WrappedIoException with the given detail message and a cause.
     *
     * @param message The detail message (which is saved for later retrieval by the getMessage() method)
     * @param cause   The cause (which is saved for later retrieval by the getCause() method).
     */
    constructor(message: String, cause: Throwable?) : super(message, cause)
}
