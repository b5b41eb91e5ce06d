/*
 * Shows a subscription paywall that reads its launch extras, formats the price and legal texts,
 * fits its layout to the screen's proportions, and starts a billing purchase when the continue
 * button is tapped. The extras that start() packs are read back in initData() into entrySource,
 * productId, fromPage and planName. These fields then choose every analytics label the screen
 * sends, through fn, getPlanKey(), reportPlanEvent() and the show, click and success reporters. A
 * purchase runs from the continue click through startPurchase(), which checks the network and Play
 * services before calling IapManager. The result callbacks lead to finishPurchase(), which closes
 * the screen only once BillingPriceHelper reports a premium user; observeLogin() closes it the
 * same way when the subscribed LiveData turns true.
 */
package yoga.beginners.workout.dailyyoga.weightloss.iap

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import com.android.billingclient.api.Purchase
import analytics.AppContextHolder
import analytics.EventLogger
import app.base2.BaseActivity
import app.common.StringDecoder as e_2
import app.billing.BillingPriceHelper
import app.billing.IapReportHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.ThemedAlertDialogBuilder as AlertBuilder
import billing.error.BillingError
import app.listener.ViewClickListener as ClickListener
import locale.LocaleHelper
import logging.Logger
import app.iap.BillingListener
import app.iap.IapManager
import display.ScreenUtils
import app.settings.AppPrefs
import app.settings.PlayServicesChecker
import billing.BillingStorage
import tracking.Analytics
import app.ui.widgets.VideoViewHolder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.TermsOfUseActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsTracker
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppSettings
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2 as GroupEventLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.NAVIGATION_TYPE
import yoga.beginners.workout.dailyyoga.weightloss.utils.NetworkUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.PolicyLauncher
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore
import yoga.beginners.workout.dailyyoga.weightloss.utils.RetentionTracker
import yoga.beginners.workout.dailyyoga.weightloss.utils.SYSTEM_AND_IME_TYPES
import yoga.beginners.workout.dailyyoga.weightloss.utils.UsageDays
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyPaddingWithBlock
import yoga.beginners.workout.dailyyoga.weightloss.views.CustomTypefaceSpan

/**
 * Paywall activity; BaseActivity supplies the layout and theme through the overrides below and
 * calls initViews, initData and initListeners.
 */
class SubscribeActivity : BaseActivity() {

    /**
     * Every view reference is nullable and filled in initViews, so all later access goes through
     * safe calls or explicit null checks.
     */
    private var closeIv: ImageView? = null
    private var continueTv : TextView? = null
    private var priceTv : TextView? = null
    private var justPriceTv : TextView? = null
    private var containerPayTop :FrameLayout? = null
    private var bottomContentLayout : View? = null
    private var titleTv : TextView? = null
    private var topSpace : Space? = null
    private var bottomSpace : Space? = null
    private var scrollView : NestedScrollView? = null
    private var bottomView : View? = null
    private var bottomIv : ImageView? = null
    private var topContentLayout : View? = null
    private var giftLayoutGuideline : Guideline? = null

    // 0: settings, 1: real person, 2: workout
    private var entrySource = 0
    /**
     * Stays null only when there is no intent, because initData reads it with a -1 default; a
     * missing extra therefore yields -1, and reportIapShow then logs "-1_iapshow".
     */
    private var productId : Long? = null
    /**
     * Main-looper handler that holds the delayed reveal of the close button, so the posted block
     * runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Wraps the top pay container and sets up its video; it is created only when that container
     * exists in the layout.
     */
    private var payContainerHelper: VideoViewHolder? = null

    /**
     * When true, the close button is visible at once whatever remote delay is configured; onCreate
     * overwrites it from RemoteConfigStore.isDebugEnabled().
     */
    private var closeImmediately = true

    private var subPrivacyTv:TextView? = null
    private var bottomSpace6:Space? = null
    private var subDesTv:TextView? = null
    private var discountTv:TextView? = null

    override fun getThemeStyle(): Int {
        return NAVIGATION_TYPE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_subscrible
    }

    /**
     * Page the paywall was opened from; it is compared against fixed keys to pick analytics labels
     * and the plan key.
     */
    private var fromPage: String? = ""
    /**
     * Plan the user was viewing; the show, click and success reporters branch on it.
     */
    private var planName: String? = ""
    /**
     * Read from the launch extras with -1 as the default when absent.
     */
    private var requestCode: Int = -1

    /**
     * Caches every view the screen touches; a missing id leaves the field null, and the later safe
     * calls then skip that view.
     */
    override fun initViews() {
        closeIv = findViewById(R.id.close_iv)
        continueTv = findViewById(R.id.continue_tv)
        priceTv = findViewById(R.id.price_tv)
        justPriceTv = findViewById(R.id.just_price_tv)
        containerPayTop = findViewById(R.id.container_pay_top)
        bottomContentLayout = findViewById(R.id.bottom_content_layout)
        titleTv = findViewById(R.id.title_tv)
        topSpace = findViewById(R.id.top_space)
        bottomSpace = findViewById(R.id.bottom_space)
        bottomView = findViewById(R.id.bottom_view)

        bottomIv = findViewById(R.id.bottom_iv)
        scrollView = findViewById(R.id.scrollview)
        topContentLayout = findViewById(R.id.top_content_layout)
        giftLayoutGuideline = findViewById(R.id.gift_layout_guideline)
        subPrivacyTv = findViewById(R.id.sub_privacy)
        bottomSpace6 = findViewById(R.id.bottom_space_6)
        subDesTv = findViewById(R.id.sub_des_tv)
        discountTv = findViewById(R.id.discount_tv)
    }

