/*
 * Wraps the BillingClientManager singleton to sell and restore one-time products and
 * subscriptions, and reports each outcome to a BillingListener. purchaseBySku checks the network
 * and looks up a SkuDetail with BillingStorage.getSkuDetail. It then builds a single
 * ProductDetailsParams, which for subscriptions carries the lowest-priced offer token, and
 * launches it. PurchaseListener records successful SKUs in BillingStorage. queryPurchases requests
 * details for the SKUs in SkuRegistry, whose listeners call BillingStorage.cacheSkuDetails, then
 * queries owned purchases on a background thread and syncs the stored purchase list. Instances
 * come only from getInstance.
 */
package app.iap

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import logging.Logger
import billing.BillingStorage
import billing.callback.PurchaseCallback
import billing.callback.PurchaseQueryCallback
import billing.callback.SkuQueryCallback
import billing.client.BillingClientManager
import billing.error.BillingError
import com.android.billing.data.SkuDetail
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import kotlin.concurrent.thread

class IapManager private constructor() {

    /**
     * Returns true as soon as any network reported by ConnectivityManager is connected. It returns
     * false when there are no networks, none is connected, or any exception is thrown along the
     * way.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        try {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networks = manager.allNetworks
            for (network in networks) {
                val networkInfo = manager.getNetworkInfo(network)
                if (networkInfo != null && networkInfo.isConnected) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Returns the token of the offer containing the single cheapest pricing phase across all
     * offers. For example, offer A with phases 0 and 9990000 micros beats offer B with one phase
     * of 4990000, because A's 0 is lowest. Ties keep the earlier offer because the comparison is
     * strict. No offers gives an empty string, and a non-subscription product throws.
     */
    @Throws(Exception::class)
    private fun findCheapestSubscriptionSku(productDetails: ProductDetails): String {
        if (productDetails.productType != BillingClient.ProductType.SUBS) {
            throw Exception("productType must be BillingManager.SKU_TYPE_SUBS")
        }
        var cheapestSku = ""
        val offerDetails = productDetails.subscriptionOfferDetails
        if (!offerDetails.isNullOrEmpty()) {
            var low = Long.MAX_VALUE
            for (offerDetail in offerDetails) {
                for (priceDetail in offerDetail.pricingPhases.pricingPhaseList) {
                    if (priceDetail.priceAmountMicros < low) {
                        low = priceDetail.priceAmountMicros
                        cheapestSku = offerDetail.offerToken
                    }
                }
            }
        }
        return cheapestSku
    }

    /**
     * Fills gid and aid from the ids held in BillingStorage.
     */
    fun purchase(
        activity: Activity,
        skuDetail: SkuDetail, listener: BillingListener?
    ) {
        launchPurchase(
            activity,
            skuDetail,
            BillingStorage.gaId,
            BillingStorage.adId,
            listener
        )
    }

    /**
     * Any exception while building the params or launching is caught, logged and reported as
     * BillingError code 4, so the caller gets onError instead of a crash.
     */
    fun launchPurchase(
        activity: Activity,
        skuDetail: SkuDetail,
        gid: String,
        aid: String,
        listener: BillingListener?
    ) {
        try {
            val params: MutableList<ProductDetailsParams> = ArrayList()
            val productDetailsParams: ProductDetailsParams
            // Only subscriptions get an offer token, and this type check means
            // findCheapestSubscriptionSku's own type exception cannot fire from this branch.
            if (skuDetail.productDetails.productType == BillingClient.ProductType.SUBS) {
                // sub默认选cheapest
                val offerToken = findCheapestSubscriptionSku(skuDetail.productDetails)
                productDetailsParams = ProductDetailsParams.newBuilder().setProductDetails(
                    skuDetail.productDetails
                ).setOfferToken(offerToken)
                    .build()
            } else {
                // in-app不需要token
                productDetailsParams = ProductDetailsParams.newBuilder().setProductDetails(
                    skuDetail.productDetails
                ).build()
            }
            params.add(productDetailsParams)

            Logger.info("make purchase sku:${skuDetail.sku}, gid:$gid, aid:$aid")

            // The result comes back through PurchaseListener, which keeps skuDetail so the right
            // SKU can be recorded when the purchase completes.
            BillingClientManager.getInstance().launchPurchase(
                activity, params, null,
                PurchaseListener(listener, skuDetail), gid, aid
            )
        } catch (e: Exception) {
            e.printStackTrace()
            //跳转异常
            Logger.log("IapManager", "make purchase exception ${e.message}")
            Log.d("IapManager", "makePurchase startBilling exception")
            listener?.onError(
                BillingError(
                    4,
                    "makePurchase startBilling exception"
                )
            )
        }
    }

