package app.flow;

import java.util.ArrayList;
import java.util.List;

import app.callback2.ResultCallback;
import app.runtime.UnitObject;
import placeholder.NullPlaceholder;

/**
 * A value that can be watched: each collector gets the value it holds, then every new value, and is never done.
 * A value equal to the one held changes nothing. null is kept as NullPlaceholder.VALUE.
 */
final class StateHolderImpl<T> implements StateHolder<T> {
    private Object state;
    /** Collectors waiting for a new value. */
    private final List<ResultCallback<Object>> waiting = new ArrayList<>();

    StateHolderImpl(Object initial) {
        state = initial;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized T getValue() {
        return state == NullPlaceholder.VALUE ? null : (T) state;
    }

    @Override
    public void setValue(T value) {
        Object boxed = value == null ? NullPlaceholder.VALUE : value;
        List<ResultCallback<Object>> woken;
        synchronized (this) {
            if (state.equals(boxed)) {
                return;
            }
            state = boxed;
            woken = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (ResultCallback<Object> collector : woken) {
            collector.resumeWith(UnitObject.INSTANCE);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object emit(Object value, ResultCallback continuation) {
        setValue((T) value);
        return UnitObject.INSTANCE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object collect(FlowCollector collector, ResultCallback continuation) {
        return new FlowStep(continuation) {
            /** The last value emitted to this collector. */
            private Object emitted;
            private boolean started;

            @Override
            Object run(Object result) {
                while (true) {
                    Object current;
                    synchronized (StateHolderImpl.this) {
                        current = state;
                        if (started && current.equals(emitted)) {
                            waiting.add(this);
                            return SUSPENDED;
                        }
                    }
                    started = true;
                    emitted = current;
                    if (collector.emit(current == NullPlaceholder.VALUE ? null : current, this) == SUSPENDED) {
                        return SUSPENDED;
                    }
                }
            }
        }.start();
    }
}
