/*
 * Shows a discounted yearly-plan card and runs its purchase flow. initData picks one of two price
 * sets depending on isVipActive, and bindPlanTexts fills the discount, title, monthly-price and
 * struck-through price texts, then wires the claim button. A claim click logs events and, when a
 * SKU is present, hands it to startPurchase, which checks network and Play services before calling
 * IapManager. The purchase callbacks show dialogs or send reports, and on success or already-owned
 * they mark the user subscribed and call the DiscountCardListener. trackCardClick reads the
 * tracking fields that initState sets.
 */
package app.discount

import analytics.AppContextHolder
import analytics.EventLogger
import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import base.BaseFragment
import app.billing.BillingPriceHelper
import app.billing.IapReportHelper
import billing.error.BillingError
import common.ViewClickListener
import com.android.billingclient.api.Purchase
import yoga.beginners.workout.dailyyoga.weightloss.views.ThemedAlertDialogBuilder as AlertBuilder
import app.iap.BillingListener
import app.iap.IapManager
import logging.Logger
import app.settings.AppPrefs
import app.settings.PlayServicesChecker
import billing.BillingStorage
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.views.ThemedAlertDialogBuilder as ThemedDialogBuilder
import java.util.Locale
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsTracker
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.NetworkUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore
import yoga.beginners.workout.dailyyoga.weightloss.utils.UsageDays
import com.airbnb.lottie.R as LottieR

class DiscountCardFragment : BaseFragment() {

    /**
     * View references stay null until initViews runs, and each use below is null-checked, so a
     * view missing from the layout only skips its text.
     */
    private var discountText: TextView? = null
    private var priceTotalText: TextView? = null
    private var claimButton: TextView? = null
    private var couponWeekPriceText: TextView? = null
    private var titleText: TextView? = null
    private var closeIcon: ImageView? = null

    /**
     * Both tracking fields are set in initState and only read by trackCardClick, where the day
     * count becomes part of the event value.
     */
    private var trackingIndex = 0
    private var trackingEnabled = false
    /**
     * Told through onFinished when the card is closed, a purchase succeeds or the item is already
     * owned; while null, nobody is told.
     */
    private var listener: DiscountCardListener? = null

    fun setListener(listener: DiscountCardListener?) {
        this.listener = listener
    }

    override fun initViews() {
        // The casts are nullable, so a view missing from the layout leaves its field null instead
        // of throwing; the title id comes from the LottieR resource class.
        discountText = findView(R.id.tv_discount) as TextView?
        priceTotalText = findView(R.id.tv_price_total) as TextView?
        claimButton = findView(R.id.tv_claim_now) as TextView?
        titleText = findView(LottieR.id.title) as TextView?
        couponWeekPriceText = findView(R.id.ll_coupon_week_price) as TextView?
        closeIcon = findView(R.id.close_iv) as ImageView?
    }

    override fun getLayoutId(): Int =
        R.layout.plan_discount_card

    override fun initData() {
        // Requests the SKU details when they are not cached yet.
        if (isVipActive) {
            // When no SKU detail is cached, queryPurchases is called, but this method does not
            // wait for it before binding the prices below.
            if (BillingStorage.getSkuDetail(StringDecoder.decode("", "")) == null) {
                BillingPriceHelper.queryPurchases()
            }
        } else {
            if (BillingStorage.getSkuDetail(StringDecoder.decode("", "")) == null) {
                BillingPriceHelper.queryPurchases()
            }
        }
        // Each branch passes a month price, a discounted price and an original price in that
        // order, matching bindPlanTexts' monthPrice, savedPrice and originPrice parameters.
        if (this.isVipActive) {
            bindPlanTexts(StringDecoder.decode("", ""), BillingPriceHelper.getYearlyDiscountMonthPrice(context), BillingPriceHelper.getYearlyDiscountNoFreeBPrice(context), BillingPriceHelper.getYearlyOriginFreeBPrice(context))
        } else {
            bindPlanTexts(StringDecoder.decode("", ""), BillingPriceHelper.getYear67OffMonthPrice(context), BillingPriceHelper.getYear67OffAdPrice(context), BillingPriceHelper.getYearOriginFreeAdPrice(context))
        }
    }

    override fun initListeners() {
        closeIcon?.setOnClickListener { view -> onCloseClick(view) }
    }

    override fun initState() {
        // The day count is later embedded in every tracked card-click event.
        trackingIndex = UsageDays.getDaysSinceFirstUse()
        trackingEnabled = AppPrefs.getBoolean(AppContextHolder.getAppContext(), StringDecoder.decode("", ""), false)
    }

    /**
     * Logs a close event, plus a plan-coded event when sub test is on, then tells the listener to
     * finish.
     */
    private fun onCloseClick(view: android.view.View?) {
        EventLogger.logEvent(context, StringDecoder.decode("", ""), "")
        if (AppPrefs.isSubTest(context)) {
            EventLogger.logEvent(context, planCode, StringDecoder.decode("", ""))
        }
        if (listener != null) {
            listener!!.onFinished()
        }
    }

