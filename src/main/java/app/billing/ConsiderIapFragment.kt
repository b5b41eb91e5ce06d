package app.billing

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import base.BaseFragment
import app.common.StringDecoder
import analytics.EventLogger
import explore.AppSettings
import com.airbnb.lottie.LottieAnimationView
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.view.ScrollPriceView
import yoga.beginners.workout.dailyyoga.weightloss.iap.RetainPayActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsTracker
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter

/**
 * Retention purchase screen that plays a timed sequence of Lottie effects,
 * box and card animations and a rolling price display inside [RetainPayActivity].
 *
 * Views are nullable because the fragment can be detached or destroyed
 * mid-animation; deferred callbacks guard with [isActivityGone].
 */
class ConsiderIapFragment : BaseFragment() {

    // -----------------------------------------------------------------------
    // View bindings -- all nullable, bound in bindViews()
    // -----------------------------------------------------------------------
    private var rootLayout: ConstraintLayout? = null
    private var consideringPartLayout: ConstraintLayout? = null
    private var considerContentLayout: ConstraintLayout? = null
    private var noPaymentText: TextView? = null
    private var boxPartLayout: ConstraintLayout? = null
    private var headerEffectView: LottieAnimationView? = null
    private var bannerView: LottieAnimationView? = null
    private var boxView: LottieAnimationView? = null
    private var boxBgImage: ImageView? = null
    private var boxTitleView: LottieAnimationView? = null
    private var bannerDescText: AppCompatTextView? = null
    private var boxTitleText: AppCompatTextView? = null
    private var boxTitleFrame: FrameLayout? = null
    private var cardPartLayout: ConstraintLayout? = null
    private var cardLayout: ConstraintLayout? = null
    private var cardLightRingView: ImageView? = null
    private var cardLightBgView: ImageView? = null
    private var halfOffText: TextView? = null
    private var priceView: ScrollPriceView? = null
    private var starLeftView: LottieAnimationView? = null
    private var starRightView: LottieAnimationView? = null
    private var monthsText: TextView? = null
    private var preYearText: TextView? = null
    private var halfOffImage: ImageView? = null

    // Single handler for all deferred callbacks -- removed in onDestroy
    private val handler = Handler(Looper.getMainLooper())

    private var isSubscribed = false
    private var isConsiderShown = false
    private var isReturnedFromPay = false

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        isSubscribed = AppSettings.getInstance().isSubscribed(requireContext())
        if (savedInstanceState != null) {
            isReturnedFromPay = savedInstanceState.getBoolean(
                StringDecoder.decode("", ""), false
            )
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if (isReturnedFromPay) {
            (activity as? RetainPayActivity)?.checkExitPay()
            return
        }
        showConsiderContent()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(StringDecoder.decode("", ""), isReturnedFromPay)
        super.onSaveInstanceState(outState)
    }

    // -----------------------------------------------------------------------
    // Layout -- simple wire
    // -----------------------------------------------------------------------

    override fun getLayoutId(): Int = R.layout.fragment_consider_iap

    /**
     * Binds all view references from the inflated layout.
     * Applies title-case formatting to the no-payment hint text.
     */
    override fun bindViews() {
        rootLayout = findView(R.id.root_view) as ConstraintLayout?
        noPaymentText = findView(R.id.no_payment_text) as TextView?
        noPaymentText?.apply {
            text = TextFormatter.toTitleCase(getString(R.string.no_payment_1))
        }

        consideringPartLayout = findView(R.id.considering_part_cl) as ConstraintLayout?
        considerContentLayout = findView(R.id.consider_content_cl) as ConstraintLayout?
        boxPartLayout = findView(R.id.box_part_cl) as ConstraintLayout?

        bannerDescText = findView(R.id.tv_lottie_banner_desc) as AppCompatTextView?

        headerEffectView = findView(R.id.lottie_view_header_effect) as LottieAnimationView?
        bannerView = findView(R.id.lottie_view_banner) as LottieAnimationView?
        boxView = findView(R.id.lottie_view_box) as LottieAnimationView?
        boxBgImage = findView(R.id.box_bg_iv) as ImageView?
        boxTitleView = findView(R.id.lottie_view_box_title) as LottieAnimationView?
        boxTitleText = findView(R.id.tv_box_title) as AppCompatTextView?
        boxTitleFrame = findView(R.id.fl_box_title) as FrameLayout?

        cardPartLayout = findView(R.id.card_part_cl) as ConstraintLayout?
        cardLayout = findView(R.id.card_cl) as ConstraintLayout?
        cardLightRingView = findView(R.id.card_light_ring_iv) as ImageView?
        cardLightBgView = findView(R.id.card_light_bg_iv) as ImageView?
        halfOffText = findView(R.id.half_off_tv) as TextView?
        halfOffImage = findView(R.id.half_off_iv) as ImageView?
        priceView = findView(R.id.price_spv) as ScrollPriceView?
        starLeftView = findView(R.id.lottie_view_star_left) as LottieAnimationView?
        starRightView = findView(R.id.lottie_view_star_right) as LottieAnimationView?
        monthsText = findView(R.id.tv_months) as TextView?
        preYearText = findView(R.id.tv_pre_year) as TextView?
    }

