/*
 * Keeps the constructor's value in a final field, returns it from getValue, and prints it through
 * String.valueOf, so null prints as null.
 */
package app.runtime;

import java.io.Serializable;

/* Generic value source with getValue */
public final class ValueHolder<T> implements ValueSource<T>, Serializable {
    private final T value;

    public ValueHolder(T value) {
        this.value = value;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
