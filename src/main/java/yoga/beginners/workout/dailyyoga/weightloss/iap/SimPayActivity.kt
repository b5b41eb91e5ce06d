/*
 * Runs a subscription paywall screen. It builds three plan cards chosen by sales channel, keeps
 * the chosen plan type in mSelectType, and rewrites the price and description texts for that type.
 * When the user taps continue, it either starts a store purchase for the matching SKU through
 * IapManager or goes straight to the success path. Every purchase callback funnels into
 * onPurchaseSuccess, which opens LWIndexActivity and finishes only for a premium user. Trial
 * eligibility and restored state are set in onCreate before super.onCreate. Two main-thread
 * handlers and a shimmer animator are cleared in the pause, detach and destroy callbacks.
 */
package yoga.beginners.workout.dailyyoga.weightloss.iap

import app.adapter.PayMonthAdapter2
import ads.AdInitializer as AdsInitializer
import analytics.EventLogger
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseActivity
import app.billing.BillingPriceHelper
import app.billing.FreeTrialFragment
import app.billing.IapReportHelper
import billing.error.BillingError
import com.android.billingclient.api.Purchase
import app.ui.CommentBanner
import app.common.StringDecoder
import config.ConfigInitializer
import crash.CrashInitializer
import app.iap.BillingListener
import app.iap.IapManager
import app.callback3.RecyclerItemListener
import logging.Logger
import app.calendar.PayMonthItem
import push.PushInitializer
import app.settings.AppPrefs
import app.settings.PlayServicesChecker
import app.settings.Prefs
import stats.StatsInitializer
import session.SessionTracker as EventTracker
import com.drakeet.multitype.MultiTypeAdapter
import yoga.beginners.workout.dailyyoga.weightloss.views.ThemedAlertDialogBuilder as AlertBuilder
import app.ui.helpers.LayoutDirectionUtils
import display.ScreenUtils
import app.ui.widgets.VideoViewHolder
import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppSettings
import yoga.beginners.workout.dailyyoga.weightloss.utils.InstallationTokenLogger
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.NetworkUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyMarginsWithOffset

/**
 * The paywall activity. Views are bound in initViews, and init() must run after that because it
 * reads several lateinit views.
 */
class SimPayActivity : BaseActivity() {

    private var viewHolder: VideoViewHolder? = null
    /**
     * Mirrors InstallationTokenLogger.debugEnabled and decides whether the debug shortcut text is
     * shown.
     */
    private var debugEnabled: Boolean = false
    /**
     * Whether the trial flavour of the yearly plan is offered. It is computed once in onCreate,
     * read by updatePlanUi and passed to the trial fragment.
     */
    private var trialEligible: Boolean = false
    /**
     * Set to true just before a purchase flow starts, and cleared by the failure and cancel
     * callbacks through setPurchasing.
     */
    private var purchasing = false
    /**
     * Only carried through the saved-state bundle; nothing else in this class changes it.
     */
    private var isRestoring: Boolean = false
    /**
     * Set once the trial animation container has been shown. It is saved so a recreated activity
     * does not show the trial animation again.
     */
    private var trialShown: Boolean = false
    private var containerScroll: NestedScrollView? = null
    private lateinit var ivClose: ImageView
    private lateinit var clContinueBtn: CardView
    private lateinit var tvTip2: TextView
    private var lyDesc: LinearLayout? = null
    private lateinit var tvDesc: TextView
    private var tvDescBottom: TextView? = null
    private lateinit var tvContinue: TextView
    private lateinit var tvShimmer: ImageView
    private lateinit var space: Space
    private lateinit var rvPrice: RecyclerView
    private lateinit var nestedScrollView: NestedScrollView
    private var clContainer: ConstraintLayout? = null
    private var containerVideoTop: FrameLayout? = null
    private var goPremiumText: TextView? = null // 领取文字
    private var liFreeButton: ConstraintLayout? = null
    private var trialLayout: ConstraintLayout? = null
    private var tvTrialInfo: AppCompatTextView? = null
    private var animContainer: View? = null
    private var debugText: TextView? = null
    private var errorDialog: AlertDialog? = null
    private var mRecyclerAdapter: MultiTypeAdapter? = null
    private var animator: ValueAnimator? = null

