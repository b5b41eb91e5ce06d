package app.settings

import android.content.Context
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Body-measure units. Stored values (AppPrefs): height in cm, weight in lb. Unit codes: weight 0 = lb, 1 = kg;
 * height 0 = cm, 3 = ft/in (heights in that unit are handled in inches).
 */
object MathUtils2 {

    private const val CM_PER_INCH = 2.54
    private const val KG_PER_LB = 0.45359237

    /** [value] rounded half-up to [scale] decimals. */
    private fun round(value: Double, scale: Int): Double =
        BigDecimal(value.toString()).setScale(scale, RoundingMode.HALF_UP).toDouble()

    @JvmStatic
    fun roundTo(value: Float, scale: Int): Double = round(value.toDouble(), scale)

    @JvmStatic
    fun roundTo(value: Double, scale: Int): Double = round(value, scale)

    /** [value] cut (towards zero) to [scale] decimals. */
    @JvmStatic
    fun truncateTo(value: Double, scale: Int): Double =
        BigDecimal(value.toString()).setScale(scale, RoundingMode.DOWN).toDouble()

    @JvmStatic
    fun inchToCm(inches: Double, scale: Int): Double = round(inches * CM_PER_INCH, scale)

    @JvmStatic
    fun inchToCm(inches: Float, scale: Int): Double = inchToCm(inches.toDouble(), scale)

    @JvmStatic
    fun cmToInch(cm: Double, scale: Int): Double = round(cm / CM_PER_INCH, scale)

    @JvmStatic
    fun cmToInch(cm: Float, scale: Int): Double = cmToInch(cm.toDouble(), scale)

    @JvmStatic
    fun lbToKg(lb: Double, scale: Int): Double = round(lb * KG_PER_LB, scale)

    @JvmStatic
    fun lbToKg(lb: Float, scale: Int): Double = lbToKg(lb.toDouble(), scale)

    @JvmStatic
    fun kgToLb(kg: Double, scale: Int): Double = round(kg / KG_PER_LB, scale)

    @JvmStatic
    fun kgToLb(kg: Float, scale: Int): Double = kgToLb(kg.toDouble(), scale)

    @JvmStatic
    fun toKg(lb: Double, scale: Int): Double = lbToKg(lb, scale)

    @JvmStatic
    fun toKgRounded(lb: Double, scale: Int): Double = lbToKg(lb, scale)

    @JvmStatic
    fun lbToKgPrecise(lb: Double, scale: Int): Double = lbToKg(lb, scale)

    @JvmStatic
    fun toLb(kg: Double, scale: Int): Double = kgToLb(kg, scale)

    @JvmStatic
    fun poundsToKilograms(lb: Double, scale: Int): Double = lbToKg(lb, scale)

    @JvmStatic
    fun kilogramsToPounds(kg: Double, scale: Int): Double = kgToLb(kg, scale)

    /** A centimetre reading on whole centimetres. */
    @JvmStatic
    fun convertToCm(cm: Float): Float = Math.round(cm).toFloat()

    /** A stored weight ([lb]) in weight unit [unit]. */
    @JvmStatic
    fun convertWeight(lb: Double, unit: Int): Double = if (unit == 1) lb * KG_PER_LB else lb

    /** A height in inches (height unit 3) in centimetres; any other unit is centimetres already. */
    @JvmStatic
    fun convertHeight(value: Double, unit: Int): Double = if (unit == 3) inchToCm(value, 1) else value

    /** A height in feet, rounded to one decimal as the feet ruler shows it. */
    @JvmStatic
    fun roundFeet(feet: Float): Float = round(feet.toDouble(), 1).toFloat()

    /** The stored height in the user's height unit: inches for unit 3, else centimetres. */
    @JvmStatic
    fun getHeight(context: Context): Float {
        val cm = AppPrefs.getLastInputHeight(context)
        return if (AppPrefs.getHeightUnit(context) == 3) cmToInch(cm, 1).toFloat() else cm
    }

    /** The stored weight in the user's weight unit: kilograms for unit 1, else pounds. */
    @JvmStatic
    fun getWeight(context: Context): Float {
        val lb = AppPrefs.getLastInputWeight(context)
        return if (AppPrefs.getWeightUnit(context) == 1) lbToKg(lb, 1).toFloat() else lb
    }

    /** [value] with at most [decimals] decimals, without trailing zeros. */
    @JvmStatic
    fun formatDecimal(decimals: Int, value: Double): String =
        BigDecimal(value.toString()).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
}
