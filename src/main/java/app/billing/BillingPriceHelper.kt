/*
 * Reads cached product entries from BillingStorage and turns them into display prices, per-period
 * prices, trial lengths and entitlement flags. Most public getters follow one path. They look up
 * an entry by a decoded key and return a decoded fallback string when it is missing. Otherwise
 * they take the formatted price from getPriceString, and the per-period variants also take micros
 * from getPriceMicros and pass both to PriceFormatter with a fraction. Entitlement comes from a
 * stored preference, the saved purchase list and the isSubscribed flag, which queryPurchases sets
 * through its checkSubscription callback. getPriceWithCurrency and getPriceFromOffer fall back to
 * a fixed micros table when live details give no price.
 */
package app.billing

import analytics.AppContextHolder
import app.common.StringDecoder
import app.iap.IapManager
import kotlin.Pair as ValuePair
import app.settings.AppPrefs
import billing.BillingStorage
import androidx.lifecycle.MutableLiveData
import android.content.Context
import android.text.TextUtils
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import billing.client.BillingClientManager
import billing.callback.PurchaseQueryCallback
import listeners.ProgressListener
import logging.Logger
import logging.Logger as TagLogger
import ads.AdInitializer as AdsInitializer
import session.SessionInitializer
import push.PushInitializer
import stats.StatsInitializer as MetricsInitializer
import misc.MiscInitializer
import crash.CrashInitializer

/**
 * Singleton with shared mutable state in isSubscribed and subscribedLiveData. Every getter reads
 * BillingStorage at call time, so its result reflects whatever entry was cached last.
 */
object BillingPriceHelper {
    /**
     * getSubscribedLiveData hands out this same instance, so every caller observes and can post to
     * one shared object.
     */
    private val subscribedLiveData: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Returns true only when the cached entry exists and getTrialDays finds a free phase with a
     * recognized period, giving 3, 7 or 15. A missing entry gives false. A non-null context first
     * runs the ads and misc initializers; a null context skips them but the check still runs.
     */
    @JvmStatic
    fun isPurchased(context: Context?): Boolean {


        if (context != null) {
            AdsInitializer.initialize(context)
            MiscInitializer.initialize(context)
        }

        val skuDetails = BillingStorage.getSkuDetail(StringDecoder.decode("", ""))
            ?: return false
        Logger.log(skuDetails.productDetails.toString())
        return BillingPriceHelper.getTrialDays(skuDetails.productDetails) > 0
    }

    /**
     * Computes exactly what isPurchased computes, but a non-null context runs the session and push
     * initializers instead.
     */
    @JvmStatic
    fun hasTrialOffer(context: Context?): Boolean {

        if (context != null) {
            SessionInitializer.initialize(context)
            PushInitializer.initialize(context)
        }

        val skuDetails = BillingStorage.getSkuDetail(StringDecoder.decode("", ""))
            ?: return false
        Logger.log(skuDetails.productDetails.toString())
        return BillingPriceHelper.getTrialDays(skuDetails.productDetails) > 0
    }

    /**
     * Starts two separate checks: a purchase query whose results go to the optional callback, and
     * a subscription check whose result goes to isSubscribed.
     */
    @JvmStatic
    fun queryPurchases(callback: PurchaseQueryCallback? = null) {
        TagLogger.tag(BillingPriceHelper.TAG).debug(StringDecoder.decode("", ""))

        // The wrapper forwards each outcome unchanged. With a null callback, success is only
        // logged with the list size, and failures are dropped.
        IapManager.getInstance().queryPurchases(AppContextHolder.getContext(), object : PurchaseQueryCallback {
            override fun onInitFailed(s: String?) {
                callback?.onInitFailed(s)

            }

            override fun onQuerySuccess(list: ArrayList<Purchase>?) {
                Logger.log("IabEvent onQueryResult:" + list?.size)
                callback?.onQuerySuccess(list)
            }
            override fun onQueryFailed(s: String?) {
                callback?.onQueryFailed(s)
            }


        })
        // Nothing here waits on this listener, so isSubscribed keeps its previous value (false at
        // start) until onResult or onFailure runs. A failure always forces false rather than
        // keeping the old value.
        BillingClientManager.getInstance().checkSubscription(AppContextHolder.getContext(), StringDecoder.decode("", ""), object :
            ProgressListener {
            override fun onResult(isPurchased: Boolean) {
                BillingPriceHelper.isSubscribed = isPurchased
            }

            override fun onFailure(str: String) {
                BillingPriceHelper.isSubscribed = false
            }
        })
    }

