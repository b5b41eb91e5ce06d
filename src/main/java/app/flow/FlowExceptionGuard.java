/*
 * Throws the stored failure, unchecked, when handed an AbortCollector. Any other collector passes
 * through, and so does null, since instanceof is false for null.
 */
package app.flow;

final class FlowExceptionGuard {
    public static final void rethrowAbort(FlowCollector<?> value) {
        AbortCollector abortCollector = value instanceof AbortCollector
                ? (AbortCollector) value
                : null;
        if (abortCollector != null) {
            throw rethrowUnchecked(abortCollector.failure);
        }
    }

    // Throws any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
