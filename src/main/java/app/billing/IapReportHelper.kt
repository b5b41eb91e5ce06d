/*
 * Reports in-app purchases along two paths: analytics events built from cached product details,
 * and a pay-info JSON record posted to a server. Each analytics method returns early unless
 * AppPrefs.isSubTest is true for the app context. Otherwise it fills a Bundle with the product id,
 * category, type label, formatted price and currency and hands it to AnalyticsTracker. The server
 * path starts at reportPayInfoInBackground, which builds the JSON on a new thread, waits for the
 * Firebase app instance id, then posts an encrypted copy from a GlobalScope coroutine. A failed
 * post stores the plain JSON in AppPrefs and, after three seconds, calls retryFailedReport, which
 * re-sends what it reads back with no further retry.
 */
package app.billing

import app.net.HttpPoster
import codec.Codec
import analytics.AppContextHolder
import app.analytics.AnalyticsPlugin
import app.common.StringDecoder
import app.settings.AppPrefs
import attribution.AnalyticsHelper
import billing.BillingStorage
import tracking.FirebaseAnalyticsWrapper
import com.android.billingclient.api.Purchase
import com.facebook.FacebookSdk
import com.google.firebase.analytics.FirebaseAnalytics
import config.RemoteConfig
import org.json.JSONObject
import device.ConsentStore
import device.DeviceJsonFiller
import logging.Logger
import locale.country.CountryCodeUtil
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsTracker
import yoga.beginners.workout.dailyyoga.weightloss.utils.getVersionCode
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.concurrent.thread

/**
 * 内购上报
 */
object IapReportHelper {

    /**
     * Form field names for the server post, decoded once when the object is first used and shared
     * by every postPayInfo call.
     */
    private val packageNameKey = StringDecoder.decode("", "")
    private val deviceInfoKey = StringDecoder.decode("", "")
    private val payInfoKey = StringDecoder.decode("", "")
    private val versionCodeKey = StringDecoder.decode("", "")

    /**
     * Builds the form map from four fields: HttpPoster.quality, the payload encrypted by Codec
     * with the app context, the package name and the version code. It then suspends on
     * HttpPoster.post, whose parsed TrialDataHandler decides in launchPayInfoReport whether the
     * payload is cleared or kept for retry.
     */
    private suspend fun postPayInfo(payInfo: JSONObject): TrialDataHandler {
        val params = hashMapOf<String, String>()
        params[deviceInfoKey] = HttpPoster.quality.toString()
        params[payInfoKey] =
            Codec.encrypt(
                AppContextHolder.getContext(),
                payInfo.toString()
            )
        params[packageNameKey] = AppContextHolder.getContext().packageName
        params[versionCodeKey] =
            AppContextHolder.getContext().getVersionCode().toString()

        Logger.log("reportPayInfo ：$payInfo")
        Logger.log("reportPayInfo encode：$params")

        return HttpPoster.post(
            getReportUrl(), params,
            TrialDataHandler::class.java
        )
    }

    /**
     * Returns one of two decoded labels, chosen by the same shouldSkipReport test that
     * reportPurchase uses to decide whether to log the per-source purchase event.
     */
    private fun getSkuTypeLabel(sku: String): String {
        if (shouldSkipReport(sku)) {
            return StringDecoder.decode("", "")
        }
        return StringDecoder.decode("", "")
    }

    private fun getReportUrl(): String =
        StringDecoder.decode("", "")

    /**
     * Maps known product ids to a decoded category, with the first two ids sharing one result; any
     * other id gives an empty string, so the bundles then carry an empty category field rather
     * than leaving it out.
     */
    private fun getSkuCategory(sku: String): String {
        return when (sku) {
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")

            StringDecoder.decode("", "") -> StringDecoder.decode("", "")

            StringDecoder.decode("", "") -> StringDecoder.decode("", "")

            StringDecoder.decode("", "") -> StringDecoder.decode("", "")

            StringDecoder.decode("", "") -> StringDecoder.decode("", "")

            StringDecoder.decode("", "") -> StringDecoder.decode("", "")

            StringDecoder.decode("", "") -> StringDecoder.decode("", "")

            StringDecoder.decode("", "") -> StringDecoder.decode("", "")

            StringDecoder.decode("", "") -> StringDecoder.decode("", "")

            else -> ""
        }
    }