    /**
     * The screen keeps the system bars; the close button's top margin is instead adjusted for
     * insets in initListeners.
     */
    override fun isImmersive(): Boolean {
        return false
    }

    override fun getPageName(): String {
        return e_2.a("", "")
    }

    companion object {

        /**
         * Launches the paywall with all arguments packed as intent extras; the keys here must
         * match the ones initData reads back, or the fields keep their defaults.
         */
        fun start(activity: Activity,
                  source: Int,
                  id:Long? = null,
                  fromPage: String? = null ,
                  planName:String? = null ,
                  requestCode: Int = -1
        ) {
            val intent = Intent(activity, SubscribeActivity::class.java)
            intent.putExtra(e_2.a("", ""),source)
            intent.putExtra(e_2.a("", ""),id)
            intent.putExtra(e_2.a("", ""),fromPage)
            intent.putExtra(e_2.a("", ""),planName)
            intent.putExtra(e_2.a("", ""),requestCode)
            activity.startActivity(intent)
            // The paywall slides up from the bottom while the calling screen stays still.
            activity.overridePendingTransition(R.anim.td_slide_in_bottom, R.anim.td_no_anim)
        }
    }

    /**
     * Reads the extras, logs impression events, renders all text, schedules the close button, and
     * sizes the layout from the screen's proportions before scrolling the content to its end.
     */
    override fun initData() {
        // A missing extra or a null intent falls back to 0, the settings source in the legend
        // above.
        entrySource = intent?.getIntExtra(e_2.a("", ""), 0) ?: 0
        productId = intent?.getLongExtra(e_2.a("", ""), -1L)
        fromPage=intent?.getStringExtra(e_2.a("", ""))
        planName=intent?.getStringExtra(e_2.a("", ""))
        requestCode=intent?.getIntExtra(e_2.a("", ""),-1) ?: -1
        reportIapShow()

        // Checks the cached SKU for the plan that isYearly() selects and queries purchases when it
        // is not yet cached, so the price helpers used below have data to read.
        if (isYearly()){
            if (BillingStorage.getSkuDetail(e_2.a("", "")) == null) {
                BillingPriceHelper.queryPurchases()
            }
        }else {
            if (BillingStorage.getSkuDetail(e_2.a("", "")) == null) {
                BillingPriceHelper.queryPurchases()
            }
        }

        //顶部标签
        discountTv?.setText(buildDiscountText())

        // Label for the entry source: source 0 and other sources each map to a fixed key, and
        // source 2 embeds the product id, for example productId 653 gives "workout_653". The same
        // mapping is rebuilt in the click handler, onCloseClicked and finishPurchase.
        val fn = when (entrySource) {
            0 -> e_2.a("", "")
            2 -> "workout_$productId"
            else -> e_2.a("", "")
        }

        EventLogger.logEvent(
            this,
            e_2.a("", ""),
            fn
        )

        recordEntry(
            e_2.a("", "")
        )

        // Source 99 logs extra discount impressions. The two language checks are independent, so
        // both event pairs fire when both hold, and neither fires when neither holds.
        if (entrySource == 99) {
            if (RemoteConfigStore.isLanguageDefault(AppContextHolder.getContext())) {
                EventLogger.logEvent(
                    AppContextHolder.getContext(),
                    e_2.a("", ""),
                    "discount1_show_" + fromPage
                )

                EventLogger.logEvent(
                    AppContextHolder.getContext(),
                    e_2.a("", ""),
                    e_2.a("", "")
                )

            }
            if (RemoteConfigStore.isLanguagePrimary(AppContextHolder.getContext())){
                EventLogger.logEvent(
                    AppContextHolder.getContext(),
                    e_2.a("", ""),
                    "discount2_show_" + fromPage
                )
                EventLogger.logEvent(
                    AppContextHolder.getContext(),
                    e_2.a("", ""),
                    e_2.a("", "")
                )
            }
        }

        // Logs the impression with the user's retention label as its value.
        EventLogger.logEvent(
            this,
            e_2.a("", ""),
            RetentionTracker.getRetentionLabel()
        )
        Analytics.logEvent(applicationContext, e_2.a("", ""))

        GroupEventLogger.logGroupTen(e_2.a("", ""))
        GroupEventLogger.logGroupTen(e_2.a("", ""))

        // Test-group users also get a discount impression under the region-specific key from
        // getDiscountKey().
        if (AppPrefs.isSubTest(AppContextHolder.getContext())) {
            EventLogger.logEvent(
                this@SubscribeActivity,
                getDiscountKey(),
                "discount2_show_$fn"
            )

            AnalyticsTracker.logEventWithValue(
                this,
                e_2.a("", ""),
                e_2.a("", ""),
                e_2.a("", "")
            )
        }

        AnalyticsLogger.logStringEvent(this,
            e_2.a("", ""),e_2.a("", ""))

        // The close button is hidden only when the remote delay is positive and closeImmediately
        // is false; for example, a 3000 ms delay hides it and the handler reveals it three seconds
        // later.
        val delayTime = RemoteConfigStore.getTimeoutMillis(this)
        if (delayTime > 0 && !closeImmediately) {
            closeIv?.visibility = View.GONE
            handler.postDelayed({
                showCloseButton()
            }, delayTime)
        } else {
            closeIv?.visibility = View.VISIBLE
        }

        // Closing through this button logs the entry label before finishing.
        closeIv?.setOnClickListener {
            onCloseClicked(it)
        }

        payContainerHelper = containerPayTop?.let { VideoViewHolder(it) }
        payContainerHelper?.setupVideo()

        // Falls back to an empty string when no monthly price is available, so formatting and the
        // span math below still run.
        val priceUnit = BillingPriceHelper.getYear67OffMonthPrice(this) ?: ""
        val fullText = getString(R.string.iap_only_x_per_month, priceUnit)
        val startIndex = fullText.indexOf(priceUnit)
        val endIndex = startIndex + priceUnit.length

        val priceSpannableString = SpannableString(fullText)

        val typeface = ResourcesCompat.getFont(this, R.font.asap_semi_bold)
        val spanTypeface = CustomTypefaceSpan("", typeface)

        // Applies the semi-bold font across the whole price sentence before the price itself is
        // enlarged.
        priceSpannableString.setSpan(spanTypeface, 0, fullText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // Enlarges the price only when it was found in the formatted sentence, which keeps the
        // span inside the string's bounds.
        if (startIndex >= 0) {

            priceSpannableString.setSpan(
                RelativeSizeSpan(1.5f),
                startIndex,
                endIndex,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        priceTv?.setText(priceSpannableString)

        // Builds "discounted yearly text" followed by "(original price)", with the parenthesised
        // original struck through; the yearly and other branches differ only in which
        // BillingPriceHelper prices they read.
        if (isYearly()){
            val yearNoDiscountText = getString(R.string.just_price_per_year,BillingPriceHelper.getYearlyDiscountNoFreeBPrice(this))
            val priceText = "(${BillingPriceHelper.getYearlyOriginFreeBPrice(this)})"
            val fullText = yearNoDiscountText + priceText

            val monthlyPriceText = fullText.toString()
            // priceText was appended last, so indexOf finds it no later than the end of the string
            // and the strikethrough covers exactly that part.
            val monthlyStartIndex = monthlyPriceText.indexOf(priceText)
            val monthlyEndIndex = monthlyStartIndex + priceText.length

            val monthlyPriceSpannableStrings = SpannableString(monthlyPriceText)
            monthlyPriceSpannableStrings.setSpan(StrikethroughSpan(), monthlyStartIndex, monthlyEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            justPriceTv?.setText(monthlyPriceSpannableStrings)
        }else{
            val yearNoDiscountText = getString(R.string.just_price_per_year,
                BillingPriceHelper.getYear67OffAdPrice(this)
            )
            val priceText = "(${BillingPriceHelper.getYearOriginFreeAdPrice(this)})"
            val fullText = yearNoDiscountText + priceText

            val monthlyPriceText = fullText.toString()
            val monthlyStartIndex = monthlyPriceText.indexOf(priceText)
            val monthlyEndIndex = monthlyStartIndex + priceText.length

            val monthlyPriceSpannableStrings = SpannableString(monthlyPriceText)
            monthlyPriceSpannableStrings.setSpan(StrikethroughSpan(), monthlyStartIndex, monthlyEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            justPriceTv?.setText(monthlyPriceSpannableStrings)
        }

        // On continue: log click events, report the click through reportIapClick, then start the
        // purchase for the SKU that isYearly() selects.
        continueTv?.setOnClickListener ( object : ClickListener(){
            override fun onViewClick(v: View?) {

                recordEntry(
                    e_2.a("", "")
                )

                // Mirrors the source-99 impression events with click labels; both language
                // branches can fire.
                if (entrySource == 99) {
                    if (RemoteConfigStore.isLanguageDefault(AppContextHolder.getContext())) {
                        EventLogger.logEvent(
                            AppContextHolder.getContext(),
                            e_2.a("", ""),
                            "discount1_click_" + fromPage
                        )

                        EventLogger.logEvent(
                            AppContextHolder.getContext(),
                            e_2.a("", ""),
                            e_2.a("", "")
                        )
                    }
                    if (RemoteConfigStore.isLanguagePrimary(AppContextHolder.getContext())){
                        EventLogger.logEvent(
                            AppContextHolder.getContext(),
                            e_2.a("", ""),
                            "discount2_click_" + fromPage
                        )
                        EventLogger.logEvent(
                            AppContextHolder.getContext(),
                            e_2.a("", ""),
                            e_2.a("", "")
                        )

                    }
                }

                GroupEventLogger.logGroupTen(e_2.a("", ""))
                GroupEventLogger.logGroupTen(e_2.a("", ""))

                val fn = when (entrySource) {
                    0 -> e_2.a("", "")
                    2 -> "workout_$productId"
                    else -> e_2.a("", "")
                }

                EventLogger.logEvent(
                    this@SubscribeActivity,
                    e_2.a("", ""),
                    fn
                )

                // Test-group clicks are logged under the region-specific discount key.
                if (AppPrefs.isSubTest(AppContextHolder.getContext())) {
                    EventLogger.logEvent(
                        this@SubscribeActivity,
                        getDiscountKey(),
                        "discount2_yclick_$fn"
                    )
                    AnalyticsTracker.logEventWithValue(
                        this@SubscribeActivity,
                        e_2.a("", ""),
                        e_2.a("", ""),
                        e_2.a("", "")
                    )
                }

                reportIapClick()

                // The SKU passed to startPurchase and the plan key recorded with it both follow
                // isYearly().
                if (isYearly()){
                    startPurchase(
                        e_2.a("", "")
                    )
                    IapReportHelper.logSkuEventFromSource(getPlanKey(),
                        e_2.a("", "")
                    )

                }else{
                    startPurchase(
                        e_2.a("", "")
                    )
                    IapReportHelper.logSkuEventFromSource(getPlanKey(),
                        e_2.a("", "")
                    )
                }
            }
        })

        // Builds the format arguments as [terms of service, privacy policy]; inside let, `it` is
        // the terms string and `this` is the privacy string from run.
        val strings = getString(
            R.string.privacy_policy
        ).run {
            getString(
                R.string.terms_of_service
            ).let {
                arrayOf(
                    it,
                    this
                )
            }
        }
        var sub_privacy = getString(
            R.string.sub_privacy,
            *strings
        )

        // Newlines are stripped before the link positions are searched, so the indexes refer to
        // the exact text shown.
        sub_privacy = sub_privacy.replace("\n","")
        val spannableString = SpannableString(sub_privacy)

        //协议
        val termsOfServiceStart = sub_privacy.indexOf(
            getString(
                R.string.terms_of_service
            )
        )
        // The link span covers the first occurrence of the terms text within the sentence.
        val termsOfServiceEnd=termsOfServiceStart+getString(
            R.string.terms_of_service
        ).length

        // Tapping the terms link opens TermsOfUseActivity with a right-to-left slide.
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(
                    this@SubscribeActivity,
                    TermsOfUseActivity::class.java
                )
                startActivity(intent)
                overridePendingTransition(
                    R.anim.td_slide_in_right,
                    R.anim.td_slide_out_left
                )
            }

            // Draws the link in white and underlined instead of the default link colour.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(
                    this@SubscribeActivity,
                    R.color.white
                )
                ds.setUnderlineText(true)
            }
        }

        spannableString.setSpan(
            clickableSpan1,
            termsOfServiceStart,
            termsOfServiceEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        //隐私政策
        val privacyPolicyStart = sub_privacy.indexOf(
            getString(
                R.string.privacy_policy
            )
        )
        val privacyPolicyEnd=privacyPolicyStart+ getString(
            R.string.privacy_policy
        ).length
        // Tapping the privacy link opens the policy through PolicyLauncher, titled with the
        // localized privacy string.
        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                PolicyLauncher.openPolicy(this@SubscribeActivity, getString(R.string.privacy_policy), -1, e_2.a("", ""))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(
                    this@SubscribeActivity,
                    R.color.white
                )
                ds.setUnderlineText(true)
            }
        }
        spannableString.setSpan(
            clickableSpan2,
            privacyPolicyStart,
            privacyPolicyEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        subPrivacyTv?.setText(spannableString)
        // LinkMovementMethod is needed for ClickableSpans to receive taps; without it the links
        // render but do nothing.
        subPrivacyTv?.setMovementMethod(LinkMovementMethod.getInstance())

        // Layout tuning: for example, at 1080x1600 the top image is 181*1080/225 = 868.8 px, so
        // progress = 0.543; at 1200x1600 it is 965.3 px, so progress = 0.603.
        val screenWidth = ScreenUtils.getScreenWidth(this)
        val screenHeight = ScreenUtils.getScreenHeight(this)

        // height of the top image scaled to the screen width
        val topImageHeight = 181f * screenWidth / 225
        // share of the screen height taken by the top image
        val progress = topImageHeight / screenHeight

        // Guideline params, null when the guideline view is missing, in which case guidePercent is
        // never set.
        val layoutParams = giftLayoutGuideline?.layoutParams as ConstraintLayout.LayoutParams?

        val remainingHeight =
            screenHeight - topImageHeight - 550f * screenWidth / 750 - (titleTv?.lineHeight ?: 0)

        // Tall top images (progress above 0.49) move the guideline: it follows the progress below
        // 0.6 and is fixed at 0.4 from 0.6 upward, so 0.543 stays 0.543 and 0.603 becomes 0.4.
        if (progress > 0.49) {
            if (progress < 0.6) {
                layoutParams?.guidePercent = progress
            }else{
                layoutParams?.guidePercent = 0.4f
            }

            // Shrinks the top and bottom spacers to 30dp and weights the sixth spacer at 66;
            // assigning layoutParams back makes the view lay out again with the new values.
            val topSpaceLayoutParams = topSpace?.layoutParams as ConstraintLayout.LayoutParams?
            topSpaceLayoutParams?.height = ScreenUtils.dpToPx(this, 30f)
            topSpace?.layoutParams = topSpaceLayoutParams

            val bottomSpaceLayoutParams = bottomSpace?.layoutParams as ConstraintLayout.LayoutParams?
            bottomSpaceLayoutParams?.height = ScreenUtils.dpToPx(this, 30f)
            bottomSpace?.layoutParams = bottomSpaceLayoutParams
            val layoutParams6 = bottomSpace6?.layoutParams as ConstraintLayout.LayoutParams?
            layoutParams6?.verticalWeight = 66f
            bottomSpace6?.layoutParams = layoutParams6

            val originDrawable =
                ContextCompat.getDrawable(this, R.drawable.img_sub_discount)
            // Scales the bottom image uniformly so the bitmap's width matches the screen width;
            // for example, a 750 px bitmap on a 1080 px screen scales by 1.44 on both axes,
            // keeping the aspect ratio.
            if (bottomIv != null && originDrawable != null) {
                bottomIv!!.scaleType = ImageView.ScaleType.MATRIX
                val transform = bottomIv!!.imageMatrix
                val scaledImageMatrix = Matrix(transform)
                val dx = screenWidth * 1.0f / (originDrawable as BitmapDrawable).bitmap.width
                val dy = dx
                scaledImageMatrix.setScale(dx, dy)
                bottomIv?.setImageMatrix(scaledImageMatrix)
            } else {
                Log.e(
                    e_2.a("", ""),
                    e_2.a("", "")
                )
            }
        } else if (remainingHeight < resources.getDimensionPixelOffset(R.dimen.dp_70)){
            // 过小时进行调整
            val topSpaceLayoutParams = topSpace?.layoutParams as ConstraintLayout.LayoutParams?
            topSpaceLayoutParams?.height = ScreenUtils.dpToPx(this, 30f)
            topSpace?.layoutParams = topSpaceLayoutParams

            val bottomSpaceLayoutParams = bottomSpace?.layoutParams as ConstraintLayout.LayoutParams?
            bottomSpaceLayoutParams?.height = ScreenUtils.dpToPx(this, 30f)
            bottomSpace?.layoutParams = bottomSpaceLayoutParams
            val layoutParams6 = bottomSpace6?.layoutParams as ConstraintLayout.LayoutParams?
            layoutParams6?.verticalWeight = 66f
            bottomSpace6?.layoutParams = layoutParams6
        }
        else {
            // Otherwise there is enough room, and the scroll content is stretched to fill the
            // viewport.
            scrollView?.isFillViewport = true
        }

        // After the first layout, animates an int property of the scroll view over one second to
        // the child's height minus the viewport height, the largest scroll offset (for example,
        // 2400 - 1900 = 500); the listener then removes itself so later layouts do not retrigger
        // it.
        scrollView?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val animator = ObjectAnimator.ofInt(
                    scrollView, e_2.a("", ""), scrollView!!.getChildAt(0).height - scrollView!!.height
                )
                animator.setDuration(1000)
                animator.start()
                scrollView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })

        // For two specific languages the description drops its last paragraph and joins the rest
        // with single newlines; for example, "A\n\nB\n\nC" becomes "A\n\nB" and then "A\nB".
        val language = LocaleHelper.getLocale().language
        if (language == e_2.a("", "") || language == e_2.a("", "")){
            val re = getString(R.string.urecorder_subscription_details_des_gpt)
            val index = re.lastIndexOf("\n\n")
            val substring = re.subSequence(0, index).toString()
            val replace = substring.replace("\n\n", "\n")
            subDesTv?.text = replace
        }
    }

    /**
     * Pushes the close button below the system bars and keyboard: its top margin becomes the top
     * inset plus 8dp, recomputed whenever insets change.
     */
    override fun initListeners() {

        closeIv.applyPaddingWithBlock(SYSTEM_AND_IME_TYPES) { view, insets ->
            val layoutParams = view.layoutParams as? ConstraintLayout.LayoutParams
            layoutParams?.topMargin = insets.top + ScreenUtils.dpToPx(this@SubscribeActivity, 8f)
            view.layoutParams = layoutParams
        }
    }
    /**
     * Runs from the delayed handler post to reveal a close button that initData hid.
     */
    private fun showCloseButton() {
        closeIv?.visibility = View.VISIBLE
    }

    /**
     * Logs the same entry-source label as initData with a close event, then closes the paywall
     * without any purchase.
     */
    private fun onCloseClicked(view: View) {

        val fn = when (entrySource) {
            0 -> e_2.a("", "")
            2 -> "workout_$productId"
            else -> e_2.a("", "")
        }

        EventLogger.logEvent(
            this,
            e_2.a("", ""),
            fn
        )

        finish()
    }

    /**
     * Picks the discount figure by plan, formats it into the save text, removes every space, and
     * enlarges the figure by 1.5x within the result.
     */
    private fun buildDiscountText(): SpannableString {
        val discount = if (isYearly()) e_2.a("", "") else e_2.a("", "")
        val text = getString(R.string.premium_price_save, discount).replace(" ", "")
        val discountSpannable = SpannableString(text)
        val start = text.indexOf(discount)
        val end = discount.length + start
        discountSpannable.setSpan(RelativeSizeSpan(1.5f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return discountSpannable
    }

    /**
     * True only when the user is in the subscription test and the remote channel value equals one
     * specific key; both conditions must hold.
     */
    private fun isYearly() : Boolean {
        return AppPrefs.isSubTest(this) && RemoteConfigStore.getChannelValue(this) == e_2.a("", "")
    }

    /**
     * Plan key for reporting: sources 0 and 1 have fixed keys. Other sources first match planName
     * against a set of six names, then fall back to one of two keys chosen by fromPage.
     */
    private fun getPlanKey () : String {
        return when(entrySource){
            0-> e_2.a("", "")
            1-> e_2.a("", "")
            else -> {
               when(planName){
                   e_2.a("", ""),
                   e_2.a("", ""),
                   e_2.a("", ""),
                   e_2.a("", ""),
                   e_2.a("", ""),
                   e_2.a("", "")->
                       e_2.a("", "")
                   else->{
                       if (fromPage == e_2.a("", "") || fromPage == e_2.a("", "") || fromPage == e_2.a("", "")){
                           e_2.a("", "")
                       }else{
                           e_2.a("", "")
                       }
                   }
               }
            }
        }
    }

    /**
     * Maps the remote region value to one of three discount event keys; unmatched regions use the
     * last one.
     */
    private fun getDiscountKey(): String{
        return when(RemoteConfigStore.getRegionValue(this)){
            e_2.a("", "")->{
                e_2.a("", "")
            }
            e_2.a("", "")->{
                e_2.a("", "")
            }
            else->{
                e_2.a("", "")
            }
        }
    }

    /**
     * Order of checks: no network logs an event and shows the network dialog; then Play services
     * must be available and BillingPriceHelper.isSubscribed true to launch billing; otherwise the
     * no-Google-Play dialog is shown.
     */
    private fun startPurchase( skuId: String) {
        Logger.log(e_2.a("", ""))
        if (!NetworkUtils.isNetworkConnected(this)) {
            EventLogger.logEvent(
                this,
                e_2.a("", ""),
                e_2.a("", "")
            )
            showNetworkError()
            return
        }
        if (PlayServicesChecker.getInstance().isPlayServicesAvailable(this) && BillingPriceHelper.isSubscribed) {
            // The listener is called back by IapManager with the outcome; every branch that calls
            // finishPurchase also logs success-side events there.
            IapManager.getInstance().purchaseBySku(this, skuId, object :
                BillingListener {
                // An already owned item is handled like a success: finishPurchase runs, which
                // closes the screen if the user is premium.
                override fun onItemAlreadyOwned() {
                    Logger.log("调用startSub:$skuId 付费,已经购买过")
                    finishPurchase()
                }

                // Logs the conversion across every analytics channel and reports the purchase
                // details before handing off to finishPurchase.
                override fun onSuccess(purchaseList: List<Purchase>?) {
                    EventLogger.logEvent(
                        this@SubscribeActivity,
                        e_2.a("", ""),
                        RetentionTracker.getRetentionLabel()
                    )
                    Analytics.logEvent(applicationContext, e_2.a("", ""))
                    GroupEventLogger.logGroupTen(e_2.a("", ""))
                    GroupEventLogger.logGroupTen(e_2.a("", ""))
                    recordEntry(
                        e_2.a("", "")
                    )
                    // Source-99 success events mirror the impression and click pairs, with both
                    // language branches able to fire.
                    if (entrySource == 99) {
                        if (RemoteConfigStore.isLanguageDefault(AppContextHolder.getContext())){
                            EventLogger.logEvent(
                                AppContextHolder.getContext(),
                                e_2.a("", ""),
                                "discount1_success_" + fromPage
                            )

                            EventLogger.logEvent(
                                AppContextHolder.getContext(),
                                e_2.a("", ""),
                                e_2.a("", "")
                            )
                        }
                        if (RemoteConfigStore.isLanguagePrimary(AppContextHolder.getContext())){
                            EventLogger.logEvent(
                                AppContextHolder.getContext(),
                                e_2.a("", ""),
                                "discount2_success_" + fromPage
                            )

                            EventLogger.logEvent(
                                AppContextHolder.getContext(),
                                e_2.a("", ""),
                                e_2.a("", "")
                            )
                        }
                    }

                    // Value combines the source with a fixed suffix; for example, entrySource 2
                    // logs "2_year".
                    EventLogger.logEvent(
                        this@SubscribeActivity,
                        e_2.a("", ""),
                        "${entrySource}_year"
                    )

                    // Reports the purchase list for this SKU in the background, then the latest
                    // purchase and the plan-keyed purchase.
                    IapReportHelper.reportPayInfoInBackground(
                        this@SubscribeActivity,
                        e_2.a("", ""),
                        skuId,
                        purchaseList
                    )
                    IapReportHelper.reportLatestPurchase(
                        purchaseList,
                        skuId,
                        e_2.a("", "")
                    )
                    IapReportHelper.reportPurchase(
                        getPlanKey(),
                        purchaseList,
                        skuId
                    )
                    AnalyticsLogger.logStringEvent(this@SubscribeActivity, e_2.a("", ""),
                        e_2.a("", ""))
                    Logger.log("调用startSub:$skuId 付费,付费成功")
                    finishPurchase()
                }

                // Failure closes the flow through finishPurchase only for users who have seen the
                // intro; others stay on the paywall. Either way the failure is logged against the
                // SKU.
                override fun onFailed(message: String?) {
                    if (AppSettings.hasSeenIntro){
                        finishPurchase()
                    }
                    Logger.log("调用startSub:$skuId 付费,onPurchaseFail: $message")
                    IapReportHelper.logSkuDetailsClick(skuId)
                }

                // A billing error keeps the paywall open, shows the unavailable dialog and logs
                // the error code.
                override fun onError(responseCode: BillingError) {
                    showPayUnavailable()
                    EventLogger.logEvent(
                        this@SubscribeActivity,
                        e_2.a("", ""),
                        "subYear Pay onError " + responseCode
                    )
                    Logger.log("调用startSub:$skuId$responseCode")
                }

                // Cancelling behaves like failure with respect to the intro flag, but logs a SKU
                // view event instead.
                override fun onCancel() {
                    if (AppSettings.hasSeenIntro){
                        finishPurchase()
                    }
                    Logger.log("调用startSub:$skuId")
                    IapReportHelper.logSkuDetailsView(skuId)
                }
            })
            return
        }
        // Reached only when Play services are unavailable or isSubscribed is false; both values
        // are written to the log.
        EventLogger.logEvent(
            this,
            e_2.a("", ""),
            e_2.a("", "")
        )
        Logger.log("没有GoogleService ${BillingPriceHelper.isSubscribed}, ${PlayServicesChecker.getInstance().isPlayServicesAvailable(this)}")
        showNoGooglePlayError()
    }

    /**
     * Sends the same event name to both the group-eleven and the group-twelve logger.
     */
    private fun recordEntry(iapEvent: String) {
        GroupEventLogger.logGroupEleven(iapEvent)
        GroupEventLogger.logGroupTwelve(iapEvent)
    }

    /**
     * Each dialog helper builds a single OK alert; an exception while building or showing it is
     * printed and swallowed, so the paywall stays up.
     */
    private fun showNetworkError() {
        //显示无网络
        try {
            val networkErrorDialog = AlertBuilder(this)
            networkErrorDialog.setMessage(R.string.toast_network_error)
            networkErrorDialog.setPositiveButton(R.string.td_OK, null)
            networkErrorDialog.create().show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun showNoGooglePlayError() {
        try {
            val builder = AlertBuilder(this)
            builder.setMessage(R.string.no_google_play_des)
            builder.setPositiveButton(R.string.td_OK, null)
            builder.create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showPayUnavailable() {
        try {
            val builder = AlertBuilder(this)
            builder.setMessage(R.string.google_pay_unable_now)
            builder.setPositiveButton(R.string.td_OK, null)
            builder.create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Impression reporting, in order of precedence: a productId event whenever the id is set; then
     * reportPlanEvent, whose true result ends here; then the fromPage checks; then the planName
     * cases.
     */
    private fun reportIapShow() {

        productId?.let {
            EventLogger.logEvent(this, e_2.a("", ""), "${it}_iapshow")
        }

        if (reportPlanEvent(e_2.a("", ""))){
            return
        }

        if (fromPage == e_2.a("", "") || fromPage == e_2.a("", "")){
            EventLogger.logEvent(this, e_2.a("", ""), "${planName}_iapshow")
            return
        }

        if (fromPage == e_2.a("", "") ){
            EventLogger.logEvent(this, e_2.a("", ""), "${planName}_iapshow")
            return
        }

        when(planName){
            e_2.a("", "")->{
                EventLogger.logEvent(this, e_2.a("", ""), e_2.a("", ""))
            }
            e_2.a("", "")->{
                EventLogger.logEvent(this, e_2.a("", ""), e_2.a("", ""))
            }
            e_2.a("", "")->{
                // Only product ids 651, 747, 652 and 746 map to an event key; any other id yields
                // an empty key, and the method returns without logging.
                val iapEvent = when(productId){
                    651L, 747L, 652L, 746L->{
                        e_2.a("", "")
                    }
                    else ->{
                        ""
                    }
                }
                if (TextUtils.isEmpty(iapEvent)){
                    return
                }
                EventLogger.logEvent(this, e_2.a("", ""), "${iapEvent}_iapshow")
            }
        }
    }

    /**
     * Logs a plan event whose name includes the days since first use, but only while a stored
     * preference is set, and returns false when it is not. It returns true only for sources 0 and
     * 1, so for example source 1 on day 3 logs "<event>_3_realperson" and stops the caller; every
     * other case returns false and lets the caller keep logging.
     */
    private fun reportPlanEvent(iapEvent : String) : Boolean {
        if (!AppPrefs.getBoolean(
                AppContextHolder.getContext(),
                e_2.a("", ""), false
            )
        ){
            return false
        }
        val daysSinceFirstUse = UsageDays.getDaysSinceFirstUse()
        when(entrySource){
            0->{
                EventLogger.logEvent(this, e_2.a("", ""), "${iapEvent}_${daysSinceFirstUse}_setting")
                return true
            }
            1->{
                EventLogger.logEvent(this, e_2.a("", ""), "${iapEvent}_${daysSinceFirstUse}_realperson")
                return true
            }
        }

        // Library pages log a library-suffixed event but still return false, so the caller goes on
        // to its own fromPage handling.
        if (fromPage == e_2.a("", "") || fromPage == e_2.a("", "") || fromPage == e_2.a("", "")){
            EventLogger.logEvent(this, e_2.a("", ""), "${iapEvent}_${daysSinceFirstUse}_library")
            return false
        }

        // Maps product ids to level or routine suffixes: 653, 654 and 655 go to three levels, 651
        // and 747 share one routine, and 652 and 746 share another; other ids log nothing.
        if (planName == e_2.a("", "")){
            when(productId){
                653L->{
                    EventLogger.logEvent(this, e_2.a("", ""), "${iapEvent}_${daysSinceFirstUse}_beginner")
                }
                654L->{
                    EventLogger.logEvent(this, e_2.a("", ""), "${iapEvent}_${daysSinceFirstUse}_intermediate")
                }
                655L->{
                    EventLogger.logEvent(this, e_2.a("", ""), "${iapEvent}_${daysSinceFirstUse}_advanced")
                }
                651L, 747L->{
                    EventLogger.logEvent(this, e_2.a("", ""), "${iapEvent}_${daysSinceFirstUse}_sunrise")
                }
                652L, 746L->{
                    EventLogger.logEvent(this, e_2.a("", ""), "${iapEvent}_${daysSinceFirstUse}_bedtime")
                }
            }
        } else if (planName == e_2.a("", "") || planName == e_2.a("", "") || planName == e_2.a("", "")
            || planName == e_2.a("", "") || planName == e_2.a("", "")){
            EventLogger.logEvent(this, e_2.a("", ""), "${iapEvent}_${daysSinceFirstUse}_focus")
        }
        return false
    }

    /**
     * Same precedence as reportIapShow, with every label ending in "_iapclick".
     */
    private fun reportIapClick() {

        productId?.let {
            EventLogger.logEvent(this, e_2.a("", ""), "${it}_iapclick")
        }

        if (reportPlanEvent(e_2.a("", ""))){
            return
        }

        if (fromPage == e_2.a("", "") || fromPage == e_2.a("", "")){
            EventLogger.logEvent(this, e_2.a("", ""), "${planName}_iapclick")
            return
        }

        if (fromPage == e_2.a("", "") ){
            EventLogger.logEvent(this, e_2.a("", ""), "${planName}_iapclick")
            return
        }

        when(planName){
            e_2.a("", "")->{
                EventLogger.logEvent(this, e_2.a("", ""), e_2.a("", ""))
            }
            e_2.a("", "")->{
                EventLogger.logEvent(this, e_2.a("", ""), e_2.a("", ""))
            }
            e_2.a("", "")->{
                val iapEvent = when(productId){
                    651L, 747L, 652L, 746L->{
                        e_2.a("", "")
                    }
                    else ->{
                        ""
                    }
                }
                if (TextUtils.isEmpty(iapEvent)){
                    return
                }
                EventLogger.logEvent(this, e_2.a("", ""), "${iapEvent}_iapclick")
            }
        }
    }

    /**
     * Same precedence as reportIapShow, with every label ending in "_iapsuccess"; it runs from
     * finishPurchase.
     */
    private fun reportIapSuccess() {

        productId?.let {
            EventLogger.logEvent(this, e_2.a("", ""), "${it}_iapsuccess")
        }

        if (reportPlanEvent(e_2.a("", ""))){
            return
        }

        if (fromPage == e_2.a("", "") || fromPage == e_2.a("", "")){
            EventLogger.logEvent(this, e_2.a("", ""), "${planName}_iapsuccess")
            return
        }

        if (fromPage == e_2.a("", "") ){
            EventLogger.logEvent(this, e_2.a("", ""), "${planName}_iapsuccess")
            return
        }

        when(planName){
            e_2.a("", "")->{
                EventLogger.logEvent(this, e_2.a("", ""), e_2.a("", ""))
            }
            e_2.a("", "")->{
                EventLogger.logEvent(this, e_2.a("", ""), e_2.a("", ""))
            }
            e_2.a("", "")->{
                val iapEvent = when(productId){
                    651L, 747L, 652L, 746L->{
                        e_2.a("", "")
                    }
                    else ->{
                        ""
                    }
                }
                if (TextUtils.isEmpty(iapEvent)){
                    return
                }
                EventLogger.logEvent(this, e_2.a("", ""), "${iapEvent}_iapsuccess")
            }
        }
    }

    /**
     * Ends a purchase attempt: logs completion events and success reports, then closes the paywall
     * only when BillingPriceHelper says the user is premium. Setting the subscribed LiveData to
     * true also notifies the observer registered in observeLogin.
     */
    fun finishPurchase() {

        val fn = when (entrySource) {
            0 -> e_2.a("", "")
            2 -> "workout_$productId"
            else -> e_2.a("", "")
        }

        EventLogger.logEvent(
            this,
            e_2.a("", ""),
            fn
        )

        // Test-group completions are logged under the region-specific discount key.
        if (AppPrefs.isSubTest(AppContextHolder.getContext())) {
            EventLogger.logEvent(
                this,
                getDiscountKey(),
                "discount2_ysuccess_$fn"
            )
            AnalyticsTracker.logEventWithValue(
                this,
                e_2.a("", ""),
                e_2.a("", ""),
                e_2.a("", "")
            )
        }
        reportIapSuccess()
        Logger.log(e_2.a("", ""))
        // An exception from the premium check or the LiveData update is printed and swallowed, and
        // the screen then stays open.
        try {
            val isAdUser = BillingPriceHelper.isPremiumUser(this)
            if (isAdUser) {
                Logger.log(e_2.a("", ""))
                BillingPriceHelper.getSubscribedLiveData().setValue(true)
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * After base setup, reads the debug flag that decides whether the close button appears at
     * once, logs the plan key as the source event, and starts watching subscription state.
     */
    override fun onCreate(time: Bundle?) {
        super.onCreate(time)
        closeImmediately = RemoteConfigStore.isDebugEnabled()
        IapReportHelper.logSourceEvent(getPlanKey())
        observeLogin()
    }

    /**
     * Observes the subscribed LiveData for the activity's lifetime and closes the paywall when the
     * value is true and the user is premium, including a purchase completed elsewhere.
     */
    private fun observeLogin() {
        BillingPriceHelper.getSubscribedLiveData().observe(this){ subscribed ->
            if (subscribed && BillingPriceHelper.isPremiumUser(this)){
                finish()
            }
        }
    }

}