    private fun bindPlanTexts(sku: String?, monthPrice: String?, savedPrice: String?, originPrice: String?) {
        // context!! throws if the fragment has no context when this runs; the lower-cased language
        // decides below whether the title gets a trailing space.
        val language = context!!.resources.configuration.locale.language.lowercase(Locale.getDefault())

        if (discountText != null) {
            // The percentage gets a "%" appended and goes into the premium_price_save format; all
            // spaces are then stripped and the result is upper-cased in the root locale.
            val saveValue = if (isVipActive) StringDecoder.decode("", "") else StringDecoder.decode("", "")
            val saveText = getString(R.string.premium_price_save, saveValue + "%")
            val save0Rtl = saveText.replace(" ", "")
            discountText?.setText(save0Rtl.uppercase(Locale.ROOT))
        }

        if (language == StringDecoder.decode("", "") || language == StringDecoder.decode("", "")) {
            if (titleText != null) {
                titleText?.setText(getString(R.string.newcomer_gift_gpt) + " ")
            }
        }

        val couponWeekText = context?.getString(R.string.iap_only_x_per_month, monthPrice)
        val monthWeekSpannable = SpannableString(couponWeekText)
        // The month price is located inside the formatted text so that only those characters are
        // enlarged 1.5x. For a text "Only $3.33/month" with monthPrice "$3.33", i is 5 and l is
        // 10. Both stay null when the price or the text is null, and then no span is set.
        var i: Int? = if ((monthPrice != null) && (couponWeekText != null)) couponWeekText.indexOf(monthPrice) else null
        var l: Int? = if (i != null) i + monthPrice!!.length else null
        if ((i != null) && (l != null)) {
            monthWeekSpannable.setSpan(RelativeSizeSpan(1.5f), i, l, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        if (couponWeekPriceText != null) {
            couponWeekPriceText?.setText(monthWeekSpannable)
        }

        val priceDesc = context?.getString(R.string.iap_discount_des_gpt, savedPrice, originPrice)
        // i is reused, now holding where the original price starts in the description, so that
        // only that price is struck through.
        i = if (originPrice != null && priceDesc != null) priceDesc.indexOf(originPrice) else null
        val priceDescSpan = SpannableString(priceDesc)
        if (i != null) {
            priceDescSpan.setSpan(StrikethroughSpan(), i, i + originPrice!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (priceTotalText != null) {
            priceTotalText!!.setText(priceDescSpan)
        }

        // The sku is captured from bindPlanTexts' argument, so a null sku still logs the click
        // events but starts no purchase.
        claimButton?.setOnClickListener(object : ViewClickListener() {
            override fun onSingleClick(view: View?) {
                EventLogger.logEvent(context, StringDecoder.decode("", ""), "")
                if (AppPrefs.isSubTest(context)) {
                    EventLogger.logEvent(context, planCode, StringDecoder.decode("", ""))
                    AnalyticsTracker.logEventWithValue(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                }
                trackCardClick(StringDecoder.decode("", ""))
                EventLogger2.logGroupEleven(StringDecoder.decode("", ""))
                if (sku != null) {
                    IapReportHelper.logSkuEventFromSource(StringDecoder.decode("", ""), sku)
                    startPurchase(sku)
                }
            }
        })

        // Runs after layout so the text views already have their final width.
        couponWeekPriceText?.post(Runnable {
            fitPriceTexts()
        })
    }

    private fun fitPriceTexts() {
        // The posted runnable can run after the fragment has changed state, so fitting happens
        // only while the fragment is added, visible and before state is saved. The total text is
        // fitted only when the week text view exists.
        if (isAdded && !isDetached && !isStateSaved && !isHidden) {
            val weekPriceText = couponWeekPriceText
            if (weekPriceText != null) {
                shrinkTextToFit(weekPriceText)
                val totalText = priceTotalText
                if (totalText != null) {
                    shrinkTextToFit(totalText)
                }
            }
        }
    }

    private fun shrinkTextToFit(textView: TextView) {
        val plainText = textView.text.toString()
        val textWidth = textView.paint.measureText(plainText)

        // scale is the view width, less a 4dp margin, divided by the measured width of the plain
        // text. With a width of 300px, a 12px margin and text measuring 360px, scale is 0.8, so a
        // 20px text size becomes 16px. Text that already fits keeps its size.
        val availableWidth = (textView.width - resources.getDimension(R.dimen.dp_4)).toFloat()
        val scale = availableWidth / textWidth
        if (scale < 1) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.textSize * scale)
        }
    }

    /**
     * With no context a fixed code is returned; otherwise the region value from RemoteConfigStore
     * is compared with two decoded values, with a default code as the fallback.
     */
    private val planCode: String
        get() {
            if (context == null) {
                return StringDecoder.decode("", "")
            }

            val plan = RemoteConfigStore.getRegionValue(context!!)
            if (plan == StringDecoder.decode("", "")) {
                return StringDecoder.decode("", "")
            }
            if (plan == StringDecoder.decode("", "")) {
                return StringDecoder.decode("", "")
            }
            return StringDecoder.decode("", "")
        }

    /**
     * Needs both the sub-test pref and a matching remote channel value. It is read fresh on each
     * access, so separate accesses can disagree if either source changes.
     */
    private val isVipActive: Boolean
        get() = AppPrefs.isSubTest(AppContextHolder.getAppContext()) &&
                RemoteConfigStore.getChannelValue(AppContextHolder.getAppContext()) == StringDecoder.decode("", "")

    /**
     * requireContext throws when the fragment is detached; the catch swallows that and any dialog
     * error, printing only the stack trace.
     */
    private fun showPayUnavailable() {
        try {
            val alertBuilder = AlertBuilder(requireContext())
            alertBuilder.setMessage(R.string.google_pay_unable_now)
            alertBuilder.setPositiveButton(R.string.td_OK, null)
            alertBuilder.create().show()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun markPurchased() {
        try {
            // The subscribed flag is pushed and the event logged only when isPremiumUser already
            // reports premium; any exception is printed, not rethrown.
            if (BillingPriceHelper.isPremiumUser(context)) {
                BillingPriceHelper.getSubscribedLiveData().setValue(true)
                EventLogger.logEvent(context, StringDecoder.decode("", ""), "")
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Only logs; the callers show their own dialog alongside it.
     */
    private fun showPayError(errorMessage: String?) {
        Logger.log("on pay error = " + errorMessage)
        EventLogger.logEvent(context, StringDecoder.decode("", ""), "")
    }

    private fun showNoGooglePlay() {
        try {
            val dialogBuilder = ThemedDialogBuilder(context)
            dialogBuilder.setMessage(R.string.no_google_play_des)
            dialogBuilder.setPositiveButton(R.string.td_OK, null)
            dialogBuilder.create().show()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun showNetworkError() {
        try {
            val dialogBuilder = ThemedDialogBuilder(context)
            dialogBuilder.setMessage(R.string.toast_network_error)
            dialogBuilder.setPositiveButton(R.string.td_OK, null)
            dialogBuilder.create().show()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun startPurchase(skuId: String) {
        // The guards run in order: network first, then Play services together with
        // BillingPriceHelper.isSubscribed. A failed guard shows its dialog, logs a pay error and
        // returns before IapManager is called.
        if (!NetworkUtils.isNetworkConnected(context)) {
            showNetworkError()
            showPayError(StringDecoder.decode("", ""))
            return
        }
        if (!PlayServicesChecker.getInstance().isPlayServicesAvailable(context) || !BillingPriceHelper.isSubscribed) {
            showNoGooglePlay()
            showPayError(StringDecoder.decode("", ""))
            return
        }

        // The cast throws if the context is null or not an Activity.
        IapManager.getInstance().purchaseBySku(context as Activity, skuId, object : BillingListener {
            // Cancel only reports a SKU details view; the card stays open and the listener is not
            // called.
            override fun onCancel() {
                IapReportHelper.logSkuDetailsView(skuId)
            }

            override fun onError(error: BillingError) {
                showPayUnavailable()
                showPayError(error.toString())
                IapReportHelper.logSkuDetailsClick(skuId)
            }

            // Reports the purchase list several ways, then runs markPurchased and notifies the
            // listener. onItemAlreadyOwned takes the same last two steps without the reports.
            override fun onSuccess(purchaseList: List<Purchase>?) {
                EventLogger2.logGroupEleven(StringDecoder.decode("", ""))
                EventLogger.logEvent(context, StringDecoder.decode("", ""), "")
                IapReportHelper.reportPayInfoInBackground(context, StringDecoder.decode("", ""), skuId, purchaseList)
                IapReportHelper.reportLatestPurchase(purchaseList, skuId, StringDecoder.decode("", ""))
                IapReportHelper.reportPurchase(StringDecoder.decode("", ""), purchaseList, skuId)
                if (AppPrefs.isSubTest(context)) {
                    EventLogger.logEvent(context, planCode, StringDecoder.decode("", ""))
                    AnalyticsTracker.logEventWithValue(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                }
                trackCardClick(StringDecoder.decode("", ""))
                AnalyticsLogger.logStringEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                markPurchased()
                if (listener != null) {
                    listener!!.onFinished()
                }
            }

            override fun onItemAlreadyOwned() {
                markPurchased()
                if (listener != null) {
                    listener!!.onFinished()
                }
            }
        })
    }

    /**
     * The event value joins the action, trackingIndex and "card" with underscores, so action "x"
     * on day 3 gives "x_3_card". Nothing is logged unless initState enabled tracking.
     */
    private fun trackCardClick(action: String) {
        if (trackingEnabled) {
            EventLogger.logEvent(context, StringDecoder.decode("", ""), action + "_" + trackingIndex + "_card")
        }
    }

    /**
     * Single callback the fragment invokes once the card is done: on close, after a successful
     * purchase, or when the item is already owned.
     */
    interface DiscountCardListener {
        fun onFinished()
    }
}