    /**
     * Matches by substring, not equality, and case-sensitively because ignoreCase is false. The
     * first stored purchase entry containing the decoded text ends the scan with true. An empty
     * purchase list falls through to false.
     */
    private fun hasSubscriptionSku(): Boolean {
        for (sku in BillingStorage.loadPurchaseData().purchaseList) {
            if (sku.contains(
                    StringDecoder.decode("", ""),
                    false
                )

            ) {
                Logger.log(StringDecoder.decode("", ""))
                return true
            }
        }
        Logger.log(StringDecoder.decode("", ""))
        return false
    }

    /**
     * The preference is read first and the || short-circuits, so the purchase-list scan runs only
     * when the preference is false or absent. The context is passed to AppPrefs as given,
     * including null.
     */
    @JvmStatic
    fun isPremiumUser(context: Context?): Boolean {

        return AppPrefs.getBoolean(
            context,
            StringDecoder.decode("", ""),
            false
        ) || BillingPriceHelper.hasSubscriptionSku()
    }

    // Fallback price in micros for known SKUs
    private fun getSkuPriceMicros(sub: String): Long {
        // Compares sub with the decoded keys from top to bottom, and the first equal key wins. An
        // unmatched sub gives 0. Values are micros, millionths of a currency unit, so 29990000L is
        // 29.99 and 9990000L is 9.99.
        return when (sub) {
            StringDecoder.decode("", "") -> 29990000L
            StringDecoder.decode("", "") -> 29990000L
            StringDecoder.decode("", "") -> 29990000L
            StringDecoder.decode("", "") -> 9990000L
            StringDecoder.decode("", "") -> 19990000L
            StringDecoder.decode("", "") -> 19990000L
            StringDecoder.decode("", "") -> 59990000L
            StringDecoder.decode("", "") -> 69990000L
            StringDecoder.decode("", "") -> 34990000L
            StringDecoder.decode("", "") -> 29990000L
            StringDecoder.decode("", "") -> 19990000L
            else -> 0L
        }
    }

    /**
     * Reports a trial length by finding free pricing phases and mapping their billing period to 3,
     * 7 or 15 days. A free phase whose period matches none of the four decoded strings leaves the
     * current value unchanged.
     */
    @JvmStatic
    fun getTrialDays(details: ProductDetails): Int {
        var numOfDay = 0
        // A product whose type does not match returns 0 without looking at any offers.
        if (details.productType == StringDecoder.decode("", "")) {
            val ofList = details.subscriptionOfferDetails

            if (ofList != null) {
                for (pricePhase in ofList) {
                    for (phase in pricePhase.pricingPhases.pricingPhaseList) {

                        // A zero micros price marks the free phase that a trial is read from.
                        if (phase.priceAmountMicros == 0L) {
                            val period = phase.billingPeriod
                            if (TextUtils.equals(period, StringDecoder.decode("", ""))) {
                                numOfDay = 3
                            } else if (TextUtils.equals(
                                    period,
                                    StringDecoder.decode("", "")
                                ) || TextUtils.equals(
                                    period,
                                    StringDecoder.decode("", "")
                                )
                            ) {
                                numOfDay = 7
                            } else if (TextUtils.equals(period, StringDecoder.decode("", ""))) {
                                numOfDay = 15
                            }
                            // This break leaves only the phase loop, so later offers are still
                            // scanned and a later recognized free phase overwrites the day count.
                            // For example, a 7 from the first offer becomes 3 if the second
                            // offer's free phase matches the first period string.
                            break
                        }
                    }
                }
            }
        }
        return numOfDay
    }

    /**
     * A missing entry is logged and gives the decoded fallback. Otherwise the result of
     * getPriceString is returned unchanged.
     */
    @JvmStatic
    fun getYear67OffAdPrice(context: Context?): String {
        val skuDetails =
            BillingStorage.getSkuDetail(StringDecoder.decode("", "")) ?: run {
                Logger.log(StringDecoder.decode("", ""))
                return StringDecoder.decode("", "")
            }

        val oldPrice = BillingPriceHelper.getPriceString(skuDetails.productDetails)

        Logger.log("IabEvent" + "getYear67OffAdPrice:" + oldPrice)
        return oldPrice
    }

