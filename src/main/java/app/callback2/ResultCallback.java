package app.callback2;

/**
 * ResultCallback interface
 * @param <T> Generic Type
 */
public interface ResultCallback<T> {
    void resumeWith(Object data);
    CoroutineContext getContext();
}
