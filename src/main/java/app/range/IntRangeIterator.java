/*
 * Walks an arithmetic progression from start toward end by step, as a Kotlin IntIterator. The
 * constructor decides emptiness from the sign of step. nextInt stops only after returning exactly
 * end, so end has to be reachable from start in whole steps.
 */
package app.range;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntRangeIterator extends IntIterator {

    private final int step;
    private final int end;
    private boolean hasMoreValues;
    private int nextValue;

    public IntRangeIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;
        boolean hasNext = false;
        // A positive step needs start <= end, and a zero or negative step needs start >= end; for
        // example, (5, 1, 1) is empty.
        if (step > 0 ? start <= end : start >= end) {
            hasNext = true;
        }
        this.hasMoreValues = hasNext;
        // An empty range parks nextValue at end, so a first nextInt takes the end branch and
        // throws.
        this.nextValue = hasNext ? start : end;
    }

    @Override
    public boolean hasNext() {
        return hasMoreValues;
    }

    @Override
    public int nextInt() {
        int value = this.nextValue;
        // end is emitted once and then hasMoreValues is cleared. For example, (1, 5, 2) yields 1,
        // 3 and 5, and a fourth call throws.
        if (value == end) {
            if (hasMoreValues) {
                hasMoreValues = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.nextValue = step + value;
        }
        return value;
    }
}
