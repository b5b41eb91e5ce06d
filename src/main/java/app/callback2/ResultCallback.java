package app.callback2;

import kotlin.coroutines.CoroutineContext;

/**
 * ResultCallback interface
 * @param <T> Generic Type
 */
public interface ResultCallback<T> {
    void resumeWith(Object data);
    CoroutineContext getContext();
}
