/*
 * A factor of 0.7 on 10,000,000 micros (10.00) must give 7.00 and keep the "US$" label.
 */
package app.billing

import org.junit.Assert.assertEquals
import org.junit.Test

class PriceFormatterTest {

    @Test
    fun discountedPriceKeepsTheCurrencyLabel() {
        assertEquals("US$7.00", PriceFormatter.formatPrice("US$10.00", 10_000_000L, 0.7f))
    }
}