    override fun onLoadData() {
        loadLottieAssets()
    }

    override fun onBindListeners() { /* no listeners needed */ }

    // -----------------------------------------------------------------------
    // Lottie assets
    // -----------------------------------------------------------------------

    /**
     * Loads Lottie image folders and animation files.
     * The box animation differs depending on [isSubscribed].
     */
    private fun loadLottieAssets() {
        headerEffectView?.apply {
            imageAssetsFolder = StringDecoder.decode("", "")
            setAnimation(StringDecoder.decode("", ""))
        }
        bannerView?.apply {
            imageAssetsFolder = StringDecoder.decode("", "")
            setAnimation(StringDecoder.decode("", ""))
        }
        if (isSubscribed) {
            boxView?.apply {
                imageAssetsFolder = StringDecoder.decode("", "")
                setAnimation(StringDecoder.decode("", ""))
            }
        } else {
            boxView?.apply {
                imageAssetsFolder = StringDecoder.decode("", "")
                setAnimation(StringDecoder.decode("", ""))
            }
        }
        boxTitleView?.apply {
            imageAssetsFolder = StringDecoder.decode("", "")
            setAnimation(StringDecoder.decode("", ""))
        }
        starLeftView?.apply {
            imageAssetsFolder = StringDecoder.decode("", "")
            setAnimation(StringDecoder.decode("", ""))
        }
        starRightView?.apply {
            imageAssetsFolder = StringDecoder.decode("", "")
            setAnimation(StringDecoder.decode("", ""))
        }
    }

    /**
     * Initial state: hide the animated parts and set the price texts.
     */
    override fun hideAllViews() {
        bannerView?.visibility = View.GONE
        consideringPartLayout?.visibility = View.GONE
        boxPartLayout?.visibility = View.GONE
        bannerDescText?.visibility = View.GONE
        boxView?.visibility = View.GONE
        boxTitleFrame?.visibility = View.GONE

        if (isSubscribed) {
            halfOffText?.text = StringDecoder.decode("", "")
        } else {
            halfOffText?.text = StringDecoder.decode("", "")
        }

        monthsText?.apply {
            text = TextFormatter.capitalize(getString(R.string.pay_12_month, "").replace(" ", ""))
        }
        preYearText?.apply {
            text = getString(R.string.money_per_year, "")
        }
    }

    // -----------------------------------------------------------------------
    // Animation orchestration
    // -----------------------------------------------------------------------

