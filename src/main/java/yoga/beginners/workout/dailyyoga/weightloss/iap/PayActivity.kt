/*
 * Runs a subscription paywall: it builds three plan cards from cached billing prices, keeps the
 * chosen plan type in planType, and on the continue tap buys the matching SKU through IapManager.
 * Whether the screen uses the review layout or the default layout, and which of two price sets is
 * used, changes the card texts, where close and back lead, and which analytics are sent.
 * Separately, a timer on timeoutHandler, the onResume elapsed-time check and failed or cancelled
 * purchases all call showPayIfAllowed, which replaces this screen with RetainPayActivity. onCreate
 * must set isReviewLayout and hasFreeTrial before super.onCreate, and init must run after the
 * views are bound.
 */
package yoga.beginners.workout.dailyyoga.weightloss.iap

import com.drakeet.multitype.MultiTypeAdapter
import app.adapter.PayMonthAdapter2
import analytics.EventLogger
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.widgets.VideoViewHolder
import base.BaseActivity
import billing.BillingStorage
import app.callback3.RecyclerItemListener
import com.android.billingclient.api.Purchase
import app.ui.CommentBanner
import config.ConfigInitializer
import yoga.beginners.workout.dailyyoga.weightloss.views.ThemedAlertDialogBuilder as AlertBuilder
import display.ScreenUtils
import billing.error.BillingError
import launch.LaunchTracker
import app.ui.helpers.LayoutDirectionUtils
import logging.Logger
import app.calendar.PayMonthItem
import monitor.LifecycleTracker as ScreenMonitor
import app.billing.BillingPriceHelper
import app.billing.FreeTrialFragment
import app.billing.IapReportHelper
import app.iap.BillingListener
import app.iap.IapManager
import push.PushInitializer
import session.SessionTracker as ScreenTracker
import session.SessionInitializer
import app.settings.AppPrefs
import app.settings.PlayServicesChecker
import app.settings.Prefs
import app.state.AppState
import app.common.StringDecoder
import tracking.Analytics
import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.LotteryActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.PlanActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.ActivityStack
import yoga.beginners.workout.dailyyoga.weightloss.guide.guidea.GuidePlanGeneratingActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guidea.GuideRelatedStatementActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsTracker
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppSettings
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.InstallationTokenLogger
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.NAVIGATION_TYPE
import yoga.beginners.workout.dailyyoga.weightloss.utils.NetworkUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore
import yoga.beginners.workout.dailyyoga.weightloss.utils.RetentionTracker
import yoga.beginners.workout.dailyyoga.weightloss.utils.SYSTEM_AND_IME_TYPES
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyPaddingWithBlock
import yoga.beginners.workout.dailyyoga.weightloss.utils.toTitleCase

class PayActivity : BaseActivity() {

    companion object {
        /**
         * Delay in milliseconds (2000, two seconds) between posts of popupTask on mainHandler,
         * used by onAttachedToWindow and by PopupTask itself.
         */
        private const val TIMEOUT_POPUP: Long = 2000

        /**
         * Starts the screen with the hide flag and the rule id. A null ruleId is stored as the Int
         * -1 and a real one as a Long; getLongExtra on an Int extra returns its default, so a
         * reader that uses a default of -1L sees -1 for null either way.
         */
        fun launch(
            context: Context,
            ruleId: Long?,
            hide: Boolean = false
        ) {
            context.startActivity(
                Intent(context, PayActivity::class.java).apply {
                    putExtra(StringDecoder.decode("",""), hide)
                    if (ruleId == null) {
                        putExtra(StringDecoder.decode("",""), -1)
                    } else {
                        putExtra(StringDecoder.decode("",""), ruleId)
                    }
                    // This runs only when both debug switches are on, the screen is not hidden and
                    // the stored debug flag is true. It clears the retain-shown flag and the mute
                    // state, sets the pay reset flag and zeroes the last pay time.
                    if (InstallationTokenLogger.debugEnabled && AppPrefs.isDebugEnabled(context) && !hide && Prefs.getBoolean2(context, StringDecoder.decode("",""), false)) {
                        RetainPayActivity.setRetainShown(false)
                        AppState.getInstance().setMuted(false)
                        AppPrefs.setPayResetFlag(context, true)
                        AppPrefs.setLastPayTime(context, 0L)
                    }
                }
            )
        }
    }

    /**
     * Bundle keys shared by onSaveInstanceState and restoreState; both must use the same key or
     * the restored value falls back to its default.
     */
    private val planKeyName = StringDecoder.decode("","")
    private val retainKeyName = StringDecoder.decode("","")
    private val extraKeyName = StringDecoder.decode("","")
    private val entryKeyName = StringDecoder.decode("","")
    private val paidKeyName = StringDecoder.decode("","")

    /**
     * Both handlers post to the main looper. mainHandler carries the delayed close-button reveal
     * and popupTask; timeoutHandler carries only the redirects to RetainPayActivity. Keeping them
     * apart lets onPause, onDestroy and showPayIfAllowed drop pending redirects without cancelling
     * the other posts.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val timeoutHandler = Handler(Looper.getMainLooper())
    private val popupTask = PopupTask()

    /**
     * Current plan type, 1 to 6, written by updatePriceDisplay and read by getPlanSku and every
     * tag helper. Types 1 to 3 belong to the default price set and 4 to 6 to the other set; 2 and
     * 5 are the cards built from the year prices.
     */
    private var planType = 2
    /**
     * Assigned in onCreate from RemoteConfigStore.isDebugEnabled before super.onCreate. It picks
     * the layout and switches card texts, close and back routing, scrolling and analytics
     * throughout.
     */
    private var isReviewLayout = true
    /**
     * Set in onCreate. It decides whether the year cards show trial wording, whether the trial
     * animation can show, and it is the value that tryShowTrialPay returns.
     */
    private var hasFreeTrial = false
    /**
     * Refreshed by readIntentExtras from AppPrefs.hasShownHolidayDialog. Both showPayIfAllowed and
     * canShowPayAnim require it to be true.
     */
    private var payEnabled = true
    /**
     * True from the start of a purchaseBySku call until goToHomeOrRetry(false). While it is true,
     * showPayOnTimeout does nothing, so no redirect fires over the billing flow.
     */
    private var purchasing = false
    /**
     * Only restoreState ever sets this. When it is restored as true, onCreate goes straight to
     * RetainPayActivity and onResume skips its timing check.
     */
    private var shouldRetainOnCreate = false
    /**
     * Set once the trial animation container is shown and saved across recreation, so
     * canShowPayAnim stays false after a restore.
     */
    private var payShown = false
    /**
     * Recorded only on the first onResume, because later resumes take the other branch. Each later
     * resume measures elapsed time from this first value.
     */
    private var lastResumeTime = 0L
    /**
     * List position of the selected card, 0 to 2, in the order the build methods add cards. The
     * default 1 selects the second card, and the value is saved across recreation.
     */
    private var selectedIndex = 1
    private lateinit var payAnimFragment: FreeTrialFragment
    private var bannerAnimator: VideoViewHolder? = null
    private var shimmerAnimator: ValueAnimator? = null
    /**
     * Posted on timeoutHandler by initData; when it runs, it tries the timeout redirect.
     */
    private var showRunnable: Runnable = Runnable { showPayOnTimeout() }
    /**
     * Backing list of priceAdapter, which receives this same list object. selectPriceItem edits
     * the flags in place and then notifies the adapter.
     */
    private val priceItems = mutableListOf<PayMonthItem>()
    /**
     * Entry value passed to RetainPayActivity: 1 when the redirect comes from a timeout or resume,
     * 2 after a failed or cancelled purchase.
     */
    private var entryType = 1
    private var fromIntent = false

