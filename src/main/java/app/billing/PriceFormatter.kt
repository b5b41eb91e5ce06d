/*
 * Builds a discounted price string: scales the original micros by the discount, divides by the
 * exchange-rate divisor, rounds to two decimals, and prepends the currency label taken from the
 * original price text.
 */
package app.billing

import android.text.TextUtils
import app.common.StringDecoder
import java.math.BigDecimal
import pricing.ExchangeRates

object PriceFormatter {

    /**
     * A label from the leading text wins; the trailing text is used only when the price starts
     * with a digit.
     */
    private fun extractLabel(price: String): String {
        var label = getLeadingText(price)
        if (TextUtils.isEmpty(label)) {
            label = getTrailingText(price)
        }
        return if (TextUtils.isEmpty(label)) {
            StringDecoder.decode("", "")
        } else {
            label!!
        }
    }

    private fun getLeadingText(str: String): String {
        val n = str.length
        for (i in 0 until n) {
            if (Character.isDigit(str[i])) {
                return str.substring(0, i)
            }
        }
        return ""
    }

    /**
     * Example: "9,99 €" returns " €"; formatPrice still puts this label before the number.
     */
    private fun getTrailingText(str: String): String {
        val n = str.length
        var i = 0
        while (i < n) {
            if (Character.isDigit(str[str.length - i - 1])) {
                return str.substring(str.length - i, str.length)
            }
            i++
        }
        return ""
    }

    fun formatPrice(price: String, origMicros: Long, discount: Float): String {
        var formattedPrice = ""
        val divPrice = ExchangeRates.priceDivisor
        val priceVal = (origMicros * 1.0 * discount.toDouble()).toDouble()/ divPrice.toDouble()
        // Rounding mode 4 is HALF_UP. Example: 9,990,000 micros at discount 0.7 with a divisor of
        // 1,000,000 gives 6.99.
        val b = BigDecimal(priceVal).setScale(2, 4)
        val result = b.toPlainString()
        val label = extractLabel(price)
        formattedPrice += label + result
        return formattedPrice
    }

}
