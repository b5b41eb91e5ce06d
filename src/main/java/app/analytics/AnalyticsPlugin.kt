package app.analytics

import analytics.AppContextHolder
import analytics.DeviceIdGenerator
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** The ids the purchase reports carry (this device, the signed-in user) and the report of a completed purchase. */
object AnalyticsPlugin {

    @JvmStatic
    fun getDeviceId(): String = DeviceIdGenerator.getDeviceId()

    /** The signed-in user's id, "0" when nobody is signed in. */
    @JvmStatic
    fun getUserId(): String = app.login.getUserId()

    /** Reports a purchase: its order id, its token and when it was made (ms). */
    @JvmStatic
    fun logPurchase(orderId: String, purchaseToken: String, purchaseTime: Long) {
        val params = Bundle()
        params.putString("order_id", orderId)
        params.putString("purchase_token", purchaseToken)
        params.putLong("purchase_time", purchaseTime)
        FirebaseAnalytics.getInstance(AppContextHolder.getContext()).logEvent("iap_purchase", params)
    }
}