    /**
     * Follows the same lookup, log and getPriceString path as getYear67OffAdPrice, under its own
     * decoded key.
     */
    @JvmStatic
    fun getYearlyDiscountNoFreeBPrice(context: Context?): String {
        val skuDetails =
            BillingStorage.getSkuDetail(StringDecoder.decode("", "")) ?: run {
                Logger.log(StringDecoder.decode("", ""))
                return StringDecoder.decode("", "")
            }

        val oldPrice = BillingPriceHelper.getPriceString(skuDetails.productDetails)

        Logger.log("IabEvent" + "getYearlyDiscountNoFreeBPrice:" + oldPrice)
        return oldPrice
    }

    /**
     * Follows the same path as getYear67OffAdPrice, under its own decoded key.
     */
    @JvmStatic
    fun getYearlyHalfNoFreeBPrice(context: Context?): String {
        val skuDetails =
            BillingStorage.getSkuDetail(StringDecoder.decode("", "")) ?: run {
                Logger.log(StringDecoder.decode("", ""))
                return StringDecoder.decode("", "")
            }

        val oldPrice = BillingPriceHelper.getPriceString(skuDetails.productDetails)

        Logger.log("IabEvent" + "getYearlyHalfNoFreeBPrice:" + oldPrice)
        return oldPrice
    }

    /**
     * Follows the same path as getYear67OffAdPrice, under its own decoded key.
     */
    @JvmStatic
    fun getYearOriginFreeAdPrice(context: Context?): String {
        val skuDetails =
            BillingStorage.getSkuDetail(StringDecoder.decode("", "")) ?: run {
                Logger.log(StringDecoder.decode("", ""))
                return StringDecoder.decode("", "")
            }

        val oldPrice = BillingPriceHelper.getPriceString(skuDetails.productDetails)

        Logger.log("IabEvent" + "getYearOriginFreeAdPrice:" + oldPrice)
        return oldPrice
    }

    /**
     * Follows the same path as getYear67OffAdPrice, under its own decoded key.
     */
    @JvmStatic
    fun getYearlyOriginFreeBPrice(context: Context?): String {
        val skuDetails =
            BillingStorage.getSkuDetail(StringDecoder.decode("", "")) ?: run {
                Logger.log(StringDecoder.decode("", ""))
                return StringDecoder.decode("", "")
            }

        val oldPrice = BillingPriceHelper.getPriceString(skuDetails.productDetails)

        Logger.log("IabEvent" + "getYearlyOriginFreeBPrice:" + oldPrice)
        return oldPrice
    }

    /**
     * A missing entry returns the fallback without logging. The string and micros both come from
     * the same offer scan, and the Float factor 1f / 52, about 0.019231, goes to formatPrice with
     * them.
     */
    @JvmStatic
    fun getYearlyOriginFreeBWeekPrice(context: Context?): String {
        val skuDetails = BillingStorage.getSkuDetail(StringDecoder.decode("", ""))
            ?: return StringDecoder.decode("", "")
        val priceString = BillingPriceHelper.getPriceString(skuDetails.productDetails)
        val priceMicros: Long = BillingPriceHelper.getPriceMicros(skuDetails.productDetails)
        Logger.log("IabEvent" + "getYearlyOriginFreeBWeekPrice " + priceString)

        val newPrice = PriceFormatter.formatPrice(priceString, priceMicros, 1f / 52)
        return newPrice
    }

    /**
     * Same shape as getYearlyOriginFreeBWeekPrice, but with the factor 1f / 13, about 0.076923.
     */
    @JvmStatic
    fun getQuarterlyWeekAdPrice(context: Context?): String {
        val skuDetails = BillingStorage.getSkuDetail(StringDecoder.decode("", ""))
            ?: return StringDecoder.decode("", "")
        val priceString = BillingPriceHelper.getPriceString(skuDetails.productDetails)
        val priceMicros: Long = BillingPriceHelper.getPriceMicros(skuDetails.productDetails)
        Logger.log("IabEvent" + "getQuarterlyWeekAdPrice " + priceString)

        val newPrice = PriceFormatter.formatPrice(priceString, priceMicros, 1f / 13)
        return newPrice
    }

    /**
     * Same shape, with the factor 1f / 13, under its own decoded key.
     */
    @JvmStatic
    fun getQuarterlyBWeekPrice(context: Context?): String {
        val skuDetails = BillingStorage.getSkuDetail(StringDecoder.decode("", ""))
            ?: return StringDecoder.decode("", "")

        val priceString = BillingPriceHelper.getPriceString(skuDetails.productDetails)
        val priceMicros: Long = BillingPriceHelper.getPriceMicros(skuDetails.productDetails)
        Logger.log("IabEvent" + "getQuarterlyBWeekPrice " + priceString)

        val newPrice = PriceFormatter.formatPrice(priceString, priceMicros, 1f / 13)
        return newPrice
    }

