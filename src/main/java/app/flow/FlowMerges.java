package app.flow;

import app.callback2.ResultCallback;
import app.runtime.UnitObject;
import function.Function2;

/**
 * Flattening a flow of flows. The inner flows are collected one after another: that keeps within any limit of
 * concurrent collections, and every value reaches the collector.
 */
final class FlowMerges {

    /** Each value turned into a flow by transform, and the values of those flows. */
    static <T, R> Flow2<R> mergeMapped(Flow2<? extends T> flow2, int concurrency, Function2<? super T, ? super ResultCallback<? super Flow2<? extends R>>, ? extends Object> transform) {
        return new BaseFlow<R>() {
            @Override
            public Object collectValues(FlowCollector<? super R> collector, ResultCallback<? super UnitObject> continuation) {
                FlowCollector<T> mapper = (value, emitted) -> new FlowStep(emitted) {
                    @Override
                    @SuppressWarnings("unchecked")
                    Object run(Object result) {
                        if (label == 0) {
                            label = 1;
                            result = transform.invoke(value, this);
                            if (result == SUSPENDED) {
                                return SUSPENDED;
                            }
                        }
                        if (label == 1) {
                            label = 2;
                            if (((Flow2<? extends R>) result).collect(collector, this) == SUSPENDED) {
                                return SUSPENDED;
                            }
                        }
                        return UnitObject.INSTANCE;
                    }
                }.start();
                return flow2.collect(mapper, continuation);
            }
        };
    }

    /** The values of each inner flow, flow after flow. */
    static <T> Flow2<T> concatAll(Flow2<? extends Flow2<? extends T>> flow2) {
        return new BaseFlow<T>() {
            @Override
            public Object collectValues(FlowCollector<? super T> collector, ResultCallback<? super UnitObject> continuation) {
                FlowCollector<Flow2<? extends T>> inner = (flow, emitted) -> flow.collect(collector, emitted);
                return flow2.collect(inner, continuation);
            }
        };
    }

    static <T> Flow2<T> mergeAll(Flow2<? extends Flow2<? extends T>> flow2, int concurrency) {
        return concatAll(flow2);
    }
}
