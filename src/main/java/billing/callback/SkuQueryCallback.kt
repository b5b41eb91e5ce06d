package billing.callback

import com.android.billingclient.api.ProductDetails

/** Outcome of a product-details query through BillingClientManager. */
interface SkuQueryCallback {
    fun onQuerySuccess(skuDetails: List<ProductDetails>?)

    fun onQueryFailed(billingResponse: String?)

    fun onInitFailed(unInitCode: String?)
}
