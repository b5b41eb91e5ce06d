package app.util.function;

public interface Marker<T1, T2> {
}
