/*
 * Sends purchase analytics events to both the Firebase analytics wrapper and EventLogger, and
 * keeps trial purchases on record until they can be reported as subscriptions. logPurchase looks
 * up stored product details and converts the micro-unit price to a plain amount. It then either
 * saves a trial record in MetaTrailStore and logs a start-trial event, or logs a subscribe event
 * at once, and always ends with a purchase event. reportMetaTrailPurchases later walks the saved
 * trial records on a background coroutine, logs a subscribe event for each record whose stored
 * start time has passed, and writes the list back without handled or unmatched entries. Every log
 * method drops the event on a null context, and a failure in the analytics wrapper is reported
 * while EventLogger still receives the event.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import analytics.AppContextHolder
import analytics.EventLogger
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import billing.BillingStorage
import com.android.billingclient.api.Purchase
import app.common.StringDecoder
import app.music2.ErrorReporter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger
import logging.Logger as DebugLogger
import org.json.JSONArray
import app.billing.BillingPriceHelper
import app.billing.MetaTrailStore
import tracking.FirebaseAnalyticsWrapper

object AnalyticsTracker {


    /**
     * Puts the order id, product id, both type strings and both price strings under decoded keys,
     * then sends them through logEvent with the context held by AppContextHolder.
     */
    private fun logPurchaseEvent(purchase: Purchase, productId: String, type: String, typeFreeTrail: String, priceString: String, priceWithCurrency: String) {
        val bundle = Bundle().apply {
            putString(StringDecoder.decode("", ""), purchase.orderId)
            putString(StringDecoder.decode("", ""), productId)
            putString(StringDecoder.decode("", ""), type)
            putString(StringDecoder.decode("", ""), typeFreeTrail)
            putString(StringDecoder.decode("", ""), priceString)
            putString(StringDecoder.decode("", ""), priceWithCurrency)
        }
        logEvent(AppContextHolder.getAppContext(), StringDecoder.decode("", ""), bundle)
    }

    /**
     * 核对已保存的试用记录：对应的购买到期后按订阅上报，并把已处理或无对应购买的记录移除。
     */
    fun reportMetaTrailPurchases(purchases: List<Purchase>?) {
        // A null list returns before any coroutine is started.
        purchases ?: return
        // The record is read, checked and rewritten inside this coroutine, so the caller returns
        // at once and the work is not bound to any lifecycle.
        GlobalScope.launch {
            val record = MetaTrailStore.loadRecord()
            DebugLogger.error(StringDecoder.decode("", ""), "checkAndReportMetaTrail record:$record")
            if (TextUtils.isEmpty(record)) {
                return@launch
            }
            // Returning here leaves the stored record as it is; without this check, every record
            // would be dropped below as having no matching purchase.
            if (purchases.isEmpty()) {
                DebugLogger.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                return@launch
            }
            val currentTimeMillis = System.currentTimeMillis()
            try {
                // 找到已经触发的
                val removePosList = mutableListOf<Int>()
                val recordJson = JSONArray(record)
                val size = recordJson.length()
                for (i in 0 until size) {
                    val jsonObject = recordJson.getJSONObject(i)
                    val orderId = jsonObject.optString(StringDecoder.decode("", ""))
                    // A record matches a purchase whose order id equals the stored id or contains
                    // it; for example, a stored "A-1" matches a purchase id "A-1..0". A record
                    // with no match is marked for removal without being reported.
                    if (purchases.firstOrNull { it.orderId == orderId || (it.orderId?.contains(orderId) == true) } == null) {
                        removePosList.add(i)
                        continue
                    }
                    val startTimeInMillis = jsonObject.optLong(StringDecoder.decode("", ""))
                    DebugLogger.error(StringDecoder.decode("", ""), "checkAndReportMetaTrail find: $currentTimeMillis $startTimeInMillis")
                    // A record whose start time is still in the future is neither reported nor
                    // removed, so a later call sees it again.
                    if (currentTimeMillis < startTimeInMillis) {
                        continue
                    }
                    val currencyCode = jsonObject.optString(StringDecoder.decode("", ""))
                    val type = jsonObject.optString(StringDecoder.decode("", ""))
                    val valueToSum = jsonObject.optDouble(StringDecoder.decode("", ""))
                    // Passes an empty source, so the EventLogger value from logSubscribe is the
                    // type followed by "_".
                    logSubscribe(AppContextHolder.getAppContext(), type, orderId, currencyCode, valueToSum, "")
                    removePosList.add(i)
                }
                // No record was handled, so the stored record is not rewritten.
                if (removePosList.isEmpty()) {
                    DebugLogger.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    return@launch
                }
                // 先把完成的移除
                for (i in removePosList.lastIndex downTo 0) {
                    recordJson.remove(removePosList[i])
                }
                // 写回持久化存储
                MetaTrailStore.saveRecord(recordJson.toString())
            } catch (e: Exception) {
                DebugLogger.error(StringDecoder.decode("", ""), "checkAndReportMetaTrail error:${e.message}")
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends the event to the Firebase wrapper and then to EventLogger; a null context drops it
     * from both.
     */
    fun logEvent(context: Context?, eventName: String, param: Bundle) {
        if (context == null) {
            return
        }
        try {
            FirebaseAnalyticsWrapper.getInstance(context)
                .logEvent(eventName, param)
            if (InstallationTokenLogger.debugEnabled) {
                Logger.tag(StringDecoder.decode("", "")).log("$eventName:[$param]")
            }
        } catch (e: Exception) {
            ErrorReporter.report(e, StringDecoder.decode("", ""))
        }

        // Sits outside the try block, so EventLogger still gets the event after the wrapper
        // throws.
        EventLogger.logEvent(context, eventName, param)
    }

    /**
     * Puts value under one fixed decoded key and sends it to the wrapper; EventLogger receives the
     * value alone.
     */
    fun logEventWithValue(context: Context?, eventName: String, key: String, value: String) {
        if (context == null) {
            return
        }
        val bundle = Bundle()
        bundle.putString(StringDecoder.decode("", ""), value)
        try {
            FirebaseAnalyticsWrapper.getInstance(context)
                .logEvent(eventName, bundle)
            if (InstallationTokenLogger.debugEnabled) {
                Logger.tag(StringDecoder.decode("", "")).log("$eventName:[$value]")
            }
        } catch (e: Exception) {
            ErrorReporter.report(e, StringDecoder.decode("", ""))
        }

        EventLogger.logEventValue(context, eventName, value)
    }

    /**
     * Forwards all arguments unchanged to logEventWithValue.
     */
    fun track(context: Context?, eventName: String, key: String, value: String) = logEventWithValue(context, eventName, key, value)

    /**
     * Forwards all arguments unchanged to logEventWithValue.
     */
    fun trackEvent(context: Context?, eventName: String, key: String, value: String) = logEventWithValue(context, eventName, key, value)

    /**
     * Reports a trial start with a value of 0.0, carrying the order id and currency; EventLogger
     * receives type as the event value.
     */
    fun logStartTrial(context: Context?, type: String, orderId: String?, currency: String, source: String) {
        context ?: return
        val bundle = Bundle()
        bundle.putString(StringDecoder.decode("", ""), orderId)
        bundle.putString(StringDecoder.decode("", ""), currency)
        try {
            @Suppress("DEPRECATION")
            FirebaseAnalyticsWrapper.getInstance(context)
                .bundle(StringDecoder.decode("", ""), 0.0, bundle)
            if (InstallationTokenLogger.debugEnabled) {
                Logger.tag(StringDecoder.decode("", "")).log("StartTrial:$bundle $type 0.0")
            }
            DebugLogger.error(StringDecoder.decode("", ""), "sendStartTrialEvent StartTrial:$bundle $type 0.0")
        } catch (e: Exception) {
            ErrorReporter.report(e, StringDecoder.decode("", ""))
        }
        EventLogger.logEventValue(context, StringDecoder.decode("", ""), type)
    }

    /**
     * Same sequence as logStartTrial, but passes amount as the value. EventLogger gets
     * "type_source", e.g. type "yearly" and source "home" give "yearly_home".
     */
    fun logSubscribe(context: Context?, type: String, orderId: String?, currency: String, amount: Double, source: String) {
        context ?: return
        val bundle = Bundle()
        bundle.putString(StringDecoder.decode("", ""), orderId)
        bundle.putString(StringDecoder.decode("", ""), currency)
        try {
            @Suppress("DEPRECATION")
            FirebaseAnalyticsWrapper.getInstance(context)
                .bundle(StringDecoder.decode("", ""), amount, bundle)
            if (InstallationTokenLogger.debugEnabled) {
                Logger.tag(StringDecoder.decode("", "")).log("Subscribe:$bundle $type $amount")
            }
            DebugLogger.error(StringDecoder.decode("", ""), "Subscribe:$bundle $type $amount")
        } catch (e: Exception) {
            ErrorReporter.report(e, StringDecoder.decode("", ""))
        }
        EventLogger.logEventValue(context, StringDecoder.decode("", ""), "${type}_$source")
    }

    fun logPurchase(purchase: Purchase, productId: String, type: String, typeFreeTrail: String, source: String) {
        // Returns without logging anything when no cached details exist for the product.
        val skuDetail = BillingStorage.getSkuDetail(productId) ?: return
        val productDetails = skuDetail.productDetails ?: return
        val priceWithCurrency = BillingPriceHelper.getPriceWithCurrency(productId, productDetails)
        val price = priceWithCurrency.first
        val currencyCode = priceWithCurrency.second
        val priceString = BillingPriceHelper.getPriceString(productDetails)
        val daysOfTrial = BillingPriceHelper.getTrialDays(productDetails)
        // Prices are in micro units: 9990000 / 1e6 gives 9.99.
        val value = price / 1e6
        if (daysOfTrial > 0) {
            // Saves the trial record that reportMetaTrailPurchases later checks, so the paid
            // subscription is reported once the trial ends.
            MetaTrailStore.addTrail(purchase.orderId, currencyCode, productId, value, purchase.purchaseTime, daysOfTrial)
            logStartTrial(AppContextHolder.getAppContext(), type, purchase.orderId, currencyCode, source)
        } else {
            logSubscribe(AppContextHolder.getAppContext(), type, purchase.orderId, currencyCode, value, source)
        }
        logPurchaseEvent(purchase, productId, type, typeFreeTrail, priceString, currencyCode)
    }
}
