/*
 * Shows a subscription paywall and starts a Play Billing purchase from its continue button.
 * initData reads the launch extras into type, subType, productId and sourceTag, then uses them for
 * page tracking, price and terms text, and screen-size layout changes. A click goes through
 * purchase(), which checks the network and billing before calling
 * BillingClientWrapper.purchaseBySku. Success, already-owned, and (once hasSeenIntro is set)
 * failure or cancel all lead to onPurchaseDone, which opens LWIndexActivity and PlanActivity and
 * finishes this screen. A LiveData observer registered in onCreate also closes the screen once the
 * subscription is active and the user is premium.
 */
package yoga.beginners.workout.dailyyoga.weightloss.iap

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import android.widget.Space

import com.android.billingclient.api.Purchase

import locale.LocaleHelper as LocaleManager

import app.billing.IapReportHelper as PurchaseTracker
import app.billing.BillingPriceHelper as SubscriptionManager

import app.settings.AppPrefs as AppUtils
import app.settings.PlayServicesChecker as BillingHelper

import app.common.StringDecoder

import app.ui.widgets.VideoViewHolder as LoadingOverlay

import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.PlanActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.TermsOfUseActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.enableEdgeToEdge
import yoga.beginners.workout.dailyyoga.weightloss.utils.setLightStatusBars
import yoga.beginners.workout.dailyyoga.weightloss.utils.ConditionalEventLogger as DebugLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsTracker as TrackingHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.PolicyLauncher as DialogHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger as EventReporter
import yoga.beginners.workout.dailyyoga.weightloss.utils.NetworkUtils as NetworkUtil
import yoga.beginners.workout.dailyyoga.weightloss.utils.UsageDays as RandomIdProvider
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore as PrefsManager
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences as PlanPrefs
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppSettings as UserState
import yoga.beginners.workout.dailyyoga.weightloss.views.CustomTypefaceSpan
import analytics.AppContextHolder as AppContextProvider
import analytics.EventLogger as ToastHelper
import logging.Logger as AppLogger
import app.iap.IapManager as BillingClientWrapper
import app.iap.BillingListener as PurchaseListener
import billing.error.BillingError
import billing.BillingStorage as SkuRegistry
import base.BaseActivity
import app.listener.ViewClickListener as ClickListener
import display.ScreenUtils as ScreenUtil
import yoga.beginners.workout.dailyyoga.weightloss.views.ThemedAlertDialogBuilder as DialogBuilder

/**
 * Subscription purchase screen.
 */
class SubscribeActivityV2 : BaseActivity() {

    // ── State ────────────────────────────────────────────────────────────────
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Launch mode read from the intent. Values 0 and 1 give fixed keys in trackingKey and make
     * trackWithKey return early. A value of 2 appends productId to the page flag. A value of 99
     * adds extra group-three debug logging on open and on purchase success.
     */
    private var type = 0
    /**
     * Compared against fixed keys in trackPageShown, trackContinueClick, trackWithKey and
     * trackingKey. When the extra is absent it becomes null, so every one of those equality checks
     * is false.
     */
    private var subType: String? = ""
    /**
     * Set in initData through getLongExtra with a default of -1, so it stays null only when no
     * intent is available. The tracking helpers skip the product event when it is null, and
     * trackWithKey matches it against fixed product numbers.
     */
    private var productId: Long? = null
    private var index = -1
    /**
     * Matched against fixed keys in trackWithKey and trackingKey, and prefixed to the sub-type
     * events in trackPageShown and trackContinueClick.
     */
    private var sourceTag: String? = ""
    private var featureOn = true

    /**
     * Computed again on every read, not cached. It is true only when the sub-test flag is on and
     * the channel value equals one fixed key. It picks the SKU, the price strings and the discount
     * text, so all of these follow the same preference state.
     */
    private val isSpecialMode: Boolean
        get() = AppUtils.isSubTest(this) && PrefsManager.getChannelValue(this) == StringDecoder.a("", "")

    // ── Views ────────────────────────────────────────────────────────────────
    private var closeIv: ImageView? = null
    private var continueTv: TextView? = null
    private var priceTv: TextView? = null
    private var justPriceTv: TextView? = null
    private var containerPayTop: FrameLayout? = null
    private var bottomContentLayout: View? = null
    private var titleTv: TextView? = null
    private var topSpace: Space? = null
    private var bottomSpace: Space? = null
    private var scrollview: NestedScrollView? = null
    private var bottomView: View? = null
    private var bottomIv: ImageView? = null
    private var topContentLayout: View? = null
    private var giftLayoutGuideline: Guideline? = null
    private var subPrivacy: TextView? = null
    private var bottomSpace6: Space? = null
    private var subDesTv: TextView? = null
    private var discountTv: TextView? = null

