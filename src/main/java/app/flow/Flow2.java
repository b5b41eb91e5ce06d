/*
 * Source of values that pushes each value into a given collector, with a continuation.
 */
package app.flow;

import app.callback2.ResultCallback;
import app.runtime.UnitObject;

public interface Flow2<T> {
    Object collect(FlowCollector<? super T> collector, ResultCallback<? super UnitObject> continuation);
}
