/*
 * Collector that never accepts a value: emit always throws the stored failure, even a checked one,
 * and so ends the collection.
 */
package app.flow;

import app.callback2.ResultCallback;
import app.runtime.UnitObject;

public final class AbortCollector
        implements FlowCollector<Object> {
    /**
     * Must be set before emit is called; if it is null, the throw raises NullPointerException
     * instead.
     */
    public Throwable failure;

    @Override
    public Object emit(Object value, ResultCallback<? super UnitObject> continuation) {
        throw rethrowUnchecked(this.failure);
    }

    // Throws any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
