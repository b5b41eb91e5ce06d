package function;

public interface Function1<P1, R> extends Z9.c_2<R> {
    R invoke(P1 p1);
}
