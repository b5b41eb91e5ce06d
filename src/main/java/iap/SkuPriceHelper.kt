package iap

import com.android.billingclient.api.ProductDetails

/**
 * Reads the price of a product listing: the one-time offer for an in-app product, else the first
 * paid pricing phase of its subscription offers (a free trial phase is passed over). A listing
 * with neither gives "" and 0.
 */
object SkuPriceHelper {

    fun formattedPrice(details: ProductDetails): String =
        details.oneTimePurchaseOfferDetails?.formattedPrice ?: paidPhase(details)?.formattedPrice ?: ""

    fun priceAmountMicros(details: ProductDetails): Long =
        details.oneTimePurchaseOfferDetails?.priceAmountMicros ?: paidPhase(details)?.priceAmountMicros ?: 0L

    fun priceCurrencyCode(details: ProductDetails): String =
        details.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: paidPhase(details)?.priceCurrencyCode ?: ""

    private fun paidPhase(details: ProductDetails): ProductDetails.PricingPhase? =
        details.subscriptionOfferDetails.orEmpty()
            .flatMap { it.pricingPhases.pricingPhaseList }
            .firstOrNull { it.priceAmountMicros != 0L }
}
