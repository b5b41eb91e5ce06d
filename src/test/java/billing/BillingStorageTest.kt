/*
 * Checks BillingStorage's state kept in shared preferences. The purchase list holds each product
 * id once, in insertion order, and removing an unknown id is ignored. Unreadable stored JSON loads
 * as an empty list, and the ad id reads empty when unset or cleared with null. Cached
 * ProductDetails become entries whose price comes from the one-time offer or from a subscription's
 * pricing phases.
 */
package billing

import analytics.AppContextHolder
import com.android.billingclient.api.ProductDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import strings.PrefKeys

@RunWith(RobolectricTestRunner::class)
class BillingStorageTest {

    @Test
    fun purchasesAreKeptOnceEachAndRemoved() {
        // Robolectric gives each test fresh shared preferences, so nothing is stored at the start.
        assertTrue(BillingStorage.purchaseList2.isEmpty())
        BillingStorage.addPurchase("monthly")
        BillingStorage.addPurchase("yearly")
        // The repeated add leaves [monthly, yearly], so a duplicate is skipped rather than moved
        // to the end.
        BillingStorage.addPurchase("monthly")
        assertEquals(listOf("monthly", "yearly"), BillingStorage.loadPurchaseData().purchaseList)

        BillingStorage.removePurchase("monthly")
        // lifetime was never added, so removing it must neither fail nor change the list.
        BillingStorage.removePurchase("lifetime")
        assertEquals(listOf("yearly"), BillingStorage.purchaseList2)

        BillingStorage.removePurchase("yearly")
        assertTrue(BillingStorage.purchaseList2.isEmpty())
    }

    @Test
    fun malformedStoredPurchasesReadAsNone() {
        val context = AppContextHolder.getContext()
        // Writes "{not json" to the "iap_sp" file under the PrefKeys.PURCHASE_LIST key. Loading
        // must give an empty list instead of throwing.
        context.getSharedPreferences("iap_sp", 0).edit()
            .putString(context.getString(PrefKeys.PURCHASE_LIST), "{not json").commit()
        assertTrue(BillingStorage.loadPurchaseData().purchaseList.isEmpty())
    }

    @Test
    fun adIdIsStoredAndClearedWithNull() {
        assertEquals("", BillingStorage.adId)
        BillingStorage.setAdId("ad-1", true)
        assertEquals("ad-1", BillingStorage.adId)
        // Passing null clears the stored id, and it reads back as empty again.
        BillingStorage.setAdId(null, true)
        assertEquals("", BillingStorage.adId)
    }

    @Test
    fun cachedListingsCarryTheirPrice() {
        // Listings are built straight from JSON strings, so no billing connection is needed.
        val inApp = ProductDetails(
            """{"productId":"lifetime","type":"inapp","title":"Lifetime","description":"Once",
               "oneTimePurchaseOfferDetails":{"formattedPrice":"$29.99","priceAmountMicros":29990000,"priceCurrencyCode":"USD"}}"""
        )
        // The subscription has a free first phase and a paid second one. Its price must come out
        // as the paid €39.99, not "Free".
        val subs = ProductDetails(
            """{"productId":"yearly","type":"subs","title":"Yearly","description":"Each year",
               "subscriptionOfferDetails":[{"pricingPhases":[
                 {"formattedPrice":"Free","priceAmountMicros":0,"priceCurrencyCode":"EUR"},
                 {"formattedPrice":"€39.99","priceAmountMicros":39990000,"priceCurrencyCode":"EUR"}]}]}"""
        )
        BillingStorage.cacheSkuDetails(listOf(inApp, subs))

        assertEquals("$29.99", BillingStorage.getSkuDetail("lifetime")!!.price)
        val yearly = BillingStorage.getSkuDetail("yearly")!!
        assertEquals("€39.99", yearly.price)
        assertEquals("yearly", yearly.sku)
        // monthly was not in the cached list, so there is no entry for it.
        assertNull(BillingStorage.getSkuDetail("monthly"))
    }
}