    /**
     * Entry point for the animation sequence; runs only once.
     * Springs the consider content in, logs the impression, then fades the content out.
     */
    private fun showConsiderContent() {
        if (considerContentLayout == null || isConsiderShown) return
        isConsiderShown = true
        consideringPartLayout?.visibility = View.VISIBLE
        springScaleView(considerContentLayout!!, object : DynamicAnimation.OnAnimationEndListener {
            override fun onAnimationEnd(animation: DynamicAnimation<*>?, canceled: Boolean, value: Float, velocity: Float) {
                if (isActivityGone()) return
                AnalyticsLogger.log(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                launchRegionPage()
                AnalyticsTracker.track(
                    context, StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
                EventLogger2.logStep(StringDecoder.decode("", ""))
                EventLogger2.logAction(StringDecoder.decode("", ""))
                handler.postDelayed({
                    if (!isActivityGone()) fadeOutConsiderContent()
                }, 480)
            }
        })
    }

    /**
     * Adjusts the top margin of the banner spacer to the banner width.
     * On wide layouts the width is derived from the root height (750/1152),
     * otherwise the root width is used.
     */
    private fun adjustSpaceBannerTopMargin() {
        if (boxPartLayout == null || rootLayout == null || isActivityGone()) return

        val bannerWidth = if (isWideBanner()) {
            (rootLayout!!.height * 1.0f / 1152 * 750).toInt()
        } else {
            rootLayout!!.width
        }

        val spacerView = findView(R.id.space_banner)
        if (spacerView != null && spacerView.layoutParams is ConstraintLayout.LayoutParams) {
            val lp = spacerView.layoutParams as ConstraintLayout.LayoutParams
            if (lp.topMargin != (bannerWidth * 234.0f / 350).toInt()) {
                lp.topMargin = (bannerWidth * 234.0f / 350).toInt()
                spacerView.layoutParams = lp
            }
        }
    }

    /**
     * Hides the consider-content container by scaling it down,
     * starting the card sequence as the animation starts.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun fadeOutConsiderContent() {
        val alphaAnim = ObjectAnimator.ofFloat(considerContentLayout, StringDecoder.decode("", ""), 1.0f, 0.0f)
        val axAnim = ObjectAnimator.ofFloat(considerContentLayout, StringDecoder.decode("", ""), 1.0f, 0.0f)
        AnimatorSet().apply {
            playTogether(alphaAnim, axAnim)
            duration = 360
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    if (isActivityGone()) return
                    startCardSequence()
                }
                override fun onAnimationEnd(animator: Animator) {}
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
            start()
        }
    }

    /**
     * Start the main visual sequence:
     * 1. Show box with Lottie animation
     * 2. Adjust the banner spacer and box sizes
     * 3. After delays, show the header effect and the banner group
     */
    fun startCardSequence() {
        revealBoxSequence()
        adjustSpaceBannerTopMargin()
        resizeBoxToRatio()

        // Banner group appears after box reveal completes
        handler.postDelayed({ showBannerIfAlive() }, 2120)
        // Header effect plays while the box is revealed
        handler.postDelayed({ showBoxIfAlive() }, 1040)
    }

    /**
     * Resizes box layout to match the ad banner aspect ratio.
     * Uses the root layout height to compute the matching width.
     */
    private fun resizeBoxToRatio() {
        if (boxPartLayout == null || rootLayout == null || isActivityGone()) return
        if (!isWideBanner()) return
        if (boxPartLayout!!.layoutParams !is ConstraintLayout.LayoutParams) return

        val lp = boxPartLayout!!.layoutParams as ConstraintLayout.LayoutParams
        val boxRatio = (1.0f * rootLayout!!.height / 1152 * 750).toInt()
        lp.width = boxRatio
        lp.startToStart = 0
        lp.endToEnd = 0
        boxPartLayout!!.layoutParams = lp
    }

    /**
     * Reveals the box: show, play animation, then reveal contents.
     */
    private fun revealBoxSequence() {
        if (isActivityGone()) return
        boxPartLayout?.visibility = View.VISIBLE
        boxView?.apply {
            visibility = View.VISIBLE
            playAnimation()
        }
        handler.postDelayed({ revealCardsIfAlive() }, 1360)
    }

    /**
     * Dims the box part and moves it down.
     */
    private fun dimBoxPart() {
        if (isActivityGone()) return
        val alphaAnim = ObjectAnimator.ofFloat(boxPartLayout, StringDecoder.decode("", ""), 1.0f, 0.3f)
        AnimatorSet().apply {
            playTogether(alphaAnim)
            duration = 200
            start()
        }
        translateViewY(boxPartLayout, 0.0f, 80.0f, 200) { onBoxDimmed() }
    }

    /**
     * After box is dimmed, hide it, show the card part layout and slide the card in.
     */
    private fun onBoxDimmed(): kotlin.Unit {
        boxPartLayout?.visibility = View.GONE
        cardPartLayout?.visibility = View.VISIBLE
        translateViewY(cardLayout, -80.0f, 0.0f, 200) { startPriceCount() }
        return kotlin.Unit
    }

    /**
     * Start the price counter animation after card slide-in completes.
     */
    private fun startPriceCount(): kotlin.Unit {
        priceView?.animateColumns()
        handler.postDelayed({ repeatCardPulseIfAlive() }, 1500)
        return kotlin.Unit
    }

    /**
     * Reveals the box title and background if the activity is still alive.
     */
    private fun revealCardsIfAlive() {
        if (isActivityGone()) return
        boxTitleView?.playAnimation()
        fadeInView(boxBgImage) { kotlin.Unit }
        boxTitleFrame?.startAnimation(createSlideInAnimation(360))
        fadeInView(boxTitleText) { kotlin.Unit }
        boxTitleFrame?.visibility = View.VISIBLE
    }

    /**
     * Shows and animates the banner description text if the activity is still alive.
     */
    private fun slideBannerDescIfAlive() {
        if (isActivityGone()) return
        // The looked-up dimension is not used.
        context?.resources?.getDimension(R.dimen.dp_40)
        bannerDescText?.startAnimation(createSlideInAnimation(440, R.dimen.dp_30))
        fadeInView(bannerDescText) { kotlin.Unit }
        bannerDescText?.visibility = View.VISIBLE
        handler.postDelayed({ hideIntroViewsIfAlive() }, 2000)
    }

    /**
     * Shows the box part and plays the header effect.
     */
    private fun showBoxView() {
        if (isActivityGone()) return
        boxPartLayout?.visibility = View.VISIBLE
        headerEffectView?.playAnimation()
    }

    /**
     * Creates a slide-in animation for text/titles.
     * Translates from (0, height) to (0, 0) over the given duration.
     */
    private fun createSlideInAnimation(duration: Long, dimenRes: Int = R.dimen.dp_40): TranslateAnimation {
        val height = context?.resources?.getDimension(dimenRes) ?: 60.0f
        val anim = TranslateAnimation(0.0f, 0.0f, height, 0.0f)
        anim.duration = duration
        anim.interpolator = AccelerateDecelerateInterpolator()
        return anim
    }

    /**
     * Returns the anchor view for card layout sizing:
     * the second price item of the hosting [RetainPayActivity].
     */
    private fun getAnchorView(): View? {
        return if (activity is RetainPayActivity) {
            (activity as RetainPayActivity).getSecondPriceItemView()
        } else null
    }

    /**
     * Calculates vertical offset between the anchor view and the given view on screen.
     */
    private fun calcVerticalOffset(view: View?): Float {
        val targetView = getAnchorView() ?: return 0.0f
        val targetY = getScreenY(targetView)
        val fromY = getScreenY(view)
        return targetY - fromY
    }

    /**
     * Returns the absolute Y coordinate of a view on screen.
     */
    private fun getScreenY(view: View?): Float {
        val location = IntArray(2)
        if (view == null) return 0.0f
        view.getLocationOnScreen(location)
        return 0.0f + location[1]
    }

    /**
     * Checks if the fragment is in a state where UI operations are unsafe.
     * Returns true if detached, not added, removing, or the activity is gone.
     */
    private fun isActivityGone(): Boolean =
        isDetached || !isAdded || isRemoving || activity == null || activity?.isFinishing == true || activity?.isDestroyed == true

    /**
     * Determines if the root layout is at least as wide as the 750x1152 design ratio.
     * Used to decide whether to resize the box part dynamically.
     */
    private fun isWideBanner(): Boolean {
        if (rootLayout == null) return false
        try {
            val ratio = 1.0f * rootLayout!!.width / rootLayout!!.height
            return ratio >= 0.6510417f  // 750/1152
        } catch (exception: Exception) {
            return false
        }
    }

    // -----------------------------------------------------------------------
    // Animation helpers
    // -----------------------------------------------------------------------

    /**
     * Positions star Lottie views around the anchor view,
     * then plays their animations.
     */
    private fun alignStarsToCard() {
        val anchorView = getAnchorView()
        val location = IntArray(2)
        anchorView?.getLocationOnScreen(location)

        val anchorY = 0.0f + location[1]
        val anchorX = 0.0f + location[0]
        val anchorWidth = anchorView?.width?.toFloat() ?: 0.0f
        val anchorHeight = anchorView?.height?.toFloat() ?: 0.0f

        val leftStarWidth = starLeftView?.width?.toFloat() ?: 0.0f
        val leftStarHeight = starLeftView?.height?.toFloat() ?: 0.0f
        val rightStarWidth = starRightView?.width?.toFloat() ?: 0.0f
        val rightStarHeight = starRightView?.height?.toFloat() ?: 0.0f

        starLeftView?.apply {
            x = anchorX - leftStarWidth / 3 * 2
            y = anchorY - leftStarHeight / 2
        }
        starRightView?.apply {
            x = anchorX + anchorWidth - rightStarWidth / 3
            y = anchorY + anchorHeight - rightStarHeight / 2
        }

        starLeftView?.playAnimation()
        starRightView?.playAnimation()
    }

    /**
     * Fades out the intro views, resizes the card views,
     * then dims the box part shortly after.
     */
    private fun hideIntroViews() {
        fadeOutView(boxTitleFrame)
        fadeOutView(boxTitleView)
        fadeOutView(boxBgImage)
        fadeOutView(bannerView)
        fadeOutView(bannerDescText)
        resizeCardViews()
        handler.postDelayed({ dimBoxPartIfAlive() }, 100)
    }

    /**
     * Shows the banner group (box layout + banner animation).
     */
    private fun showBannerGroup() {
        if (isActivityGone()) return
        boxPartLayout?.visibility = View.VISIBLE
        bannerView?.apply {
            visibility = View.VISIBLE
            playAnimation()
        }
        handler.postDelayed({ slideBannerDescIfAlive() }, 280)
    }

    /**
     * Slides in the half-off text and image, then fades the whole screen out
     * and closes the retain-pay flow.
     */
    private fun animateHalfOffIn() {
        val offset = halfOffText?.height?.toFloat() ?: 0.0f
        val textSlide = ObjectAnimator.ofFloat(halfOffText, StringDecoder.decode("", ""), offset, 0.0f)
        val imgSlide = ObjectAnimator.ofFloat(halfOffImage, StringDecoder.decode("", ""), offset, 0.0f)

        textSlide.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                halfOffText?.visibility = View.VISIBLE
                halfOffImage?.visibility = View.VISIBLE
                scaleLightBg()
                alignStarsToCard()
            }
            override fun onAnimationEnd(animator: Animator) {
                if (isActivityGone()) return
                fadeOutView(rootLayout, 1000) { closeRetainPay() }
            }
            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })

