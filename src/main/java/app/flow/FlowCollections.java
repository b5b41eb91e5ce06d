/*
 * Gathers every value a flow emits into a collection and completes with that collection. It
 * completes either directly or, after a suspension, through the continuation.
 */
package app.flow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.callback2.ResultCallback;
import app.runtime.UnitObject;

/** Collects a flow into a collection. */
final class FlowCollections {

    /** Adds every value to destination and gives destination back. */
    static <T, C extends Collection<? super T>> Object collectInto(Flow2<? extends T> flow, C destination, ResultCallback<? super C> continuation) {
        // This collector never suspends; it just adds each value. Duplicates and nulls therefore
        // go in as far as the destination allows them.
        FlowCollector<T> adder = (value, ignored) -> {
            destination.add(value);
            return UnitObject.INSTANCE;
        };
        return new FlowStep(continuation) {
            @Override
            Object run(Object result) {
                // If collect suspends, run is re-entered later with label 1 and only hands back
                // the filled destination.
                if (label == 0) {
                    label = 1;
                    if (flow.collect(adder, this) == SUSPENDED) {
                        return SUSPENDED;
                    }
                }
                return destination;
            }
        }.start();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> Object collectToList(Flow2<? extends T> flow, List<T> list, ResultCallback<? super List<? extends T>> continuation) {
        return collectInto(flow, list, (ResultCallback) continuation);
    }

    /** Bit 0 of mask set: list was left out, so a new one is used. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object collectToListDefault(Flow2 flow, List list, ResultCallback continuation, int mask, Object unused) {
        // For example, mask 1 ignores the list passed in and collects into a new ArrayList, while
        // mask 0 uses the list given.
        if ((mask & 1) != 0) {
            list = new ArrayList();
        }
        return collectToList(flow, list, continuation);
    }
}