    /**
     * Checks run in order: no connected network gives error code 1, and no stored SkuDetail for
     * the sku gives code 2. In either case BillingClientManager is never contacted.
     */
    fun purchaseBySku(activity: Activity, sku: String, listener: BillingListener?) {
        if (!isNetworkAvailable(activity)) {
            Logger.log("IapManager", "make purchase net error")
            listener?.onError(BillingError(1, "iap network error"))
            return
        }
        val skuDetail = BillingStorage.getSkuDetail(sku)
        if (skuDetail != null) {
            purchase(activity, skuDetail, listener)
        } else {
            Logger.log("IapManager", "makePurchase stop, skuDetails is null, try again later")
            listener?.onError(
                BillingError(
                    2,
                    "makePurchase stop, skuDetails is null, try again later"
                )
            )
        }
    }

    /**
     * Maps purchase callbacks from the billing client onto BillingListener calls, and adds the SKU
     * to BillingStorage when a purchase succeeds or the item is already owned.
     */
    private class PurchaseListener constructor(
        private val listener: BillingListener?,
        private val skuDetail: SkuDetail
    ) : PurchaseCallback {
        override fun onPurchaseSuccess(purchases: List<Purchase>?) {
            // A success is recorded and passed on only for a non-empty SKU listed in SkuRegistry.
            // Otherwise it is just logged and the listener hears nothing.
            if (skuDetail.sku.isEmpty()) {
                Logger.log("IapManager", "make purchase success but sku is empty")
                return
            }

            if (!SkuRegistry.subsSkus.contains(skuDetail.sku) && !SkuRegistry.inappSkus.contains(skuDetail.sku)) {
                Logger.log("IapManager", "make purchase success but sku is not correct")
                return
            }
            Logger.log("IapManager", "make purchase success ${skuDetail.sku}")
            BillingStorage.addPurchase(skuDetail.sku)
            listener?.onSuccess(purchases)
        }

        override fun onPurchaseFailed(billingResponse: String?) {
            Logger.log("IapManager", "make purchase failed $billingResponse")
            // The outcome is chosen by substring match on the response text. A null response, or
            // text matching neither pattern, goes to onFailed unchanged.
            if (billingResponse != null && billingResponse.contains("1 # User canceled")) {
                listener?.onCancel()
            } else if (billingResponse != null && billingResponse.contains("7 # Item already owned")) {
                BillingStorage.addPurchase(skuDetail.sku)
                listener?.onItemAlreadyOwned()
            } else {
                listener?.onFailed(billingResponse)
            }
        }

        /**
         * Initialization failures reach the listener as error code 3, with the given code string
         * as the message.
         */
        override fun onPurchaseInitFailed(unInitCode: String?) {
            Logger.log("IapManager", "make purchase init failed $unInitCode")
            listener?.onError(
                BillingError(
                    3,
                    unInitCode
                )
            )
        }
    }

    /**
     * Stores fetched one-time product details through BillingStorage.cacheSkuDetails. Failures are
     * only logged, so nothing is cached for that query.
     */
    private class InappSkuQueryListener : SkuQueryCallback {
        override fun onQueryFailed(billingResponse: String?) {
            Logger.log("IapManager", "query inapp_skus failed $billingResponse")
        }

        override fun onInitFailed(unInitCode: String?) {
            Logger.log("IapManager", "initFailed inapp_skus  $unInitCode")
        }

        override fun onQuerySuccess(skuDetails: List<ProductDetails>?) {
            Logger.log("IapManager", "query inapp_skus success:$skuDetails")
            skuDetails?.let {
                // A null or empty result skips cacheSkuDetails entirely.
                if (skuDetails.isNotEmpty()) {
                    BillingStorage.cacheSkuDetails(skuDetails)
                }
            }
        }
    }

