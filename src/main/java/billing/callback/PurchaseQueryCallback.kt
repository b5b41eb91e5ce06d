package billing.callback

import com.android.billingclient.api.Purchase

/** Outcome of a query of the purchases the store holds for this user. */
interface PurchaseQueryCallback {
    fun onQuerySuccess(purchases: ArrayList<Purchase>?)

    fun onQueryFailed(billingResponse: String?)

    fun onInitFailed(unInitCode: String?)
}
