/*
 * Single-method interface for anything that supplies a value of type T.
 */
package app.runtime;

public interface ValueSource<T> {
    T getValue();
}
