package app.util.function;

public interface Consumer<T> {

    void accept(T t);
}
