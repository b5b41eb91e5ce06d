/*
 * Makes collect final, so every subclass's collection goes straight to collectValues with the same
 * collector and continuation; subclasses implement collectValues.
 */
package app.flow;

import app.callback2.ResultCallback;
import app.runtime.UnitObject;

/** A flow whose collection is written once, in collectValues. */
public abstract class BaseFlow<T> implements Flow2<T> {

    @Override
    public final Object collect(FlowCollector<? super T> collector, ResultCallback<? super UnitObject> continuation) {
        return collectValues(collector, continuation);
    }

    public abstract Object collectValues(FlowCollector<? super T> collector, ResultCallback<? super UnitObject> continuation);
}
