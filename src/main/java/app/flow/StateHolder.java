/*
 * A value that can be read and replaced, and that is also a raw Flow2 and FlowCollector.
 */
package app.flow;

public interface StateHolder<T> extends Flow2, FlowCollector {
    T getValue();

    void setValue(T value);
}
