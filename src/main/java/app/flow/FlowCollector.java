/*
 * Receives flow values one at a time through emit, each call with a continuation.
 */
package app.flow;

import app.callback2.ResultCallback;
import app.runtime.UnitObject;

public interface FlowCollector<T> {
    Object emit(T value, ResultCallback<? super UnitObject> continuation);
}