    /**
     * Same shape, with the factor 1f / 52, under its own decoded key.
     */
    @JvmStatic
    fun getYearlyHalfNoFreeBWeekPrice(context: Context?): String {
        val skuDetails = BillingStorage.getSkuDetail(StringDecoder.decode("", ""))
            ?: return StringDecoder.decode("", "")
        val priceString = BillingPriceHelper.getPriceString(skuDetails.productDetails)
        val priceMicros: Long = BillingPriceHelper.getPriceMicros(skuDetails.productDetails)
        Logger.log("IabEvent" + "getYearlyHalfNoFreeBWeekPrice " + priceString)

        val newPrice = PriceFormatter.formatPrice(priceString, priceMicros, 1f / 52)
        return newPrice
    }

    /**
     * Same shape, with the factor 1f / 52, under its own decoded key.
     */
    @JvmStatic
    fun getYearlyHalfNoFreeWeekAdPrice(context: Context?): String {
        val skuDetails = BillingStorage.getSkuDetail(StringDecoder.decode("", ""))
            ?: return StringDecoder.decode("", "")
        val priceString = BillingPriceHelper.getPriceString(skuDetails.productDetails)
        val priceMicros: Long = BillingPriceHelper.getPriceMicros(skuDetails.productDetails)
        Logger.log("IabEvent" + "getYearlyHalfNoFreeWeekAdPrice " + priceString)

        val newPrice = PriceFormatter.formatPrice(priceString, priceMicros, 1f / 52)
        return newPrice
    }

    /**
     * Returns the getPriceString result directly, with no factor applied. A missing entry is
     * logged first.
     */
    @JvmStatic
    fun getQuarterlyBPrice(context: Context?): String {
        val skuDetails =
            BillingStorage.getSkuDetail(StringDecoder.decode("", "")) ?: run {
                Logger.log(StringDecoder.decode("", ""))
                return StringDecoder.decode("", "")
            }

        val priceString = BillingPriceHelper.getPriceString(skuDetails.productDetails)
        Logger.log("IabEvent" + "getQuarterlyBPrice:" + priceString)
        return priceString
    }

    /**
     * Same shape, with the factor 1f / 52, under its own decoded key.
     */
    @JvmStatic
    fun getYearOriginFreeWeekAdPrice(context: Context?): String {
        val skuDetails = BillingStorage.getSkuDetail(StringDecoder.decode("", ""))
            ?: return StringDecoder.decode("", "")
        val priceString = BillingPriceHelper.getPriceString(skuDetails.productDetails)
        val priceMicros: Long = BillingPriceHelper.getPriceMicros(skuDetails.productDetails)
        Logger.log("IabEvent" + "getYearOriginFreeWeekAdPrice " + priceString)

        val newPrice = PriceFormatter.formatPrice(priceString, priceMicros, 1f / 52)
        return newPrice
    }





    /**
     * Same shape, with the factor 1f / 12, about 0.083333.
     */
    @JvmStatic
    fun getYearlyDiscountMonthPrice(context: Context?): String {
        val skuDetails = BillingStorage.getSkuDetail(StringDecoder.decode("", ""))
            ?: return StringDecoder.decode("", "")
        val priceString = BillingPriceHelper.getPriceString(skuDetails.productDetails)
        val priceMicros: Long = BillingPriceHelper.getPriceMicros(skuDetails.productDetails)
        Logger.log("IabEvent" + "getYearlyDiscountMonthPrice " + priceString)

        val newPrice = PriceFormatter.formatPrice(priceString, priceMicros, 1f / 12)
        return newPrice
    }

    /**
     * Same shape, with the factor 1f / 12, under its own decoded key.
     */
    @JvmStatic
    fun getYear67OffMonthPrice(context: Context?): String {
        val skuDetails = BillingStorage.getSkuDetail(StringDecoder.decode("", ""))
            ?: return StringDecoder.decode("", "")
        val priceString = BillingPriceHelper.getPriceString(skuDetails.productDetails)
        val priceMicros: Long = BillingPriceHelper.getPriceMicros(skuDetails.productDetails)
        Logger.log("IabEvent" + "getYear67OffMonthPrice " + priceString)
        val newPrice = PriceFormatter.formatPrice(priceString, priceMicros, 1f / 12)
        return newPrice
    }


