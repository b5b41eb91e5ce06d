/*
 * Builds a flow that passes each upstream value through a predicate, which may suspend, and emits
 * only the accepted values to the collector.
 */
package app.flow;

import app.callback2.ResultCallback;
import app.runtime.UnitObject;
import function.Function2;

/** Keeps the values of a flow that a predicate accepts. */
final class FlowFilters {

    static <T> Flow2<T> applyPredicate(Flow2<? extends T> flow2, Function2<? super T, ? super ResultCallback<? super Boolean>, ? extends Object> predicate) {
        return new BaseFlow<T>() {
            @Override
            public Object collectValues(FlowCollector<? super T> collector, ResultCallback<? super UnitObject> continuation) {
                // A new FlowStep is made for each value and completes through the upstream's emit
                // continuation. The upstream therefore waits until the predicate and any emit for
                // that value are done.
                FlowCollector<T> filter = (value, emitted) -> new FlowStep(emitted) {
                    @Override
                    Object run(Object result) {
                        if (label == 0) {
                            label = 1;
                            result = predicate.invoke(value, this);
                            if (result == SUSPENDED) {
                                return SUSPENDED;
                            }
                        }
                        // Only Boolean.TRUE lets the value through; false or null drops it.
                        if (label == 1 && Boolean.TRUE.equals(result)) {
                            label = 2;
                            if (collector.emit(value, this) == SUSPENDED) {
                                return SUSPENDED;
                            }
                        }
                        return UnitObject.INSTANCE;
                    }
                }.start();
                return flow2.collect(filter, continuation);
            }
        };
    }
}