    /**
     * Bundle keys for the four saved-state values. restoreState and onSaveInstanceState must use
     * the same keys.
     */
    private val keyPlanType = StringDecoder.decode("", "")
    private val keyWasRestored = StringDecoder.decode("", "")
    private val keyPlanIndex = StringDecoder.decode("", "")
    private val keyTrialShown = StringDecoder.decode("", "")
    /**
     * Carries the delayed close-button reveal and the scrollTask loop. onDetachedFromWindow clears
     * every callback on it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Cleared in onPause and onDestroy.
     */
    private val delayHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Self-reposting runnable, started when the window attaches and removed when it detaches.
     */
    private var scrollTask: ScrollRunnable = ScrollRunnable()
    /**
     * Currently selected plan type, 1 to 6. Types 1–3 belong to the default list and 4–6 to the
     * alternate channel. The default of 2 is the default yearly plan.
     */
    private var mSelectType = 2
    /**
     * Backing list of plan cards. The adapter gets this same list, so in-place isSelected changes
     * show after notifyDataSetChanged.
     */
    private var mListData: MutableList<PayMonthItem> = mutableListOf<PayMonthItem>()
    /**
     * Saved and restored with the instance state only.
     */
    private var planIndex: Int = 1 // 计划选择   月或年或3个月

