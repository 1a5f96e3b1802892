package app.math;

/**
 * Helpers for computing the final element of an int progression defined by a start value, an end
 * value and a step increment.
 */
public abstract class IntProgressionHelper {

    /**
     * Returns the final element of the progression assuming that the progression was constructed with
     * a start value x, an end value y, a step z and this is true: z != 0 && ((z > 0 && x <= y) || (z <
     * 0 && x >= y)).
     *
     * @param start the start value of the progression.
     * @param end the end value of the progression.
     * @param step the step value of the progression.
     * @return the final element of the progression.
     */
    public static final int getProgressionLastElement(
            int start,
            int end,
            int step) {
        if (step > 0) {
            return (start >= end) ? end : end - differenceModulo(end, start, step);
        } else if (step < 0) {
            return (start <= end) ? end : end + differenceModulo(start, end, -step);
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }
    }

    private static final int differenceModulo(int a, int b, int c) {
        return floorMod(floorMod(a, c) - floorMod(b, c), c);
    }

    private static final int floorMod(int x, int y) {
        int mod = x % y;
        return mod >= 0 ? mod : mod + y;
    }

}
