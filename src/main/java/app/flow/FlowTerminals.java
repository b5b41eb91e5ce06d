/*
 * Gets the first value, or the first value a predicate accepts, by letting the collector throw a
 * Stop. The Stop carries only its First, which has already stored the value. First.collect runs
 * the flow, turns its own Stop into the stored value and turns any other throwable into a failure.
 * A flow that ends without a value fails with NoSuchElementException and the given message.
 */
package app.flow;

import java.util.NoSuchElementException;

import app.callback2.ResultCallback;
import app.runtime.UnitObject;
import function.Function2;
import kotlin.ResultKt;
import kotlin.coroutines.CoroutineContext;

/** The first value of a flow: its collection is stopped as soon as that value is there. */
final class FlowTerminals {

    static <T> Object firstOf(Flow2<? extends T> flow2, ResultCallback<? super T> continuation) {
        First<T> first = new First<>("Expected at least one element");
        // For a flow that emits 5 and then 7, the emit of 5 throws at once. The 7 is never
        // produced and the result is 5.
        FlowCollector<T> taker = (value, emitted) -> {
            throw first.stop(value);
        };
        return first.collect(flow2, taker, continuation);
    }

    static <T> Object firstWhere(Flow2<? extends T> flow2, Function2<? super T, ? super ResultCallback<? super Boolean>, ? extends Object> predicate, ResultCallback<? super T> continuation) {
        First<T> first = new First<>("Expected at least one element matching the predicate");
        FlowCollector<T> taker = (value, emitted) -> new FlowStep(emitted) {
            @Override
            Object run(Object result) {
                if (label == 0) {
                    label = 1;
                    result = predicate.invoke(value, this);
                    if (result == SUSPENDED) {
                        return SUSPENDED;
                    }
                }
                // A rejected value returns the unit value, and collection goes on to the next
                // value.
                if (Boolean.TRUE.equals(result)) {
                    throw first.stop(value);
                }
                return UnitObject.INSTANCE;
            }
        }.start();
        return first.collect(flow2, taker, continuation);
    }

    /** Thrown through the flow to end its collection once the first value is taken. */
    private static final class Stop extends RuntimeException {
        final First<?> owner;

        Stop(First<?> owner) {
            // The Stop has no message and no cause, with suppression off and no stack trace, since
            // it serves only as a control signal thrown once per lookup.
            super(null, null, false, false);
            this.owner = owner;
        }
    }

    private static final class First<T> {
        private final String noneMessage;
        private boolean found;
        private T value;

        First(String noneMessage) {
            this.noneMessage = noneMessage;
        }

        Stop stop(T taken) {
            found = true;
            value = taken;
            return new Stop(this);
        }

        /** The value taken, or the failure: a failure of the flow itself, or none taken. */
        private Object outcome(Throwable thrown) {
            // The owner check stops a Stop from another First, such as a nested firstOf, from
            // being taken as this one's value. Such a Stop is reported as a failure instead.
            if (thrown != null && !(thrown instanceof Stop && ((Stop) thrown).owner == this)) {
                return ResultKt.createFailure(thrown);
            }
            if (!found) {
                return ResultKt.createFailure(new NoSuchElementException(noneMessage));
            }
            return value;
        }

        @SuppressWarnings("unchecked")
        Object collect(Flow2<? extends T> flow2, FlowCollector<T> taker, ResultCallback<? super T> continuation) {
            ResultCallback<Object> completion = (ResultCallback<Object>) continuation;
            // This callback is used when collection suspends and ends later; the outcome reaches
            // the caller through completion.
            ResultCallback<Object> done = new ResultCallback<Object>() {
                @Override
                public void resumeWith(Object data) {
                    Throwable thrown = null;
                    try {
                        ResultKt.throwOnFailure(data);
                    } catch (Throwable failure) {
                        thrown = failure;
                    }
                    completion.resumeWith(outcome(thrown));
                }

                @Override
                public CoroutineContext getContext() {
                    return completion.getContext();
                }
            };
            Throwable thrown = null;
            try {
                if (flow2.collect(taker, done) == FlowStep.SUSPENDED) {
                    return FlowStep.SUSPENDED;
                }
            } catch (Throwable failure) {
                thrown = failure;
            }
            Object outcome = outcome(thrown);
            // On the synchronous path a failure outcome is thrown here rather than returned.
            ResultKt.throwOnFailure(outcome);
            return outcome;
        }
    }
}