    /**
     * Wraps containerPayTop. It stays null if that view is missing, and then setupVideo is skipped
     * through the safe call.
     */
    private var loadingOverlay: LoadingOverlay? = null

    // ── Lifecycle ────────────────────────────────────────────────────────────
    override fun getLayoutId() = R.layout.activity_subscrible

    override fun setupWindow() {
        enableEdgeToEdge()
        setLightStatusBars(this, true)
    }

    override fun getPageName() = StringDecoder.a("", "")

    /**
     * Logs the source event under the key trackingKey() builds from type and sourceTag. It then
     * attaches the subscription observer for the rest of this activity's lifecycle.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        featureOn = PrefsManager.isDebugEnabled()
        PurchaseTracker.logSourceEvent(trackingKey())
        observeSubscription()
    }

    override fun initViews() {
        closeIv          = findViewById(R.id.close_iv)
        continueTv       = findViewById(R.id.continue_tv)
        priceTv          = findViewById(R.id.price_tv)
        justPriceTv      = findViewById(R.id.just_price_tv)
        containerPayTop  = findViewById(R.id.container_pay_top)
        bottomContentLayout = findViewById(R.id.bottom_content_layout)
        titleTv          = findViewById(R.id.title_tv)
        topSpace         = findViewById(R.id.top_space)
        bottomSpace      = findViewById(R.id.bottom_space)
        bottomView       = findViewById(R.id.bottom_view)
        bottomIv         = findViewById(R.id.bottom_iv)
        scrollview       = findViewById(R.id.scrollview)
        topContentLayout = findViewById(R.id.top_content_layout)
        giftLayoutGuideline = findViewById(R.id.gift_layout_guideline)
        subPrivacy       = findViewById(R.id.sub_privacy)
        bottomSpace6     = findViewById(R.id.bottom_space_6)
        subDesTv         = findViewById(R.id.sub_des_tv)
        discountTv       = findViewById(R.id.discount_tv)
    }

    /**
     * Reads the extras first, because trackPageShown and every flag built below depend on type,
     * subType, productId and sourceTag. It then fills the texts, adjusts the layout for the screen
     * proportions, and sets up a one-time scroll animation.
     */
    override fun initData() {
        // ── Read intent extras ────────────────────────────────────────────────
        type = intent?.getIntExtra(StringDecoder.a("", ""), 0) ?: 0
        // getLongExtra returns a primitive long, so productId is -1 whenever the extra is missing
        // but the intent exists.
        productId = intent?.getLongExtra(StringDecoder.a("", ""), -1L)
        subType = intent?.getStringExtra(StringDecoder.a("", ""))
        sourceTag = intent?.getStringExtra(StringDecoder.a("", ""))
        index = intent?.getIntExtra(StringDecoder.a("", ""), -1) ?: -1

        trackPageShown()

        // ── Refresh products when the details are missing ─────────────────────
        val skuContent = if (isSpecialMode) {
            SkuRegistry.getSkuDetail(StringDecoder.a("", ""))
        } else {
            SkuRegistry.getSkuDetail(StringDecoder.a("", ""))
        }
        // A missing cached SKU detail only starts queryPurchases. The page still builds with
        // whatever prices are cached, and setupPriceDisplay turns a null price into an empty
        // string.
        if (skuContent == null) {
            SubscriptionManager.queryPurchases()
        }

        // ── Discount badge ───────────────────────────────────────────────────
        discountTv?.text = buildSubtitle()

        // ── Page tracking ─────────────────────────────────────────────────────
        var flag = ""
        // Type 2 with productId 653 gives a fixed prefix followed by "653". Type 0 and every other
        // type each get one fixed flag.
        if (type != 0) {
            flag = if (type == 2) StringDecoder.a("", "") + productId else StringDecoder.a("", "")
        } else {
            flag = StringDecoder.a("", "")
        }
        ToastHelper.logEvent(this, StringDecoder.a("", ""), flag)

        if (type == 99) {
            DebugLogger.logGroupThree(StringDecoder.a("", "") + subType)
            DebugLogger.logGroupThree(StringDecoder.a("", ""))
        }
        DebugLogger.logGroupTen(StringDecoder.a("", ""))
        DebugLogger.logGroupTen(StringDecoder.a("", ""))

        // These extra events run only in sub-test mode. countryKey() supplies the event name, so
        // the flag is reported per region group.
        if (AppUtils.isSubTest(AppContextProvider.getContext())) {
            ToastHelper.logEvent(this, countryKey(), StringDecoder.a("", "") + flag)
            TrackingHelper.logEventWithValue(this, StringDecoder.a("", ""), StringDecoder.a("", ""), StringDecoder.a("", ""))
        }

        EventReporter.logStringEvent(this, StringDecoder.a("", ""), StringDecoder.a("", ""))

        // ── Overlay & close button ────────────────────────────────────────────
        closeIv?.visibility = View.GONE
        // The close button is hidden above, so leaving the screen relies on onClose or the system
        // back action.
        containerPayTop?.let { loadingOverlay = LoadingOverlay(it) }
        loadingOverlay?.setupVideo()

        // ── Price display ─────────────────────────────────────────────────────
        setupPriceDisplay()

        // ── Button listeners ──────────────────────────────────────────────────
        continueTv?.setOnClickListener(object : ClickListener() {
            // Order of work: debug logs, page events, trackContinueClick, then purchase(). The SKU
            // event is logged last, even when purchase() returned early because of a network or
            // billing error dialog.
            override fun onViewClick(view: View) {
                DebugLogger.logGroupTen(StringDecoder.a("", ""))
                DebugLogger.logGroupTen(StringDecoder.a("", ""))

                // Uses the same type-to-flag mapping as the page-open flag in initData, so open
                // and click events pair up.
                val debugFlag = when (type) {
                    0    -> StringDecoder.a("", "")
                    2    -> StringDecoder.a("", "") + productId
                    else -> StringDecoder.a("", "")
                }
                ToastHelper.logEvent(this@SubscribeActivityV2, StringDecoder.a("", ""), debugFlag)

                if (AppUtils.isSubTest(AppContextProvider.getContext())) {
                    ToastHelper.logEvent(this@SubscribeActivityV2, countryKey(), StringDecoder.a("", "") + debugFlag)
                    TrackingHelper.logEventWithValue(this@SubscribeActivityV2, StringDecoder.a("", ""), StringDecoder.a("", ""), StringDecoder.a("", ""))
                }

                trackContinueClick()

                val trackKey: String
                // The SKU is chosen by isSpecialMode, the same rule initData uses when checking
                // whether SKU details are cached.
                if (isSpecialMode) {
                    purchase(StringDecoder.a("", ""))
                    trackKey = trackingKey()
                } else {
                    purchase(StringDecoder.a("", ""))
                    trackKey = trackingKey()
                }
                PurchaseTracker.logSkuEventFromSource(trackKey, StringDecoder.a("", ""))
            }
        })

        // ── Privacy / terms spannable ─────────────────────────────────────────
        setupPrivacyText()

        // ── Guideline layout tweaks ───────────────────────────────────────────
        val screenWidth  = ScreenUtil.getScreenWidth(this)
        // topHeight is the height of a 225:181 header at full width. For example, width 1080 gives
        // 868.8; with height 1600 the ratio is 0.543, and with height 2340 it is 0.371.
        val screenHeight = ScreenUtil.getScreenHeight(this)
        // freeSpace subtracts the header, a block 550/750 of the width tall, and one title line.
        // At 1080x2340 with a 60 px line that is 2340 - 868.8 - 792 - 60 = 619.2.
        val topHeight = 181.0f * screenWidth.toFloat() / 225
        val ratioGen  = topHeight / screenHeight.toFloat()

        val guideParams = giftLayoutGuideline?.layoutParams
                as ConstraintLayout.LayoutParams?

        val freeSpace = screenHeight.toFloat() -
                topHeight -
                550.0f * screenWidth.toFloat() / 750 -
                (titleTv?.lineHeight ?: 0)

        // The first branch wins when the header takes more than 49% of the height. Otherwise the
        // spacers shrink when freeSpace is below the dp_70 dimension. Otherwise the scroll content
        // is stretched to fill the viewport.
        when {
            ratioGen > 0.49 -> {
                // The guideline follows the ratio while it is under 0.6, for example 0.543 stays
                // 0.543. At 0.6 or above it is set to 0.4.
                guideParams?.guidePercent = if (ratioGen < 0.6) ratioGen else 0.4f
                // Assigning the layout params back to the view makes it apply the new height;
                // changing the params object alone does not trigger a relayout.
                topSpace?.let    { (it.layoutParams as ConstraintLayout.LayoutParams?)?.height = ScreenUtil.dpToPx(this, 30f); it.layoutParams = it.layoutParams }
                bottomSpace?.let { (it.layoutParams as ConstraintLayout.LayoutParams?)?.height = ScreenUtil.dpToPx(this, 30f); it.layoutParams = it.layoutParams }
                (bottomSpace6?.layoutParams as ConstraintLayout.LayoutParams?)?.verticalWeight = 66f
                bottomSpace6?.layoutParams = bottomSpace6?.layoutParams

                // Scales the bottom image so its bitmap width matches the screen width, using the
                // same factor on both axes to keep its aspect ratio. For example, a 750 px bitmap
                // on a 1080 px screen gives 1.44. The cast requires the drawable to be a
                // BitmapDrawable.
                val discountDrawable = ContextCompat.getDrawable(this, R.drawable.img_sub_discount)
                val iv = bottomIv
                if (iv != null && discountDrawable != null) {
                    iv.scaleType = ImageView.ScaleType.MATRIX
                    val matrix = Matrix(iv.imageMatrix)
                    matrix.setScale(
                        screenWidth * 1.0f / (discountDrawable as BitmapDrawable).bitmap.width,
                        screenWidth * 1.0f / (discountDrawable as BitmapDrawable).bitmap.width
                    )
                    iv.imageMatrix = matrix
                } else {
                    Log.e(StringDecoder.a("", ""), StringDecoder.a("", ""))
                }
            }
            // Spacers are reduced to 30 dp here too, but the guideline and image scaling are left
            // unchanged.
            freeSpace < resources.getDimensionPixelOffset(R.dimen.dp_70) -> {
                topSpace?.let    { (it.layoutParams as ConstraintLayout.LayoutParams?)?.height = ScreenUtil.dpToPx(this, 30f); it.layoutParams = it.layoutParams }
                bottomSpace?.let { (it.layoutParams as ConstraintLayout.LayoutParams?)?.height = ScreenUtil.dpToPx(this, 30f); it.layoutParams = it.layoutParams }
                (bottomSpace6?.layoutParams as ConstraintLayout.LayoutParams?)?.verticalWeight = 66f
                bottomSpace6?.layoutParams = bottomSpace6?.layoutParams
            }
            else -> {
                // Lets the scroll content stretch to the full viewport height when there is enough
                // room.
                scrollview?.isFillViewport = true
            }
        }

        // ── Animate the scroll view once laid out ─────────────────────────────
        scrollview?.let { sv ->
            sv.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // Runs on the first global layout, once the real heights are known. delta is the
                // content height minus the viewport height, which is the scroll range. The
                // listener then removes itself, so later layouts do not restart the 1000 ms
                // animation.
                override fun onGlobalLayout() {
                    val delta = (scrollview!!.getChildAt(0).height - scrollview!!.height).toInt()
                    ObjectAnimator.ofInt(scrollview, StringDecoder.a("", ""), *intArrayOf(delta)).apply {
                        duration = 1000
                        start()
                    }
                    scrollview?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
        }

        // ── Locale-specific description ───────────────────────────────────────
        val locale = LocaleManager.getLocale()
        // For two languages, the last paragraph of the description is dropped and blank lines are
        // collapsed. For example, "A\n\nB\n\nC" becomes "A\nB". The string must contain at least
        // one blank line for the cut index to be valid.
        if (locale.language == StringDecoder.a("", "") || locale.language == StringDecoder.a("", "")) {
            val desc = getString(2131821598)
            val cutIdx = desc.lastIndexOf("\n\n")
            subDesTv?.text = desc.subSequence(0, cutIdx).toString().replace("\n\n", "\n", false)
        }
    }

    // ── Purchase helper ───────────────────────────────────────────────────────
    private fun purchase(productId: String) {
        // Two checks run in order before billing. The network check comes first, then Play
        // services availability together with SubscriptionManager.isSubscribed. Each failure logs
        // an event, shows its own dialog and returns without starting a purchase.
        AppLogger.log(StringDecoder.a("", ""))

        if (!NetworkUtil.isNetworkConnected(this)) {
            ToastHelper.logEvent(this, StringDecoder.a("", ""), StringDecoder.a("", ""))
            showNetworkError()
            return
        }

        if (!BillingHelper.getInstance().isPlayServicesAvailable(this) || !SubscriptionManager.isSubscribed) {
            ToastHelper.logEvent(this, StringDecoder.a("", ""), StringDecoder.a("", ""))
            // Logs both values so it is clear which condition failed.
            AppLogger.log(StringDecoder.a("", "") + SubscriptionManager.isSubscribed + StringDecoder.a("", "") + BillingHelper.getInstance().isPlayServicesAvailable(this))
            showNotSubscribedError()
            return
        }

        // The listener decides where the user ends up. Already-owned and success always call
        // onPurchaseDone. Failure and cancel call it only when UserState.hasSeenIntro is set. An
        // error only shows a dialog and keeps the paywall open.
        BillingClientWrapper.getInstance().purchaseBySku(this, productId, object : PurchaseListener {

            // Goes straight to onPurchaseDone without the purchase reporting that onSuccess does.
            override fun onItemAlreadyOwned() {
                AppLogger.log(StringDecoder.a("", "") + productId + StringDecoder.a("", ""))
                onPurchaseDone()
            }

            // All reporting happens before onPurchaseDone, because that call starts other screens
            // and finishes this activity.
            override fun onSuccess(purchases: List<Purchase>?) {
                DebugLogger.logGroupTen(StringDecoder.a("", ""))
                DebugLogger.logGroupTen(StringDecoder.a("", ""))

                if (type == 99) {
                    DebugLogger.logGroupThree(StringDecoder.a("", "") + subType)
                    DebugLogger.logGroupThree(StringDecoder.a("", ""))
                }

                ToastHelper.logEvent(this@SubscribeActivityV2, StringDecoder.a("", ""), "" + type + StringDecoder.a("", ""))

                PurchaseTracker.reportPayInfoInBackground(this@SubscribeActivityV2, StringDecoder.a("", ""), productId, purchases)
                PurchaseTracker.reportLatestPurchase(purchases, productId, StringDecoder.a("", ""))
                PurchaseTracker.reportPurchase(trackingKey(), purchases, productId)
                EventReporter.logStringEvent(this@SubscribeActivityV2, StringDecoder.a("", ""), StringDecoder.a("", ""))

                AppLogger.log(StringDecoder.a("", "") + productId + StringDecoder.a("", ""))
                onPurchaseDone()
            }

            override fun onFailed(errorMsg: String?) {
                // When hasSeenIntro is false, the user stays on the paywall and can try again.
                if (UserState.hasSeenIntro) onPurchaseDone()
                AppLogger.log(StringDecoder.a("", "") + productId + StringDecoder.a("", "") + errorMsg)
                PurchaseTracker.logSkuDetailsClick(productId)
            }

            override fun onError(error: BillingError) {
                // The error dialog stays on this screen; no navigation happens.
                this@SubscribeActivityV2.showPurchaseError()
                ToastHelper.logEvent(this@SubscribeActivityV2, StringDecoder.a("", ""), StringDecoder.a("", "") + error)
                AppLogger.log(StringDecoder.a("", "") + productId + StringDecoder.a("", "") + error)
            }

            override fun onCancel() {
                // Same navigation rule as onFailed, but it logs a SKU view event instead of a
                // click event.
                if (UserState.hasSeenIntro) onPurchaseDone()
                AppLogger.log(StringDecoder.a("", "") + productId + StringDecoder.a("", ""))
                PurchaseTracker.logSkuDetailsView(productId)
            }
        })
    }

    // ── Purchase done ─────────────────────────────────────────────────────────
    fun onPurchaseDone() {
        // Always navigates away, because openLwIndex finishes this activity, and then logs the
        // finish events. Only a premium user gets the subscribed LiveData set to true, which
        // notifies its observers. Any exception from that check is printed and not thrown.
        if (AppUtils.isSubTest(AppContextProvider.getContext())) {
            TrackingHelper.logEventWithValue(this, StringDecoder.a("", ""), StringDecoder.a("", ""), StringDecoder.a("", ""))
        }
        openLwIndex(true)
        trackPurchaseFinished()
        AppLogger.log(StringDecoder.a("", ""))

        try {
            if (SubscriptionManager.isPremiumUser(this)) {
                AppLogger.log(StringDecoder.a("", ""))
                SubscriptionManager.getSubscribedLiveData().setValue(true)
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ── Private helpers ───────────────────────────────────────────────────────
    private fun openLwIndex(isFromSub: Boolean) {
        // Starts LWIndexActivity and then PlanActivity, so PlanActivity opens on top with
        // LWIndexActivity below it. The slide transition is applied before finishing this screen.
        val intent = Intent(this, LWIndexActivity::class.java)
        intent.putExtra(StringDecoder.a("", ""), true)
        intent.putExtra(StringDecoder.a("", ""), isFromSub)
        startActivity(intent)
        openPlanActivity()
        overridePendingTransition(R.anim.td_slide_in_right, R.anim.td_slide_out_left)
        finish()
    }

    private fun openPlanActivity() {
        // The plan id is passed to PlanActivity along with a fixed source string.
        val index = PlanPrefs.getPlanId(this)
        val intent = Intent(this, PlanActivity::class.java)
        intent.putExtra(StringDecoder.a("", ""), index)
        intent.putExtra(StringDecoder.a("", ""), StringDecoder.a("", ""))
        startActivity(intent)
    }

    /**
     * Logs the product event when productId is known, then the tag through trackWithKey. Its
     * return value is ignored here.
     */
    private fun trackPurchaseFinished() {
        if (productId != null) {
            ToastHelper.logEvent(this, StringDecoder.a("", ""), "$productId" + StringDecoder.a("", ""))
        }
        trackWithKey(StringDecoder.a("", ""))
    }

    /**
     * When trackWithKey returns true (types 0 and 1 with the flag on), the sub-type events below
     * are skipped.
     */
    private fun trackPageShown() {
        if (productId != null) {
            ToastHelper.logEvent(this, StringDecoder.a("", ""), "$productId" + StringDecoder.a("", ""))
        }
        if (trackWithKey(StringDecoder.a("", ""))) return

        // Two sub-type keys share one event and a third has its own. A null or unmatched subType
        // logs nothing.
        when (subType) {
            StringDecoder.a("", ""),
            StringDecoder.a("", "") -> ToastHelper.logEvent(this, StringDecoder.a("", ""), sourceTag + StringDecoder.a("", ""))
            StringDecoder.a("", "") -> ToastHelper.logEvent(this, StringDecoder.a("", ""), sourceTag + StringDecoder.a("", ""))
        }
    }

    /**
     * Same pattern as trackPageShown, but with the click tag and the click events.
     */
    private fun trackContinueClick() {
        if (productId != null) {
            ToastHelper.logEvent(this, StringDecoder.a("", ""), "$productId" + StringDecoder.a("", ""))
        }
        if (trackWithKey(StringDecoder.a("", ""))) return

        when (subType) {
            StringDecoder.a("", ""),
            StringDecoder.a("", "") -> ToastHelper.logEvent(this, StringDecoder.a("", ""), sourceTag + StringDecoder.a("", ""))
            StringDecoder.a("", "") -> ToastHelper.logEvent(this, StringDecoder.a("", ""), sourceTag + StringDecoder.a("", ""))
        }
    }

    // Reports the tag with a random id; returns true only for types 0 and 1,
    // which skip the caller's own sub-type reporting.
    private fun trackWithKey(tag: String): Boolean {
        // When the stored flag is off, nothing is logged and false is returned, so callers fall
        // back to their sub-type events.
        if (!AppUtils.getBoolean(AppContextProvider.getContext(), StringDecoder.a("", ""), false)) return false
        // The value is joined as tag_value plus a suffix. For example, tag "t" and value 5 give
        // "t_5" followed by the suffix.
        val randomId = RandomIdProvider.getDaysSinceFirstUse()

        when (type) {
            0 -> {
                ToastHelper.logEvent(this, StringDecoder.a("", ""), tag + "_" + randomId + StringDecoder.a("", ""))
                return true
            }
            1 -> {
                ToastHelper.logEvent(this, StringDecoder.a("", ""), tag + "_" + randomId + StringDecoder.a("", ""))
                return true
            }
        }

        when {
            // The sub-type and source-tag matches log an event but still reach the final return
            // false. Callers therefore also log their own sub-type events for these cases.
            subType == StringDecoder.a("", "") || subType == StringDecoder.a("", "") || subType == StringDecoder.a("", "") -> {
                ToastHelper.logEvent(this, StringDecoder.a("", ""), tag + "_" + randomId + StringDecoder.a("", ""))
            }
            // For one source tag, each product number maps to its own event, and 651/747 and
            // 652/746 share events. Any other product returns false without logging.
            sourceTag == StringDecoder.a("", "") -> when (productId) {
                653L -> ToastHelper.logEvent(this, StringDecoder.a("", ""), tag + "_" + randomId + StringDecoder.a("", ""))
                654L -> ToastHelper.logEvent(this, StringDecoder.a("", ""), tag + "_" + randomId + StringDecoder.a("", ""))
                655L -> ToastHelper.logEvent(this, StringDecoder.a("", ""), tag + "_" + randomId + StringDecoder.a("", ""))
                651L, 747L -> ToastHelper.logEvent(this, StringDecoder.a("", ""), tag + "_" + randomId + StringDecoder.a("", ""))
                652L, 746L -> ToastHelper.logEvent(this, StringDecoder.a("", ""), tag + "_" + randomId + StringDecoder.a("", ""))
                else -> return false
            }
            sourceTag == StringDecoder.a("", "") || sourceTag == StringDecoder.a("", "") || sourceTag == StringDecoder.a("", "") || sourceTag == StringDecoder.a("", "") || sourceTag == StringDecoder.a("", "") -> {
                ToastHelper.logEvent(this, StringDecoder.a("", ""), tag + "_" + randomId + StringDecoder.a("", ""))
            }
            else -> return false
        }
        return false
    }

    /**
     * Types 0 and 1 return fixed keys. For other types, the source-tag group is checked before the
     * sub-type group, so a match on both yields the source-tag key. No match gives a default key.
     */
    private fun trackingKey(): String = when (type) {
        0 -> StringDecoder.a("", "")
        1 -> StringDecoder.a("", "")
        else -> when {
            sourceTag == StringDecoder.a("", "") || sourceTag == StringDecoder.a("", "") ||
                    sourceTag == StringDecoder.a("", "") || sourceTag == StringDecoder.a("", "") ||
                    sourceTag == StringDecoder.a("", "") || sourceTag == StringDecoder.a("", "") -> StringDecoder.a("", "")
            subType == StringDecoder.a("", "") || subType == StringDecoder.a("", "") ||
                    subType == StringDecoder.a("", "") -> StringDecoder.a("", "")
            else -> StringDecoder.a("", "")
        }
    }

    /**
     * Maps the stored region to one of three event names. Any region other than the two listed
     * falls to the default.
     */
    private fun countryKey(): String {
        val region = PrefsManager.getRegionValue(this)
        return when {
            region == StringDecoder.a("", "") -> StringDecoder.a("", "")
            region == StringDecoder.a("", "") -> StringDecoder.a("", "")
            else           -> StringDecoder.a("", "")
        }
    }

    /**
     * Enlarges the monthly price inside the formatted text by 1.5x. For example, if the price
     * occupies positions 5 to 10, only that range grows. If the price is not found, only the font
     * span is applied. An empty price matches at position 0 with zero length.
     */
    private fun setupPriceDisplay() {
        val priceKey = SubscriptionManager.getYear67OffMonthPrice(this) ?: ""
        val fullPrice = getString(2131821025, priceKey)
        val startIdx  = fullPrice.indexOf(priceKey, 0, false)
        val endIdx    = startIdx + priceKey.length

        val spannable = SpannableString(fullPrice.toString())
        val typeface  = ResourcesCompat.getFont(this, R.font.asap_semi_bold)
        // The font span covers the whole text, while the size span covers only the price range.
        spannable.setSpan(CustomTypefaceSpan("", typeface), 0, fullPrice.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        if (startIdx >= 0) {
            spannable.setSpan(RelativeSizeSpan(1.5f), startIdx, endIdx, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        priceTv?.text = spannable

        // Appends the original price followed by ")" and strikes it through. indexOf finds the
        // first match, so if the same text also occurs inside the formatted price part, the strike
        // lands there instead.
        if (isSpecialMode) {
            val price   = getString(2131821056, SubscriptionManager.getYearlyDiscountNoFreeBPrice(this))
            val discount = "${SubscriptionManager.getYearlyOriginFreeBPrice(this)})"
            val full    = price + discount
            val cutIdx  = full.indexOf(discount, 0, false)
            val endCut  = cutIdx + discount.length
            justPriceTv?.text = SpannableString(full).also {
                it.setSpan(StrikethroughSpan(), cutIdx, endCut, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        } else {
            val price   = getString(2131821056, SubscriptionManager.getYear67OffAdPrice(this))
            val discount = "${SubscriptionManager.getYearOriginFreeAdPrice(this)})"
            val full    = price + discount
            val cutIdx  = full.indexOf(discount, 0, false)
            val endCut  = cutIdx + discount.length
            justPriceTv?.text = SpannableString(full).also {
                it.setSpan(StrikethroughSpan(), cutIdx, endCut, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
    }

    /**
     * Newlines are removed before searching, so the span offsets match the displayed text. The
     * terms and privacy strings must appear in the result unchanged, with no newlines of their
     * own.
     */
    private fun setupPrivacyText() {
        val termsUse = getString(2131821549)
        val privacy  = getString(2131821313)
        val fullPrivacy = getString(2131821506, termsUse, privacy)

        val clickText = fullPrivacy.replace("\n", "", false)
        val spannable = SpannableString(clickText)

        val termsStart = clickText.indexOf(termsUse, 0, false)
        val termsEnd   = termsStart + termsUse.length
        val dotStart   = clickText.indexOf(privacy, 0, false)
        val dotEnd     = dotStart + privacy.length

        spannable.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Terms open as their own activity with a slide-in transition.
                    startActivity(Intent(this@SubscribeActivityV2, TermsOfUseActivity::class.java))
                    overridePendingTransition(R.anim.td_slide_in_right, R.anim.td_slide_out_left)
                }
                // Both links are drawn white and underlined, overriding the default link color.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(this@SubscribeActivityV2, R.color.white)
                    ds.isUnderlineText = true
                }
            },
            termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannable.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val context: Context = this@SubscribeActivityV2
                    val title = context.getString(2131821313)
                    // The privacy title comes from the same string used for the link text.
                    DialogHelper.openPolicy(context, title, -1, StringDecoder.a("", ""))
                }
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(this@SubscribeActivityV2, R.color.white)
                    ds.isUnderlineText = true
                }
            },
            dotStart, dotEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        subPrivacy?.text = spannable
        // LinkMovementMethod is what makes the ClickableSpans respond to taps; without it, clicks
        // are not delivered.
        subPrivacy?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Spaces are stripped from the formatted text before searching, so the discount string must
     * contain no spaces to be found. The matching range is then enlarged 1.5x.
     */
    private fun buildSubtitle(): SpannableString {
        val discount = if (isSpecialMode) {
            StringDecoder.a("", "")
        } else {
            StringDecoder.a("", "")
        }
        val raw = getString(2131821310, discount).replace(" ", "", false)
        val spannable = SpannableString(raw)
        val start = raw.indexOf(discount, 0, false)
        spannable.setSpan(RelativeSizeSpan(1.5f), start, start + discount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * Bound to this activity's lifecycle, so it stops when the activity is destroyed.
     */
    private fun observeSubscription() {
        // Both conditions must hold. A true value alone does not close the screen if isPremiumUser
        // returns false.
        SubscriptionManager.getSubscribedLiveData().observe(this) { isActive ->
            if (isActive && SubscriptionManager.isPremiumUser(this)) {
                this.finish()
            }
        }
    }

    /**
     * The only close path, since closeIv is hidden in initData.
     */
    override fun onClose() { this.finish() }

    // ── Dialogs ───────────────────────────────────────────────────────────────
    private fun showNetworkError() {
        // The single button has no listener, so tapping it just dismisses the dialog. Any
        // exception while building or showing the dialog is printed, not thrown.
        try {
            val dialog = DialogBuilder(this)
            dialog.setMessage(2131821558)
            dialog.setPositiveButton(2131821535, null)
            dialog.create().show()
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Shown when Play services is unavailable or isSubscribed is false.
     */
    private fun showNotSubscribedError() {
        try {
            val dialog = DialogBuilder(this)
            dialog.setMessage(2131821207)
            dialog.setPositiveButton(2131821535, null)
            dialog.create().show()
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Shown from the billing onError callback, while the paywall stays open.
     */
    private fun showPurchaseError() {
        try {
            val dialog = DialogBuilder(this)
            dialog.setMessage(2131820982)
            dialog.setPositiveButton(2131821535, null)
            dialog.create().show()
        } catch (e: Exception) { e.printStackTrace() }
    }

    // ── Companion ─────────────────────────────────────────────────────────────
    companion object {
        /**
         * Writes the extras that initData reads back, so the keys and value types on both sides
         * must match. The default index is -1.
         */
        fun start(
            activity: Activity,
            type: Int,
            productId: Long? = null,
            subType: String? = null,
            key: String? = null,
            index: Int = -1
        ) {
            Intent(activity, SubscribeActivityV2::class.java).apply {
                putExtra(StringDecoder.a("", ""), type)
                putExtra(StringDecoder.a("", ""), productId)
                putExtra(StringDecoder.a("", ""), subType)
                putExtra(StringDecoder.a("", ""), key)
                putExtra(StringDecoder.a("", ""), index)
            }.also { activity.startActivity(it) }

            // The bottom slide-in transition is applied right after startActivity.
            activity.overridePendingTransition(R.anim.td_slide_in_bottom, R.anim.td_no_anim)
        }
    }
}
