/*
 * Static entry points for flow operations. Each method passes its arguments unchanged to a helper
 * class and returns that helper's result. The helpers are grouped by job: building flows, catching
 * errors, filtering, draining channels, finding first values, flattening and merging, and
 * collecting into lists or collections. Results come back as Object so that a helper can return
 * the coroutine suspension marker in place of a finished value.
 */
package app.flow;

import app.callback2.ResultCallback;
import channel.ChannelBuffer;
import function.Function2;
import function.Function3;
import app.runtime.UnitObject;

import java.util.Collection;
import java.util.List;

public final class FlowUtilsKt {
    public static final <T> Flow2<T> asFlow(Iterable<? extends T> iterable) {
        return FlowBuilders.fromIterable(iterable);
    }

    public static final <T> Flow2<T> catchFlow(Flow2<? extends T> flow2, Function3<? super FlowCollector<? super T>, ? super Throwable, ? super ResultCallback<? super UnitObject>, ? extends Object> function3) {
        return FlowErrors.withCatch(flow2, function3);
    }

    public static final <T> Object collectCatching(Flow2<? extends T> flow2, FlowCollector<? super T> flowCollector, ResultCallback<? super Throwable> resultCallback) {
        return FlowErrors.collectOrError(flow2, flowCollector, resultCallback);
    }

    public static final <T> Flow2<T> filterFlow(Flow2<? extends T> flow2, Function2<? super T, ? super ResultCallback<? super Boolean>, ? extends Object> function2) {
        return FlowFilters.applyPredicate(flow2, function2);
    }

    public static final <T> Object emitAllFromChannel(FlowCollector<? super T> flowCollector, ChannelBuffer<? extends T> channelBuffer, ResultCallback<? super UnitObject> resultCallback) {
        return FlowChannels.emitFromChannel(flowCollector, channelBuffer, resultCallback);
    }

    /**
     * Goes through FlowCollectHelper, which calls checkSafeCollector before collecting. An
     * AbortCollector target therefore makes this throw before any value is emitted.
     */
    public static final <T> Object emitAllFromFlow(FlowCollector<? super T> flowCollector, Flow2<? extends T> flow2, ResultCallback<? super UnitObject> resultCallback) {
        return FlowCollectHelper.collectSafely(flowCollector, flow2, resultCallback);
    }

    /**
     * Returns normally for every collector except an AbortCollector, whose failure is thrown.
     */
    public static final void checkSafeCollector(FlowCollector<?> flowCollector) {
        FlowExceptionGuard.rethrowAbort(flowCollector);
    }

    public static final <T> Object firstValue(Flow2<? extends T> flow2, ResultCallback<? super T> resultCallback) {
        return FlowTerminals.firstOf(flow2, resultCallback);
    }

    public static final <T> Object firstMatching(Flow2<? extends T> flow2, Function2<? super T, ? super ResultCallback<? super Boolean>, ? extends Object> function2, ResultCallback<? super T> resultCallback) {
        return FlowTerminals.firstWhere(flow2, function2, resultCallback);
    }

    /**
     * n is passed unchanged to the merge helper; this class does no check on it.
     */
    public static final <T, R> Flow2<R> flatMapMerge(Flow2<? extends T> flow2, int n, Function2<? super T, ? super ResultCallback<? super Flow2<? extends R>>, ? extends Object> function2) {
        return FlowMerges.mergeMapped(flow2, n, function2);
    }

    public static final <T> Flow2<T> flattenConcat(Flow2<? extends Flow2<? extends T>> flow2) {
        return FlowMerges.concatAll(flow2);
    }

    public static final <T> Flow2<T> flattenMerge(Flow2<? extends Flow2<? extends T>> flow2, int n) {
        return FlowMerges.mergeAll(flow2, n);
    }

    /**
     * The block receives the collector and a continuation each time the returned flow is
     * collected.
     */
    public static final <T> Flow2<T> createFlow(Function2<? super FlowCollector<? super T>, ? super ResultCallback<? super UnitObject>, ? extends Object> function2) {
        return FlowBuilders.fromBlock(function2);
    }

    /**
     * destination is the collection the helper fills, and it is also the type reported through
     * resultCallback.
     */
    public static final <T, C extends Collection<? super T>> Object toCollection(Flow2<? extends T> flow2, C destination, ResultCallback<? super C> resultCallback) {
        return FlowCollections.collectInto(flow2, destination, resultCallback);
    }

    public static final <T> Object toListFlow(Flow2<? extends T> flow2, List<T> list, ResultCallback<? super List<? extends T>> resultCallback) {
        return FlowCollections.collectToList(flow2, list, resultCallback);
    }

    /**
     * Raw-typed form that forwards n and o unchanged; callers lose the generic type checks the
     * typed overload gives.
     */
    public static Object toListFlowDefault(Flow2 flow2, List list, ResultCallback resultCallback, int n, Object o) {
        return FlowCollections.collectToListDefault(flow2, list, resultCallback, n, o);
    }
}