    /**
     * Same shape, with the factor 1f / 4, exactly 0.25 as a Float.
     */
    @JvmStatic
    fun getMonthWeekAdPrice(context: Context?): String {
        val skuDetails = BillingStorage.getSkuDetail(StringDecoder.decode("", ""))
            ?: return StringDecoder.decode("", "")

        val oldPrice = BillingPriceHelper.getPriceString(skuDetails.productDetails)
        val priceMicros: Long = BillingPriceHelper.getPriceMicros(skuDetails.productDetails)

        Logger.log("IabEvent" + "getMonthWeekAdPrice " + oldPrice)

        val newPrice = PriceFormatter.formatPrice(oldPrice, priceMicros, 1f / 4)
        return newPrice
    }

    /**
     * Same shape, with the factor 1f / 4, under its own decoded key.
     */
    @JvmStatic
    fun getMonthlyBWeekPrice(context: Context?): String {
        val skuDetails = BillingStorage.getSkuDetail(StringDecoder.decode("", ""))
            ?: return StringDecoder.decode("", "")
        val priceString = BillingPriceHelper.getPriceString(skuDetails.productDetails)
        val priceMicros: Long = BillingPriceHelper.getPriceMicros(skuDetails.productDetails)
        Logger.log("IabEvent" + "getMonthlyBWeekPrice " + priceString)
        val newPrice = PriceFormatter.formatPrice(priceString, priceMicros, 1f / 4)
        return newPrice
    }

    /**
     * Returns the price field stored on the cached entry itself, not a value derived from its
     * ProductDetails.
     */
    @JvmStatic
    fun getRawPrice(context: Context?): String {
        val skuDetails =
            BillingStorage.getSkuDetail(StringDecoder.decode("", ""))?: return StringDecoder.decode("", "")

        return skuDetails.price
    }


    /**
     * Performs the same missing-entry handling as the others, written as an explicit null check,
     * and then returns getPriceString.
     */
    @JvmStatic
    fun getMonthlyBPrice(context: Context?): String {
        val skuDetails =
            BillingStorage.getSkuDetail(StringDecoder.decode("", ""))
        if (skuDetails == null) {
            Logger.log(StringDecoder.decode("", ""))
            return StringDecoder.decode("", "")
        }

        val microsToPrice = BillingPriceHelper.getPriceString(skuDetails.productDetails)
        Logger.log("IabEvent" + "getMonthlyBPrice:" + microsToPrice)
        return microsToPrice
    }


    /**
     * Returns the stored price field, as getRawPrice does. A non-null context first runs the
     * metrics and crash initializers.
     */
    @JvmStatic
    fun getPriceText(context: Context?): String {

        if (context != null) {
            MetricsInitializer.initialize(context)
            CrashInitializer.initialize(context)
        }


        val skuDetails = BillingStorage.getSkuDetail(StringDecoder.decode("", ""))
            ?: return StringDecoder.decode("", "")
        return skuDetails.price
    }

    /**
     * When the product type matches the decoded value, reads the one-time offer's formatted price,
     * or "" if there is none. Otherwise it scans the subscription offers for a paid phase.
     */
    fun getPriceString(details: ProductDetails): String {
        val subscribe = details.productType == StringDecoder.decode("", "")
        val formatPrice: String
        if (subscribe) {
            val one = details.oneTimePurchaseOfferDetails
            formatPrice = one?.formattedPrice ?: ""
        } else {
            val offer = details.subscriptionOfferDetails
            var priceString = ""
            // A null offer list becomes an empty iterator, so the loop is skipped and "" is
            // returned.
            val offerIterator: Iterator<*> = offer?.iterator() ?: ArrayList<Any>().iterator()
            while (offerIterator.hasNext()) {
                // The cast is needed because the star-projected iterator yields Any?.
                val pricingPhase =
                    offerIterator.next() as ProductDetails.SubscriptionOfferDetails
                        val phaseItor: Iterator<*> =
                            pricingPhase.pricingPhases.pricingPhaseList.iterator()

                // Takes the first paid phase of each offer. The break exits only this loop, so the
                // last offer with a paid phase wins. For example, offers [free, 4.99] and [9.99]
                // give the 9.99 formatted string.
                while (phaseItor.hasNext()) {
                    val next =
                        phaseItor.next() as ProductDetails.PricingPhase
                            if (next.priceAmountMicros != 0L) {
                                priceString = next.formattedPrice
                                break
                            }
                }
            }
            formatPrice = priceString
        }
        return formatPrice
    }


