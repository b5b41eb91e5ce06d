package app.iap

import billing.error.BillingError
import com.android.billingclient.api.Purchase

/** What IapManager reports of a purchase; a listener overrides the outcomes it cares about. */
interface BillingListener {
    fun onSuccess(purchases: List<Purchase>?) {}

    fun onCancel() {}

    fun onItemAlreadyOwned() {}

    fun onFailed(message: String?) {}

    fun onError(error: BillingError) {}
}
