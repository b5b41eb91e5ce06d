package app.flow;

import java.util.Iterator;

import app.callback2.ResultCallback;
import app.runtime.UnitObject;
import function.Function2;

/** Flows made from values or from a block that emits them. */
final class FlowBuilders {

    /** Emits the items in order. */
    static <T> Flow2<T> fromIterable(Iterable<? extends T> iterable) {
        return new BaseFlow<T>() {
            @Override
            public Object collectValues(FlowCollector<? super T> collector, ResultCallback<? super UnitObject> continuation) {
                Iterator<? extends T> items = iterable.iterator();
                return new FlowStep(continuation) {
                    @Override
                    Object run(Object result) {
                        while (items.hasNext()) {
                            if (collector.emit(items.next(), this) == SUSPENDED) {
                                return SUSPENDED;
                            }
                        }
                        return UnitObject.INSTANCE;
                    }
                }.start();
            }
        };
    }

    /** Emits what the block emits to the collector it is given. */
    static <T> Flow2<T> fromBlock(Function2<? super FlowCollector<? super T>, ? super ResultCallback<? super UnitObject>, ? extends Object> block) {
        return new BuilderFlow<>(block);
    }
}
