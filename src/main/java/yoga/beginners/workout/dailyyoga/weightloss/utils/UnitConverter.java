/*
 * Converts weights and lengths between a stored value and a display value chosen by an integer
 * unit code; code 0 passes values through. Each scale-down method has a matching scale-up method
 * that uses the same factor, and unknown codes return 0.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

public class UnitConverter {

    //unit: 0默认 1lbs
    public static double kilogramsToPounds(double weightKg, int unit) {
        switch (unit) {
            case 0:
                return weightKg;
            case 1:
                // For example, 70 kg gives about 154.32.
                return weightKg * 2.2046226218488; 
            default:
                break;
        }
        // Unknown unit codes return 0 rather than the input.
        return 0;
    }

    //unit: 0默认 1lbs
    public static double poundsToKilograms(double weightLbs, int unit) {
        switch (unit) {
            case 0:
                return weightLbs;
            case 1:
                // Inverse of kilogramsToPounds: 154.32 gives about 70.
                return weightLbs / 2.2046226218488; 
            default:
                break;
        }
        return 0;
    }

    //unit: 0默认 1、3按inch换算 2按100换算
    public static double scaleDownLength(double heightCm, int unit) {
        switch (unit) {
            case 0:
                return heightCm;
            case 1:
                // Codes 1 and 3 use the same divisor, so 170 gives about 66.9 under either, while
                // code 2 gives 1.7.
                return heightCm / 2.541296060991105; 
            case 2:
                return heightCm / 100.0;
            case 3:
                return heightCm / 2.541296060991105;
            default:
                break;
        }
        return 0;
    }

    //unit: 0默认 1、3按inch换算 2按100换算
    public static double scaleUpLength(double givenHeight, int conversionType) {
        switch (conversionType) {
            case 0:
                return givenHeight;
            case 1:
                // Multiplies by the same factors that scaleDownLength divides by, so a round trip
                // with the same code returns the input, up to rounding.
                return givenHeight * 2.541296060991105;
            case 2:
                return givenHeight * 100.0;
            case 3:
                return givenHeight * 2.541296060991105;
            default:
                break;
        }
        return 0;
    }
}
