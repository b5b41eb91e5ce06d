/*
 * Kotlin-compatible function type mapping one P1 argument to R.
 */
package function;

public interface Function1<P1, R> extends kotlin.Function<R> {
    R invoke(P1 p1);
}
