/*
 * Closes a resource while keeping the exception that ended the block as the main one. With no
 * primary exception, a close failure propagates. With one, the close failure is attached to it as
 * suppressed.
 */
package ioutil;

import app.runtime.EmptyMarker;

import java.io.Closeable;

public final class IoUtils {
    public static final void closeWithSuppressed(Closeable closeable, Throwable primary) {
        try {
            if (closeable != null) {
                if (primary == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                } catch (Throwable closeError) {
                    primary.addSuppressed(closeError);
                }
            }
        } catch (Throwable undeclared) {
            // Lets a checked close failure escape without a throws clause on this method.
            throw rethrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
