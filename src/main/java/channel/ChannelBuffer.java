package channel;

import java.util.ArrayDeque;

import app.callback2.ResultCallback;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * A channel with an unlimited buffer: send never waits; a receiver waits while it is empty and open. Once closed it
 * hands out what it still holds, then reports that it is closed.
 */
public class ChannelBuffer<T> {
    /** What receive gives once the channel is closed and empty. */
    public static final Object CLOSED = new Object();

    private final ArrayDeque<T> items = new ArrayDeque<>();
    private boolean closed;
    private Throwable closeCause;
    private ResultCallback<Object> receiver;

    /** Adds item; false when the channel is closed. */
    public boolean send(T item) {
        ResultCallback<Object> waiting;
        synchronized (this) {
            if (closed) {
                return false;
            }
            waiting = receiver;
            receiver = null;
            if (waiting == null) {
                items.add(item);
            }
        }
        if (waiting != null) {
            waiting.resumeWith(item);
        }
        return true;
    }

    /** Closes the channel; cause, when not null, is what its receivers fail with after the last item. */
    public void close(Throwable cause) {
        ResultCallback<Object> waiting;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            closeCause = cause;
            waiting = receiver;
            receiver = null;
        }
        if (waiting != null) {
            waiting.resumeWith(closedOutcome());
        }
    }

    /**
     * The next item, or CLOSED (or the close cause as a failure) once the channel is closed and empty; while it is
     * empty and open, continuation waits for the next item and SUSPENDED is given.
     */
    public Object receive(ResultCallback<Object> continuation) {
        synchronized (this) {
            if (!items.isEmpty()) {
                return items.poll();
            }
            if (!closed) {
                receiver = continuation;
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            }
        }
        Object outcome = closedOutcome();
        kotlin.ResultKt.throwOnFailure(outcome);
        return outcome;
    }

    private Object closedOutcome() {
        return closeCause == null ? CLOSED : kotlin.ResultKt.createFailure(closeCause);
    }
}
