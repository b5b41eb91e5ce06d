/*
 * Renders the rest screen shown between exercises: it starts the base class countdown, displays
 * each timer event, slides the panel in, and lets the add button extend the rest by EXTRA_SECONDS
 * with a quick count-up animation. The completed flag ties these together, blocking repeated adds
 * and holding back onComplete while a count-up runs. Timer state follows shown and hidden events
 * from the event bus. On rotation the existing views are re-constrained from the portrait or
 * landscape layout files, recoloured and given a fresh action icon.
 */
package app.player.dislike

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import analytics.EventLogger
import analytics.onSingleClick as setOnDelayedClick
import app.base.IconSpan
import app.challenge.BaseRestFragment
import events.FragmentEvent
import events.FragmentHiddenEvent
import events.FragmentShownEvent
import events.TimerEvent
import app.training.ProgressNavigatorAlt
import app.training.VisibilityState
import app.ui.helpers.ActionController
import app.ui.helpers.AdHelper
import app.ui.helpers.AdPositionHelper
import app.ui.helpers.TimeFormatter
import app.ui.helpers.getActivityTitle
import com.google.android.ui.CommonDoAction3DActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class RestFragment : BaseRestFragment() {
    protected lateinit var tvNext: TextView
    protected lateinit var restTvNext: TextView
    protected lateinit var restTvActionName: TextView
    protected lateinit var restTvActionCount: TextView
    protected lateinit var restLyBottom: ConstraintLayout
    protected lateinit var adPlaceHolder: View
    protected var countdownTv: TextView? = null
        private set
    protected var slideView: View? = null
        private set
    protected var progressBar: ProgressBar? = null
        private set
    protected var infoView: View? = null
        private set
    private var closeView: View? = null
    private var cutoutGuideline: Guideline? = null
    /**
     * Keeps view visibilities across ConstraintSet.applyTo in applyOrientation, which would
     * otherwise reset them to the values in the layout files.
     */
    private var constraintHelper = VisibilityState()
    /**
     * Orientation 1 is portrait; in landscape the display axes are swapped, so both helpers return
     * sizes as measured in portrait.
     */
    private fun getScreenWidth(context: Context) = context.resources.let {
        if (it.configuration.orientation == 1)
            it.displayMetrics.widthPixels
        else it.displayMetrics.heightPixels
    }

    private fun getScreenHeight(context: Context) = context.resources.let {
        if (it.configuration.orientation == 1)
            it.displayMetrics.heightPixels
        else it.displayMetrics.widthPixels
    }

    protected var completed = false
    /**
     * Adding 0.5 rounds to the nearest pixel: 17dp at density 2.625 is 44.625, plus 0.5 gives
     * 45.125, which truncates to 45px.
     */
    private fun dpToPx(context: Context, dp: Float): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Runs the add-time count-up on the main thread. Each message shows currentCount and, until it
     * equals the target carried in msg.obj, increments it and re-posts itself 16 ms later.
     * Starting from 8 the target is 28, so 20 steps take about 320 ms before the last message
     * shows 28.
     */
    private val tickHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val t = msg.obj as Int //target
            countdownTv?.text = TimeFormatter.format(currentCount)
            if (currentCount != t) {
                currentCount++
                sendMessageDelayed(obtainMessage().apply { obj = t }, 16)
            } else {
                //count down completed.
                totalSeconds += EXTRA_SECONDS
                setTimerActive(false)
                completed = false
            }
        }
    }
    protected val EXTRA_SECONDS = 20

    /**
     * The target is fixed once, when the first message is sent, as the count at that moment plus
     * EXTRA_SECONDS.
     */
    private fun sendTick() {
        tickHandler.obtainMessage().apply {
            obj = currentCount + EXTRA_SECONDS
            tickHandler.sendMessage(this)
        }
    }

    override val description: String
        get() = ""

    override fun createController(): ActionController {
        return ProgressNavigatorAlt(this.sharedData)
    }

    override fun getIconRes(): Int {
        return R.drawable.ic_rest_small
    }

    override fun onEnterDisplay() {
        startCountdown()
        if (isAdded && activity is CommonDoAction3DActivity) {
            (activity as CommonDoAction3DActivity).openExitDialog()
        }
    }

    /**
     * Posting waits for the next layout pass so positions apply to measured views. The runnable
     * re-checks isAdded and activity because the fragment may detach before it runs.
     */
    open fun startSlideIn() {
        if (isAdded) {
            val view = slideView ?: return
            view.post(Runnable {
                if (!isAdded) return@Runnable
                val act = activity ?: return@Runnable
                // Setting x or y to a screen dimension starts the view displaced from its spot;
                // animating translation back to 0 over 600 ms returns it to its laid-out place. In
                // portrait the progress bar slides with it.
                if (resources.configuration.orientation == 2) {
                    val width = getScreenWidth(act).toFloat()
                    view.setX(width)
                    view.setVisibility(View.VISIBLE)
                    view.animate().translationX(0f).setDuration(600).start()

                } else {
                    val height = getScreenHeight(act).toFloat()
                    view.y = height
                    view.visibility = View.VISIBLE
                    view.animate().translationY(0f).setDuration(600).start()
                    progressBar?.let { bar ->
                        bar.y = height
                        bar.visibility = View.VISIBLE
                        bar.animate().translationY(0f).setDuration(600).start()
                    }
                }
            })
        }
    }

    /**
     * completed stays true until tickHandler reaches its target, so taps during a count-up are
     * ignored. The timer is made active before the first tick is sent.
     */
    override fun onAddClick() {
        if (!completed) {
            completed = true
            setTimerActive(true)
            sendTick()
            if (isAdded) {
                // Logs the current index and the actionId found at the index before it.
                EventLogger.logEvent(
                    getActivity(), "exe_rest_click_add",
                    getActivityTitle(this) + "->" +
                            "${sharedData.currentIndex()}->${sharedData.actionList.get(sharedData.currentIndex() - 1)?.actionId}"
                )
            }
        }
    }

    /**
     * Called on each timer event and once in onViewCreated; a count of 0 is treated as the end of
     * the rest.
     */
    open fun refreshCountdown() {
        countdownTv?.text = TimeFormatter.format(currentCount)
        if (currentCount == 0) {
            onComplete()
        }
    }

    /**
     * While completed is true, that is during a count-up, the base onComplete is not called.
     */
    override fun onComplete() {
        if (!completed) {
            super.onComplete()
        }
    }

    override fun onSkipClick() {
        super.onSkipClick()
        EventLogger.logEvent(
            getActivity(), "exe_rest_click_skip",
            getActivityTitle(this) + "->" +
                    "${sharedData.currentIndex()}->${sharedData.actionList.get(sharedData.currentIndex() - 1)?.actionId}"
        )
    }

    /**
     * Only the action status is restored, falling back to defaultStatus when the key is absent.
     */
    override fun restoreState(savedInstanceState: Bundle) {
        actionStatus = savedInstanceState.getInt("state_action_status", defaultStatus)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dislike_rest
    }

    open fun getLandscapeLayoutId(): Int {
        return R.layout.fragment_dislike_rest_land
    }

    open val isAdEnabled: Boolean
        get() = false

    /**
     * The nullable fields tolerate a missing id, but the TextView and ConstraintLayout casts below
     * throw if a layout lacks that view. infoView and adPlaceHolder both refer to the lyif view.
     */
    override fun bindViews() {
        super.bindViews()
        countdownTv = findView(R.id.rest_timer_tv) as TextView?
        slideView = findView(R.id.lyction)
        progressBar = findView(R.id.pro_exec) as ProgressBar?
        infoView = findView(R.id.lyif)
        closeView = findView(R.id.lyic)
        cutoutGuideline = findView(R.id.cutoutGuideline) as Guideline?
        adPlaceHolder = findView(R.id.lyif)
        tvNext = findView(R.id.tv_next) as TextView
        restTvNext = findView(R.id.rest_tv_next) as TextView
        restTvActionName = findView(R.id.rest_tv_action_name) as TextView
        restTvActionCount = findView(R.id.rest_tv_action_count) as TextView
        restLyBottom = findView(R.id.rest_ly_bottom_root) as ConstraintLayout
    }

    open fun setupCloseButton() {
        contentView.setOnClickListener(null as View.OnClickListener?)
        closeView?.setOnDelayedClick { AdHelper.openAd() }
    }

    open fun updateCutoutGuideline() {
        // Display cutouts exist only from API 28. Posting to the decor view defers the read until
        // the window is attached and getRootWindowInsets can return insets; with no cutout the
        // guideline stays as laid out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 在 Activity 可用时，取缺口尺寸并设置给 guideline
            val root: View? = activity?.getWindow()?.decorView
            root?.post(Runnable {
                if (root == null) return@Runnable
                val insets = root.getRootWindowInsets()
                if (insets != null) {
                    val cutout = insets.displayCutout
                    if (cutout != null) {
                        cutoutGuideline?.setGuidelineBegin(cutout.safeInsetTop)
                    }
                }
            })
        }
    }

    /**
     * Builds the action name with an inline icon that is 17dp square, gray in portrait and white
     * in landscape.
     */
    open fun updateActionIcon() {
        if (!isAdded) return
        val act = activity ?: return
        val iconSize = dpToPx(act, 17f)
        var drawable = resources.getDrawable(R.drawable.ic_rest_gray_icon)
        if (resources.configuration.orientation == 2) {
            drawable = resources.getDrawable(R.drawable.ic_rest_white_icon)
        }
        // 设置图片尺寸（必须）
        drawable.setBounds(0, 0, iconSize, iconSize)
        val imageSpan = IconSpan(drawable, 1)
        val actionName = sharedData.currentExercise().name + "  "
        val length = actionName.length
        val spannableString = SpannableString(actionName)
        // The span replaces only the last of the two appended spaces: "Plank  " has length 7, so
        // the icon covers index 6 and one space separates it from the name.
        val startIndex = length - 1
        // 设置span
        spannableString.setSpan(imageSpan, startIndex, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        actionText.text = spannableString
    }

    override fun onSetupContainer(containerLy: ViewGroup) {
    }

    /**
     * Shown and hidden events, delivered on the main thread, start and pause the timer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSwitchFragEvent(event: FragmentEvent) {
        if (event is FragmentShownEvent) {
            setTimerActive(true)
        } else if (event is FragmentHiddenEvent) {
            setTimerActive(false)
        }
    }

    override fun onTimerEvent(event: TimerEvent) {
        super.onTimerEvent(event)
        refreshCountdown()
    }

    /**
     * completed is reset for the new view. onPrepared runs last, so subclasses see views that are
     * already bound, animating and wired.
     */
    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)
        completed = false
        startSlideIn()
        updateActionIcon()
        refreshCountdown()
        setupCloseButton()
        updateCutoutGuideline()
        onPrepared()
    }

    open fun onPrepared() {
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyOrientation(newConfig)
    }

    /**
     * Re-constrains the already inflated views instead of recreating them, by cloning constraints
     * from the layout files and applying them to contentView and rootLy. In landscape contentView
     * takes the landscape layout while rootLy keeps the portrait one; in portrait both use the
     * portrait layout.
     */
    open fun applyOrientation(newConfig: Configuration) {
        if (!isAdded) return
        if (newConfig.orientation == 2) {
            adBanner.visibility = View.INVISIBLE
        }
        // Visibilities are captured before the sets are applied and restored after applyColors,
        // because applyTo also sets each view's visibility from the cloned layout.
        constraintHelper.saveVisibilities(rootLy)
        if (newConfig.orientation == 2) {
            //横
            adPlaceHolder.visibility = View.GONE
            val clSet = ConstraintSet()
            clSet.clone(getActivity(), getLandscapeLayoutId())
            clSet.applyTo(contentView as ConstraintLayout)
            val rootSet = ConstraintSet()
            rootSet.clone(getActivity(), getLayoutId())
            rootSet.applyTo(rootLy!!)
        } else {
            adPlaceHolder.visibility = View.GONE
            val clSet = ConstraintSet()
            clSet.clone(getActivity(), getLayoutId())
            clSet.applyTo(contentView as ConstraintLayout)
            val rootSet = ConstraintSet()
            rootSet.clone(getActivity(), getLayoutId())
            rootSet.applyTo(rootLy!!)
        }
        applyColors(newConfig)
        constraintHelper.restoreVisibilities(rootLy)
        updateCutoutGuideline()
    }

    /**
     * Landscape switches to white text, a dark bottom bar and the white progress drawable;
     * portrait restores the light scheme. Both branches end by rebuilding the action icon so its
     * colour matches.
     */
    open fun applyColors(newConfig: Configuration) {
        if (newConfig.orientation == 2) {
            //横
            tvNext.setTextColor(resources.getColor(R.color.colorWhite))
            restTvNext.setTextColor(resources.getColor(R.color.colorWhite))
            restTvActionName.setTextColor(resources.getColor(R.color.colorWhite))
            restTvActionCount.setTextColor(resources.getColor(R.color.colorWhite))
            restLyBottom.setBackgroundColor(resources.getColor(R.color.color_2b2d33))
            progressBar?.run {
                progressDrawable = ContextCompat.getDrawable(activity!!, R.drawable.bg_processbar_w)
            }

            // ad
            if (isAdEnabled && infoView != null) {
                // Only subclasses that turn isAdEnabled on reach this branch. After 1000 ms the
                // banner jumps to the offset from AdPositionHelper and animates its translationY
                // to the placeholder's y minus its own former y. For example, a placeholder at 900
                // and a banner at 1200 give -300. Any exception in that step is caught and only
                // printed.
                infoView?.visibility = View.VISIBLE
                infoView?.postDelayed(
                    {
                        try {
                            val lyifY = adPlaceHolder.getY()
                            val originLyifY = adBanner.getY()
                            adBanner.setY(AdPositionHelper.Companion.getOffsetY(activity))
                            adBanner.setVisibility(View.VISIBLE)
                            val translation = lyifY - originLyifY
                            adBanner.animate().translationY(translation).setDuration(300)
                                .start()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }, 1000
                )
            }
        } else {
            tvNext.setTextColor(resources.getColor(R.color.color_4BAAF6))
            restTvNext.setTextColor(resources.getColor(R.color.color_666666))
            restTvActionName.setTextColor(resources.getColor(R.color.color_262C34))
            restTvActionCount.setTextColor(resources.getColor(R.color.white))
            restLyBottom.setBackgroundColor(resources.getColor(R.color.colorWhite))
            progressBar?.run {
                progressDrawable = ContextCompat.getDrawable(activity!!,
                    R.drawable.bg_processbar)
            }
        }

        // update action icon
        updateActionIcon()
    }
}
