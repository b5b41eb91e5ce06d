/*
 * Keeps one billing connection and runs store requests through it. Each public call goes through
 * connect, which reuses a ready client or builds a new one and starts its connection. The request
 * runs only once setup answers OK; a failed setup goes to the caller's init-failure callback
 * instead. Purchase results come back through onPurchasesUpdated, which hands them to the single
 * callback saved by launchPurchase. The client field is read and written under the manager's lock,
 * so the setup and disconnect listeners and callers see one value.
 */
package billing.client

import android.app.Activity
import android.content.Context
import billing.BillingStorage
import billing.callback.PurchaseCallback
import billing.callback.PurchaseQueryCallback
import billing.callback.SkuQueryCallback
import listeners.ProgressListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

/**
 * The one connection to the store's billing service: connects on demand, queries products and purchases, and starts
 * purchase flows. Failures reach the callbacks as "code # message" (e.g. "1 # User canceled").
 */
class BillingClientManager private constructor() : PurchasesUpdatedListener {

    /**
     * Set only once setup succeeds and cleared on disconnect; null means the next request builds a
     * new client.
     */
    private var billingClient: BillingClient? = null
    /**
     * The callback of the purchase flow in progress. A second launch before the first answers
     * replaces it, and the first callback is then never told.
     */
    private var pendingPurchase: PurchaseCallback? = null

    private fun connect(context: Context, onReady: (BillingClient) -> Unit, onFailed: (String) -> Unit) {
        // A client that exists but is not ready counts as absent, so a new one is built.
        val ready = synchronized(this) { billingClient?.takeIf { it.isReady } }
        if (ready != null) {
            onReady(ready)
            return
        }
        // The client is built from the application context, not from the caller's context, so an
        // activity passed in is not kept by it.
        val client = BillingClient.newBuilder(context.applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        // Setup answers asynchronously, and the request runs only inside this listener. Each call
        // made while no client is ready starts its own connection, and the last one to succeed
        // becomes the stored client.
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingResponseCode.OK) {
                    synchronized(this@BillingClientManager) { billingClient = client }
                    onReady(client)
                } else {
                    onFailed(describe(result))
                }
            }

