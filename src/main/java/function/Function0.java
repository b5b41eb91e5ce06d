package function;

public interface Function0<R> extends Z9.c_2<R> {
    R invoke();
}
