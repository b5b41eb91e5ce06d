package app.settings;

import java.math.BigDecimal;

public class MathUtils {

    public static double roundOneDecimal(final double value) {
        return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_EVEN).doubleValue();
    }

    public static int round(final float value) {
        return Math.round(value);
    }
}
