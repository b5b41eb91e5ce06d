/*
 * Static rounding helpers: the int-returning overloads round half up through Math.round, and two
 * methods round to one decimal.
 */
package app.settings;

import java.math.BigDecimal;

public class MathUtils {

    public static double roundOneDecimal(final double value) {
        // new BigDecimal(double) keeps the exact binary value before half-even rounding, so 2.25
        // gives 2.2, while 2.35, stored slightly above, gives 2.4.
        return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_EVEN).doubleValue();
    }

    public static int round(final float value) {
        // Math.round adds one half and floors, so 2.5 gives 3, -2.5 gives -2 and NaN gives 0.
        return Math.round(value);
    }

    public static int round(final double value) {
        return (int) Math.round(value);
    }

    public static int roundFloat(final float value) {
        return Math.round(value);
    }

    public static int floatToInt(final float value) {
        return Math.round(value);
    }

    public static int roundToInt(final double value) {
        return (int) Math.round(value);
    }

    public static int roundToInt(final float value) {
        return Math.round(value);
    }

    /** {@code value} rounded to one decimal. */
    public static float formatDecimal(final float value) {
        // For example, 1.26 becomes 12.6, which rounds to 13, and 13 / 10.0f gives 1.3.
        return Math.round(value * 10) / 10.0f;
    }
}
