package billing.callback

import com.android.billingclient.api.Purchase

/** Outcome of one purchase flow started through BillingClientManager. */
interface PurchaseCallback {
    fun onPurchaseSuccess(purchases: List<Purchase>?)

    /** [billingResponse] is "code # message", e.g. "1 # User canceled". */
    fun onPurchaseFailed(billingResponse: String?)

    fun onPurchaseInitFailed(unInitCode: String?)
}