    private var animContainer: View? = null
    private var freeTrialText: AppCompatTextView? = null
    private var freeTrialLayout: ConstraintLayout? = null
    private var freeButtonLayout: ConstraintLayout? = null
    private var goPremiumText: TextView? = null
    private var topContainer: FrameLayout? = null
    private var containerLayout: ConstraintLayout? = null
    private lateinit var nestedScroll: NestedScrollView
    private lateinit var priceList: RecyclerView
    private lateinit var spaceView: Space
    private lateinit var shimmerView: ImageView
    private lateinit var continueText: TextView
    private var descBottomText: TextView? = null
    private lateinit var descText: TextView
    private var descLayout: LinearLayout? = null
    private lateinit var continueLayout: CardView
    private lateinit var closeButton: ImageView
    private lateinit var tipsText: TextView
    private var containerScrollView: NestedScrollView? = null
    private var errorDialog: AlertDialog? = null

    private var priceAdapter: MultiTypeAdapter? = null

    /**
     * Returns early when the tapped card is already selected. Otherwise updatePriceDisplay
     * switches the texts and planType first. Then only entries of the same type are marked
     * selected; item.isSelected is false here, so its negation is true. For example, picking type
     * 3 in [1 selected, 2, 3] gives [1, 2, 3 selected]. notifyDataSetChanged redraws every card
     * because the selection can move to any position.
     */
    private fun selectPriceItem(item: PayMonthItem) {
        if (item.isSelected) return
        updatePriceDisplay(item.type)
        for (entry in priceItems) {
            if (entry.type == item.type) {
                entry.isSelected = !item.isSelected
            } else {
                entry.isSelected = false
            }
        }
        priceAdapter?.notifyDataSetChanged()
    }

    // Re-posts itself on the main handler while the window is attached.
    inner class PopupTask : Runnable {
        override fun run() {
            mainHandler.postDelayed(popupTask, TIMEOUT_POPUP)
        }
    }

    /**
     * Binds the views. Fields typed nullable are used only through safe calls, so a layout without
     * those ids leaves them null. The lateinit fields are later used without checks, so their ids
     * must exist in whichever layout getLayoutId chose.
     */
    override fun initViews() {
        ScreenTracker.init(this)
        ScreenMonitor.init(this)
        closeButton = findViewById(R.id.iv_pay_close)
        continueLayout = findViewById(R.id.cl_pay_continue_layout)
        tipsText = findViewById(R.id.tv_pay_tips2)
        descLayout = findViewById(R.id.ly_pay_desc)
        descText = findViewById(R.id.tv_pay_desc)
        descBottomText = findViewById(R.id.tv_pay_desc_bottom)
        continueText = findViewById(R.id.tv_pay_continue_text)
        shimmerView = findViewById(R.id.tv_shimmer)
        spaceView = findViewById(R.id.space)
        priceList = findViewById(R.id.rv_price)
        nestedScroll = findViewById(R.id.nestedScrollView)
        containerLayout = findViewById(R.id.cl_container)
        freeButtonLayout = findViewById(R.id.li_free_button)
        goPremiumText = findViewById(R.id.go_premium)
        topContainer = findViewById(R.id.container_pay_top)
        freeTrialLayout = findViewById(R.id.free_trail_layout)
        freeTrialText = findViewById(R.id.free_trail_text)
        animContainer = findViewById(R.id.fl_pay_anim_container)
        containerScrollView = findViewById(R.id.container_scroll_view)
    }

    override fun getThemeStyle(): Int = NAVIGATION_TYPE

    /**
     * Calls readIntentExtras before choosing the layout. The choice itself depends on
     * isReviewLayout, which onCreate assigns before super.onCreate.
     */
    override fun getLayoutId(): Int {
        readIntentExtras()
        return if (isReviewLayout) R.layout.activity_pay_review else R.layout.activity_pay
    }

    override fun isImmersive(): Boolean = false

    override fun getPageName(): String = StringDecoder.decode("","")

