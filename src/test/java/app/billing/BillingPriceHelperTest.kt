package app.billing

import app.iap.SkuRegistry
import billing.BillingStorage
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.waitFor

/**
 * Purchase state and prices as the paywalls read them: premium follows the purchases the store
 * holds for the user, the purchase guard (isSubscribed) follows whether the store offers the subscription,
 * and the plans' prices come from the store's listing. The store is the billing stand-in, empty unless a
 * test puts something there. The paywalls' product ids are hidden strings, "" here.
 */
@RunWith(RobolectricTestRunner::class)
class BillingPriceHelperTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    @After
    fun emptyStore() {
        BillingClient.clearStore()
        SkuRegistry.subsSkus.clear()
        BillingStorage.setPurchaseList(emptyList())
        BillingPriceHelper.isSubscribed = false
    }

    private fun yearlyListing(productId: String) = ProductDetails(
        """{"productId":"$productId","type":"subs","title":"Yearly","description":"Each year",
           "subscriptionOfferDetails":[{"offerToken":"offer-a","pricingPhases":[
             {"formattedPrice":"US$52.00","priceAmountMicros":52000000,"priceCurrencyCode":"USD"}]}]}"""
    )

    @Test
    fun premiumOnlyOnceTheStoreHoldsAPurchaseOfTheUser() {
        BillingPriceHelper.queryPurchases()
        // The query runs on its own thread: let it end, so that its answer can't land after the next one's.
        waitFor { Thread.getAllStackTraces().keys.none { it.name == "queryPurchase" } }
        assertFalse(BillingPriceHelper.isPremiumUser(context))
        assertFalse(BillingPriceHelper.isSubscribed)

        BillingClient.addStorePurchase(
            BillingClient.ProductType.SUBS,
            Purchase("""{"orderId":"GPA.7","productIds":["year"],"purchaseTime":7,"purchaseToken":"t"}""", "")
        )
        BillingPriceHelper.queryPurchases()
        waitFor { BillingPriceHelper.isPremiumUser(context) }
        assertTrue(BillingPriceHelper.isPremiumUser(context))
    }

    @Test
    fun theStoresListingGivesThePlansPricesAndOpensThePurchaseGuard() {
        assertEquals("", BillingPriceHelper.getYearOriginFreeAdPrice(context))

        BillingClient.addStoreProduct(yearlyListing(""))
        SkuRegistry.addSkus("")
        BillingPriceHelper.queryPurchases()
        waitFor { BillingPriceHelper.isSubscribed && BillingStorage.getSkuDetail("") != null }

        assertTrue(BillingPriceHelper.isSubscribed)
        assertEquals("US$52.00", BillingPriceHelper.getYearOriginFreeAdPrice(context))
        assertEquals("US$1.00", BillingPriceHelper.getYearOriginFreeWeekAdPrice(context))
        assertEquals("US$4.33", BillingPriceHelper.getYear67OffMonthPrice(context))
        assertFalse(BillingPriceHelper.isPremiumUser(context))
    }
}
