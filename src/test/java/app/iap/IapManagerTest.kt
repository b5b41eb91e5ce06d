/*
 * Puts products and purchases into BillingClient's store, registers product ids in SkuRegistry,
 * and checks what IapManager reports through BillingListener and writes to BillingStorage.
 * queryPurchases answers on a callback from another thread, so the helper below waits for it. The
 * store and the registry are process-wide, so both are emptied before and after each test.
 */
package app.iap

import android.app.Activity
import billing.BillingStorage
import billing.callback.PurchaseQueryCallback
import billing.error.BillingError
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class IapManagerTest {

    private val events = mutableListOf<String>()
    /**
     * Each callback appends one string, so a test can assert the exact sequence of outcomes with
     * the message or error code each carried.
     */
    private val listener = object : BillingListener {
        override fun onSuccess(purchases: List<Purchase>?) { events += "success" }
        override fun onCancel() { events += "cancel" }
        override fun onItemAlreadyOwned() { events += "owned" }
        override fun onFailed(message: String?) { events += "failed $message" }
        override fun onError(error: BillingError) { events += "error ${error.code}" }
    }

    @Before
    @After
    fun emptyStore() {
        BillingClient.clearStore()
        SkuRegistry.subsSkus.clear()
        SkuRegistry.inappSkus.clear()
    }

    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Runs IapManager.queryPurchases and waits for the purchase answer. */
    private fun queryPurchases(): List<Purchase>? {
        // Every callback counts the latch down, so a failed query also ends the wait, and found
        // then stays null; the wait gives up after ten seconds.
        val done = CountDownLatch(1)
        var found: List<Purchase>? = null
        IapManager.getInstance().queryPurchases(activity(), object : PurchaseQueryCallback {
            override fun onQuerySuccess(purchases: ArrayList<Purchase>?) { found = purchases; done.countDown() }
            override fun onQueryFailed(billingResponse: String?) { done.countDown() }
            override fun onInitFailed(unInitCode: String?) { done.countDown() }
        })
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return found
    }

    @Test
    fun aProductTheStoreHasNotListedCannotBeBought() {
        // With nothing listed in the store, the purchase ends at once in onError with code 2.
        IapManager.getInstance().purchaseBySku(activity(), "iapt_unlisted", listener)
        assertEquals(listOf("error 2"), events)
    }

    @Test
    fun aListedProductStillFailsToBuyAsTheStoreShowsNoPurchaseFlow() {
        BillingClient.addStoreProduct(
            ProductDetails(
                """{"productId":"iapt_year","type":"subs","title":"Yearly","description":"Each year",
                   "subscriptionOfferDetails":[{"offerToken":"offer-a","pricingPhases":[
                     {"formattedPrice":"€39.99","priceAmountMicros":39990000,"priceCurrencyCode":"EUR"}]}]}"""
            )
        )
        // Once the id is registered, the purchase query also loads its product details into
        // BillingStorage.
        SkuRegistry.addSkus("iapt_year")
        // The store holds no purchases, so the query succeeds with an empty list rather than null.
        assertEquals(emptyList<Purchase>(), queryPurchases())
        // The stored price is the offer's formattedPrice.
        assertEquals("€39.99", BillingStorage.getSkuDetail("iapt_year")!!.price)

        IapManager.getInstance().purchaseBySku(activity(), "iapt_year", listener)

        // The listed product gets past the lookup, but the buy ends in onFailed with this message
        // and nothing is recorded as bought.
        assertEquals(listOf("failed 3 # Billing unavailable"), events)
        assertFalse(BillingStorage.purchaseList2.contains("iapt_year"))
    }

    @Test
    fun purchasesTheStoreHoldsBecomeTheStoredPurchaseList() {
        // This older stored list must be replaced entirely by the query result.
        BillingStorage.setPurchaseList(listOf("iapt_old"))
        BillingClient.addStorePurchase(
            BillingClient.ProductType.SUBS,
            Purchase("""{"orderId":"GPA.1","productIds":["iapt_month"],"purchaseTime":5,"purchaseToken":"tok"}""", "")
        )

        assertEquals(1, queryPurchases()!!.size)
        // The stored list is rewritten on the query thread right after the callback returns.
        waitFor { BillingStorage.loadPurchaseData().purchaseList == listOf("iapt_month") }
        // Only the product id of the store's purchase remains, and "iapt_old" is gone.
        assertEquals(listOf("iapt_month"), BillingStorage.loadPurchaseData().purchaseList)
    }
}