    /**
     * Sets up the close button timing, the comment banner, the video header and the tips text,
     * then runs init. It wires the continue and close buttons and finally arms the timeout
     * redirect.
     */
    override fun initData() {
        val timeoutMs = RemoteConfigStore.getTimeoutMillis(this)
        // With a positive remote timeout outside the review layout, the close button starts hidden
        // and reappears through mainHandler; for example, 3000 shows it after three seconds. A
        // zero or negative timeout, or the review layout, shows it at once.
        if (timeoutMs > 0L && !isReviewLayout) {
            closeButton.visibility = View.GONE
            mainHandler.postDelayed({ closeButton.visibility = View.VISIBLE }, timeoutMs)
        } else {
            closeButton.visibility = View.VISIBLE
        }
        // For the single language whose code matches the decoded value, the continue text is
        // limited to one line.
        if (StringDecoder.decode("","") == LocaleHelper.getLanguage(this)) {
            continueText.maxLines = 1
        }
        // Comment texts and author names are paired by index. The author array must have at least
        // as many entries as the comment array, or authors[index] throws.
        val comments = resources.getStringArray(R.array.comment_content)
        val authors = resources.getStringArray(R.array.comment_username)
        val commentList = mutableListOf<CommentBanner.CommentItem>()
        for (index in comments.indices) {
            val content = comments[index]
            val author = authors[index]
            commentList.add(CommentBanner.CommentItem(content, author))
        }
        CommentBanner(this, commentList).show()
        continueLayout.setBackgroundResource(R.drawable.bg_btn_guide)
        // The video holder is created only when the layout has the top container; otherwise
        // bannerAnimator stays null and setupVideo is skipped.
        val topBox = topContainer
        if (topBox != null) {
            bannerAnimator = VideoViewHolder(topBox)
        }
        bannerAnimator?.setupVideo()
        // Breaks the tips text at its second space. For "A B C D", the first space is at index 1
        // and the second at index 3, giving "A B\nC D". With one space or none, the second search
        // returns -1 and the text is left unchanged.
        var tipsContent = getString(R.string.change_starts_now_gpt)
        var spaceIndex = tipsContent.indexOf(" ")
        spaceIndex = tipsContent.indexOf(" ", spaceIndex + 1)
        if (spaceIndex != -1) {
            val firstLine = tipsContent.substring(0, spaceIndex)
            val secondLine = tipsContent.substring(spaceIndex + 1)
            tipsContent = firstLine + "\n" + secondLine
        }
        tipsText.text = tipsContent
        // init needs the views bound and is where the price list, selection and first display are
        // set up.
        init()
        val activityRef = this
        // When AppSettings.notificationsOn is true, hasSeenIntro is set to true and
        // completePurchase is tried without any billing call. Otherwise getPlanSku starts the
        // subscription as a side effect before any click event is logged. For a type outside 1 to
        // 6 it returns an empty SKU, which skips the first SKU report, but logSkuEventFromPurchase
        // still receives it.
        continueLayout.setOnClickListener { clickedView ->
            if (AppSettings.notificationsOn) {
                AppSettings.hasSeenIntro = AppSettings.notificationsOn
                activityRef.completePurchase()
                return@setOnClickListener
            }
            val skuUuid = activityRef.getPlanSku()
            if (!TextUtils.isEmpty(skuUuid)) {
                IapReportHelper.logSkuEventFromSource(StringDecoder.decode("",""), skuUuid)
            }
            AnalyticsLogger.logStringEvent(activityRef, StringDecoder.decode("",""), "iap_click_" + activityRef.getPlanTag())
            EventLogger.log(activityRef, activityRef.getChannelTag(), activityRef.getPlanEventTag() + "click")
            EventLogger2.logGroupTen(activityRef.getPlanEventTag() + "click")
            EventLogger2.logGroupTen(StringDecoder.decode("",""))
            EventLogger2.logGroupOne(activityRef.getPlanEventTag() + "click")
            AnalyticsTracker.logEventWithValue(activityRef, StringDecoder.decode("",""), StringDecoder.decode("",""), activityRef.getPlanEventTag() + "click")
            AnalyticsTracker.logEventWithValue(activityRef, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""))
            IapReportHelper.logSkuEventFromPurchase(StringDecoder.decode("",""), skuUuid)
            AnalyticsLogger.logStringEvent(activityRef, StringDecoder.decode("",""), StringDecoder.decode("",""))
        }
        // Logs the close click, then routes by remote config. The first two branches open a guide
        // screen without finishing this one; in those same cases this activity is registered in
        // ActivityStack. Outside the review layout it opens the lottery screen; in the review
        // layout it goes home through finishWithGuide.
        closeButton.setOnClickListener { clickedView ->
            EventLogger.log(activityRef, activityRef.getChannelTag(), StringDecoder.decode("",""))
            AnalyticsTracker.logEventWithValue(activityRef, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""))
            if (RemoteConfigStore.isLanguageSecondary(activityRef)) {
                activityRef.startActivity(Intent(activityRef, GuideRelatedStatementActivity::class.java))
                activityRef.overridePendingTransition(R.anim.td_slide_in_right, R.anim.td_slide_out_left)
            } else if (RemoteConfigStore.isPrimaryChannel(activityRef)) {
                activityRef.startActivity(Intent(activityRef, GuidePlanGeneratingActivity::class.java))
                activityRef.overridePendingTransition(R.anim.td_slide_in_right, R.anim.td_slide_out_left)
            } else if (!activityRef.isReviewLayout) {
                activityRef.openLottery()
            } else {
                activityRef.finishWithGuide()
            }
        }
        // Redirect delay: 10 seconds for the two guide variants and 15 seconds otherwise. The post
        // is removed by onPause, by onDestroy and whenever showPayIfAllowed passes its first
        // check.
        if (RemoteConfigStore.isLanguageSecondary(activityRef) || RemoteConfigStore.isPrimaryChannel(activityRef)) {
            timeoutHandler.postDelayed(showRunnable, 10000L)
        } else {
            timeoutHandler.postDelayed(showRunnable, 15000L)
        }
    }

    /**
     * Back is ignored while the trial animation container is visible. Otherwise it routes exactly
     * like the close button, but without the close-click analytics.
     */
    override fun onBackAction() {
        val animView = animContainer
        if (animView != null && animView.visibility == View.VISIBLE) {
            return
        }
        if (RemoteConfigStore.isLanguageSecondary(this)) {
            startActivity(Intent(this, GuideRelatedStatementActivity::class.java))
            overridePendingTransition(R.anim.td_slide_in_right, R.anim.td_slide_out_left)
        } else if (RemoteConfigStore.isPrimaryChannel(this)) {
            startActivity(Intent(this, GuidePlanGeneratingActivity::class.java))
            overridePendingTransition(R.anim.td_slide_in_right, R.anim.td_slide_out_left)
        } else if (!isReviewLayout) {
            openLottery()
        } else {
            finishWithGuide()
        }
    }

    override fun initListeners() {
        closeButton.applyPaddingWithBlock(SYSTEM_AND_IME_TYPES) { view, insets ->
            val layoutParams = view.layoutParams as? ConstraintLayout.LayoutParams
            // The top margin is the top inset plus 8dp. For example, a 72 px inset at density 3
            // gives 72 + 24 = 96 px. If the params are not ConstraintLayout params, the safe cast
            // yields null and no margin is set.
            layoutParams?.topMargin = insets.top + ScreenUtils.dpToPx(this, 8f)
            view.layoutParams = layoutParams
        }
    }

    private fun init() {
        val closeButtonLayoutParams = closeButton.layoutParams as ConstraintLayout.LayoutParams
        // In ConstraintLayout params, 0 is PARENT_ID and -1 is UNSET. So the close button is
        // pinned to the parent's start in right-to-left layouts and to the parent's end otherwise.
        if (LayoutDirectionUtils.isRtl(this)) {
            closeButtonLayoutParams.startToStart = 0
            closeButtonLayoutParams.endToEnd = -1
        } else {
            closeButtonLayoutParams.startToStart = -1
            closeButtonLayoutParams.endToEnd = 0
        }
        closeButton.layoutParams = closeButtonLayoutParams
        val spaceLayoutParams = spaceView.layoutParams as ConstraintLayout.LayoutParams
        priceAdapter = MultiTypeAdapter()
        // A vertical bias of 0.48 puts the spacer just above the centre of its constraints. The
        // params are assigned back to spaceView further down, which applies the change.
        spaceLayoutParams.verticalBias = 0.48f
        // If any of the three SKU details for the active price set is missing from BillingStorage,
        // queryPurchases is started. The cards built right after use whatever prices are cached at
        // this moment.
        if (isDomesticChannel()) {
            if (BillingStorage.getSkuDetail(StringDecoder.decode("","")) == null ||
                BillingStorage.getSkuDetail(StringDecoder.decode("","")) == null ||
                BillingStorage.getSkuDetail(StringDecoder.decode("","")) == null) {
                BillingPriceHelper.queryPurchases()
            }
        } else {
            if (BillingStorage.getSkuDetail(StringDecoder.decode("","")) == null ||
                BillingStorage.getSkuDetail(StringDecoder.decode("","")) == null ||
                BillingStorage.getSkuDetail(StringDecoder.decode("","")) == null) {
                BillingPriceHelper.queryPurchases()
            }
        }
        // Appends three cards to priceItems. It runs once here, and a second call would add
        // duplicate cards.
        buildPriceItems()
        priceAdapter?.register(
            PayMonthItem::class.java,
            PayMonthAdapter2(object : RecyclerItemListener<PayMonthItem> {
                override fun onItemClick(item: PayMonthItem, position: Int, view: View) {}
                override fun onItemLongClick(item: PayMonthItem, position: Int) {
                    selectedIndex = position
                    selectPriceItem(item)
                }
            })
        )
        priceAdapter?.items = priceItems
        // Spacing is scaled to a 375-unit design width. The first card gets 16/375 of the screen
        // width on the left, the last card 4/375 on the left and 16/375 on the right, and the
        // others 4/375 on the left. On a 1080 px screen, integer division gives 46 px and 11 px.
        // With a single card, position 0 matches the first branch only.
        priceList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                when (position) {
                    0 -> { outRect.left = ScreenUtils.getScreenWidth(this@PayActivity) * 16 / 375 }
                    priceItems.size - 1 -> {
                        outRect.right = ScreenUtils.getScreenWidth(this@PayActivity) * 16 / 375
                        outRect.left = ScreenUtils.getScreenWidth(this@PayActivity) * 4 / 375
                    }
                    else -> { outRect.left = ScreenUtils.getScreenWidth(this@PayActivity) * 4 / 375 }
                }
            }
        })
        // Shows the texts for the selected position, either the default 1 or the restored value.
        // Position 0 gives type 1 or 4, position 2 gives 3 or 6, and anything else gives 2 or 5,
        // matching the order in which the build methods add cards.
        when (selectedIndex) {
            0 -> updatePriceDisplay(if (isDomesticChannel()) 4 else 1)
            2 -> updatePriceDisplay(if (isDomesticChannel()) 6 else 3)
            else -> updatePriceDisplay(if (isDomesticChannel()) 5 else 2)
        }
        spaceView.layoutParams = spaceLayoutParams
        priceList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        priceList.adapter = priceAdapter
        // Reads the extras again, which refreshes payEnabled just before canShowPayAnim reads it
        // inside tryShowTrialPay.
        readIntentExtras()
        // tryShowTrialPay returns hasFreeTrial. So these page-shown events, with show id 42, are
        // sent only when there is no free trial, and only outside the review layout.
        if (!tryShowTrialPay()) {
            if (!isReviewLayout) {
                trackPayShown(42)
                AnalyticsLogger.logStringEvent(this, StringDecoder.decode("",""), StringDecoder.decode("",""))
                AnalyticsTracker.logEventWithValue(this, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""))
                EventLogger.log(this, getChannelTag(), StringDecoder.decode("",""))
                EventLogger2.logGroupTen(StringDecoder.decode("",""))
                EventLogger2.logGroupTen(StringDecoder.decode("",""))
                EventLogger2.logGroupOne(StringDecoder.decode("",""))
                EventLogger2.logGroupOne(StringDecoder.decode("",""))
                EventLogger2.logGroupTwo(StringDecoder.decode("",""))
                AnalyticsTracker.logEventWithValue(this, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""))
                AnalyticsLogger.logEvent(StringDecoder.decode("",""))
                AnalyticsLogger.logStringEvent(this, StringDecoder.decode("",""), StringDecoder.decode("",""))
                EventLogger.log(this, StringDecoder.decode("",""), RetentionTracker.getRetentionLabel())
                Analytics.track(applicationContext, StringDecoder.decode("",""))
            }
        }
    }

    /**
     * Picks the price set: the B-price getters with types 4 to 6 for the domestic channel,
     * otherwise the default getters with types 1 to 3.
     */
    private fun buildPriceItems() {
        if (isDomesticChannel()) {
            buildPricesReview()
        } else {
            buildPricesDefault()
        }
    }

    /**
     * A non-empty stored sub type decides the result directly. Without one, the review layout
     * stores a sub type and returns false, and the default layout compares the remote channel
     * value. onCreate calls this before super.onCreate, which works because it needs only the
     * context and no views.
     */
    private fun isDomesticChannel(): Boolean {
        val subscriptionType = AppPrefs.getSubType(this)
        if (!TextUtils.isEmpty(subscriptionType)) {
            return subscriptionType == StringDecoder.decode("","")
        }
        return if (isReviewLayout) {
            AppPrefs.setSubType(this, StringDecoder.decode("",""))
            false
        } else {
            RemoteConfigStore.getChannelValue(this) == StringDecoder.decode("","")
        }
    }

    /**
     * Adds three cards at positions 0, 1 and 2 with types 1, 2 and 3. Each card is selected when
     * selectedIndex equals its position. In the review layout the main text is the price for the
     * whole period and the sub line is the weekly price; the default layout swaps them. Only the
     * type 2 card gets true as its fifth argument.
     */
    private fun buildPricesDefault() {
        val yearPrice = BillingPriceHelper.getYearOriginFreeWeekAdPrice(this)
        val yearTrialPrice = BillingPriceHelper.getYearOriginFreeAdPrice(this)
        if (isReviewLayout) {
            priceItems.add(
                PayMonthItem(
                    1, 1,
                    BillingPriceHelper.getPriceText(this),
                    getString(R.string.mp3_money_per_month, ""),
                    false,
                    selectedIndex == 0,
                    getString(R.string.money_per_week, BillingPriceHelper.getMonthWeekAdPrice(this))
                )
            )
            priceItems.add(
                PayMonthItem(
                    2, 12,
                    yearTrialPrice,
                    getString(R.string.money_per_year, ""),
                    true,
                    selectedIndex == 1,
                    getString(R.string.money_per_week, yearPrice)
                )
            )
            priceItems.add(
                PayMonthItem(
                    3, 3,
                    BillingPriceHelper.getRawPrice(this),
                    getString(R.string.x_per_3_months_gpt, ""),
                    false,
                    selectedIndex == 2,
                    getString(R.string.money_per_week, BillingPriceHelper.getQuarterlyWeekAdPrice(this))
                )
            )
        } else {
            priceItems.add(
                PayMonthItem(
                    1, 1,
                    BillingPriceHelper.getMonthWeekAdPrice(this),
                    getString(R.string.money_per_week, ""),
                    false,
                    selectedIndex == 0,
                    getString(R.string.mp3_money_per_month, BillingPriceHelper.getPriceText(this))
                )
            )
            priceItems.add(
                PayMonthItem(
                    2, 12,
                    yearPrice,
                    getString(R.string.money_per_week, ""),
                    true,
                    selectedIndex == 1,
                    getString(R.string.money_per_year, yearTrialPrice)
                )
            )
            priceItems.add(
                PayMonthItem(
                    3, 3,
                    BillingPriceHelper.getQuarterlyWeekAdPrice(this),
                    getString(R.string.money_per_week, ""),
                    false,
                    selectedIndex == 2,
                    getString(R.string.x_per_3_months_gpt, BillingPriceHelper.getRawPrice(this))
                )
            )
        }
    }

    /**
     * Same structure, card order and selection rule as buildPricesDefault, but with types 4 to 6
     * and the B-price getters.
     */
    private fun buildPricesReview() {
        val yearPrice = BillingPriceHelper.getYearlyOriginFreeBWeekPrice(this)
        val yearTrialPrice = BillingPriceHelper.getYearlyOriginFreeBPrice(this)
        if (isReviewLayout) {
            priceItems.add(
                PayMonthItem(
                    4, 1,
                    BillingPriceHelper.getMonthlyBPrice(this),
                    getString(R.string.mp3_money_per_month, ""),
                    false,
                    selectedIndex == 0,
                    getString(R.string.money_per_week, BillingPriceHelper.getMonthlyBWeekPrice(this))
                )
            )
            priceItems.add(
                PayMonthItem(
                    5, 12,
                    yearTrialPrice,
                    getString(R.string.money_per_year, ""),
                    true,
                    selectedIndex == 1,
                    getString(R.string.money_per_week, yearPrice)
                )
            )
            priceItems.add(
                PayMonthItem(
                    6, 3,
                    BillingPriceHelper.getQuarterlyBPrice(this),
                    getString(R.string.x_per_3_months_gpt, ""),
                    false,
                    selectedIndex == 2,
                    getString(R.string.money_per_week, BillingPriceHelper.getQuarterlyBWeekPrice(this))
                )
            )
        } else {
            priceItems.add(
                PayMonthItem(
                    4, 1,
                    BillingPriceHelper.getMonthlyBWeekPrice(this),
                    getString(R.string.money_per_week, ""),
                    false,
                    selectedIndex == 0,
                    getString(R.string.mp3_money_per_month, BillingPriceHelper.getMonthlyBPrice(this))
                )
            )
            priceItems.add(
                PayMonthItem(
                    5, 12,
                    yearPrice,
                    getString(R.string.money_per_week, ""),
                    true,
                    selectedIndex == 1,
                    getString(R.string.money_per_year, yearTrialPrice)
                )
            )
            priceItems.add(
                PayMonthItem(
                    6, 3,
                    BillingPriceHelper.getQuarterlyBWeekPrice(this),
                    getString(R.string.money_per_week, ""),
                    false,
                    selectedIndex == 2,
                    getString(R.string.x_per_3_months_gpt, BillingPriceHelper.getQuarterlyBPrice(this))
                )
            )
        }
    }

    /**
     * Each global layout listener removes itself after its first callback, so one call scrolls at
     * most once. In the review layout it scrolls only when the continue button's bottom is below
     * the screen, and the target comes from getViewOffsetY of descBottomText. Otherwise the target
     * is the child height minus the viewport height; for example, 2400 − 1800 = 600 px, the end of
     * the content. Both scrolls animate, over one second, the int property named by the decoded
     * key.
     */
    private fun scrollToBottomOnLayout() {
        if (isReviewLayout) {
            containerScrollView?.viewTreeObserver?.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val offsetY = getViewOffsetY(descBottomText)
                        if (isContinueBelowScreen()) {
                            val animator = ObjectAnimator.ofInt(containerScrollView, StringDecoder.decode("",""), offsetY)
                            animator.duration = 1000L
                            animator.start()
                        }
                        containerScrollView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    }
                }
            )
        } else {
            nestedScroll.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val offsetY = nestedScroll.getChildAt(0).height - nestedScroll.height
                        val animator = ObjectAnimator.ofInt(nestedScroll, StringDecoder.decode("",""), offsetY)
                        animator.duration = 1000L
                        animator.start()
                        nestedScroll.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            )
        }
    }

    /**
     * Slides the shimmer image from 0 to the button width plus its own width, for example 900 +
     * 120 = 1020 px, every two seconds. A repeatCount of -1 is INFINITE with RESTART. Each focus
     * gain creates a new animator, and shimmerAnimator keeps only the latest one, which
     * onDetachedFromWindow cancels.
     */
    private fun startShimmer() {
        val containerWidth = continueLayout.width.toFloat()
        shimmerAnimator = ValueAnimator.ofFloat(0f, containerWidth + shimmerView.width)
        shimmerAnimator?.addUpdateListener { animation -> shimmerView.translationX = animation.animatedValue as Float }
        shimmerAnimator?.duration = 2000L
        shimmerAnimator?.repeatCount = -1
        shimmerAnimator?.repeatMode = ValueAnimator.RESTART
        shimmerAnimator?.start()
    }

    /**
     * Reads a boolean extra, defaulting to false, into fromIntent and refreshes payEnabled from
     * prefs. It runs from getLayoutId and again from init.
     */
    private fun readIntentExtras() {
        fromIntent = intent.getBooleanExtra(StringDecoder.decode("",""), false)
        payEnabled = AppPrefs.hasShownHolidayDialog(this)
    }

    /**
     * Opens the index screen with two boolean extras. When plan-after-pay is enabled, it also logs
     * and opens PlanActivity on top of it. The slide transition is applied to these launches.
     */
    private fun openIndex(extraValue: Boolean = true) {
        val indexIntent = Intent(this, LWIndexActivity::class.java)
        indexIntent.putExtra(StringDecoder.decode("",""), true)
        indexIntent.putExtra(StringDecoder.decode("",""), extraValue)
        startActivity(indexIntent)
        if (RemoteConfigStore.isPlanAfterPayEnabled(this)) {
            EventLogger.log(this, StringDecoder.decode("",""), RetentionTracker.getRetentionLabel())
            Analytics.track(applicationContext, StringDecoder.decode("",""))
            openPlanActivity()
        }
        overridePendingTransition(R.anim.td_slide_in_right, R.anim.td_slide_out_left)
    }

    /**
     * Logs show id 47 and opens the index. It then removes this activity from ActivityStack,
     * finishes every activity the stack still tracks, and finishes this one.
     */
    private fun finishWithGuide() {
        trackPayShown(47)
        AnalyticsLogger.logStringEvent(this, StringDecoder.decode("",""), StringDecoder.decode("",""))
        AnalyticsTracker.logEventWithValue(this, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""))
        EventLogger2.logGroupOne(StringDecoder.decode("",""))
        EventLogger2.logGroupTwo(StringDecoder.decode("",""))
        openIndex()
        ActivityStack.getInstance().finishActivity(this)
        ActivityStack.getInstance().finishAll()
        finish()
    }

    /**
     * In the review layout the description is hidden, then one button text is set per type. The
     * year types 2 and 5 switch to trial wording and show the description when hasFreeTrial is
     * true. Outside the review layout updateDescriptionLayout does the work. planType is set last
     * for every value, so an unknown type still becomes current and later maps to empty SKU and
     * tags.
     */
    private fun updatePriceDisplay(selectedId: Int) {
        if (isReviewLayout) {
            descText.visibility = View.GONE
            descLayout?.visibility = View.GONE
            when (selectedId) {
                1 -> continueText.text = getString(R.string.mp3_money_per_month, BillingPriceHelper.getPriceText(this))
                2 -> {
                    val yearPrice = BillingPriceHelper.getYearOriginFreeAdPrice(this)
                    if (hasFreeTrial) {
                        descLayout?.visibility = View.VISIBLE
                        descText.visibility = View.VISIBLE
                        descText.text = getString(R.string.cancel_trial_google_des_gpt)
                        val title = getString(R.string.free_7_days_trial_then_xx_year, yearPrice)
                        continueText.text = title.toTitleCase()
                    } else {
                        continueText.text = getString(R.string.money_per_year, yearPrice)
                    }
                }
                3 -> continueText.text = getString(R.string.money_per_3month_gpt, BillingPriceHelper.getRawPrice(this))
                4 -> continueText.text = getString(R.string.mp3_money_per_month, BillingPriceHelper.getMonthlyBPrice(this))
                5 -> {
                    val yearPrice = BillingPriceHelper.getYearlyOriginFreeBPrice(this)
                    if (hasFreeTrial) {
                        descLayout?.visibility = View.VISIBLE
                        descText.visibility = View.VISIBLE
                        descText.text = getString(R.string.cancel_trial_google_des_gpt)
                        val title = getString(R.string.free_7_days_trial_then_xx_year, yearPrice)
                        continueText.text = title.toTitleCase()
                    } else {
                        continueText.text = getString(R.string.money_per_year, yearPrice)
                    }
                }
                6 -> continueText.text = getString(R.string.money_per_3month_gpt, BillingPriceHelper.getQuarterlyBPrice(this))
            }
        } else {
            updateDescriptionLayout(selectedId)
        }
        planType = selectedId
    }

    /**
     * First resets the shared state: free-trial button hidden, continue text visible, description
     * 20dp high with an 8dp bottom margin. Each branch then sets only what differs. Types 2 and 5
     * with a free trial replace the continue text with the free-trial button. Any other type keeps
     * the reset state and the previous texts.
     */
    private fun updateDescriptionLayout(selectedId: Int) {
        freeButtonLayout?.visibility = View.GONE
        continueText.visibility = View.VISIBLE
        val layoutParams = descLayout?.layoutParams as ConstraintLayout.LayoutParams?
        descText.visibility = View.GONE
        descBottomText?.visibility = View.VISIBLE
        layoutParams?.height = resources.getDimensionPixelSize(R.dimen.dp_20)
        layoutParams?.bottomMargin = resources.getDimensionPixelSize(R.dimen.dp_8)
        descLayout?.layoutParams = layoutParams
        when (selectedId) {
            1 -> {
                descText.text = getString(R.string.cancel_via_google_play)
                descBottomText?.text = getString(R.string.pay_desc_month, BillingPriceHelper.getPriceText(this)) + "\n" + getString(R.string.cancel_via_google_play)
                continueText.text = getString(R.string.continue_text)
            }
            2 -> {
                val yearPrice = BillingPriceHelper.getYearOriginFreeAdPrice(this)
                if (hasFreeTrial) {
                    freeButtonLayout?.visibility = View.VISIBLE
                    continueText.visibility = View.GONE
                    goPremiumText?.text = getString(R.string.start_free_trail_day, StringDecoder.decode("",""))
                    descText.text = getString(R.string.cancel_via_google_play)
                    val title = getString(R.string.free_7_days_trial_then_xx_year, yearPrice)
                    descBottomText?.text = title.toTitleCase() + "\n" + getString(R.string.cancel_via_google_play)
                } else {
                    continueText.text = getString(R.string.continue_text)
                    descText.text = getString(R.string.cancel_via_google_play)
                    descBottomText?.text = getString(R.string.pay_desc_yearly, yearPrice) + "\n" + getString(R.string.cancel_via_google_play)
                }
            }
            3 -> {
                descText.text = getString(R.string.cancel_via_google_play)
                descBottomText?.text = getString(R.string.billed_x_every_3_month, BillingPriceHelper.getRawPrice(this)) + "\n" + getString(R.string.cancel_via_google_play)
                continueText.text = getString(R.string.continue_text)
            }
            4 -> {
                descText.text = getString(R.string.cancel_via_google_play)
                descBottomText?.text = getString(R.string.pay_desc_month, BillingPriceHelper.getMonthlyBPrice(this)) + "\n" + getString(R.string.cancel_via_google_play)
                continueText.text = getString(R.string.continue_text)
            }
            5 -> {
                val yearPrice = BillingPriceHelper.getYearlyOriginFreeBPrice(this)
                if (hasFreeTrial) {
                    freeButtonLayout?.visibility = View.VISIBLE
                    continueText.visibility = View.GONE
                    goPremiumText?.text = getString(R.string.start_free_trail_day, StringDecoder.decode("",""))
                    descText.text = getString(R.string.cancel_via_google_play)
                    val title = getString(R.string.free_7_days_trial_then_xx_year, yearPrice)
                    descBottomText?.text = title.toTitleCase() + "\n" + getString(R.string.cancel_via_google_play)
                } else {
                    continueText.text = getString(R.string.continue_text)
                    descText.text = getString(R.string.cancel_via_google_play)
                    descBottomText?.text = getString(R.string.pay_desc_yearly, yearPrice) + "\n" + getString(R.string.cancel_via_google_play)
                }
            }
            6 -> {
                descText.text = getString(R.string.cancel_via_google_play)
                descBottomText?.text = getString(R.string.billed_x_every_3_month, BillingPriceHelper.getQuarterlyBPrice(this)) + "\n" + getString(R.string.cancel_via_google_play)
                continueText.text = getString(R.string.continue_text)
            }
        }
    }

    /**
     * Redirects only when payEnabled is true and the layout is not the review one. Pending timeout
     * posts are cleared as soon as that check passes, even if the activity is already finishing,
     * in which case it returns false without redirecting. On success, entryType is stored before
     * openRetainPay reads it.
     */
    private fun showPayIfAllowed(entry: Int): Boolean {
        if (payEnabled && !isReviewLayout) {
            timeoutHandler.removeCallbacksAndMessages(null)
            if (!isFinishing && !isDestroyed) {
                entryType = entry
                openRetainPay()
                return true
            }
            return false
        }
        return false
    }

    /**
     * Reads the rule id as a Long with a default of -1 and starts RetainPayActivity. It removes
     * this activity from ActivityStack and finishes it; the 0,0 transition suppresses the
     * animation.
     */
    private fun openRetainPay() {
        val ruleId = intent.getLongExtra(StringDecoder.decode("",""), -1L)
        RetainPayActivity.start(this, ruleId, entryType)
        ActivityStack.getInstance().finishActivity(this)
        finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Opens the lottery screen and finishes this one, so back from the lottery does not return
     * here.
     */
    private fun openLottery() {
        startActivity(Intent(this, LotteryActivity::class.java))
        finish()
    }

    /**
     * Passes the stored plan id plus a fixed extra to PlanActivity.
     */
    private fun openPlanActivity() {
        val planId = UserPreferences.getPlanId(this)
        startActivity(
            Intent(this, PlanActivity::class.java).apply {
                putExtra(StringDecoder.decode("",""), planId)
                putExtra(StringDecoder.decode("",""), StringDecoder.decode("",""))
            }
        )
    }

    // Returns the SKU of the selected plan and starts its subscription flow.
    private fun getPlanSku() : String {
        // A type outside 1 to 6 maps to an empty SKU; startSubscription is then skipped and the
        // empty string goes back to the click handler.
        val skuUuid = when(planType){
            1 -> StringDecoder.decode("","")
            2 -> StringDecoder.decode("","")
            3 -> StringDecoder.decode("","")
            4 -> StringDecoder.decode("","")
            5 -> StringDecoder.decode("","")
            6 -> StringDecoder.decode("","")
            else -> ""
        }
        if(!TextUtils.isEmpty(skuUuid)){
            startSubscription(skuUuid)
        }
        return skuUuid
    }

    /**
     * Types sharing a card position, 1 and 4, 2 and 5, 3 and 6, share a tag, so these click and
     * success events do not tell the two price sets apart.
     */
    private fun getPlanTag(): String {
        return when (planType) {
            1, 4 -> StringDecoder.decode("","")
            2, 5 -> StringDecoder.decode("","")
            3, 6 -> StringDecoder.decode("","")
            else -> ""
        }
    }

    /**
     * Maps the remote pay style to one of three tags. Any style matching neither of the first two
     * values gets the last tag.
     */
    private fun getChannelTag(): String {
        val channelValue = RemoteConfigStore.getPayStyle(this)
        return if (channelValue == StringDecoder.decode("","")) {
            StringDecoder.decode("","")
        } else if (channelValue == StringDecoder.decode("","")) {
            StringDecoder.decode("","")
        } else {
            StringDecoder.decode("","")
        }
    }

    /**
     * Same grouping by card position as getPlanTag, but returns the prefix that the callers extend
     * with "click" or "success".
     */
    private fun getPlanEventTag(): String {
        return when (planType) {
            1, 4 -> StringDecoder.decode("","")
            2, 5 -> StringDecoder.decode("","")
            3, 6 -> StringDecoder.decode("","")
            else -> ""
        }
    }

    /**
     * Gives a distinct label for each of the six types, which onSuccess passes to
     * reportPayInfoInBackground. Any other type gives an empty string.
     */
    private fun getPlanLabel(): String {
        return when (planType) {
            1 -> StringDecoder.decode("","")
            2 -> StringDecoder.decode("","")
            3 -> StringDecoder.decode("","")
            4 -> StringDecoder.decode("","")
            5 -> StringDecoder.decode("","")
            6 -> StringDecoder.decode("","")
            else -> ""
        }
    }

    /**
     * Maps a SKU back to its label for the network-error and billing-error logs. An unknown SKU
     * gives an empty string.
     */
    private fun getSkuLabel(skuUuid: String): String {
        return when (skuUuid) {
            StringDecoder.decode("","") -> StringDecoder.decode("","")
            StringDecoder.decode("","") -> StringDecoder.decode("","")
            StringDecoder.decode("","") -> StringDecoder.decode("","")
            StringDecoder.decode("","") -> StringDecoder.decode("","")
            StringDecoder.decode("","") -> StringDecoder.decode("","")
            StringDecoder.decode("","") -> StringDecoder.decode("","")
            else -> ""
        }
    }

    /**
     * Maps a SKU to the event name that onSuccess logs through AnalyticsLogger.logEvent. An
     * unknown SKU gives an empty string.
     */
    private fun getSkuCode(skuUuid: String): String {
        return when (skuUuid) {
            StringDecoder.decode("","") -> StringDecoder.decode("","")
            StringDecoder.decode("","") -> StringDecoder.decode("","")
            StringDecoder.decode("","") -> StringDecoder.decode("","")
            StringDecoder.decode("","") -> StringDecoder.decode("","")
            StringDecoder.decode("","") -> StringDecoder.decode("","")
            StringDecoder.decode("","") -> StringDecoder.decode("","")
            else -> ""
        }
    }

    /**
     * The trial animation needs a free trial and payEnabled, and it may show only once; payShown
     * is saved across recreation.
     */
    private fun canShowPayAnim(): Boolean {
        return hasFreeTrial && payEnabled && !payShown
    }

    /**
     * Compares the button's screen bottom with the screen height. For example, top 1900 + height
     * 160 = 2060 > 2000 returns true.
     */
    private fun isContinueBelowScreen(): Boolean {
        val location = IntArray(2)
        continueLayout.getLocationOnScreen(location)
        val continueBottom = location[1] + continueLayout.height
        return continueBottom > ScreenUtils.getScreenHeight(this)
    }

    /**
     * Acts only when BillingPriceHelper.isPurchased is true: it posts true to the subscribed live
     * data and leaves through finishWithGuide. Exceptions are printed and swallowed, so a failure
     * leaves the screen open.
     */
    fun completePurchase() {
        Logger.log(StringDecoder.decode("",""))
        try {
            if (BillingPriceHelper.isPurchased(this)) {
                Logger.log(StringDecoder.decode("",""))
                BillingPriceHelper.getSubscribedLiveData().setValue(true)
                finishWithGuide()
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Tries the redirect with entry type 2, which marks a failed or cancelled purchase.
     */
    fun retainAfterPurchaseFail() {
        showPayIfAllowed(2)
    }

    /**
     * Skipped while the activity is finishing or destroyed, or while a purchase is running.
     */
    private fun showPayOnTimeout() {
        if (!isFinishing && !isDestroyed && !purchasing) {
            showPayIfAllowed(1)
        }
    }

    /**
     * The second pay style logs the id shifted down by 13: 41 becomes 28, 42 becomes 29 and 47
     * becomes 34. The other styles log the id unchanged.
     */
    private fun trackPayShown(eventId: Int) {
        val channelValue = RemoteConfigStore.getPayStyle(this)
        if (channelValue == StringDecoder.decode("","")) {
            EventLogger.log(this, StringDecoder.decode("",""), "show_" + eventId)
        } else if (channelValue == StringDecoder.decode("","")) {
            EventLogger.log(this, StringDecoder.decode("",""), "show_" + (eventId - 13))
        } else {
            EventLogger.log(this, StringDecoder.decode("",""), "show_" + eventId)
        }
    }

    /**
     * Initialises config and session first. With no network, it logs the error, shows a dialog and
     * returns before touching billing.
     */
    private fun startSubscription(skuUuid: String) {
        ConfigInitializer.init(this)
        SessionInitializer.init(this)
        Logger.log("调用 startSub:" + skuUuid)
        if (!NetworkUtils.isNetworkAvailable(this)) {
            EventLogger.log(this, StringDecoder.decode("",""), getSkuLabel(skuUuid) + " Network Error")
            showNetworkErrorDialog()
            return
        }
        // A purchase starts only when Play services are available and
        // BillingPriceHelper.isSubscribed is true. Otherwise the no-Google-Play dialog appears and
        // purchasing stays unchanged.
        if (PlayServicesChecker.getInstance().isPlayServicesAvailable(this) && BillingPriceHelper.isSubscribed) {
            // Set before the billing call, so any timeout redirect that fires while the billing UI
            // is open does nothing.
            purchasing = true
            IapManager.getInstance().purchaseBySku(this, skuUuid, object : BillingListener {
                // Sends the success events and purchase reports, then calls completePurchase. The
                // screen finishes only if isPurchased already reports true at that moment.
                override fun onSuccess(purchases: List<Purchase>?) {
                    EventLogger.log(this@PayActivity, StringDecoder.decode("",""), RetentionTracker.getRetentionLabel())
                    Analytics.track(applicationContext, StringDecoder.decode("",""))
                    AnalyticsLogger.logStringEvent(this@PayActivity, StringDecoder.decode("",""), "iap_success_" + getPlanTag())
                    EventLogger.log(this@PayActivity, getChannelTag(), getPlanEventTag() + "success")
                    EventLogger2.logGroupTen(getPlanEventTag() + "success")
                    EventLogger2.logGroupTen(StringDecoder.decode("",""))
                    EventLogger2.logGroupOne(getPlanEventTag() + "success")
                    AnalyticsTracker.logEventWithValue(this@PayActivity, StringDecoder.decode("",""), StringDecoder.decode("",""), getPlanEventTag() + "success")
                    AnalyticsTracker.logEventWithValue(this@PayActivity, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""))
                    IapReportHelper.reportPayInfoInBackground(this@PayActivity, getPlanLabel(), skuUuid, purchases)
                    IapReportHelper.reportLatestPurchase(purchases, skuUuid, StringDecoder.decode("",""))
                    IapReportHelper.reportPurchase(StringDecoder.decode("",""), purchases, skuUuid)
                    AnalyticsLogger.logEvent(getSkuCode(skuUuid))
                    AnalyticsLogger.logStringEvent(this@PayActivity, StringDecoder.decode("",""), StringDecoder.decode("",""))
                    Logger.log("调用startSub:" + skuUuid + " 付费,付费成功")
                    completePurchase()
                }

                override fun onItemAlreadyOwned() {
                    Logger.log("调用startSub:" + skuUuid + " 付费,已经购买过")
                    completePurchase()
                }

                // completePurchase runs first only when hasSeenIntro is true, and it may finish
                // the activity. Clearing purchasing and then retrying the redirect with entry 2
                // opens RetainPayActivity only if payEnabled is true, the layout is not the review
                // one and the activity is not finishing.
                override fun onFailed(message: String?) {
                    if (AppSettings.hasSeenIntro) {
                        completePurchase()
                    }
                    goToHomeOrRetry(false)
                    retainAfterPurchaseFail()
                    Logger.log("调用startSub:" + skuUuid + " 付费,onPurchaseFail: " + message)
                    IapReportHelper.logSkuDetailsClick(skuUuid)
                }

                // Handled like onFailed, except for the final SKU report.
                override fun onCancel() {
                    if (AppSettings.hasSeenIntro) {
                        completePurchase()
                    }
                    goToHomeOrRetry(false)
                    retainAfterPurchaseFail()
                    Logger.log("调用startSub:" + skuUuid + "")
                    IapReportHelper.logSkuDetailsView(skuUuid)
                }

                // Shows the unavailable dialog and logs the error. purchasing stays true here, so
                // later showPayOnTimeout calls do nothing.
                override fun onError(error: BillingError) {
                    showPayUnavailableDialog()
                    EventLogger.log(this@PayActivity, StringDecoder.decode("",""), getSkuLabel(skuUuid) + " Pay onError " + error)
                    Logger.log("调用startSub:" + skuUuid + "" + error)
                }
            })
        } else {
            EventLogger.log(this, StringDecoder.decode("",""), getSkuLabel(skuUuid) + " google play no exist")
            Logger.log("没有GoogleService " + BillingPriceHelper.isSubscribed + ", " + PlayServicesChecker.getInstance().isPlayServicesAvailable(this))
            showNoGooglePlayDialog()
        }
    }

    /**
     * Only copies the argument into purchasing; passing false lets timeout redirects run again.
     */
    fun goToHomeOrRetry(isError: Boolean) {
        purchasing = isError
    }

    /**
     * Returns false at once when the layout has no animation container. Otherwise it either
     * reveals the container and marks payShown, or scrolls to the bottom instead. It always adds
     * the trial fragment and returns hasFreeTrial, which tells init whether to log the plain page
     * view.
     */
    private fun tryShowTrialPay(): Boolean {
        if (findViewById<View>(R.id.fl_pay_anim_container) == null) return false
        if (canShowPayAnim()) {
            if (!isReviewLayout) {
                trackPayShown(41)
                AnalyticsLogger.logStringEvent(this, StringDecoder.decode("",""), StringDecoder.decode("",""))
                AnalyticsTracker.logEventWithValue(this, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""))
                EventLogger2.logGroupOne(StringDecoder.decode("",""))
                EventLogger2.logGroupTwo(StringDecoder.decode("",""))
            }
            payShown = true
            animContainer?.visibility = View.VISIBLE
        } else {
            scrollToBottomOnLayout()
        }
        addPayAnimFragment()
        return hasFreeTrial
    }

    /**
     * Hides the trial animation, scrolls to the bottom and sends the same page-shown events, with
     * show id 42, that init sends when there is no trial.
     */
    fun restartPayFlow() {
        animContainer?.visibility = View.GONE
        scrollToBottomOnLayout()
        trackPayShown(42)
        AnalyticsLogger.logStringEvent(this, StringDecoder.decode("",""), StringDecoder.decode("",""))
        AnalyticsTracker.logEventWithValue(this, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""))
        EventLogger.log(this, getChannelTag(), StringDecoder.decode("",""))
        EventLogger2.logGroupTen(StringDecoder.decode("",""))
        EventLogger2.logGroupTen(StringDecoder.decode("",""))
        EventLogger2.logGroupOne(StringDecoder.decode("",""))
        EventLogger2.logGroupOne(StringDecoder.decode("",""))
        EventLogger2.logGroupTwo(StringDecoder.decode("",""))
        AnalyticsTracker.logEventWithValue(this, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""))
        AnalyticsLogger.logEvent(StringDecoder.decode("",""))
        AnalyticsLogger.logStringEvent(this, StringDecoder.decode("",""), StringDecoder.decode("",""))
        EventLogger.log(this, StringDecoder.decode("",""), RetentionTracker.getRetentionLabel())
        Analytics.track(applicationContext, StringDecoder.decode("",""))
    }

    /**
     * Returns the screen y of the continue button's vertical centre; for example, top 1800 + 160 /
     * 2 = 1880.
     */
    fun getViewOffsetYOf(): Int {
        val location = IntArray(2)
        continueLayout.getLocationOnScreen(location)
        return location[1] + continueLayout.height / 2
    }

    /**
     * A null view gives 0. Otherwise the result is the view's screen y plus 10dp minus the screen
     * height; for example, 2100 + 30 − 2000 = 130 at density 3. A negative result, meaning the
     * view is already on screen, is clamped to 0.
     */
    private fun getViewOffsetY(view: View?): Int {
        if (view != null) {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            val offsetY = location[1] + ScreenUtils.dpToPx(this, 10f) - ScreenUtils.getScreenHeight(this)
            return if (offsetY < 0) 0 else offsetY
        }
        return 0
    }

    /**
     * Puts hasFreeTrial into the fragment's arguments and adds a new FreeTrialFragment to the
     * animation container. commitAllowingStateLoss does not throw if state was already saved, but
     * such a transaction can be lost on restore.
     */
    private fun addPayAnimFragment() {
        val bundle = Bundle()
        bundle.putBoolean(StringDecoder.decode("",""), hasFreeTrial)
        payAnimFragment = FreeTrialFragment()
        payAnimFragment.arguments = bundle
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.fl_pay_anim_container, payAnimFragment, StringDecoder.decode("",""))
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Builds a single-button dialog; any exception while creating or showing it is printed and
     * swallowed. errorDialog keeps the latest no-Google-Play or unavailable dialog.
     */
    private fun showNoGooglePlayDialog() {
        try {
            val dialogBuilder = AlertBuilder(this)
            dialogBuilder.setMessage(R.string.no_google_play_des)
            dialogBuilder.setPositiveButton(R.string.td_OK, null)
            errorDialog = dialogBuilder.create()
            errorDialog?.show()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Same as the other dialogs, but this one is not stored in errorDialog.
     */
    private fun showNetworkErrorDialog() {
        try {
            val dialogBuilder = AlertBuilder(this)
            dialogBuilder.setMessage(R.string.toast_network_error)
            dialogBuilder.setPositiveButton(R.string.td_OK, null)
            dialogBuilder.create().show()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun showPayUnavailableDialog() {
        try {
            val dialogBuilder = AlertBuilder(this)
            dialogBuilder.setMessage(R.string.google_pay_unable_now)
            dialogBuilder.setPositiveButton(R.string.td_OK, null)
            errorDialog = dialogBuilder.create()
            errorDialog?.show()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Starts the popupTask cycle two seconds after the window is attached; onDetachedFromWindow
     * stops it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mainHandler.postDelayed(popupTask, TIMEOUT_POPUP)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These two fields are assigned before super.onCreate because layout and setup code read
        // them. With both debug switches on, a stored flag defaulting to true overrides the
        // free-trial check; otherwise the domestic channel uses isPurchased and the other channel
        // uses hasTrialOffer.
        isReviewLayout = RemoteConfigStore.isDebugEnabled()
        hasFreeTrial = if (InstallationTokenLogger.debugEnabled && AppPrefs.isDebugEnabled(this)) {
            Prefs.getBoolean2(this, StringDecoder.decode("",""), true)
        } else {
            if (isDomesticChannel()) BillingPriceHelper.isPurchased(this) else BillingPriceHelper.hasTrialOffer(this)
        }
        // Restored values must also be in place before super.onCreate, so that setup sees the
        // saved plan and selection.
        restoreState(savedInstanceState)
        super.onCreate(savedInstanceState)
        if (shouldRetainOnCreate) {
            openRetainPay()
        }
        PushInitializer.init(this)
        LaunchTracker.init(this)
        IapReportHelper.logSourceEvent(StringDecoder.decode("",""))
        if (RemoteConfigStore.isLanguageSecondary(this) || RemoteConfigStore.isPrimaryChannel(this)) {
            ActivityStack.getInstance().addActivity(this)
        }
    }

    /**
     * Drops any pending redirect so it cannot run against a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        timeoutHandler.removeCallbacksAndMessages(null)
    }

    /**
     * removeCallbacksAndMessages(null) clears everything on mainHandler, including a close-button
     * reveal still pending. The current shimmer animator is cancelled too.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mainHandler.removeCallbacks(popupTask)
        mainHandler.removeCallbacksAndMessages(null)
        shimmerAnimator?.cancel()
    }

    /**
     * Pending redirects are dropped while paused; onResume schedules them again.
     */
    override fun onPause() {
        super.onPause()
        timeoutHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        // Registers this activity in ActivityStack again in the two guide variants, matching
        // onCreate.
        if (RemoteConfigStore.isLanguageSecondary(this) || RemoteConfigStore.isPrimaryChannel(this)) {
            ActivityStack.getInstance().addActivity(this)
        }
        // The first resume only records the time. A later resume redirects at once when 15 seconds
        // or more have passed since that first resume. Otherwise it posts showPayOnTimeout with a
        // delay equal to the elapsed time; for example, 6 seconds elapsed gives a 6-second delay.
        if (lastResumeTime != 0L && !shouldRetainOnCreate) {
            val elapsed = System.currentTimeMillis() - lastResumeTime
            if (elapsed >= 15000L) {
                showPayIfAllowed(1)
            } else {
                timeoutHandler.postDelayed({ showPayOnTimeout() }, elapsed)
            }
        } else {
            lastResumeTime = System.currentTimeMillis()
        }
    }

    /**
     * Saves plan type, the retain flag, entry type, the animation-shown flag and the selected
     * position, the five values restoreState reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(planKeyName, planType)
        outState.putBoolean(retainKeyName, shouldRetainOnCreate)
        outState.putInt(entryKeyName, entryType)
        outState.putBoolean(paidKeyName, payShown)
        outState.putInt(StringDecoder.decode("",""), selectedIndex)
    }

    /**
     * Without saved state the field initializers stand. The defaults used here mirror those
     * initializers: plan type 2, entry type 1, position 1, and false for both flags.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            planType = savedInstanceState.getInt(planKeyName, 2)
            shouldRetainOnCreate = savedInstanceState.getBoolean(retainKeyName, false)
            entryType = savedInstanceState.getInt(entryKeyName, 1)
            payShown = savedInstanceState.getBoolean(paidKeyName, false)
            selectedIndex = savedInstanceState.getInt(StringDecoder.decode("",""), 1)
        }
    }

    /**
     * Each gain of focus starts a new shimmer. By then the views have normally been laid out, so
     * the widths it reads are not zero.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            startShimmer()
        }
    }
}
