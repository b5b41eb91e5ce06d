package app.util.function;

public interface Callback<T> {
}
