package attribution

import android.content.Context
import billing.BillingStorage

/** What the attribution reports say of the user's subscription. */
object AnalyticsHelper {

    /** The subscription the user holds: [getSubscriptionId] is its product id. */
    class SubscriptionState(private val subscriptionId: String) {
        fun getSubscriptionId(): String = subscriptionId
    }

    /** The subscription bought last, or null when the user holds none. */
    @JvmStatic
    fun getSubscriptionState(context: Context): SubscriptionState? {
        val sku = BillingStorage.loadPurchaseData().purchaseList.lastOrNull() ?: return null
        return SubscriptionState(sku)
    }
}
