/*
 * Binds a dismissible discount banner in a list and starts a subscription purchase when the banner
 * is tapped. bindViews looks up the three views; bindContent fills them, scales the price text to
 * fit the screen, and sets the click handlers. A tap logs the click, then launchPurchase checks
 * the network and Play services before handing the SKU to IapManager. The BillingListener
 * callbacks report the outcome, show error dialogs, and call syncPremiumStatus to publish premium
 * status through BillingPriceHelper's LiveData.
 */
package app.plan.view

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import tracking.Analytics
import yoga.beginners.workout.dailyyoga.weightloss.views.ThemedAlertDialogBuilder as ThemedDialogBuilder
import app.common.StringDecoder
import app.billing.BillingPriceHelper
import app.billing.IapReportHelper
import billing.error.BillingError
import app.iap.BillingListener
import app.iap.IapManager
import logging.Logger
import app.settings.AppPrefs
import app.settings.PlayServicesChecker
import yoga.beginners.workout.dailyyoga.weightloss.views.ThemedAlertDialogBuilder as AlertBuilder
import app.ui.helpers.AdPositionHelper
import app.ui.widgets.BaseViewHolder2
import analytics.EventLogger
import com.android.billingclient.api.Purchase
import java.util.Locale
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsTracker
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.NetworkUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.RetentionTracker
import yoga.beginners.workout.dailyyoga.weightloss.views.AutoShrinkTextView

class DiscountBannerViewHolder(view: View) : BaseViewHolder2(view) {

    /**
     * These lateinit fields are assigned only in bindViews, so bindViews must run before
     * bindContent, or reading them throws.
     */
    private lateinit var closeIcon: ImageView
    private lateinit var discountText: AutoShrinkTextView
    private lateinit var priceText: TextView

    override fun bindViews() {
        closeIcon = itemView.findViewById(R.id.iv_close_discount)
        discountText = itemView.findViewById(R.id.tv_discount)
        priceText = itemView.findViewById(R.id.tv_price)
    }

