/*
 * Kotlin-compatible function type taking no arguments and returning R.
 */
package function;

public interface Function0<R> extends kotlin.Function<R> {
    R invoke();
}