    /**
     * Returns getPriceString with no factor applied. Unlike the similar getters, a missing entry
     * is not logged.
     */
    @JvmStatic
    fun getYearlyDiscountBasePrice(context: Context?): String {
        val skuDetails = BillingStorage.getSkuDetail(StringDecoder.decode("", ""))
            ?: return StringDecoder.decode("", "")

        return BillingPriceHelper.getPriceString(skuDetails.productDetails)
    }






    /**
     * Uses the same branches and loop order as getPriceString, so the micros match the phase whose
     * formatted string the period getters pass alongside. In the two-offer example there it
     * returns 9990000. It returns 0 when nothing paid is found.
     */
    private fun getPriceMicros(details: ProductDetails): Long {
        val subscribe = details.productType == StringDecoder.decode("", "")
        var price = 0L
        if (subscribe) {
            val one = details.oneTimePurchaseOfferDetails
            if (one != null) {
                price = one.priceAmountMicros
            }
        } else {
            val offer = details.subscriptionOfferDetails
            if (offer != null) {
                for (pricingPhase in offer) {
                    for (phase in pricingPhase.pricingPhases.pricingPhaseList) {
                        if (phase.priceAmountMicros != 0L) {
                            price = phase.priceAmountMicros
                            break
                        }
                    }
                }
            }
        }
        return price
    }

    /**
     * Set by the checkSubscription callbacks in queryPurchases. It is public and mutable, so any
     * caller can also read or overwrite it.
     */
    var isSubscribed: Boolean = false

    /**
     * JvmField exposes this as a plain static field to Java callers. queryPurchases uses it as the
     * logger tag.
     */
    @JvmField
    val TAG: String = StringDecoder.decode("", "")
    fun getSubscribedLiveData(): MutableLiveData<Boolean> {
        return BillingPriceHelper.subscribedLiveData
    }

    /**
     * Starts from the fallback table price. Null details return that price with the decoded
     * fallback currency.
     */
    fun getPriceWithCurrency(sub: String, details: ProductDetails?): ValuePair<Long, String> {
        var price = BillingPriceHelper.getSkuPriceMicros(sub)
        if (details == null) {
            return ValuePair(price, StringDecoder.decode("", ""))
        }

        val currency: String
        var priceMicros: Long = 0
        if (details.productType == StringDecoder.decode("", "")) {
            if (details.oneTimePurchaseOfferDetails != null) {
                priceMicros = details.oneTimePurchaseOfferDetails!!.priceAmountMicros
                currency = details.oneTimePurchaseOfferDetails!!.priceCurrencyCode
            } else {
                priceMicros = 0L
                currency = ""
            }
        } else {
            val offerList = details.subscriptionOfferDetails
            var currencyCode = ""
            if (offerList != null) {
                // The break exits only the phase loop. Later offers overwrite the micros and
                // currency together, so the two always come from the same phase.
                for (pricingPhase in offerList) {
                    for (phase in pricingPhase.pricingPhases.pricingPhaseList) {
                        if (phase.priceAmountMicros != 0L) {
                            priceMicros = phase.priceAmountMicros
                            currencyCode = phase.priceCurrencyCode
                            break
                        }
                    }
                }
            }
            currency = currencyCode
        }

        // Live micros replace the table price only when non-zero. Otherwise the table price is
        // returned with the fallback currency, and any code found is discarded. For example,
        // 4990000 with USD gives (4990000, USD), while an unknown sub whose details hold only free
        // phases gives (0, fallback).
        if (priceMicros != 0L) {
            price = priceMicros
        } else {
            return ValuePair(price, StringDecoder.decode("", ""))
        }
        return ValuePair(price, currency)
    }

    /**
     * Unlike getPriceWithCurrency, this does not skip free phases. A free first phase returns
     * price 0 with that phase's currency.
     */
    fun getPriceFromOffer(sub: String, details: ProductDetails?): ValuePair<Long, String> {
        // Price and currency of the first pricing phase of the first offer
        val phase = details?.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)
        if (phase != null) {
            val price = phase.priceAmountMicros
            val currency = phase.priceCurrencyCode
            return ValuePair(price, currency)
        } else {
            // Reached when the details or any link in the safe-call chain is null. It uses the
            // same table as getPriceWithCurrency, so an unknown sub gives 0.
            val price = BillingPriceHelper.getSkuPriceMicros(sub)
            return ValuePair(price, StringDecoder.decode("", ""))
        }
    }

}