    /**
     * True only for two specific product ids: the first when BillingPriceHelper.hasTrialOffer is
     * true, the second when BillingPriceHelper.isPurchased is true; every other id gives false.
     */
    private fun shouldSkipReport(sku: String): Boolean {
        if (sku == StringDecoder.decode("", "")) {
            return BillingPriceHelper.hasTrialOffer(AppContextHolder.getContext())
        }
        if (sku == StringDecoder.decode("", "")) {
            return BillingPriceHelper.isPurchased(AppContextHolder.getContext())
        }
        return false
    }

    /**
     * Runs the post on GlobalScope, so it outlives any screen that started it; retryOnFailure
     * bounds the retry chain.
     */
    private fun launchPayInfoReport(payInfo: JSONObject, retryOnFailure: Boolean) {
        GlobalScope.launch {
            val result = postPayInfo(payInfo)
            if (result.isSuccess) {
                // On success a decoded preference is overwritten with an empty string.
                AppPrefs.setString(
                    AppContextHolder.getContext(),
                    StringDecoder.decode("", ""), ""
                )
            } else {
                // On failure the unencrypted JSON is kept in preferences, so it can be sent again
                // later, also after a restart.
                AppPrefs.setString(
                    AppContextHolder.getContext(),
                    StringDecoder.decode("", ""),
                    payInfo.toString()
                )
                Logger.log("reportPayInfo failed code = ${result.statusCode} , msg = ${result.message}")

                // Only the first attempt passes true and retryFailedReport passes false, so one
                // chain tries at most twice, 3000 ms apart.
                if (retryOnFailure) {
                    delay(3000)
                    retryFailedReport()
                }
            }
        }
    }


    /**
     * Logs the purchase under a decoded per-source event name with the flag false; reportPurchase
     * calls it only when shouldSkipReport is false.
     */
    private fun logPurchaseFromSource(
        screenName: String,
        purchases: List<Purchase>?,
        productId: String
    ) {

        logPurchaseEvent(
            StringDecoder.decode("", ""),
            screenName,
            purchases,
            productId,
            false
        )
    }

    /**
     * Same as logPurchaseFromSource but with another decoded event name and the flag true;
     * reportPurchase calls it for three decoded sources only.
     */
    private fun logSubscriptionPurchase(
        screenName: String,
        purchases: List<Purchase>?,
        productId: String
    ) {
        logPurchaseEvent(
            StringDecoder.decode("", ""),
            screenName,
            purchases,
            productId,
            true
        )
    }

    /**
     * Picks the newest purchase that contains productId, so purchases at times 100 and 200 for
     * that id yield the one at 200. A null list or no match logs nothing. Besides the product
     * fields, the bundle also carries the screen name and the order id.
     */
    private fun logPurchaseEvent(
        eventName: String,
        screenName: String,
        purchases: List<Purchase>?,
        productId: String,
        isSubscription: Boolean
    ) {
        if (!AppPrefs.isSubTest(AppContextHolder.getContext())) return

        val purchase = purchases
            ?.filter { p -> p.products.contains(productId) }
            ?.maxByOrNull { p -> p.purchaseTime }

        purchase?.let {
            val params = Bundle()
            val skuDetail = BillingStorage.getSkuDetail(productId)
            val skuDetails = skuDetail?.getProductDetails()
            // The pair holds price micros first and the currency code second; only the currency
            // goes into the bundle.
            val priceInfo = BillingPriceHelper.getPriceWithCurrency(productId, skuDetails)
            val priceMicros = priceInfo.first
            val currencyCode = priceInfo.second
            // Falls back to an empty price string when BillingStorage has no cached details for
            // this product.
            val formattedPrice = skuDetails?.let { BillingPriceHelper.getPriceString(it) } ?: ""

            params.putString(StringDecoder.decode("", ""), screenName)
            params.putString(StringDecoder.decode("", ""), it.orderId)
            params.putString(StringDecoder.decode("", ""), productId)
            params.putString(StringDecoder.decode("", ""), getSkuCategory(productId))
            params.putString(StringDecoder.decode("", ""), getSkuTypeLabel(productId))
            params.putString(StringDecoder.decode("", ""), formattedPrice)
            params.putString(StringDecoder.decode("", ""), currencyCode)

            AnalyticsTracker.logEvent(AppContextHolder.getContext(), eventName, params)
        }
    }