            // Clearing the field makes the next connect build a fresh client.
            override fun onBillingServiceDisconnected() {
                synchronized(this@BillingClientManager) { billingClient = null }
            }
        })
    }

    /**
     * Starts the store's purchase flow for [params]; [accountId]/[profileId] travel with the purchase as its
     * obfuscated account and profile. [oldPurchaseToken] would name a subscription being replaced: no caller has one.
     */
    fun launchPurchase(
        activity: Activity,
        params: List<ProductDetailsParams>,
        oldPurchaseToken: String?,
        callback: PurchaseCallback,
        accountId: String,
        profileId: String
    ) {
        // A setup failure is reported through onPurchaseInitFailed, not through onPurchaseFailed.
        connect(activity, { client ->
            val flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(params)
                .setObfuscatedAccountId(accountId)
                .setObfuscatedProfileId(profileId)
                .build()
            // The callback is stored before launching so onPurchasesUpdated can find it. If the
            // launch itself fails, the callback is removed and told at once.
            pendingPurchase = callback
            val result = client.launchBillingFlow(activity, flowParams)
            if (result.responseCode != BillingResponseCode.OK) {
                pendingPurchase = null
                callback.onPurchaseFailed(describe(result))
            }
        }, { callback.onPurchaseInitFailed(it) })
    }

    /**
     * With no flow pending, the update is dropped. A USER_CANCELED response (code 1) reaches
     * onPurchaseFailed as "1 # User canceled".
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        val callback = pendingPurchase ?: return
        pendingPurchase = null
        // An OK response that carries no list counts as a failure and is described as "0 # OK".
        if (result.responseCode == BillingResponseCode.OK && purchases != null) {
            callback.onPurchaseSuccess(purchases)
        } else {
            callback.onPurchaseFailed(describe(result))
        }
    }

    /** Queries the store's listings of [skus] of [productType] (BillingClient.ProductType). */
    fun querySkuDetails(context: Context, skus: List<String>, productType: String, callback: SkuQueryCallback) {
        connect(context, { client ->
            val products = skus.map {
                QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(productType).build()
            }
            val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
            // The store's list goes to the callback as given and is not checked against skus here,
            // so checkSubscription searches it itself.
            client.queryProductDetailsAsync(params) { result, details ->
                if (result.responseCode == BillingResponseCode.OK) {
                    callback.onQuerySuccess(details)
                } else {
                    callback.onQueryFailed(describe(result))
                }
            }
        }, { callback.onInitFailed(it) })
    }

    /** Queries the one-time and subscription purchases the store holds for this user, both in one list. */
    fun queryPurchases(context: Context, callback: PurchaseQueryCallback) {
        // Both product types are queried at once and may answer in either order, so their results
        // are merged under a lock on all.
        connect(context, { client ->
            val types = listOf(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS)
            val all = ArrayList<Purchase>()
            val failures = ArrayList<String>()
            // Counts the answers; the one that brings the count to types.size (2) reports the
            // outcome, once.
            var answered = 0
            for (type in types) {
                val params = QueryPurchasesParams.newBuilder().setProductType(type).build()
                client.queryPurchasesAsync(params) { result, purchases ->
                    val done = synchronized(all) {
                        // Suppose INAPP answers OK with one purchase and SUBS fails with code 2.
                        // The second answer makes answered 2 with one entry in failures, so the
                        // callback gets onQueryFailed("2 # Service unavailable") and the one
                        // purchase is not passed on.
                        if (result.responseCode == BillingResponseCode.OK) all.addAll(purchases) else failures.add(describe(result))
                        ++answered == types.size
                    }
                    if (done) {
                        // Any failure wins over the purchases found, and only the first failure is
                        // passed on.
                        if (failures.isNotEmpty()) callback.onQueryFailed(failures[0]) else callback.onQuerySuccess(all)
                    }
                }
            }
        }, { callback.onInitFailed(it) })
    }

    /** Tells [listener] whether the store offers the subscription [sku] (it has a listing of it). */
    fun checkSubscription(context: Context, sku: String, listener: ProgressListener) {
        // A subscription counts as offered only if a returned listing has exactly this product id;
        // a null list gives false.
        querySkuDetails(context, listOf(sku), BillingClient.ProductType.SUBS, object : SkuQueryCallback {
            override fun onQuerySuccess(skuDetails: List<ProductDetails>?) {
                listener.onResult(skuDetails?.any { it.productId == sku } == true)
            }

            // A null description reaches the listener as an empty string.
            override fun onQueryFailed(billingResponse: String?) = listener.onFailure(billingResponse ?: "")

            override fun onInitFailed(unInitCode: String?) = listener.onFailure(unInitCode ?: "")
        })
    }

    /** Forgets the purchases stored on this device (the debug menu's reset), then runs [onDone]. */
    fun clearPurchases(context: Context, onDone: () -> Unit) {
        // Only the list kept on the device is cleared; nothing is sent to the store.
        BillingStorage.setPurchaseList(emptyList())
        onDone()
    }

    /**
     * ITEM_ALREADY_OWNED (7) gives "7 # Item already owned". A code not listed here, such as
     * ERROR, gives its number followed by "Error".
     */
    private fun describe(result: BillingResult): String {
        val name = when (result.responseCode) {
            BillingResponseCode.OK -> "OK"
            BillingResponseCode.USER_CANCELED -> "User canceled"
            BillingResponseCode.SERVICE_UNAVAILABLE -> "Service unavailable"
            BillingResponseCode.BILLING_UNAVAILABLE -> "Billing unavailable"
            BillingResponseCode.ITEM_UNAVAILABLE -> "Item unavailable"
            BillingResponseCode.DEVELOPER_ERROR -> "Developer error"
            BillingResponseCode.ITEM_ALREADY_OWNED -> "Item already owned"
            BillingResponseCode.ITEM_NOT_OWNED -> "Item not owned"
            else -> "Error"
        }
        return "${result.responseCode} # $name"
    }

    companion object {
        @Volatile
        private var instance: BillingClientManager? = null

        /**
         * The instance is created with a double check. The volatile field lets the unlocked first
         * read see a finished instance, and the second check under the lock keeps two threads from
         * each making one.
         */
        @JvmStatic
        fun getInstance(): BillingClientManager =
            instance ?: synchronized(this) { instance ?: BillingClientManager().also { instance = it } }
    }
}
