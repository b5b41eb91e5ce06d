/*
 * Runs a spin-the-wheel screen that, once the spin ends, turns into a subscription offer and then
 * hands off to the main index screen. initData sets up the lottery section, where the go button
 * calls startSpin. Its 2-second roulette animation ends in updateClaimButton, which shrinks the
 * lottery views away and scales in the discount card and prices. Continue starts a Play Billing
 * purchase through startSubscription, and a recorded purchase or a dismissal ends in goToIndex,
 * which launches the index activity and finishes this one. stateValue and isSpinning decide which
 * section is shown and survive recreation through the saved instance state, while nearly every
 * step also logs analytics events.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import analytics.EventLogger
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.View
import android.view.animation.Interpolator
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.animation.PathInterpolatorCompat
import app.base2.BaseActivity
import app.billing.BillingPriceHelper
import app.billing.IapReportHelper
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.android.billingclient.api.Purchase
import yoga.beginners.workout.dailyyoga.weightloss.views.ThemedAlertDialogBuilder as AlertBuilder
import display.ScreenUtils
import app.common.StringDecoder
import billing.error.BillingError
import experiment.ExperimentConfig
import locale.LocaleHelper
import logging.Logger
import billing.BillingStorage
import app.iap.BillingListener
import app.iap.IapManager as BillingListenerDelegate
import push.PushInitializer
import app.settings.AppPrefs
import app.settings.PlayServicesChecker
import stats.StatsInitializer
import tracking.Analytics
import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsTracker
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppSettings
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.NetworkUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore
import yoga.beginners.workout.dailyyoga.weightloss.utils.RetentionTracker
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.views.RouletteLotteryView

class LotteryActivity : BaseActivity() {

    private lateinit var bgView: View
    /**
     * Internal rather than private so HideViewListener can hide the whole lottery section when an
     * entrance animation ends.
     */
    internal lateinit var scrollView: ScrollView
    private lateinit var rouletteView: RouletteLotteryView
    private lateinit var goButton: ImageView
    private lateinit var titleText: TextView
    private lateinit var clickToObtainText: TextView
    private lateinit var closeButton: ImageView
    private lateinit var currentPrizeImage: ImageView
    private lateinit var goText: TextView
    private lateinit var discountTitleText: TextView
    private lateinit var discountPart: ConstraintLayout
    private lateinit var discountTopPart: ConstraintLayout
    private lateinit var discountCardImage: ImageView
    private lateinit var pricePerMonthText: TextView
    private lateinit var pricePerYearText: TextView
    private lateinit var originPriceText: TextView
    private lateinit var continueText: TextView
    private lateinit var ribbonAnimation: LottieAnimationView
    private lateinit var diffuseLightAnimation: LottieAnimationView

    /**
     * Kept so the spin and the two pulse loops can be cancelled from startSpin, updateClaimButton
     * and onDestroy; each is null until first started.
     */
    private var rouletteAnimator: ObjectAnimator? = null
    private var clickHintAnimator: ObjectAnimator? = null
    private var currentPrizeAnimator: ObjectAnimator? = null

    /**
     * Set when a purchase flow starts and cleared through setPurchasing(false) on failure or
     * cancel.
     */
    private var isPurchasing = false
    /**
     * Set when the roulette animation starts and never reset here, so startSpin runs at most once
     * per instance, and the saved copy makes updateDiscountUi jump straight to the offer after
     * recreation.
     */
    private var isSpinning = false
    /**
     * Read from ExperimentConfig in onCreate; selects the English-variant discount card drawables
     * in initData.
     */
    private var experimentEnglishLayout = false
    /**
     * Holds the most recent no-Play or pay-unavailable dialog; the network-error dialog is not
     * stored here.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Phase of the screen: updateClaimButton sets it to DEFAULT_STATE_VALUE once the offer is
     * revealed, and initViews, updateDiscountUi, the close button and handleBack branch on it; it
     * is saved and restored across recreation.
     */
    private var stateValue = StringDecoder.decode("", "")

    /**
     * Loads both Lottie assets; only the diffuse-light one loops forever, restarting from its
     * first frame, while the ribbon plays once per playAnimation call.
     */
    private fun setupLottieAnimation() {
        ribbonAnimation.setAnimation(StringDecoder.decode("", ""))
        diffuseLightAnimation.setAnimation(StringDecoder.decode("", ""))
        diffuseLightAnimation.repeatCount = LottieDrawable.INFINITE
        diffuseLightAnimation.repeatMode = LottieDrawable.RESTART
    }

    /**
     * Compares the current locale's code with a fixed value; setupTitle uses the result to switch
     * the title to the sp_28 size.
     */
    private fun isLanguageMatched(): Boolean {
        return LocaleHelper.getLocale(this).getCode() == StringDecoder.decode("", "")
    }

    /**
     * Posting defers runEntranceAnimation to the view's message queue, so y and height are read
     * after a pending layout pass rather than at call time.
     */
    private fun View.postEntranceAnimation() {
        post { runEntranceAnimation(this) }
    }

    /**
     * Moves the view's vertical centre to half the screen height while shrinking and fading it
     * out. translationY here is the current centre: with y = 100 and height = 200 it is 200, and
     * on a 1600 px screen endTranslationY is 800 - 200 = 600. The Int height is halved with
     * integer division, so an odd height drops its half pixel.
     */
    private fun runEntranceAnimation(view: View) {
        val translationY = view.y + view.height / 2
        val endTranslationY = ScreenUtils.getScreenHeight(this) / 2 - translationY

        val alphaAnimation =
            ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, endTranslationY),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f)
            ).apply {
                duration = 440
                // Each of the six entrance animations attaches one of these, so every one of them
                // makes its own view GONE and hides the scroll view again when it ends.
                addListener(HideViewListener(view, this@LotteryActivity))
            }
        alphaAnimation.start()
    }

    /**
     * Scales from 0 to 1 while fading in, via goToShowView.
     */
    private fun View.fadeIn() {
        goToShowView(0f, 1f)
    }

    /**
     * Switches from the lottery to the offer; reached when the spin ends, or from close or back
     * while stateValue equals DEFAULT_STATE. It sets the close button and continue label by
     * first-open status, logs the reveal, records the new phase, then runs the lottery shrink-away
     * together with the dim, scale-in and fade-in animations of the offer.
     */
    private fun updateClaimButton() {
        rouletteAnimator?.cancel()
        val firstOpen = RemoteConfigStore.isFirstOpen(this)
        // On first open the close button is made invisible, keeping its space, and continue reads
        // as a claim prompt; otherwise close is shown and continue gets the plain label.
        if (firstOpen) {
            closeButton.visibility = View.INVISIBLE
            continueText.text = getString(R.string.iap_claim_now)
        } else {
            closeButton.visibility = View.VISIBLE
            continueText.text = getString(R.string.continue_text)
        }
        IapReportHelper.logSourceEvent(StringDecoder.decode("", ""))
        EventLogger.logEvent(
            this, getPageStateValue(), StringDecoder.decode("", "")
        )
        EventLogger2.record(StringDecoder.decode("", ""))
        EventLogger2.record(StringDecoder.decode("", ""))
        EventLogger2.logAction(StringDecoder.decode("", ""))
        AnalyticsTracker.track(
            this,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
        EventLogger.logEvent(
            this,
            StringDecoder.decode("", ""),
            RetentionTracker.getDayTag()
        )
        Analytics.logEvent(applicationContext, StringDecoder.decode("", ""))
        // Logs show index 46; logShowEvent shifts it by 13 in one remote page state.
        logShowEvent(46)
        AnalyticsLogger.logEvent(
            this,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
        AnalyticsTracker.track(
            this,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
        AnalyticsLogger.logEvent(
            this,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
        EventLogger2.logAction(StringDecoder.decode("", ""))
        EventLogger2.logPage(StringDecoder.decode("", ""))
        // onSaveInstanceState persists this value, so a recreated activity opens on the offer
        // again.
        stateValue = DEFAULT_STATE_VALUE
        // The containers become visible first; in the lottery phase updateDiscountUi left their
        // children at alpha 0, so they appear only as the animations below run.
        discountPart.visibility = View.VISIBLE
        continueText.visibility = View.VISIBLE
        // The entrance animations are posted, so the lottery views start shrinking on a later
        // queue pass, after the offer animations below have already started.
        startEntranceAnimations()
        dimBgView()
        discountCardImage.scaleIn()
        discountTopPart.scaleIn()
        diffuseLightAnimation.scaleIn()
        continueText.fadeIn()
        pricePerMonthText.fadeIn()
        pricePerYearText.fadeIn()
        originPriceText.fadeIn()
        ribbonAnimation.playAnimation()
        diffuseLightAnimation.playAnimation()
    }

    private fun showNetworkErrorDialog() {
        // Any exception from building or showing the dialog is printed and swallowed, so the
        // attempt ends without a dialog; the next two dialogs follow the same pattern.
        try {
            val builder = AlertBuilder(this)
            builder.setMessage(R.string.toast_network_error)
            builder.setPositiveButton(R.string.td_OK, null)
            builder.create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showNoGooglePlayDialog() {
        try {
            val builder = AlertBuilder(this)
            builder.setMessage(R.string.no_google_play_des)
            builder.setPositiveButton(R.string.td_OK, null)
            // Kept in alertDialog, unlike the network-error dialog.
            alertDialog = builder.create()
            alertDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showPayUnavailableDialog() {
        try {
            val builder = AlertBuilder(this)
            builder.setMessage(R.string.google_pay_unable_now)
            builder.setPositiveButton(R.string.td_OK, null)
            alertDialog = builder.create()
            alertDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun View.scaleIn() {
        // Scales through 0, 1.1 and 1, overshooting by 10% before settling, while fading in.
        goToShowView(0f, 1.1f, 1f)
    }

    private fun startPulseAnimations() {
        // Both loops start inside createPulseAnimator and run until cancelPulseAnimations or
        // onDestroy cancels them.
        clickHintAnimator = createPulseAnimator(clickToObtainText)
        currentPrizeAnimator = createPulseAnimator(currentPrizeImage)
    }

    /**
     * Called from goToIndex after the index activity is started, so the plan screen sits on top of
     * it; the user's goal and a fixed extra are passed along.
     */
    private fun openPlanActivity() {
        val goalStatus = UserPreferences.getGoal(this)
        val intent = Intent(this, PlanActivity::class.java)
        intent.putExtra(StringDecoder.decode("", ""), goalStatus)
        intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        startActivity(intent)
    }

    private fun startSpin() {
        // Relies on isSpinning, which becomes true in onAnimationStart; the pulse hints are
        // stopped so that only the wheel moves.
        if (isSpinning) {
            return
        }
        cancelPulseAnimations()

        // Animates a named property of the wheel from 0 to 600 over 2 s with the shared ease
        // curve; the end callback logs and reveals the offer through updateClaimButton.
        rouletteAnimator = ObjectAnimator.ofFloat(rouletteView, StringDecoder.decode("", ""), 0f, 600f).apply {
            duration = 2000
            interpolator = createInterpolator()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    EventLogger.logEvent(
                        this@LotteryActivity, getPageStateValue(), StringDecoder.decode("", "")
                    )
                    updateClaimButton()
                }

                override fun onAnimationStart(animation: Animator) {
                    isSpinning = true
                }

                override fun onAnimationCancel(animation: Animator) = Unit

                override fun onAnimationRepeat(animation: Animator) = Unit
            })
            start()
        }
    }

    /**
     * Starts a Play Billing purchase for productId. Offline it stops with a dialog, and
     * purchaseBySku is only called when Play services are available and
     * BillingPriceHelper.isSubscribed is true; otherwise the no-Play dialog is shown. Every
     * callback outcome that may grant access goes through finishPurchase, which navigates only if
     * a purchase is recorded.
     */
    private fun startSubscription(productId: String) {
        // Push and stats are initialised on every attempt, even one that later stops for lack of
        // network.
        PushInitializer.init(this)
        StatsInitializer.init(this)
        Logger.log("\u8c03\u7528 startSub:" + productId)
        AnalyticsLogger.logEvent(
            this,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
        AnalyticsLogger.logEvent(
            this,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
        // Offline taps stop here, before isPurchasing is set.
        if (!NetworkUtils.isConnected(this)) {
            showNetworkErrorDialog()
            return
        }
        val isPayValid =
            PlayServicesChecker.getInstance().isPlayServicesAvailable(this) && BillingPriceHelper.isSubscribed
        if (isPayValid) {
            isPurchasing = true
            BillingListenerDelegate.getInstance().purchaseBySku(this, productId, object : BillingListener {
                // An already-owned item is treated like success; finishPurchase still checks
                // isPurchased before leaving.
                override fun onItemAlreadyOwned() {
                    Logger.log("\u8c03\u7528startSub:" + productId + " \u4ed8\u8d39,\u5df2\u7ecf\u8d2d\u4e70\u8fc7")
                    finishPurchase()
                }

                override fun onSuccess(purchaseList: List<Purchase>?) {
                    // The result may arrive after the user has left; returning here avoids logging
                    // and starting activities from a finishing or destroyed activity.
                    if (isFinishing || isDestroyed) {
                        return
                    }
                    EventLogger.logEvent(
                        this@LotteryActivity,
                        StringDecoder.decode("", ""),
                        RetentionTracker.getDayTag()
                    )
                    Analytics.logEvent(
                        applicationContext,
                        StringDecoder.decode("", "")
                    )
                    EventLogger.logEvent(
                        this@LotteryActivity,
                        getPageStateValue(),
                        StringDecoder.decode("", "")
                    )
                    EventLogger2.record(StringDecoder.decode("", ""))
                    EventLogger2.record(StringDecoder.decode("", ""))
                    EventLogger2.logAction(StringDecoder.decode("", ""))
                    AnalyticsTracker.track(
                        this@LotteryActivity,
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                    )
                    AnalyticsLogger.logEvent(
                        this@LotteryActivity,
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                    )
                    // All three IapReportHelper calls get the same productId and purchaseList,
                    // which the callback type allows to be null.
                    IapReportHelper.reportPayInfoInBackground(
                        this@LotteryActivity,
                        StringDecoder.decode("", ""),
                        productId,
                        purchaseList
                    )
                    IapReportHelper.reportLatestPurchase(purchaseList, productId, StringDecoder.decode("", ""))
                    IapReportHelper.reportPurchase(
                        StringDecoder.decode("", ""),
                        purchaseList,
                        productId
                    )
                    AnalyticsLogger.logAction(StringDecoder.decode("", ""))
                    AnalyticsLogger.logEvent(
                        this@LotteryActivity,
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                    )
                    Logger.log("\u8c03\u7528startSub:" + productId + " \u4ed8\u8d39,\u4ed8\u8d39\u6210\u529f")
                    finishPurchase()
                }

                override fun onFailed(error: String?) {
                    // finishPurchase runs only once the intro has been seen, and even then it
                    // leaves only when a purchase is recorded; without one the offer stays on
                    // screen and isPurchasing is cleared.
                    if (AppSettings.hasSeenIntro) {
                        finishPurchase()
                    }
                    setPurchasing(false)
                    Logger.log("\u8c03\u7528startSub:" + productId + " \u4ed8\u8d39,onPurchaseFail: " + error)
                    IapReportHelper.logSkuDetailsClick(productId)
                }

                override fun onError(error: BillingError) {
                    // Billing errors only show the pay-unavailable dialog.
                    showPayUnavailableDialog()
                }

                override fun onCancel() {
                    // Same handling as onFailed, with a view event logged instead of a click
                    // event.
                    if (AppSettings.hasSeenIntro) {
                        finishPurchase()
                    }
                    setPurchasing(false)
                    Logger.log("\u8c03\u7528startSub:" + productId + "")
                    IapReportHelper.logSkuDetailsView(productId)
                }
            })
        } else {
            showNoGooglePlayDialog()
        }
    }

    private fun logShowEvent(i: Int) {
        // Logs a numbered show event whose format depends on the remote page state. In the second
        // state the number is shifted down by 13, so 45, 46 and 47 become show_32, show_33 and
        // show_34; the other two branches keep the number and differ only in the event key.
        val strategy = RemoteConfigStore.getPageState(this)
        if (strategy == StringDecoder.decode("", "")) {
            EventLogger.logEvent(
                this,
                StringDecoder.decode("", ""), "show_" + i
            )
        } else if (strategy == StringDecoder.decode("", "")) {
            EventLogger.logEvent(
                this,
                StringDecoder.decode("", ""), "show_" + (i - 13)
            )
        } else {
            EventLogger.logEvent(
                this,
                StringDecoder.decode("", ""), "show_" + i
            )
        }
    }

    private fun cancelPulseAnimations() {
        clickHintAnimator?.cancel()
        currentPrizeAnimator?.cancel()
    }

    private fun createPulseAnimator(view: View): ObjectAnimator {
        // Bounces the named property between 0 and 20 dp every 500 ms, reversing at each end
        // forever; the animator is started before it is returned, so callers keep it only for
        // cancelling.
        val distance = ScreenUtils.dpToPx(this, 20f).toFloat()
        return ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), 0f, distance).apply {
            duration = 500
            interpolator = createInterpolator()
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
            start()
        }
    }

    // Shows the view while animating its alpha from 0 to 1 and its scale through the given values
    private fun View.goToShowView(vararg values: Float) {
        // Both scale animators share the caller's values so the view grows uniformly; the set's
        // 440 ms duration overrides each child's own, and ShowViewListener makes the view VISIBLE
        // as soon as the set starts.
        val alphaAnimation =
            ObjectAnimator.ofFloat(this, StringDecoder.decode("", ""), 0f, 1f)
        val scaleXAnimation =
            ObjectAnimator.ofFloat(this, StringDecoder.decode("", ""), *values)
        val scaleYAnimation =
            ObjectAnimator.ofFloat(this, StringDecoder.decode("", ""), *values)
        AnimatorSet().apply {
            duration = 440
            startDelay = 0
            addListener(ShowViewListener(this@goToShowView))
            playTogether(alphaAnimation, scaleXAnimation, scaleYAnimation)
            start()
        }
    }

    /**
     * Animates a named property of the background from 1 to 0.4 over the same 440 ms as the offer
     * animations.
     */
    private fun dimBgView() {
        ObjectAnimator
            .ofFloat(bgView, StringDecoder.decode("", ""), 1f, 0.4f)
            .apply {
                duration = 440
            }
            .start()
    }

    /**
     * Leaves for the index screen: logs show index 47, starts LWIndexActivity with a fixed true
     * flag and the given first-open flag, stacks PlanActivity on top when remote config asks for
     * it, then slides in from the right and finishes so back does not return to the lottery.
     */
    private fun goToIndex(firstOpenIndex: Boolean) {
        logShowEvent(47)
        AnalyticsLogger.logEvent(
            this,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
        AnalyticsTracker.track(
            this,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
        EventLogger2.logAction(StringDecoder.decode("", ""))
        EventLogger2.logPage(StringDecoder.decode("", ""))
        val intent = Intent(this, LWIndexActivity::class.java)
        intent.putExtra(
            StringDecoder.decode("", ""),
            true
        )
        intent.putExtra(
            StringDecoder.decode("", ""),
            firstOpenIndex
        )
        startActivity(intent)
        if (RemoteConfigStore.shouldOpenPlan(this)) {
            EventLogger.logEvent(
                this,
                StringDecoder.decode("", ""), RetentionTracker.getDayTag()
            )
            Analytics.logEvent(
                applicationContext, StringDecoder.decode("", "")
            )
            openPlanActivity()
        }
        overridePendingTransition(R.anim.td_slide_in_right, R.anim.td_slide_out_left)
        finish()
    }

    private fun buildStrikethroughText(str: String): SpannableString {
        // Strikes through the whole string; updateDiscountUi passes the original price already
        // wrapped in parentheses.
        return SpannableString(str)
            .apply {
                setSpan(
                    StrikethroughSpan(),
                    0,
                    str.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
    }

    private fun createInterpolator(): Interpolator {
        // Cubic Bezier with control points (0.33, 0) and (0.25, 1), giving a gentle start and a
        // long deceleration into the end value; shared by the spin and the pulse loops.
        return PathInterpolatorCompat
            .create(0.33f, 0f, 0.25f, 1f)
    }

    private fun highlightText(totalStr: String, subStr: String): SpannableString {
        // Enlarges text 1.5 times from where subStr first occurs up to where its last occurrence
        // begins; if subStr is absent, indexOf gives -1 and setSpan throws.
        return SpannableString(totalStr).apply {
            setSpan(
                RelativeSizeSpan(1.5f),
                totalStr.indexOf(subStr),
                totalStr.lastIndexOf(subStr),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    private fun getPageStateValue(): String {
        //切换状态
        val page_state = RemoteConfigStore.getPageState(this)
        val stateValue: String
        when (page_state) {
            StringDecoder.decode("", "") -> {
                stateValue = StringDecoder.decode("", "")
            }

            StringDecoder.decode("", "") -> {
                stateValue = StringDecoder.decode("", "")
            }

            else -> {
                stateValue = StringDecoder.decode("", "")
            }
        }
        return stateValue
    }

    private fun startEntranceAnimations() {
        // Each call posts its own animation, so the six lottery views shrink toward the vertical
        // middle together on a later queue pass.
        titleText.postEntranceAnimation()
        clickToObtainText.postEntranceAnimation()
        currentPrizeImage.postEntranceAnimation()
        goText.postEntranceAnimation()
        goButton.postEntranceAnimation()
        rouletteView.postEntranceAnimation()
    }

    private fun alignDiscountCard() {
        // Moves the close button: with RTL it is pinned to the parent's start, otherwise to its
        // end, and the other side is UNSET so only one horizontal constraint holds. When the
        // view's layout direction agrees with isRtl, both cases put it against the right edge.
        val layoutParams = closeButton.layoutParams as ConstraintLayout.LayoutParams
        if (LocaleHelper.isRtl(this)) {
            layoutParams.startToStart = ConstraintSet.PARENT_ID
            layoutParams.endToEnd = ConstraintSet.UNSET
        } else {
            layoutParams.startToStart = ConstraintSet.UNSET
            layoutParams.endToEnd = ConstraintSet.PARENT_ID
        }
        // Reassigning layoutParams requests a new layout so the changed constraints take effect.
        closeButton.layoutParams = layoutParams
    }

    private fun updateDiscountUi() {
        // A saved isSpinning forces the offer phase, so an activity recreated during or after the
        // spin skips the wheel. In that phase the lottery scroll view is hidden outright;
        // otherwise the offer is hidden and its views set to alpha 0 so updateClaimButton can
        // bring them in from transparent. Prices and click handlers are set in both phases.
        if (isSpinning) {
            stateValue = DEFAULT_STATE_VALUE
        }
        if (stateValue == DEFAULT_STATE_VALUE) {
            scrollView.visibility = View.GONE
            discountPart.visibility = View.VISIBLE
            continueText.visibility = View.VISIBLE
        } else {
            discountPart.visibility = View.GONE
            continueText.visibility = View.GONE
            discountTopPart.alpha = 0f
            discountCardImage.alpha = 0f
            continueText.alpha = 0f
            diffuseLightAnimation.alpha = 0f
            pricePerYearText.alpha = 0f
            originPriceText.alpha = 0f
            pricePerMonthText.alpha = 0f
        }
        // Each space becomes a line break, putting one word per line.
        discountTitleText.text = getString(R.string.special_discount_1_gpt).replace(" ", "\n")

        // The region check picks which BillingPriceHelper prices fill the three labels; continue
        // uses the same check to pick the product, so labels and purchase stay paired.
        if (isRegionMatched()) {
            val price = getString(R.string.iap_only_x_per_month, BillingPriceHelper.getYearlyDiscountMonthPrice(this))
            pricePerMonthText.text = highlightText(price, BillingPriceHelper.getYearlyDiscountMonthPrice(this))
            pricePerYearText.text =
                getString(R.string.just_price_per_year, BillingPriceHelper.getYearlyDiscountNoFreeBPrice(this))
            originPriceText.text =
                buildStrikethroughText("(${BillingPriceHelper.getYearlyOriginFreeBPrice(this)})")
        } else {
            val price = getString(R.string.iap_only_x_per_month, BillingPriceHelper.getYear67OffMonthPrice(this))
            pricePerMonthText.text = highlightText(price, BillingPriceHelper.getYear67OffMonthPrice(this))
            pricePerYearText.text =
                getString(R.string.just_price_per_year, BillingPriceHelper.getYear67OffAdPrice(this))
            originPriceText.text =
                buildStrikethroughText("(${BillingPriceHelper.getYearOriginFreeAdPrice(this)})")
        }

        // Logs the tap, starts the purchase for the region's product, then logs its source and
        // purchase SKU events.
        continueText.setOnClickListener {
            EventLogger.logEvent(
                this, getPageStateValue(), StringDecoder.decode("", "")
            )
            EventLogger2.record(StringDecoder.decode("", ""))
            EventLogger2.record(StringDecoder.decode("", ""))
            EventLogger2.logAction(StringDecoder.decode("", ""))
            AnalyticsTracker
                .track(
                    this,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
            if (isRegionMatched()) {
                startSubscription(StringDecoder.decode("", ""))
                IapReportHelper.logSkuEventFromSource(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )

                IapReportHelper.logSkuEventFromPurchase(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )

            } else {
                startSubscription(StringDecoder.decode("", ""))
                IapReportHelper.logSkuEventFromSource(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )

                IapReportHelper.logSkuEventFromPurchase(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )

            }
        }

        closeButton.setOnClickListener {
            // Close reveals the offer while stateValue equals DEFAULT_STATE; in any other state it
            // logs and leaves through goToIndex(true).
            if (stateValue == DEFAULT_STATE) {
                EventLogger.logEvent(
                    this,
                    getPageStateValue(), StringDecoder.decode("", "")
                )
                updateClaimButton()
            } else {
                EventLogger.logEvent(this, getPageStateValue(), StringDecoder.decode("", ""))
                AnalyticsTracker
                    .track(
                        this,
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                    )
                EventLogger2.record(StringDecoder.decode("", ""))
                EventLogger2.logAction(StringDecoder.decode("", ""))
                goToIndex(true)
            }
        }

    }

    private fun setupTitle() {
        // Shows the lottery section, wires the go button to startSpin and starts the pulse loops.
        scrollView.visibility = View.VISIBLE
        goButton.setOnClickListener {
            startSpin()
        }
        titleText.text = buildWelcomeTitle(R.string.welcome_gift_awaits_you_gpt)
        if (isLanguageMatched()) {
            val textSize = resources.getDimensionPixelSize(R.dimen.sp_28).toFloat()
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }
        startPulseAnimations()
    }

    private fun isRegionMatched(): Boolean {
        // A non-empty region saved in AppPrefs wins; only when it is null or empty is the
        // remote-config region compared instead.
        val region = AppPrefs.getRegion(this)
        return if (!TextUtils.isEmpty(region)) {
            region == StringDecoder.decode("", "")
        } else {
            RemoteConfigStore.getRegion(this) == StringDecoder.decode("", "")
        }
    }

    /**
     * Navigates only when BillingPriceHelper reports a purchase, first publishing true on the
     * subscribed LiveData, whose setValue must run on the main thread. Any exception is printed
     * and swallowed, leaving the user on the offer.
     */
    fun finishPurchase() {
        Logger.log(StringDecoder.decode("", ""))
        try {
            if (BillingPriceHelper.isPurchased(this)) {
                Logger.log(StringDecoder.decode("", ""))
                BillingPriceHelper.getSubscribedLiveData().setValue(true)
                goToIndex(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setPurchasing(purchasing: Boolean) {
        // Called by onFailed and onCancel to clear the purchase flag.
        isPurchasing = purchasing
    }

    override fun initViews() {
        // When the SKU detail for the region's product is not cached, queryPurchases is requested;
        // afterwards show index 45 is logged and every lateinit view is bound, which has to happen
        // before any of them is used.
        if (isRegionMatched()) {
            if (BillingStorage.getSkuDetail(StringDecoder.decode("", "")) == null) {
                BillingPriceHelper.queryPurchases()
            }
        } else {
            if (BillingStorage.getSkuDetail(StringDecoder.decode("", "")) == null) {
                BillingPriceHelper.queryPurchases()
            }
        }
        logShowEvent(45)
        AnalyticsLogger.logEvent(
            this,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
        AnalyticsTracker.track(
            this,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
        EventLogger2.logAction(StringDecoder.decode("", ""))
        EventLogger2.logPage(StringDecoder.decode("", ""))
        bgView = findViewById(R.id.bg_view)
        scrollView = findViewById(R.id.sv_lottery_part)
        rouletteView = findViewById(R.id.roulette_lottery_view)
        goButton = findViewById(R.id.iv_lottery_go)
        titleText = findViewById(R.id.tv_lottery_title)
        clickToObtainText = findViewById(R.id.tv_click_to_obtain)
        closeButton = findViewById(R.id.iv_close)
        currentPrizeImage = findViewById(R.id.iv_lottery_current)
        goText = findViewById(R.id.tv_lottery_go)
        discountTitleText = findViewById(R.id.tv_discount_title)
        discountPart = findViewById(R.id.cl_discount_part)
        discountTopPart = findViewById(R.id.cl_discount_top_part)
        discountCardImage = findViewById(R.id.iv_discount_card)
        pricePerMonthText = findViewById(R.id.tv_price_per_month)
        pricePerYearText = findViewById(R.id.tv_price_per_year)
        originPriceText = findViewById(R.id.tv_origin_price)
        continueText = findViewById(R.id.tv_continue)
        ribbonAnimation = findViewById(R.id.lottie_ribbon)
        diffuseLightAnimation = findViewById(R.id.lottie_diffuse_light)
        val firstOpen = RemoteConfigStore.isFirstOpen(this)

        // Close is hidden here only on first open when the offer phase was restored;
        // updateClaimButton applies the same first-open rule when the offer is revealed later.
        if (firstOpen && stateValue == DEFAULT_STATE_VALUE) {
            closeButton.visibility = View.INVISIBLE
        }
    }

    override fun getLayoutId(): Int = R.layout.activty_lottery

    override fun isImmersive(): Boolean = false

    override fun getPageName(): String =
        StringDecoder.decode("", "")

    override fun initData() {
        // Order matters: setupTitle shows the lottery section and updateDiscountUi may then hide
        // it for a restored offer phase, and the Lottie assets are loaded before updateClaimButton
        // plays them. The card drawable is picked last from the experiment flag and region, and
        // each early return ends the method once one is set.
        EventLogger.logEvent(
            this,
            getPageStateValue(),
            StringDecoder.decode("", "")
        )
        setupLottieAnimation()
        setupTitle()
        updateDiscountUi()
        alignDiscountCard()
        if (experimentEnglishLayout) {
            if (isRegionMatched()) {
                discountCardImage.setImageResource(R.drawable.ic_card_percent_57_en)
                return
            }
            discountCardImage.setImageResource(R.drawable.img_sixty_discount_card_en)
            return
        } else {

            if (isRegionMatched()) {
                discountCardImage.setImageResource(R.drawable.ic_card_percent_57)
                return
            }
            discountCardImage.setImageResource(R.drawable.img_sixty_discount_card)
        }
    }

    override fun handleBack() {
        // Back mirrors close: in DEFAULT_STATE it reveals the offer and stays; otherwise a
        // first-open user just finishes without the index screen, and everyone else goes through
        // goToIndex(true).
        if (stateValue == DEFAULT_STATE) {
            updateClaimButton()
            return
        }
        val firstOpen = RemoteConfigStore.isFirstOpen(this)
        if (firstOpen) {
            finish()
            return
        }
        goToIndex(true)

    }

    override fun initListeners() {}

    fun buildWelcomeTitle(@StringRes res: Int): SpannableString {
        // Both indices are taken from the raw string before the two marker strings are removed and
        // are then applied to the shortened text, the end being the last marker's position minus
        // 3. A non-positive resource id gives an empty title, and missing markers make indexOf
        // return -1, so setSpan throws.
        if (res <= 0) {
            return SpannableString("")
        }
        val message = getString(res)
        val startIndex = message.indexOf(StringDecoder.decode("", ""))
        val endIndex = message.lastIndexOf(StringDecoder.decode("", "")) - 3

        return SpannableString(
            message
                .replace(StringDecoder.decode("", ""), "")
                .replace(StringDecoder.decode("", ""), "")
        ).apply {
            setSpan(
                ForegroundColorSpan(Color.parseColor(StringDecoder.decode("", ""))),
                startIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // isSpinning, stateValue and the experiment flag are set before super.onCreate, so they
        // are already in place for anything the base class does during creation. A missing saved
        // string falls back to DEFAULT_STATE, and a null result becomes an empty string.
        if (savedInstanceState != null) {
            isSpinning = savedInstanceState.getBoolean(STATE_FLAG_KEY, false)
            stateValue = savedInstanceState.getString(STATE_TEXT_KEY, DEFAULT_STATE) ?: ""
        }
        experimentEnglishLayout = ExperimentConfig.getInstance().isEnabled(this)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Stops the spin, both pulse loops and both Lottie animations; the infinite loops would
        // otherwise keep running against the destroyed activity's views.
        super.onDestroy()
        rouletteAnimator?.cancel()
        currentPrizeAnimator?.cancel()
        clickHintAnimator?.cancel()
        ribbonAnimation.cancelAnimation()
        diffuseLightAnimation.cancelAnimation()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves exactly the two fields onCreate restores, under the same keys.
        super.onSaveInstanceState(outState)
        outState.putString(STATE_TEXT_KEY, stateValue)
        outState.putBoolean(STATE_FLAG_KEY, isSpinning)
    }

    companion object {
        /**
         * Bundle keys and two state sentinels: stateValue becomes DEFAULT_STATE_VALUE when the
         * offer appears, while close and handleBack compare against DEFAULT_STATE.
         */
        private val STATE_FLAG_KEY =
            StringDecoder.decode("", "")
        private val STATE_TEXT_KEY =
            StringDecoder.decode("", "")
        private val DEFAULT_STATE =
            StringDecoder.decode("", "")
        private val DEFAULT_STATE_VALUE =
            StringDecoder.decode("", "")
    }
}