    /**
     * One call can log up to three events: the generic purchase event every time, the per-source
     * event unless shouldSkipReport is true, and the subscription event when the source matches
     * one of three decoded values. All three still depend on the test flag checked inside
     * logPurchaseEvent.
     */
    fun reportPurchase(source: String, purchases: List<Purchase>?, productId: String) {
        logPurchaseEvent(
            StringDecoder.decode("", ""),
            source,
            purchases,
            productId,
            false
        )

        if (!shouldSkipReport(productId)) {
            logPurchaseFromSource(source, purchases, productId)
        }

        when (source) {
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "") -> {
                logSubscriptionPurchase(source, purchases, productId)
            }
        }
    }

    /**
     * Logs a product-details view event with the same product fields as logSkuEvent but with no
     * source.
     */
    fun logSkuDetailsView(productId: String) {
        if (!AppPrefs.isSubTest(AppContextHolder.getContext())) return

        val params = Bundle()
        val skuDetail = BillingStorage.getSkuDetail(productId)
        val skuDetails = skuDetail?.getProductDetails()
        val priceInfo = BillingPriceHelper.getPriceWithCurrency(productId, skuDetails)
        val priceMicros = priceInfo.first
        val currencyCode = priceInfo.second
        val formattedPrice = skuDetails?.let { BillingPriceHelper.getPriceString(it) } ?: ""

        params.putString(StringDecoder.decode("", ""), productId)
        params.putString(StringDecoder.decode("", ""), getSkuCategory(productId))
        params.putString(StringDecoder.decode("", ""), getSkuTypeLabel(productId))
        params.putString(StringDecoder.decode("", ""), formattedPrice)
        params.putString(StringDecoder.decode("", ""), currencyCode)

        AnalyticsTracker.logEvent(
            AppContextHolder.getContext(),
            StringDecoder.decode("", ""),
            params
        )
    }

    /**
     * Same bundle as logSkuDetailsView under a different decoded event name, for a click on the
     * product.
     */
    fun logSkuDetailsClick(productId: String) {
        if (!AppPrefs.isSubTest(AppContextHolder.getContext())) return
        val params = Bundle()
        val skuDetail = BillingStorage.getSkuDetail(productId)
        val skuDetails = skuDetail?.getProductDetails()
        val priceInfo = BillingPriceHelper.getPriceWithCurrency(productId, skuDetails)
        val priceMicros = priceInfo.first
        val currencyCode = priceInfo.second
        val formattedPrice = skuDetails?.let { BillingPriceHelper.getPriceString(it) } ?: ""

        params.putString(StringDecoder.decode("", ""), productId)
        params.putString(StringDecoder.decode("", ""), getSkuCategory(productId))
        params.putString(StringDecoder.decode("", ""), getSkuTypeLabel(productId))
        params.putString(StringDecoder.decode("", ""), formattedPrice)
        params.putString(StringDecoder.decode("", ""), currencyCode)

        AnalyticsTracker.logEvent(
            AppContextHolder.getContext(),
            StringDecoder.decode("", ""),
            params
        )
    }


    /**
     * Wrapper that gives logSkuEvent a decoded event name tied to the source screen.
     */
    fun logSkuEventFromSource(source: String, productId: String) {
        logSkuEvent(
            StringDecoder.decode("", ""),
            source,
            productId
        )
    }

    /**
     * Wrapper that gives logSkuEvent another decoded event name, used from the purchase flow.
     */
    fun logSkuEventFromPurchase(source: String, productId: String) {
        logSkuEvent(
            StringDecoder.decode("", ""),
            source,
            productId
        )
    }

    /**
     * Shared body of the two wrappers above: the source plus the product id, category, type label,
     * formatted price and currency.
     */
    private fun logSkuEvent(eventName: String, source: String, sku: String) {
        if (!AppPrefs.isSubTest(AppContextHolder.getContext())) return

        val params = Bundle()
        val skuDetail = BillingStorage.getSkuDetail(sku)
        val skuDetails = skuDetail?.getProductDetails()
        val priceInfo = BillingPriceHelper.getPriceWithCurrency(sku, skuDetails)
        val priceMicros = priceInfo.first
        val currencyCode = priceInfo.second
        val formattedPrice = skuDetails?.let { BillingPriceHelper.getPriceString(it) } ?: ""

        params.putString(StringDecoder.decode("", ""), source)
        params.putString(StringDecoder.decode("", ""), sku)
        params.putString(StringDecoder.decode("", ""), getSkuCategory(sku))
        params.putString(StringDecoder.decode("", ""), getSkuTypeLabel(sku))
        params.putString(StringDecoder.decode("", ""), formattedPrice)
        params.putString(StringDecoder.decode("", ""), currencyCode)

        AnalyticsTracker.logEvent(AppContextHolder.getContext(), eventName, params)
    }

    /**
     * Starts a plain thread, so callers can use it from the main thread; note the argument order:
     * eventName becomes screenName and sub becomes the sku in buildAndReportPayInfo.
     */
    fun reportPayInfoInBackground(
        context: Context?,
        eventName: String,
        sub: String,
        purchases: List<Purchase>?
    ) {
        thread {
            buildAndReportPayInfo(context, sub, purchases, eventName)
        }
    }

    /**
     * The whole body sits in a try that catches Throwable, so any failure while building only
     * prints a stack trace, and nothing is posted or stored for retry. A null context returns at
     * once.
     */
    private fun buildAndReportPayInfo(
        context: Context?,
        sku: String,
        purchases: List<Purchase>?,
        screenName: String
    ) {
        try {
            context ?: return
            val skuDetail = BillingStorage.getSkuDetail(sku)
            val skuDetails = skuDetail?.getProductDetails()
            // Only the first purchase is used; an empty list throws here and is caught below, so
            // nothing is reported.
            val purchase = purchases?.get(0)
            val priceInfo = BillingPriceHelper.getPriceFromOffer(sku, skuDetails)
            val priceMicros = priceInfo.first
            val currencyCode = priceInfo.second
            val countryCode = CountryCodeUtil.getCountryCode(context)

            val payInfo = JSONObject()
            payInfo.put(StringDecoder.decode("", ""), purchase?.packageName)
            payInfo.put(StringDecoder.decode("", ""), purchase?.products?.get(0))
            payInfo.put(StringDecoder.decode("", ""), purchase?.purchaseToken)
            payInfo.put(StringDecoder.decode("", ""), purchase?.orderId)
            payInfo.put(StringDecoder.decode("", ""), currencyCode)
            // Positive offer micros are sent with a flag of 0. Otherwise the flag is 1 and the
            // price comes from the second pricing phase of the first offer; for example, phases
            // [0, 9990000] send 9990000, and fewer than two phases send 0.
            if (priceMicros > 0) {
                payInfo.put(StringDecoder.decode("", ""), priceMicros)
                payInfo.put(StringDecoder.decode("", ""), 0)
            } else {
                payInfo.put(StringDecoder.decode("", ""), 1)
                val pricingPhases =
                    skuDetails?.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList
                if (pricingPhases != null && pricingPhases.size > 1) {
                    payInfo.put(StringDecoder.decode("", ""), pricingPhases[1].priceAmountMicros)
                } else {
                    payInfo.put(StringDecoder.decode("", ""), 0)
                }
            }
            payInfo.put(StringDecoder.decode("", ""), screenName)
            payInfo.put(StringDecoder.decode("", ""), AnalyticsPlugin.getDeviceId())
            payInfo.put(StringDecoder.decode("", ""), AnalyticsPlugin.getUserId())
            val subscriptionState = AnalyticsHelper.getSubscriptionState(AppContextHolder.getContext())
            payInfo.put(
                StringDecoder.decode("", ""),
                subscriptionState?.getSubscriptionId() ?: ""
            )
            payInfo.put(StringDecoder.decode("", ""), countryCode)
            payInfo.put(
                StringDecoder.decode("", ""),
                FirebaseAnalyticsWrapper.getAppInstanceId(context)
            )
            // The config value, or an empty string when there is no instance or no value, so the
            // field is always present.
            val remoteConfig = RemoteConfig.getInstance()
            val configValue = remoteConfig?.getString(StringDecoder.decode("", ""))
            if (configValue != null) {
                payInfo.put(StringDecoder.decode("", ""), configValue)
            } else {
                payInfo.put(StringDecoder.decode("", ""), "")
            }
            // DeviceJsonFiller fills a scratch object and only one field is copied; if that field
            // is absent, getString throws and the catch ends the report.
            val device = JSONObject()
            DeviceJsonFiller.fill(device, context)
            payInfo.put(
                StringDecoder.decode("", ""),
                device.getString(StringDecoder.decode("", ""))
            )

            // Sends 0 when the Facebook SDK limits event and data usage for this context,
            // otherwise 1.
            payInfo.put(
                StringDecoder.decode("", ""),
                if (FacebookSdk.getLimitEventAndDataUsage(context)) 0 else 1
            )

            // The consent field is added only when a stored consent exists: 0 with consent, 1
            // without.
            val consent = ConsentStore.load(context)
            consent?.let {
                payInfo.put(
                    StringDecoder.decode("", ""),
                    if (it.hasConsent()) 0 else 1
                )
            }

            // Report once the Firebase app instance id is known
            FirebaseAnalytics.getInstance(AppContextHolder.getContext())
                .appInstanceId
                .addOnSuccessListener { id ->
                    payInfo.put(StringDecoder.decode("", ""), id)
                    // The post runs only inside this success listener, after this method has
                    // already returned; if the instance id task fails, nothing is sent and nothing
                    // is stored for retry.
                    launchPayInfoReport(payInfo, true)
                }

            // Summary of price and currency built only for the log line below; it is not sent.
            val payInfoString =
                StringBuffer()
                    .append(StringDecoder.decode("", ""))
                    .append(StringDecoder.decode("", ""))
                    .append(priceMicros)
                    .append(StringDecoder.decode("", ""))
                    .append(StringDecoder.decode("", ""))
                    .append(StringDecoder.decode("", ""))
                    .append(currencyCode)
                    .append(StringDecoder.decode("", ""))
                    .toString()

            if (!TextUtils.isEmpty(payInfoString)) {
                Logger.log(payInfoString)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the stored JSON; an empty or missing value returns early, and unparsable text is
     * caught and dropped. Since a failed send stores the JSON again, it stays pending until a send
     * succeeds.
     */
    fun retryFailedReport() {
        val payInfoString = AppPrefs.getString3(
            AppContextHolder.getContext(),
            StringDecoder.decode("", ""),
            ""
        )
        if (payInfoString.isNullOrEmpty()) return

        Logger.log("开始上报上次失败的ReportPayInfo - $payInfoString")

        try {
            val payInfo = JSONObject(payInfoString)
            launchPayInfoReport(payInfo, false)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Logs a decoded event carrying only the source, under the same test flag.
     */
    fun logSourceEvent(source: String) {
        if (!AppPrefs.isSubTest(AppContextHolder.getContext())) return

        val params = Bundle()
        params.putString(StringDecoder.decode("", ""), source)

        AnalyticsTracker.logEvent(
            AppContextHolder.getContext(),
            StringDecoder.decode("", ""),
            params
        )
    }

    /**
     * 上报最新的订阅交易
     * @param purchases 交易列表
     * @param productId 订阅id
     * @param source 来源页面
     */
    fun reportLatestPurchase(
        purchases: List<Purchase>?,
        productId: String,
        source: String
    ) {
        // Uses the same newest-matching-purchase choice as logPurchaseEvent, passes the order id
        // (or an empty string), token and time to AnalyticsPlugin, then the purchase with its
        // category, type label and source to AnalyticsTracker.
        if (!AppPrefs.isSubTest(AppContextHolder.getContext())) return

        val purchase = purchases
            ?.filter { p -> p.products.contains(productId) }
            ?.maxByOrNull { p -> p.purchaseTime }

        purchase?.let {
            AnalyticsPlugin.logPurchase(it.orderId ?: "", it.purchaseToken, it.purchaseTime)
            // 上报
            AnalyticsTracker.logPurchase(
                it,
                productId,
                getSkuCategory(productId),
                getSkuTypeLabel(productId),
                source
            )
        }

    }

}
