package app.flow;

import app.callback2.ResultCallback;
import kotlin.ResultKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * One suspendable operation of this package, written as a state machine. run is entered by start with null, and
 * again with its result each time a call it made returned SUSPENDED and then resumed this; it returns its own
 * result, or SUSPENDED while such a call is pending. A failure it throws after a resumption goes to the completion.
 */
abstract class FlowStep implements ResultCallback<Object> {
    static final Object SUSPENDED = IntrinsicsKt.getCOROUTINE_SUSPENDED();

    /** Where run goes on; 0 at the start. */
    protected int label;
    private final ResultCallback<Object> completion;

    @SuppressWarnings("unchecked")
    FlowStep(ResultCallback<?> completion) {
        this.completion = (ResultCallback<Object>) completion;
    }

    abstract Object run(Object result);

    final Object start() {
        return run(null);
    }

    @Override
    public void resumeWith(Object data) {
        Object outcome;
        try {
            ResultKt.throwOnFailure(data);
            outcome = run(data);
        } catch (Throwable thrown) {
            outcome = ResultKt.createFailure(thrown);
        }
        if (outcome != SUSPENDED) {
            completion.resumeWith(outcome);
        }
    }

    @Override
    public CoroutineContext getContext() {
        return completion.getContext();
    }
}