    private fun init() { // 初始化  plan
        // ConstraintLayout uses 0 for the parent and -1 for unset. In RTL the close button is
        // therefore pinned to the parent's start, otherwise to its end, so it stays on the same
        // visual side.
        val closeParams = ivClose.layoutParams as ConstraintLayout.LayoutParams
        if (LayoutDirectionUtils.isRtl(this)) {
            closeParams.startToStart = 0
            closeParams.endToEnd = -1
        } else {
            closeParams.startToStart = -1
            closeParams.endToEnd = 0
        }
        ivClose.layoutParams = closeParams

        val spaceParams = space.layoutParams as ConstraintLayout.LayoutParams
        mRecyclerAdapter = MultiTypeAdapter()
        // The bias is only stored on the params object here; it takes effect when the params are
        // assigned back to space further down.
        spaceParams.verticalBias = 0.48f

        // Must fill mListData before it is given to the adapter and before the item decoration
        // reads its size.
        loadDataList()

        // plan 点击事件回调
        val itemListener = object : RecyclerItemListener<PayMonthItem> {
            // Taps do nothing here; plan selection is routed through onItemLongClick below.
            override fun onItemClick(item: PayMonthItem, position: Int, view: View) { // 单击
            }

            override fun onItemLongClick(payMonth: PayMonthItem, position: Int) {  // plan 的点击事件回调
                onPlanClicked(payMonth)
            }
        }
        // 初始化设置
        val payAdapter = PayMonthAdapter2(itemListener)
        mRecyclerAdapter?.register(PayMonthItem::class.java, payAdapter) // plan item 注册

        // Hands over the list itself, not a copy, so onPlanClicked can flip flags on the same
        // objects.
        mRecyclerAdapter?.items = mListData
        rvPrice.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                // Spacing is scaled from a 375-unit design width. On a 1080 px screen, 16*1080/375
                // = 46 and 4*1080/375 = 11 (integer division). The first card gets a 46 px left
                // offset, the last card 11 left and 46 right, and middle cards 11 left. With a
                // single card the position-0 branch wins, so it gets no right offset.
                val position: Int = parent.getChildAdapterPosition(view)
                if (position == 0) {
                    outRect.left = ScreenUtils.getScreenWidth(this@SimPayActivity) * 16 / 375
                } else if (position == mListData.size - 1) {
                    outRect.right = ScreenUtils.getScreenWidth(this@SimPayActivity) * 16 / 375
                    outRect.left = ScreenUtils.getScreenWidth(this@SimPayActivity) * 4 / 375
                } else {
                    outRect.left = ScreenUtils.getScreenWidth(this@SimPayActivity) * 4 / 375
                }
            }
        })

        // Starts on the yearly plan of whichever list loadDataList built: 5 for the alternate
        // channel, 2 otherwise.
        val planType = if (isAltChannel()) 5 else 2
        selectPlan(planType)

        space.layoutParams = spaceParams
        val layoutManager: LinearLayoutManager =
            LinearLayoutManager(
                this,
                RecyclerView.HORIZONTAL, false
            )
        rvPrice.setLayoutManager(layoutManager)
        rvPrice.setAdapter(mRecyclerAdapter)
        // Runs after trialEligible is known, because the fragment arguments and the trial-pending
        // check read it.
        addPayFragment()
    }

    private fun selectPlan(type: Int) { //  处理 plan 点击
        // updatePlanUi takes the type as a parameter and does not read mSelectType, so the field
        // can be stored afterwards.
        updatePlanUi(type)
        mSelectType = type
    }

    private fun updatePlanUi(type: Int) { // 更新 plan ui
        // Each call first resets to the plain state: free-trial button hidden, continue text
        // shown, top description hidden, bottom description shown. Only the trial branches of
        // types 2 and 5 swap the two buttons back, and a type outside 1–6 keeps just this reset.
        liFreeButton?.setVisibility(View.GONE)
        tvContinue.setVisibility(View.VISIBLE)
        val params = lyDesc?.layoutParams as ConstraintLayout.LayoutParams?
        tvDesc.setVisibility(View.GONE)
        tvDescBottom?.setVisibility(View.VISIBLE)
        // 手动设置 lyDesc 的高度 大小为20dp
        params?.height = resources.getDimensionPixelSize(R.dimen.dp_20)
        params?.bottomMargin = resources.getDimensionPixelSize(R.dimen.dp_8)
        lyDesc?.layoutParams = params

        when (type) {
            // Monthly default plan: the bottom text combines the monthly price with the
            // cancellation note.
            1 -> {
                tvDesc.text = getString(R.string.cancel_via_google_play)
                tvDescBottom?.text = getString(R.string.pay_desc_month, BillingPriceHelper.getPriceText(this)) + "\n" + getString(R.string.cancel_via_google_play)
                tvContinue.text = getString(R.string.continue_text)
            }

            2 -> { // 年
                val priceText = BillingPriceHelper.getYearOriginFreeAdPrice(this)
                // A trial-eligible user sees the free-trial button instead of continue. The bottom
                // line then reads trial-then-yearly-price in title case; otherwise it shows the
                // plain yearly price.
                if (trialEligible) {
                    liFreeButton?.setVisibility(View.VISIBLE)
                    tvContinue.setVisibility(View.GONE)

                    goPremiumText?.setText(
                        getString(R.string.start_free_trail_day, StringDecoder.decode("", ""))
                    )
                    tvDesc.text = getString(R.string.cancel_via_google_play)

                    if (tvDescBottom != null) {
                        val title = getString(R.string.free_7_days_trial_then_xx_year, priceText)
                        tvDescBottom!!.text = TextFormatter.toTitleCase(title) + "\n" + getString(R.string.cancel_via_google_play)
                    }
                } else {
                    tvContinue.text = getString(R.string.continue_text)
                    tvDesc.text = getString(R.string.cancel_via_google_play)
                    tvDescBottom?.text = getString(R.string.pay_desc_yearly, priceText) + "\n" + getString(R.string.cancel_via_google_play)
                }
            }

            // Quarterly default plan, priced with getRawPrice, the same value its plan card shows.
            3 -> {
                tvDesc.text = getString(R.string.cancel_via_google_play)
                tvDescBottom?.text = getString(R.string.billed_x_every_3_month, BillingPriceHelper.getRawPrice(this)) + "\n" + getString(R.string.cancel_via_google_play)
                tvContinue.text = getString(R.string.continue_text)
            }

            // Types 4–6 repeat 1–3 for the alternate channel, using the B price getters that
            // addAltPlans also uses for the cards.
            4 -> {
                tvDesc.text = getString(R.string.cancel_via_google_play)
                tvDescBottom?.text = getString(R.string.pay_desc_month, BillingPriceHelper.getMonthlyBPrice(this)) + "\n" + getString(R.string.cancel_via_google_play)
                tvContinue.text = getString(R.string.continue_text)
            }

            5 -> { // 年
                val priceText = BillingPriceHelper.getYearlyOriginFreeBPrice(this)
                if (trialEligible) {
                    liFreeButton?.setVisibility(View.VISIBLE)
                    tvContinue.setVisibility(View.GONE)

                    goPremiumText?.setText(
                        getString(R.string.start_free_trail_day, StringDecoder.decode("", ""))
                    )
                    tvDesc.text = getString(R.string.cancel_via_google_play)

                    if (tvDescBottom != null) {
                        val title = getString(R.string.free_7_days_trial_then_xx_year, priceText)
                        tvDescBottom!!.text = TextFormatter.toTitleCase(title) + "\n" + getString(R.string.cancel_via_google_play)
                    }
                } else {
                    tvContinue.text = getString(R.string.continue_text)
                    tvDesc.text = getString(R.string.cancel_via_google_play)
                    tvDescBottom?.text = getString(R.string.pay_desc_yearly, priceText) + "\n" + getString(R.string.cancel_via_google_play)
                }
            }

            6 -> {
                tvDesc.text = getString(R.string.cancel_via_google_play)
                tvDescBottom?.text = getString(R.string.billed_x_every_3_month, BillingPriceHelper.getQuarterlyBPrice(this)) + "\n" + getString(R.string.cancel_via_google_play)
                tvContinue.text = getString(R.string.continue_text)
            }
        }
    }

    private fun isTrialPending(): Boolean {
        // True only while the user can get the trial and its animation has not yet been shown in
        // this activity's saved state.
        return trialEligible && !trialShown
    }

    private fun loadDataList() {
        // Chooses between the 4/5/6 plan set and the 1/2/3 plan set. onCreate and init() make the
        // same isAltChannel check, so the list, the default selection and the trial rule agree.
        if (isAltChannel()) {
            addAltPlans()
        } else {
            addDefaultPlans()
        }
    }

    private fun isAltChannel(): Boolean {
        // A non-empty subscription type stored in AppPrefs decides the channel. The remote-config
        // channel value is consulted only when that preference is empty.
        val subType = AppPrefs.getSubType(this)
        if (!TextUtils.isEmpty(subType)) {
            return subType == StringDecoder.decode("", "")
        }
        val channel = RemoteConfigStore.getChannelValue(this)
        return channel == StringDecoder.decode("", "")
    }

    private fun closeScreen() {
        finish()
    }

    private fun onPlanClicked(item: PayMonthItem) {
        // Clicking the card that is already selected does nothing. Otherwise the plan UI is
        // switched and exactly the cards whose type matches are flagged. Inside this branch
        // !item.isSelected is always true.
        if (!item.isSelected) { // 是否选中
            selectPlan(item.type)
            for (planItem in mListData) {
                if (planItem.type == item.type) {
                    planItem.isSelected = !item.isSelected
                } else {  // 其它未选中条目
                    planItem.isSelected = false
                }
            }
            // The whole list is rebound because both the old and the new selection changed.
            mRecyclerAdapter?.notifyDataSetChanged()
        }
    }

    fun onPurchaseSuccess() { // 购买成功
        Logger.log(StringDecoder.decode("", ""))
        try {
            // Acts only when BillingPriceHelper reports a premium user. Otherwise this returns
            // quietly and the paywall stays open, even when called from the failure or cancel
            // callbacks. Exceptions are printed and dropped.
            if (BillingPriceHelper.isPremiumUser(this)) {
                Logger.log(StringDecoder.decode("", ""))
                // Publishes the subscribed state through the shared LiveData before leaving the
                // screen.
                BillingPriceHelper.getSubscribedLiveData().setValue(true)
                openIndex(true)
                closeScreen()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setPurchasing(purchasing: Boolean) {
        this.purchasing = purchasing
    }

    private fun onPayClicked() {
        // Maps each plan type to its SKU. currentSku and skuToName use the same six-way split. A
        // type outside 1–6 starts nothing.
        when (mSelectType) {
            1 -> startPurchase(StringDecoder.decode("", ""))
            2 -> startPurchase(StringDecoder.decode("", ""))
            3 -> startPurchase(StringDecoder.decode("", ""))
            4 -> startPurchase(StringDecoder.decode("", ""))
            5 -> startPurchase(StringDecoder.decode("", ""))
            6 -> startPurchase(StringDecoder.decode("", ""))
        }
    }

    private fun openIndex(smooth: Boolean) { // 打开首页
        val intent: Intent = Intent(this, LWIndexActivity::class.java)
        // Two boolean extras for the home screen; the second carries the smooth flag.
        intent.putExtra(StringDecoder.decode("", ""), true)
        intent.putExtra(StringDecoder.decode("", ""), smooth)
        startActivity(intent)
        overridePendingTransition(R.anim.td_slide_in_right, R.anim.td_slide_out_left)
    }

    private fun addAltPlans() { // 添加备用渠道数据
        // Alternate-channel cards in display order: monthly (4), yearly (5), quarterly (6). The
        // yearly card sits in the middle and is the one built with both boolean flags true. Each
        // card shows a per-week price, with the full period price in its subtitle.
        val initPrice = BillingPriceHelper.getYearlyOriginFreeBWeekPrice(this)
        val price = BillingPriceHelper.getYearlyOriginFreeBPrice(this)
        mListData.add(
            PayMonthItem(
                4,
                1,
                BillingPriceHelper.getMonthlyBWeekPrice(this),
                getString(R.string.money_per_week, ""),
                false,
                false,
                getString(R.string.mp3_money_per_month, BillingPriceHelper.getMonthlyBPrice(this))
            )
        )
        mListData.add(
            PayMonthItem(
                5,
                12,
                initPrice,
                getString(R.string.money_per_week, ""),
                true,
                true,
                getString(R.string.money_per_year, price)
            )
        )
        mListData.add(
            PayMonthItem(
                6,
                3,
                BillingPriceHelper.getQuarterlyBWeekPrice(this),
                getString(R.string.money_per_week, ""),
                false,
                false,
                getString(R.string.x_per_3_months_gpt, BillingPriceHelper.getQuarterlyBPrice(this))
            )
        )
    }

    private fun addDefaultPlans() { // 添加默认数据
        // Default-channel cards: monthly (1), yearly (2), quarterly (3), with the same layout as
        // addAltPlans but using the non-B price getters.
        val price = BillingPriceHelper.getYearOriginFreeWeekAdPrice(this)
        val originPrice = BillingPriceHelper.getYearOriginFreeAdPrice(this)

        mListData.add(
            PayMonthItem(
                1,
                1,
                BillingPriceHelper.getMonthWeekAdPrice(this),
                getString(R.string.money_per_week, ""),
                false,
                false,
                getString(R.string.mp3_money_per_month, BillingPriceHelper.getPriceText(this))
            )
        )

        mListData.add(
            PayMonthItem(
                2,
                12,
                price,
                getString(R.string.money_per_week, ""),
                true,
                true,
                getString(R.string.money_per_year, originPrice)
            )
        )
        mListData.add(
            PayMonthItem(
                3,
                3,
                BillingPriceHelper.getQuarterlyWeekAdPrice(this),
                getString(R.string.money_per_week, ""),
                false,
                false,
                getString(R.string.x_per_3_months_gpt, BillingPriceHelper.getRawPrice(this))
            )
        )
    }

    // 事件上报用的名称
    private fun skuToName(sku: String): String {
        // Readable plan name used in event labels. An unknown SKU yields an empty string, so the
        // label starts with just the suffix text.
        var skuName = ""
        when (sku) {
            StringDecoder.decode("", "") -> {
                skuName = StringDecoder.decode("", "")
            }
            StringDecoder.decode("", "") -> {
                skuName = StringDecoder.decode("", "")
            }
            StringDecoder.decode("", "") -> {
                skuName = StringDecoder.decode("", "")
            }
            StringDecoder.decode("", "") -> {
                skuName = StringDecoder.decode("", "")
            }
            StringDecoder.decode("", "") -> {
                skuName = StringDecoder.decode("", "")
            }
            StringDecoder.decode("", "") -> {
                skuName = StringDecoder.decode("", "")
            }
        }
        return skuName
    }

    private fun currentSku(): String {
        // Reads mSelectType when called. In onSuccess it is evaluated at callback time, so it
        // reflects the selection at that moment, not necessarily the SKU that was bought.
        var sku = ""
        when (mSelectType) {
            1 -> sku = StringDecoder.decode("", "")
            2 -> sku = StringDecoder.decode("", "")
            3 -> sku = StringDecoder.decode("", "")
            4 -> sku = StringDecoder.decode("", "")
            5 -> sku = StringDecoder.decode("", "")
            6 -> sku = StringDecoder.decode("", "")
        }
        return sku
    }

    private fun startPurchase(sku: String) {
        // Order of checks: tracking and config setup, then network, then Play services together
        // with BillingPriceHelper.isSubscribed. Each failed check logs an event, shows its own
        // dialog and returns before purchasing is set.
        EventTracker.track(this)
        ConfigInitializer.init(this)
        Logger.log("调用 startSub:" + sku)
        if (!NetworkUtils.isNetworkConnected(this)) {
            EventLogger.logEvent(
                this, StringDecoder.decode("", ""),
                skuToName(sku) + " Network Error"
            )
            showNetworkError()
            return
        }
        if (!PlayServicesChecker.getInstance().isPlayServicesAvailable(this) || !BillingPriceHelper.isSubscribed) {
            EventLogger.logEvent(
                this, StringDecoder.decode("", ""),
                skuToName(sku) + " google play no exist"
            )
            Logger.log(
                "没有GoogleService " + BillingPriceHelper.isSubscribed + ", " +
                        PlayServicesChecker.getInstance().isPlayServicesAvailable(this)
            )
            showGooglePlayMissing()
            return
        }
        // From here the billing flow owns the outcome; each callback below ends the attempt in its
        // own way.
        purchasing = true
        IapManager.getInstance().purchaseBySku(this, sku,
            object : BillingListener {
                // An item already owned goes to the success path, which still requires
                // isPremiumUser before leaving the screen.
                override fun onItemAlreadyOwned() {
                    Logger.log(
                        "调用startSub:" + sku + " 付费,已经购买过"
                    )
                    this@SimPayActivity.onPurchaseSuccess()
                }

                override fun onSuccess(purchases: List<Purchase>?) {
                    // Reports the purchase in three ways before onPurchaseSuccess, so the reports
                    // are made even if that method then finishes the activity.
                    IapReportHelper.reportPayInfoInBackground(
                        this@SimPayActivity,
                        currentSku(),
                        sku,
                        purchases
                    )
                    // 上传购买
                    IapReportHelper.reportLatestPurchase(
                        purchases,
                        sku,
                        StringDecoder.decode("", "")
                    )
                    IapReportHelper.reportPurchase(
                        StringDecoder.decode("", ""), purchases, sku
                    )
                    Logger.log(
                        "调用startSub:" + sku + " 付费,付费成功"
                    )
                    this@SimPayActivity.onPurchaseSuccess()
                }

                override fun onFailed(msg: String?) {
                    // When AppSettings.hasSeenIntro is set, a failure also takes the success path.
                    // The premium check inside it decides whether the screen actually closes.
                    if (AppSettings.hasSeenIntro) {
                        this@SimPayActivity.onPurchaseSuccess()
                    }
                    // 购买失败
                    setPurchasing(false)
                    Logger.log(
                        "调用startSub:" + sku + " 付费,onPurchaseFail: " + msg
                    )
                }

                // Cancel is handled like onFailed: success path under the same flag, then
                // purchasing is cleared.
                override fun onCancel() {
                    if (AppSettings.hasSeenIntro) {
                        this@SimPayActivity.onPurchaseSuccess()
                    }
                    setPurchasing(false)
                    Logger.log("调用startSub:" + sku + "")
                }

                // Shows the payment-unavailable dialog and logs the error. purchasing is left as
                // it was.
                override fun onError(error: BillingError) {
                    showPayUnavailable()
                    EventLogger.logEvent(
                        this@SimPayActivity, StringDecoder.decode("", ""),
                        skuToName(sku) + " Pay onError " + error
                    )
                    Logger.log("调用startSub:" + sku + "" + error)
                }
            })
    }

    companion object {}

    override fun getLayoutId(): Int {
        return R.layout.activity_pay
    }

    inner class ScrollRunnable : Runnable {

        /**
         * Each run only reposts itself after 2000 ms. The loop continues until
         * onDetachedFromWindow removes it.
         */
        override fun run() {
            mainHandler.postDelayed(scrollTask, 2000L)
        }
    }

    private fun setupDebugButton() {
        // The tap opens the home screen without any purchase.
        debugEnabled = InstallationTokenLogger.debugEnabled
        debugText?.setVisibility(if (debugEnabled) View.VISIBLE else View.GONE)
        debugText?.setOnClickListener {
            fun onDebugClick(activity: SimPayActivity, view: View) {
                activity.openIndex(true)
            }
            onDebugClick(this, it)
        }
    }

    private fun addPayFragment(): Boolean {
        // Returns false when the layout has no animation container. Otherwise the result is
        // trialEligible, not whether the animation was shown.
        if (findViewById<View>(R.id.fl_pay_anim_container) == null) {
            return false
        }
        val fragment: Fragment = FreeTrialFragment()
        val args = Bundle()
        args.putBoolean(StringDecoder.decode("", ""), trialEligible)
        fragment.arguments = args
        // The first time a trial is pending, the container is shown and trialShown is set. In
        // every other case the page scrolls to the bottom instead. handleBack ignores back presses
        // while the container is visible, and hideAnimAndScroll hides it again.
        if (isTrialPending()) {
            trialShown = true
            animContainer?.visibility = View.VISIBLE
        } else {
            scrollToBottom()
        }
        val transaction = supportFragmentManager.beginTransaction()
        // replace means a fragment already in the container is swapped out rather than stacked.
        transaction.replace(R.id.fl_pay_anim_container, fragment, StringDecoder.decode("", ""))
        transaction.commit()
        return trialEligible
    }

    private fun scrollToBottom() {
        // Waits for the next layout pass so both heights are measured. Example: content 2400 px in
        // a 1600 px viewport gives h = 800, animated over 1000 ms. Content shorter than the
        // viewport gives a negative h. The listener removes itself, so it fires once per call.
        nestedScrollView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // 滚动容器到底部
                val h = nestedScrollView.getChildAt(0).height -
                    nestedScrollView.height
                ObjectAnimator.ofInt(
                    nestedScrollView, StringDecoder.decode("", ""), *intArrayOf(h)
                ).setDuration(1000).start()
                // 移除监听器
                nestedScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Drops anything still queued on delayHandler when the screen leaves the foreground.
        delayHandler.removeCallbacksAndMessages(null)
    }

    override fun initListeners() {
    }

    override fun initData() {
    }

    override fun isImmersive(): Boolean {
        return false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Starts the scrollTask loop once the window is attached.
        mainHandler.postDelayed(scrollTask, 2000L)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mainHandler.removeCallbacks(scrollTask)
        // Clears every mainHandler callback, including a close-button reveal that has not run yet,
        // and stops the shimmer.
        mainHandler.removeCallbacksAndMessages(null)
        animator?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        delayHandler.removeCallbacksAndMessages(null)
    }

    fun hideAnimAndScroll() {
        fun hideAnimAndScroll(activity: SimPayActivity) {
            // Public path for hiding the trial animation container. Hiding it re-enables back
            // navigation and scrolls to the bottom.
            activity.animContainer?.visibility = View.GONE
            activity.scrollToBottom()
        }
        hideAnimAndScroll(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 得到试用用户
        trialEligible = if (InstallationTokenLogger.debugEnabled && AppPrefs.isDebugEnabled(this)) {
            Prefs.getBoolean2(this, StringDecoder.decode("", ""), true)
        } else if (isAltChannel()) {
            BillingPriceHelper.isPurchased(this)
        } else {
            BillingPriceHelper.hasTrialOffer(this)
        }
        restoreState(savedInstanceState)
        super.onCreate(savedInstanceState)
        CrashInitializer.init(this)
        PushInitializer.init(this)
    }

    override fun handleBack() {
        // Back is swallowed while the trial animation container is visible; otherwise the screen
        // just finishes.
        if (animContainer != null && animContainer!!.visibility == View.VISIBLE) {
            return
        }
        closeScreen()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Restarted on every focus gain. By then the button and shimmer widths are measured,
            // and startShimmer cancels any earlier animator first.
            startShimmer()
        }
    }

    override fun initViews() {
        StatsInitializer.init(this)
        AdsInitializer.init(this)

        this.ivClose = findViewById(R.id.iv_pay_close)
        this.clContinueBtn = findViewById(R.id.cl_pay_continue_layout)
        this.tvTip2 = findViewById(R.id.tv_pay_tips2)
        this.lyDesc = findViewById(R.id.ly_pay_desc)
        this.tvDesc = findViewById(R.id.tv_pay_desc)
        this.tvDescBottom = findViewById(R.id.tv_pay_desc_bottom)
        this.tvContinue = findViewById(R.id.tv_pay_continue_text)
        this.tvShimmer = findViewById(R.id.tv_shimmer)
        this.space = findViewById(R.id.space)
        this.rvPrice = findViewById(R.id.rv_price)
        this.nestedScrollView = findViewById(R.id.nestedScrollView)
        this.clContainer = findViewById(R.id.cl_container)
        this.liFreeButton = findViewById(R.id.li_free_button)
        this.goPremiumText = findViewById(R.id.go_premium)
        this.containerVideoTop = findViewById(R.id.container_pay_top)
        this.trialLayout = findViewById(R.id.free_trail_layout)
        this.tvTrialInfo = findViewById(R.id.free_trail_text)
        this.animContainer = findViewById<View>(R.id.fl_pay_anim_container)
        this.containerScroll = findViewById(R.id.container_scroll_view)
        this.debugText = findViewById(R.id.tv_debug)

        // A remote timeout of zero or less shows the close button at once. A positive value hides
        // it and reveals it after that many milliseconds via mainHandler.
        val closeDelay = RemoteConfigStore.getTimeoutMillis(this)
        if (closeDelay <= 0) {
            ivClose.visibility = View.VISIBLE
        } else {
            ivClose.visibility = View.GONE
            mainHandler.postDelayed(Runnable {
                ivClose.visibility = View.VISIBLE
            }, closeDelay)
        }

        // Limits the continue text to one line for one specific locale.
        if (StringDecoder.decode("", "") == LocaleHelper.getLanguage(this)) {
            tvContinue.maxLines = 1
        }
        ivClose.applyMarginsWithOffset(ScreenUtils.dpToPx(this, 8f).toFloat())

        val commentContents: Array<String> = resources.getStringArray(R.array.comment_content)
        val commentUsernames: Array<String> = resources.getStringArray(R.array.comment_username)

        val items = mutableListOf<CommentBanner.CommentItem>()
        // Pairs reviews and usernames by index. The username array must have at least as many
        // entries as the content array.
        for (i in commentContents.indices) {
            val content = commentContents[i]
            val username = commentUsernames[i]
            items.add(CommentBanner.CommentItem(content, username))
        }
        val settingRate = CommentBanner(this, items)
        settingRate.show()

        clContinueBtn.setBackgroundResource(R.drawable.bg_btn_guide)
        if (containerVideoTop != null) {
            // The video helper is created only when the top container exists; setupVideo is
            // skipped through the safe call otherwise.
            viewHolder = VideoViewHolder(containerVideoTop!!)
        }
        viewHolder?.setupVideo()

        val tip3Text: String = getString(R.string.change_starts_now_gpt) // 获取翻译的文本
        // 获取第二个空格的位置
        val firstIndex = tip3Text.indexOf(" ") // 第一个空格
        // Breaks the tip after its second word. "Your change starts now" becomes "Your
        // change\nstarts now". With fewer than two spaces both searches return -1 and the text is
        // kept unchanged.
        val secondIndex = tip3Text.indexOf(" ", firstIndex + 1) // 第二个空格

        val tip3Formatted = if (secondIndex != -1) {
            val part1 = tip3Text.substring(0, secondIndex)
            val part2 = tip3Text.substring(secondIndex + 1)
            val newText = "$part1\n$part2"
            newText
        } else {
            tip3Text
        }
        // 赋值给 tvTip2
        tvTip2.text = tip3Formatted

        // Must follow the view bindings above, since init() reads lateinit views.
        init()
        clContinueBtn.setOnClickListener {
            fun onContinueClick(activity: SimPayActivity, view: View) {
                // With notificationsOn, the tap skips billing: it sets hasSeenIntro to true (which
                // makes later failures and cancels take the success path) and calls
                // onPurchaseSuccess directly. Otherwise it starts the purchase for the selected
                // plan.
                if (AppSettings.notificationsOn) {
                    AppSettings.hasSeenIntro = AppSettings.notificationsOn
                    activity.onPurchaseSuccess()
                } else {
                    activity.onPayClicked()
                }
            }

            onContinueClick(this, it)
        }

        ivClose.setOnClickListener {
            fun onCloseClick(activity: SimPayActivity, view: View) {
                activity.closeScreen()
            }
            onCloseClick(this, it)
        }

        setupDebugButton()
    }

    private fun startShimmer() {
        animator?.cancel()
        // 创建属性动画，从左到右移动
        animator = ValueAnimator.ofFloat(0f, clContinueBtn.width.toFloat() + tvShimmer.width)
        animator?.addUpdateListener {
            fun updateShimmer(activity: SimPayActivity, animitor: ValueAnimator) {
                activity.tvShimmer
                // 获取动画值
                val value = animitor.animatedValue as Float
                // 设置平移变换
                activity.tvShimmer.translationX = value
            }

            updateShimmer(this, it)
        }
        animator?.duration = 2000
        animator?.repeatCount = ValueAnimator.INFINITE // 无限重复
        animator?.repeatMode =
            ValueAnimator.RESTART // 设置重复模式，可以选择 RESTART（重新开始）或 REVERSE（反转）
        animator?.start()
    }

    private fun showNetworkError() {
        try {
            // Any exception while building or showing the dialog is printed and dropped.
            val builder = AlertBuilder(this)
            builder.setMessage(R.string.toast_network_error)
            builder.setPositiveButton(R.string.td_OK, null)
            builder.create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showGooglePlayMissing() {
        try {
            val builder = AlertBuilder(this)
            builder.setMessage(R.string.no_google_play_des)
            builder.setPositiveButton(R.string.td_OK, null)
            // Keeps the dialog in errorDialog, replacing any earlier reference. showPayUnavailable
            // does the same.
            errorDialog = builder.create()
            errorDialog?.show()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun showPayUnavailable() {
        try {
            val builder = AlertBuilder(this)
            builder.setMessage(R.string.google_pay_unable_now)
            builder.setPositiveButton(R.string.td_OK, null)
            errorDialog = builder.create()
            errorDialog?.show()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun restoreState(savedInstanceState: Bundle?) {
        // Nothing to restore on a first launch. The defaults match the field initializers. init()
        // later calls selectPlan, which writes mSelectType again.
        if (savedInstanceState == null) {
            return
        }
        mSelectType = savedInstanceState.getInt(keyPlanType, 2)
        isRestoring = savedInstanceState.getBoolean(keyWasRestored, false)
        planIndex = savedInstanceState.getInt(keyPlanIndex, 1)
        trialShown = savedInstanceState.getBoolean(keyTrialShown, false)
    }

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the same four keys that restoreState reads.
        outState.putInt(keyPlanType, mSelectType)
        outState.putBoolean(keyWasRestored, isRestoring)
        outState.putInt(keyPlanIndex, planIndex)
        outState.putBoolean(keyTrialShown, trialShown)
    }
}
