package function;

public interface Function2<P1, P2, R> extends Z9.c_2<R> {
    R invoke(P1 p1, P2 p2);
}
