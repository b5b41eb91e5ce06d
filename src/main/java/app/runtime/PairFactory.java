/*
 * Each call returns a new kotlin Pair holding both arguments in order.
 */
package app.runtime;

import kotlin.Pair;

/* Factory for Pair instances */
public final class PairFactory {
    public static final <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<>(first, second);
    }
}