    override fun bindContent() {
        val formatArg = StringDecoder.decode("", "")
        // The formatted text has its spaces removed and is upper-cased with Locale.ROOT, so the
        // casing does not change with the device language.
        val percentOffDes = "${context.getString(R.string.premium_price_save, formatArg).replace(" ", "").uppercase(Locale.ROOT)}"

        discountText.text = percentOffDes

        val price = BillingPriceHelper.getYearOriginFreeAdPrice(context)
        val oldPrice = BillingPriceHelper.getYear67OffAdPrice(context)
        val priceDes = context?.getString(R.string.iap_discount_des_gpt, oldPrice, price)

        // The strikethrough covers the first place where `price` appears in the formatted
        // description and runs for price.length characters. The null-safe let only skips the span
        // when priceDes is null.
        val start = priceDes?.indexOf(price)
        val sp = SpannableString(priceDes)
        start?.let {
            sp.setSpan(StrikethroughSpan(), it, it + price.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        priceText.text = sp

        // Shrink the price text when it is wider than the space available for it
        val maxWidth =
                (AdPositionHelper.getScreenWidth(context) - context.resources.getDimension(R.dimen.dp_40)) * 0.56f
        val priceWidth = priceText.paint.measureText(sp.toString())
        if (priceWidth > maxWidth) {
            // The text size is scaled by the ratio of available to measured width. For example, a
            // 700px measurement gives a scale of about 0.768, so a 42px size becomes about 32.3px.
            // Text that already fits keeps its size.
            val scale = maxWidth * 1f / priceWidth
            priceText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, priceText.textSize * scale)
        }

        closeIcon.setOnClickListener {
            hideDiscountBanner(it)
        }

        // The discount label's line limit is 53/335 of the same reduced width. For example, 960 *
        // 53 / 335 gives about 151.9px.
        val discountWidth =
                (AdPositionHelper.getScreenWidth(context) - context.resources.getDimension(R.dimen.dp_40)) * 53 / 335
        discountText.setLineLimit(discountWidth.toFloat())

        itemView.setOnClickListener {
            onBuyClicked(it)

        }

    }

    /**
     * Only the item view's visibility changes here. The banner is not removed from any adapter
     * data.
     */
    private fun hideDiscountBanner(view: View) {
        itemView.visibility = View.GONE
    }

    /**
     * The same decoded SKU goes to the report helper and to launchPurchase, so both refer to one
     * product. The click is logged before any connectivity check, so the event is recorded even if
     * the purchase is stopped.
     */
    private fun onBuyClicked(view: View) {
        val skuId = StringDecoder.decode("", "")
        IapReportHelper.logSkuEventFromSource(StringDecoder.decode("", ""), skuId)
        EventLogger2.apply {
            setSource(StringDecoder.decode("", ""))
            logEvent(StringDecoder.decode("", ""))
        }
        launchPurchase(skuId)
    }

    /**
     * A purchased or already-owned item only flips the subscribed LiveData to true when
     * isPremiumUser agrees. Any exception is printed and swallowed, so a billing callback is never
     * interrupted by it.
     */
    private fun syncPremiumStatus() {
        try {
            val paidFlag = BillingPriceHelper.isPremiumUser(context)
            if (paidFlag) {
                BillingPriceHelper.getSubscribedLiveData().setValue(true)
                EventLogger.sendEvent(context, StringDecoder.decode("", ""), "")
            }
        } catch (err: Exception) {
            err.printStackTrace()
        }
    }

    /**
     * Each dialog helper catches exceptions from building or showing the dialog and prints them
     * instead of crashing. The OK button has no click handler.
     */
    private fun showNetworkErrorDialog() {
        try {
            val builder = ThemedDialogBuilder(context)
            builder.setMessage(R.string.toast_network_error)
            builder.setPositiveButton(R.string.td_OK, null)
            builder.create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showNoGooglePlayDialog() {
        try {
            val builder = ThemedDialogBuilder(context)
            builder.setMessage(R.string.no_google_play_des)
            builder.setPositiveButton(R.string.td_OK, null)
            builder.create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showPayUnavailableDialog() {
        try {
            // AlertBuilder and ThemedDialogBuilder are import aliases of the same builder class.
            val builder = AlertBuilder(context)
            builder.setMessage(R.string.google_pay_unable_now)
            builder.setPositiveButton(R.string.td_OK, null)
            val dialog = builder.create()
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun logPayError(msg: String) {
        Logger.log("on pay error = $msg")
        EventLogger.sendEvent(context, StringDecoder.decode("", ""), "")
    }

    /**
     * The checks run in a fixed order: network first, then Play services together with
     * BillingPriceHelper.isSubscribed. Each failed check shows its own dialog, logs a pay error
     * and returns before any billing call. The cast on context throws a ClassCastException if this
     * holder's context is not an Activity.
     */
    private fun launchPurchase(sku: String) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            showNetworkErrorDialog()
            logPayError(StringDecoder.decode("", ""))
            return
        }

        if (!PlayServicesChecker.getInstance()
                        .isPlayServicesAvailable(context) || !BillingPriceHelper.isSubscribed
        ) {
            showNoGooglePlayDialog()
            logPayError(StringDecoder.decode("", ""))
            return
        }

        IapManager.getInstance().purchaseBySku(
                context as Activity, sku,
                object : BillingListener {
                    // An owned item is handled like a completed purchase for status purposes, but
                    // without the success reporting below.
                    override fun onItemAlreadyOwned() {
                        syncPremiumStatus()
                    }

                    // The success events and purchase reports all run before syncPremiumStatus,
                    // and purchaseList may be null when it is passed to the report helpers.
                    override fun onSuccess(purchaseList: List<Purchase>?) {
                        EventLogger.sendEvent(context, StringDecoder.decode("", ""), RetentionTracker.getRetentionLabel())
                        Analytics.logEvent(context, StringDecoder.decode("", ""))

                        EventLogger2.apply {
                            setSource(StringDecoder.decode("", ""))
                            logPurchase(StringDecoder.decode("", ""))
                            logEvent(StringDecoder.decode("", ""))
                        }
                        EventLogger.sendEvent(context, StringDecoder.decode("", ""), "")
                        IapReportHelper.reportPayInfoInBackground(context, StringDecoder.decode("", ""), sku, purchaseList)
                        IapReportHelper.reportLatestPurchase(purchaseList, sku, StringDecoder.decode("", ""))
                        IapReportHelper.reportPurchase(StringDecoder.decode("", ""), purchaseList, sku)

                        // This extra tracking event is sent only when the AppPrefs sub-test flag
                        // is set.
                        if (AppPrefs.isSubTest(context)) {
                            AnalyticsTracker.trackEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                        }
                        AnalyticsLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""))

                        syncPremiumStatus()
                    }

                    // A failure only runs the interface's default handling, so no dialog is shown.
                    override fun onFailed(message: String?) {
                        super.onFailed(message)
                    }

                    // A billing error shows the unavailable dialog, logs the error text, and
                    // records a SKU-details click for this SKU.
                    override fun onError(error: BillingError) {
                        showPayUnavailableDialog()
                        logPayError(error.toString())
                        IapReportHelper.logSkuDetailsClick(sku)
                    }

                    // A cancelled purchase is recorded only as a SKU-details view, and no status
                    // is synced.
                    override fun onCancel() {
                        IapReportHelper.logSkuDetailsView(sku)
                    }
                })
    }


}