    /**
     * Same handling as InappSkuQueryListener, applied to subscription product details.
     */
    private class SubsSkuQueryListener : SkuQueryCallback {
        override fun onQueryFailed(billingResponse: String?) {
            Logger.log("IapManager", "query subs_skus failed$billingResponse")
        }

        override fun onInitFailed(unInitCode: String?) {
            Logger.log("IapManager", "initFailed subs_skus$unInitCode")
        }

        override fun onQuerySuccess(skuDetails: List<ProductDetails>?) {
            Logger.log("IapManager", "query subs_skus success:$skuDetails")
            skuDetails?.let {
                if (skuDetails.isNotEmpty()) {
                    BillingStorage.cacheSkuDetails(skuDetails)
                }
            }
        }
    }

    /**
     * A detail query is issued only for a non-empty SkuRegistry list. The purchase query runs on a
     * new thread named queryPurchase, so this call does not wait for it. callback receives only
     * purchase-query results, never detail-query results.
     */
    fun queryPurchases(context: Context, callback: PurchaseQueryCallback?) {
        if (SkuRegistry.inappSkus.isNotEmpty()) {
            Logger.debug("start query inapp_skus details " + SkuRegistry.inappSkus)
            BillingClientManager.getInstance().querySkuDetails(
                context, SkuRegistry.inappSkus,
                BillingClient.ProductType.INAPP, InappSkuQueryListener()
            )
        }
        if (SkuRegistry.subsSkus.isNotEmpty()) {
            Logger.debug("start query subs_skus details " + SkuRegistry.subsSkus)
            BillingClientManager.getInstance().querySkuDetails(
                context,
                SkuRegistry.subsSkus,
                BillingClient.ProductType.SUBS,
                SubsSkuQueryListener()
            )
        }
        thread(name = "queryPurchase") {
            queryPurchasesInternal(context, callback)
        }
    }

    private class PurchaseQueryListener constructor(private val callback: PurchaseQueryCallback?) :
        PurchaseQueryCallback {
        override fun onQueryFailed(billingResponse: String?) {
            Logger.log("IapManager", "query purchase failed $billingResponse")
            callback?.onQueryFailed(billingResponse)
        }

        /**
         * The callback is notified before the stored list is synced. A null list skips the sync.
         */
        override fun onQuerySuccess(purchases: ArrayList<Purchase>?) {
            Logger.debug("query purchase success: $purchases")
            callback?.onQuerySuccess(purchases)
            purchases?.let {
                val curlist = BillingStorage.loadPurchaseData().purchaseList
                Logger.debug("query purchase success curlist: $curlist")
                // Collects every product id of every purchase, so a purchase covering two products
                // adds both.
                val newlist = mutableListOf<String>()
                for (purchase in purchases) {
                    newlist.addAll(purchase.products)
                }
                Logger.debug("query purchase success newlist: $newlist")
                // The comparison uses the lists' string forms, so it depends on order. A stored
                // list of a, b against a queried b, a rewrites storage, while identical contents
                // in the same order skip the write.
                if (curlist.toString() != newlist.toString()) {
                    BillingStorage.setPurchaseList(newlist)
                    Logger.log("IapManager", "query purchase success update list $newlist")
                }
            }
        }

        override fun onInitFailed(unInitCode: String?) {
            Logger.log("IapManager", "query purchase init failed $unInitCode")
            callback?.onInitFailed(unInitCode)
        }
    }

    /**
     * Runs on the thread started by queryPurchases, and its result arrives through
     * PurchaseQueryListener.
     */
    private fun queryPurchasesInternal(context: Context,  callback: PurchaseQueryCallback?) {
        Logger.debug("start queryPurchase")
        //在线查询
        BillingClientManager.getInstance().queryPurchases(
            context,
            PurchaseQueryListener(callback)
        )
    }

    companion object {
        @Volatile
        private var instance: IapManager? = null

        /**
         * 单例获取
         *
         */
        fun getInstance(): IapManager {
            instance ?: synchronized(this) {
                instance ?: IapManager().also { instance = it }
            }
            return instance!!
        }
    }

}
