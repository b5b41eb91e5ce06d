/*
 * Separates failures of a flow from failures of its collector. collectOrError wraps the collector
 * in a Downstream, which records any throwable the collector throws or resumes with. A failure
 * identical to that recorded one is passed on as a failure, and any other failure becomes the
 * result value. withCatch runs collectOrError and, if that produced a throwable, gives it to the
 * handler.
 */
package app.flow;

import app.callback2.ResultCallback;
import app.runtime.UnitObject;
import function.Function3;
import kotlin.ResultKt;
import kotlin.coroutines.CoroutineContext;

/**
 * Catching what a flow throws. Only failures of the flow itself are caught; a failure of the collector it emits to
 * goes on to the caller.
 */
final class FlowErrors {

    /** On a failure of flow, the handler gets the collector and the failure (and may emit to it). */
    static <T> Flow2<T> withCatch(Flow2<? extends T> flow2, Function3<? super FlowCollector<? super T>, ? super Throwable, ? super ResultCallback<? super UnitObject>, ? extends Object> handler) {
        return new BaseFlow<T>() {
            @Override
            public Object collectValues(FlowCollector<? super T> collector, ResultCallback<? super UnitObject> continuation) {
                return new FlowStep(continuation) {
                    @Override
                    Object run(Object result) {
                        // label 1 records that collectOrError has run. When it resumes, run is
                        // re-entered with its outcome: null on completion, or the flow's
                        // throwable.
                        if (label == 0) {
                            label = 1;
                            result = collectOrError(flow2, collector, this);
                            if (result == SUSPENDED) {
                                return SUSPENDED;
                            }
                        }
                        // label 2 makes a resumption after a suspended handler go straight to
                        // completion.
                        if (label == 1 && result != null) {
                            label = 2;
                            if (handler.invoke(collector, (Throwable) result, this) == SUSPENDED) {
                                return SUSPENDED;
                            }
                        }
                        return UnitObject.INSTANCE;
                    }
                }.start();
            }
        };
    }

    /** Collects flow into collector; gives null when it completes, or the failure of the flow. */
    @SuppressWarnings("unchecked")
    static <T> Object collectOrError(Flow2<? extends T> flow2, FlowCollector<? super T> collector, ResultCallback<? super Throwable> continuation) {
        Downstream<T> downstream = new Downstream<>(collector);
        ResultCallback<Object> completion = (ResultCallback<Object>) continuation;
        // This callback is used when the collection suspends and finishes later. Success resumes
        // the caller with null. A collector failure is passed on as the failure it is. Any other
        // failure is handed over as the plain result value.
        ResultCallback<Object> done = new ResultCallback<Object>() {
            @Override
            public void resumeWith(Object data) {
                try {
                    ResultKt.throwOnFailure(data);
                    completion.resumeWith(null);
                } catch (Throwable thrown) {
                    completion.resumeWith(downstream.isFrom(thrown) ? data : thrown);
                }
            }

            @Override
            public CoroutineContext getContext() {
                return completion.getContext();
            }
        };
        // On the synchronous path the same split is made by catching: the collector's own
        // throwable is rethrown, and the flow's throwable is returned.
        try {
            if (flow2.collect(downstream, done) == FlowStep.SUSPENDED) {
                return FlowStep.SUSPENDED;
            }
            return null;
        } catch (Throwable thrown) {
            if (downstream.isFrom(thrown)) {
                throw thrown;
            }
            return thrown;
        }
    }

    /** Passes values on to the collector and keeps what the collector failed with. */
    private static final class Downstream<T> implements FlowCollector<T> {
        private final FlowCollector<? super T> collector;
        private Throwable failure;

        Downstream(FlowCollector<? super T> collector) {
            this.collector = collector;
        }

        boolean isFrom(Throwable thrown) {
            // The match is by identity, so only the very throwable the collector produced counts
            // as its failure, not another throwable of the same type.
            return failure != null && failure == thrown;
        }

        @Override
        public Object emit(T value, ResultCallback<? super UnitObject> continuation) {
            @SuppressWarnings("unchecked")
            ResultCallback<Object> caller = (ResultCallback<Object>) continuation;
            // Wraps the continuation so that a collector which fails after suspending is still
            // recorded before its caller is resumed with that failure.
            ResultCallback<Object> watched = new ResultCallback<Object>() {
                @Override
                public void resumeWith(Object data) {
                    try {
                        ResultKt.throwOnFailure(data);
                    } catch (Throwable thrown) {
                        failure = thrown;
                    }
                    caller.resumeWith(data);
                }

                @Override
                public CoroutineContext getContext() {
                    return caller.getContext();
                }
            };
            try {
                return collector.emit(value, watched);
            } catch (Throwable thrown) {
                failure = thrown;
                throw thrown;
            }
        }
    }
}
