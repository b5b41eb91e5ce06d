package mathutil;

public final class ProgressionUtilsKt {
    private static final int ringDistance(int a, int b, int c) {
        return floorMod((floorMod(a, c) - floorMod(b, c)), c);
    }

    /**
     * Returns the last element in a progression with [start] and [end] values and a non-zero [step].
     */
    public static final int progressionLast(int start, int end, int step) {
        if (step > 0) {
            return start >= end ? end : end - ringDistance(end, start, step);
        } else if (step < 0) {
            return start <= end ? end : end + ringDistance(start, end, -step);
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }
    }


    private static final int floorMod(int a, int b) {
        int mod = a % b;
        return mod >= 0 ? mod : mod + b;
    }
}