        AnimatorSet().apply {
            playTogether(textSlide, imgSlide)
            duration = 200
            startDelay = 200
            start()
        }
    }

    /**
     * Moves the card light background to the anchor view and scales it up,
     * showing it as the animation starts.
     */
    private fun scaleLightBg() {
        val offset = calcVerticalOffset(cardLightBgView)
        cardLightBgView?.translationY = offset

        val scaleXAnim = ObjectAnimator.ofFloat(cardLightBgView, StringDecoder.decode("", ""), 1.0f, 1.5549598f)
        val scaleYAnim = ObjectAnimator.ofFloat(cardLightBgView, StringDecoder.decode("", ""), 1.0f, 1.6528926f)
        AnimatorSet().apply {
            playTogether(scaleXAnim, scaleYAnim)
            duration = 200
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    cardLightBgView?.visibility = View.VISIBLE
                }
                override fun onAnimationEnd(animator: Animator) {}
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
            start()
        }
    }

    // -----------------------------------------------------------------------
    // Logic & transitions
    // -----------------------------------------------------------------------

    /**
     * Asks the hosting [RetainPayActivity] to exit the retain-pay flow
     * and remembers that it was done.
     */
    private fun closeRetainPay() {
        if (activity is RetainPayActivity) {
            (activity as RetainPayActivity).checkExitPay()
        }
        isReturnedFromPay = true
    }

    /**
     * Shows the banner group if the activity is still alive.
     */
    private fun showBannerIfAlive() {
        if (isActivityGone()) return
        showBannerGroup()
    }

    /**
     * Shows the box view if the activity is still alive.
     */
    private fun showBoxIfAlive() {
        if (isActivityGone()) return
        showBoxView()
    }

    /**
     * Dims the box part if the activity is still alive.
     */
    private fun dimBoxPartIfAlive() {
        if (isActivityGone()) return
        dimBoxPart()
    }

    /**
     * Hides intro views if the activity is still alive.
     */
    private fun hideIntroViewsIfAlive() {
        if (isActivityGone()) return
        hideIntroViews()
    }

    /**
     * Slides card up if the activity is still alive.
     */
    private fun slideCardIfAlive() {
        if (isActivityGone()) return
        slideCardUp()
    }

    /**
     * Repeats the card pulse animation.
     */
    private fun repeatCardPulseIfAlive() {
        if (isActivityGone()) return
        repeatCardPulse()
    }

    /**
     * Moves the card layout onto the anchor view.
     *
     * When the move completes, the half-off banner animation starts.
     */
    private fun slideCardUp() {
        val offset = calcVerticalOffset(cardLayout)
        cardLayout?.pivotY = 1.0f

        val yAnim = ObjectAnimator.ofFloat(cardLayout, StringDecoder.decode("", ""), 0.0f, offset)
        AnimatorSet().apply {
            playTogether(yAnim)
            duration = 200
            startDelay = 400
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}
                override fun onAnimationEnd(animator: Animator) {
                    if (isActivityGone()) return
                    animateHalfOffIn()
                }
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
            start()
        }
    }

    /**
     * Expands the light ring, pulses the card once,
     * then moves the card up after 600ms.
     */
    private fun repeatCardPulse() {
        expandLightRing()
        pulseView(cardLayout)
        handler.postDelayed({ slideCardIfAlive() }, 600)
    }

    // -----------------------------------------------------------------------
    // Spring / animation utilities
    // -----------------------------------------------------------------------

    /**
     * Pulse effect: scale X and Y from 1.0 -> 1.1 -> 1.0.
     *
     * @param view the view to pulse
     * @param bd optional end action
     */
    private fun pulseView(view: View?, bd: () -> kotlin.Unit = { }) {
        if (view == null) return
        val scaleXAnim = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), 1.0f, 1.1f, 1.0f)
        val scaleYAnim = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), 1.0f, 1.1f, 1.0f)
        AnimatorSet().apply {
            playTogether(scaleXAnim, scaleYAnim)
            addListener(ShowAndCallbackOnEndListener(view, bd))
            duration = 200
            start()
        }
    }

    /**
     * Fades a view in, making it visible as the animation starts.
     *
     * @param view the view to fade in
     * @param delay delay before animation starts
     * @param listenerEnd not invoked
     */
    private fun fadeInView(
        view: View?,
        delay: Long = 0,
        listenerEnd: () -> kotlin.Unit = { }
    ) {
        if (view == null) return
        val anim = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), 0.0f, 1.0f)
        anim.addListener(ShowOnStartListener(view))
        anim.duration = 200
        anim.startDelay = delay
        anim.start()
    }

    /**
     * Fades a view out with optional delay and callback.
     * Set visibility GONE on end.
     *
     * @param view the view to fade out
     * @param delay delay before animation starts
     * @param listenerEnd invoked after fade-out completes
     */
    private fun fadeOutView(
        view: View?,
        delay: Long = 0,
        listenerEnd: () -> kotlin.Unit = { }
    ) {
        if (view == null) return
        val anim = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), 1.0f, 0.0f)
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                if (isActivityGone()) return
                view.visibility = View.GONE
                listenerEnd()
            }
            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        anim.duration = 200
        anim.startDelay = delay
        anim.start()
    }

    /**
     * Moves a view vertically, making it visible on start and
     * invoking [onEnd] when done while the fragment is alive.
     */
    private fun translateViewY(view: View?, from: Float, to: Float, duration: Long, onEnd: () -> kotlin.Unit) {
        if (view == null) return
        val anim = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), from, to)
        anim.duration = duration
        anim.addListener(ShowAndCallbackListener(view, this, onEnd))
        anim.start()
    }

    /**
     * Expands the card's light ring from 0x to 5x scale.
     */
    private fun expandLightRing() {
        val scaleXAnim = ObjectAnimator.ofFloat(cardLightRingView, StringDecoder.decode("", ""), 0.0f, 5.0f)
        val scaleYAnim = ObjectAnimator.ofFloat(cardLightRingView, StringDecoder.decode("", ""), 0.0f, 5.0f)
        AnimatorSet().apply {
            playTogether(scaleXAnim, scaleYAnim)
            duration = 500
            start()
        }
    }

    /**
     * Springs the view's scale X and Y to 1.0.
     * [onEnd] is called when the Y spring ends.
     *
     * @param view target view
     * @param onEnd end listener of the Y spring
     */
    private fun springScaleView(
        view: View,
        onEnd: DynamicAnimation.OnAnimationEndListener
    ) {
        val scaleXSpring = SpringAnimation(view, DynamicAnimation.SCALE_X, 1.0f).apply {
            setStartValue(0.2f)
            spring.setStiffness(100.0f)
            spring.setDampingRatio(0.5f)
        }
        val scaleYSpring = SpringAnimation(view, DynamicAnimation.SCALE_Y, 1.0f).apply {
            setStartValue(0.2f)
            spring.setStiffness(100.0f)
            spring.setDampingRatio(0.5f)
            addEndListener(onEnd)
        }
        scaleXSpring.start()
        scaleYSpring.start()
    }

    /**
     * Logs an event chosen by the user's region.
     */
    private fun launchRegionPage() {
        val ctx = context ?: return
        val region = RemoteConfigStore.getRegionValue(ctx)
        when (region) {
            StringDecoder.decode("", "") -> {
                EventLogger.logEvent(ctx,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
            }
            StringDecoder.decode("", "") -> {
                EventLogger.logEvent(ctx,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
            }
            else -> {
                EventLogger.logEvent(ctx,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
            }
        }
    }

    // -----------------------------------------------------------------------
    // View-visibility listener classes
    // -----------------------------------------------------------------------

    /**
     * Animator listener that sets a bound view to VISIBLE on animation start.
     * Used by [fadeInView].
     */
    class ShowOnStartListener(private val boundView: View) : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {
            boundView.visibility = View.VISIBLE
        }
        override fun onAnimationEnd(animator: Animator) {}
        override fun onAnimationCancel(animator: Animator) {}
        override fun onAnimationRepeat(animator: Animator) {}
    }

    /**
     * Animator listener that shows a bound view on start,
     * and triggers a callback on end.
     * Used by [pulseView].
     */
    class ShowAndCallbackOnEndListener(private val boundView: View, private val b: () -> kotlin.Unit) : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {
            boundView.visibility = View.VISIBLE
        }
        override fun onAnimationEnd(animator: Animator) { b.invoke() }
        override fun onAnimationCancel(animator: Animator) {}
        override fun onAnimationRepeat(animator: Animator) {}
    }

    /**
     * Animator listener that shows a bound view on start and, while the
     * fragment is alive, triggers a callback on end.
     * Used by [translateViewY].
     */
    class ShowAndCallbackListener(private val boundView: View, private val fragment: ConsiderIapFragment, private val cfn: () -> kotlin.Unit) : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {
            boundView.visibility = View.VISIBLE
        }
        override fun onAnimationEnd(animator: Animator) {
            if (fragment.isActivityGone()) return
            cfn.invoke()
        }
        override fun onAnimationCancel(animator: Animator) {}
        override fun onAnimationRepeat(animator: Animator) {}
    }

    /**
     * Resizes the card layout and its light background to the
     * dimensions of the anchor price item.
     */
    private fun resizeCardViews() {
        if (isActivityGone()) return
        val anchorView = getAnchorView()
        val targetWidth = anchorView?.width ?: 0
        val targetHeight = anchorView?.height ?: 0

        cardLayout?.apply {
            layoutParams?.width = targetWidth
            layoutParams?.height = targetHeight
            requestLayout()
        }
        cardLightBgView?.apply {
            layoutParams?.width = targetWidth
            layoutParams?.height = targetHeight
            requestLayout()
        }
        cardLayout?.post { redrawPriceView() }
    }

    private fun redrawPriceView() {
        priceView?.measureLongestPrice()
    }

    companion object {
        @JvmField
        val TAG: String = StringDecoder.decode("", "")
    }

}
