/*
 * Runs a workout rest screen on top of a base rest fragment. It picks layouts, fills the round
 * counter, starts ad and tracking setup, applies insets and a slide-in animation, and restyles
 * text for landscape or portrait. Tapping add starts a main-thread handler that raises
 * currentCount one step every 16 ms up to a fixed target; the completed flag blocks repeat taps
 * until it finishes. A settings dialog can change the rest length that restSeconds reports, and
 * setTimerActive is switched on while the dialog is open and off when it closes. EventBus fragment
 * events show or hide the ad banner in landscape.
 */
package app.feedback

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.graphics.Insets
import ads.AdInitializer as AdsInitializer
import analytics.EventLogger as EventTracker
import app.player.dislike.RestFragment as BaseRestFragment
import app.common.StringDecoder
import app.ui.helpers.ActionController
import app.training.ProgressNavigatorAlt
import events.FragmentEvent
import events.FragmentHiddenEvent
import events.FragmentShownEvent
import events.TimerEvent
import event.ToggleEvent
import app.ui.helpers.TimeFormatter
import logging.Logger
import org.greenrobot.eventbus.ThreadMode
import app.settings.AppPrefs
import app.base.IconSpan
import events.EventTracker as TrackingInitializer
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.ActionActivity
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import display.ScreenUtils as AppContextUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenSizeHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.SYSTEM_AND_IME_TYPES
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyPaddingWithBlock
import yoga.beginners.workout.dailyyoga.weightloss.utils.setTopMargin

class RestFragment : BaseRestFragment(),
RestSettingDialog.RestDialogListener {
    private var cutoutGuideline2: Guideline? = null
    private var restDialog: RestSettingDialog? = null
    private var nativeAdLayout: LinearLayout? = null
    private var card_bottom: FrameLayout? = null
    private var last_time: TextView? = null
    /**
     * Counted by onTimerEvent while currentCount is above zero. It is added to the session's
     * exercised time for last_time and restored in restoreState.
     */
    private var elapsedSeconds = 0

    // Counts the displayed value up by one per message until it reaches the target in msg.obj
    private val timerHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // With currentCount 10 and a target of 30, successive messages display 10, 11, … 30, which
        // is 21 messages about 16 ms apart. The last one only displays the value and stops.
        override fun handleMessage(msg: Message) {
            val duration = msg.obj as Int
            countdownTv?.text = WorkoutUtils.formatMinutesSeconds(currentCount)

            if (currentCount != duration) {
                currentCount++
                sendMessageDelayed(obtainMessage().apply { obj = duration }, 16)
            } else {
                // Grows the total by the same amount the count rose, then clears completed so
                // onAddClick accepts the next tap.
                totalSeconds += EXTRA_SECONDS
                setTimerActive(false)
                completed = false
            }
        }
    }

    /**
     * Uses ProgressNavigatorAlt over the shared workout data as this screen's controller.
     */
    override fun createController(): ActionController {
        return ProgressNavigatorAlt(sharedData)
    }

    /**
     * The 3D rest layout is used only while attached to an activity; otherwise the base layout is
     * used.
     */
    override fun getLayoutId(): Int {
        if ((activity != null)) {
            return R.layout.wp_fragment_rest_3d_pro_real;
        }
        return super.getLayoutId();
    }

    override fun getLandscapeLayoutId(): Int {
        if ((activity != null)) {
            return R.layout.wp_layout_rest_bottom_3d_pro_real;
        }
        return super.getLandscapeLayoutId();
    }

    /**
     * A stored int of 0 under the decoded key keeps the base rest length, and 0 is also the
     * default passed here. Any other value switches to the rest time kept in AppPrefs.
     */
    override fun restSeconds(): Int {
        if ((AppPrefs.getInt(
                activity,
                StringDecoder.decode(
                    "",
                    ""
                ), 0
            ) == 0)
        ) {
            return super.restSeconds()
        }
        return AppPrefs.getRestTime(context)
    }

    override fun onViewCreated(savedInstanceState: Bundle?) {
        // These views are looked up before super.onViewCreated runs, so they are already set if
        // the base setup reads them.
        cutoutGuideline2 = findView(R.id.cutout_line_bottom) as Guideline?
        nativeAdLayout = findView(R.id.rest_native_ad_layout) as LinearLayout?
        card_bottom = findView(R.id.card_bottom) as FrameLayout?
        last_time = findView(R.id.rest_tv_last_time) as TextView?
        adPlaceHolder = findView(R.id.ad_place_holder)
        super.onViewCreated(savedInstanceState)

        activity?.let {
            AdsInitializer.initialize(it)
            TrackingInitializer.init(it)
        }

        // currentIndex is zero based, so the third of ten actions shows 3/10.
        val currentRound = sharedData.currentIndex() + 1
        val totalRounds = sharedData.actionList.size
        restTvNext?.text = "$currentRound/$totalRounds"

        findView(R.id.rest_iv_setting_time)?.setOnClickListener { v: View? ->
            openSettingDialog()
        }

        rootLy.setBackgroundResource(R.drawable.bg_rest)

        val context = this.context
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, the only case that shows the
        // native ad layout. Both branches then call the same two helpers, which themselves return
        // early in landscape.
        if (context != null && context.resources.configuration.orientation == 2) {
            nativeAdLayout?.visibility = View.VISIBLE
            applyCardInsets()
            adjustGuidelineBias()
            return
        }
        nativeAdLayout?.visibility = View.GONE
        applyCardInsets()
        adjustGuidelineBias()
    }

    override fun onTimerEvent(event: TimerEvent) {
        super.onTimerEvent(event)
        // Counts only while currentCount is above zero. For example, 300 seconds already exercised
        // plus 5 counted here passes 305 to the formatter.
        if (currentCount > 0) {
            elapsedSeconds++
            last_time?.let {
                it.text = TimeFormatter.format(sharedData.totalExercisedTime() + elapsedSeconds)
            }
            last_time?.let {
                it.visibility = View.VISIBLE
            }
        }
    }

    override fun restoreState(savedInstanceState: Bundle) {
        super.restoreState(savedInstanceState)
        // Bundle.getInt yields 0 when the key is absent, so the count then starts again from zero.
        elapsedSeconds = savedInstanceState.getInt(
            StringDecoder.decode(
                "",
                ""
            )
        )
    }

    /**
     * Empty body, so this hook does nothing on this screen.
     */
    override fun onPrepared() {
    }

    /**
     * Restarts the countdown from the stored rest length: if restSeconds() returns 30,
     * currentCount and totalSeconds both become 30 before refreshCountdown redraws.
     */
    override fun onSaved() {
        currentCount = restSeconds()
        totalSeconds = currentCount
        refreshCountdown()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun startSlideIn() {
        // isAdded is checked again inside post, because the runnable runs later and the fragment
        // may have been removed by then. Deferring also lets height be read once the view has been
        // laid out.
        if (isAdded) {
            slideView?.let { target ->
                target.post {
                    if (isAdded) {
                        activity?.let { act ->
                            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                // Starts the view one full screen width to the left, then slides
                                // translationX back to 0 over 600 ms.
                                target.x = -AppContextUtils.getScreenWidth(act).toFloat()
                                target.visibility = View.VISIBLE
                                target.animate().translationX(0f).setDuration(600).start()
                            } else {
                                // Places the view its own height above its laid-out position, then
                                // slides it down over 600 ms.
                                val startY = -(target.height).toFloat()
                                target.y = startY
                                target.visibility = View.VISIBLE
                                target.animate().translationY(0f).setDuration(600).start()

                                // Animate ProgressBar if exists
                                progressBar?.let { progressBar ->
                                    progressBar.y = startY
                                    // The progress bar reuses the slide view's offset, not its own
                                    // height, so both start at the same y and move together.
                                    progressBar.visibility = View.VISIBLE
                                    progressBar.animate().translationY(0f).setDuration(600).start()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onAddClick() {
        // completed stays true until handleMessage reaches its target, so taps during the count-up
        // are ignored.
        if (completed) return

        completed = true
        // setTimerActive(true) runs before the first tick, and the handler calls
        // setTimerActive(false) when the count-up ends.
        setTimerActive(true)
        sendTick()
        EventLogger.logNumberedEvent(activity, sharedData.currentExercise().name, sharedData.currentIndex())
    }

    private fun sendTick() {
        timerHandler.sendMessage(
            timerHandler.obtainMessage().apply {
                // The target is fixed when the first message is sent. From currentCount 10 it is
                // 10 + EXTRA_SECONDS, and every later message carries the same value.
                obj = currentCount + EXTRA_SECONDS
            }
        )
    }

    override fun updateActionIcon() {
        if (!isAdded) return

        val orientation = resources.configuration.orientation
        // In landscape the name is plain text, title-cased only when the current language equals
        // the decoded code.
        if ((this.resources.configuration.orientation == 2)) {
            val curLanguage = LocaleHelper.instance.getLanguage(context)
            if (curLanguage == StringDecoder.decode(
                    "",
                    ""
                )
            ) {
                actionText.text = TextFormatter.toTitleCase(sharedData.currentExercise().name)
            } else {
                actionText.text = sharedData.currentExercise().name
            }
        } else {
            if (activity == null) return

            // The help icon is drawn as a square sized by the sp_20 dimension.
            val size = resources.getDimensionPixelSize(R.dimen.sp_20)
            val drawable = resources.getDrawable(R.drawable.icon_rest_info_question)
            drawable.setBounds(0, 0, size, size)
            val imageSpan = IconSpan(drawable, 1)
            var rawString = sharedData.currentExercise().name
            val curLanguage = LocaleHelper.instance.getLanguage(context)
            if (curLanguage == StringDecoder.decode(
                    "",
                    ""
                )
            ) {
                rawString = TextFormatter.toTitleCase(rawString)
            }
            // 在文字末尾添加两个空格来为icon预留空间
            val stringWithPlaceholder = if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                "$rawString\n "
            } else {
                "$rawString  "
            }
            // The icon span covers the last character. For an eight-character name, the two-space
            // string has ten characters and the span covers index 9 to 10.
            val insertPoint = stringWithPlaceholder.length
            val spannableString = SpannableString(stringWithPlaceholder)
            spannableString.setSpan(
                imageSpan,
                insertPoint - 1,
                insertPoint,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            actionText.text = spannableString
        }

    }

    /**
     * Always false, so applyColors never shows infoView or schedules showBottomBar.
     */
    override val isAdEnabled: Boolean get() {
        return false
    }

    override fun applyColors(newConfig: Configuration) {
        if (!isAdded) return

        // Colours follow newConfig, while updateActionIcon at the end reads the current resources
        // configuration.
        val isLandscape = newConfig.orientation.equals(Configuration.ORIENTATION_LANDSCAPE)
        // Landscape gives dark text on a white rounded card, with the progress bar shown.
        if (isLandscape) {
            (findView(R.id.tv_next) as TextView?)
                ?.setTextColor(this.resources.getColor(R.color.black_50))
            (findView(R.id.rest_tv_next) as TextView?)
                ?.setTextColor(this.resources.getColor(R.color.black))
            actionText?.setTextColor(this.resources.getColor(R.color.black))
            restTvActionCount?.setTextColor(this.resources.getColor(R.color.black))
            last_time?.setTextColor(this.resources.getColor(R.color.black))

            findView(R.id.bg_img)
                .setBackgroundResource(R.drawable.bg_round_corner_white_24)
            progressBar?.visibility = View.VISIBLE
            if (isAdEnabled) {
                infoView?.setVisibility(View.VISIBLE)
                infoView?.postDelayed({ showBottomBar() }, 1000)
            }
        } else {
            (findView(R.id.tv_next) as TextView?)
                ?.setTextColor(this.resources.getColor(R.color.white))
            (findView(R.id.rest_tv_next) as TextView?)
                ?.setTextColor(this.resources.getColor(R.color.white))
            actionText?.setTextColor(this.resources.getColor(R.color.white))
            restTvActionCount?.setTextColor(this.resources.getColor(R.color.white))
            last_time?.setTextColor(this.resources.getColor(R.color.white))

            findView(R.id.bg_img)
                .setBackgroundResource(R.drawable.bg_white_top_round)
            // INVISIBLE rather than GONE keeps the progress bar's space in the portrait layout.
            progressBar?.visibility = View.INVISIBLE
        }

        // Rebuilds the action title so its icon or plain text matches the new orientation.
        updateActionIcon()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful result for request code 110 posts ToggleEvent(false) on the default
        // EventBus.
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            EventBus.getDefault().post(ToggleEvent(false))
        }
    }

    override fun onResume() {
        super.onResume()
        if (activity is ActionActivity) {
            (activity as ActionActivity).refreshSystemBars()
        }
    }

    override fun onStop() {
        super.onStop()
        // After onStop the fragment state may already be saved, and a plain dismiss would then
        // throw IllegalStateException. The timer flag is reset as in onDismissed.
        if (restDialog?.isAdded == true) {
            restDialog?.dismissAllowingStateLoss()
            setTimerActive(false)
        }
    }

    override fun onDismissed() {
        // Pairs with the setTimerActive(true) call made when the settings dialog opens.
        setTimerActive(false)
    }

    override fun onComplete() {
        // Requires an ActionActivity host, since the cast throws otherwise. Auto play is turned
        // off before the base completion runs.
        val mActivity = getActivity() as ActionActivity
        mActivity.isAutoPlay = false
        super.onComplete()
    }

    private fun buildRestTitle(): String {
        // session must be non-null or !! throws, and dayIndex is zero based.
        val session = (activity as ActionActivity).session!!
        val round = session.dayIndex + 1
        val workoutId = session.workoutId
        val displayName = workoutId.toString()

        // Workout 654 on dayIndex 2 yields "654. intermediate_3" followed by the fixed suffix.
        // Other course ids give only the suffix, and non-course ids give the id followed by the
        // suffix.
        if (CourseRecommender.isCourseWorkout(workoutId)) {
            when (workoutId) {
                653L -> return "653. beginner_" + round + "_\u8fd0\u52a8\u4f11\u606f\u9875\u9762"
                654L -> return "654. intermediate_" + round + "_\u8fd0\u52a8\u4f11\u606f\u9875\u9762"
                655L -> return "655. advanced_" + round + "_\u8fd0\u52a8\u4f11\u606f\u9875\u9762"
                else -> return "_\u8fd0\u52a8\u4f11\u606f\u9875\u9762"
            }
        }
        return displayName + "_\u8fd0\u52a8\u4f11\u606f\u9875\u9762"
    }

    /**
     * EventBus delivers this on the main thread. It returns when no context is attached and acts
     * only in landscape.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun switchFragEvent(event: FragmentEvent) {
        val context = this.context ?: return
        val orientation = context.resources.configuration.orientation

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (event is FragmentShownEvent) {
                // A shown fragment sets a decoded tracking source and hides the banner with
                // INVISIBLE, keeping its space; a hidden fragment shows the banner again.
                TrackingSource.source = StringDecoder.decode("", "")
                adBanner?.let {
                    it.visibility = View.INVISIBLE
                }
            } else if (event is FragmentHiddenEvent) {
                adBanner?.let {
                    it.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun showBottomBar() {
        // Any exception from touching adBanner is caught and its stack trace printed, so it does
        // not propagate from this delayed call.
        try {
            adBanner.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun openSettingDialog() {
        // Showing a dialog after state is saved would throw, so this logs a decoded message and
        // returns instead.
        if (childFragmentManager.isStateSaved) {
            val message = StringDecoder.decode(
                "",
                ""
            )
            Logger.log(message)
            return
        }

        // show a dialog
        // get rest settings dialog
        val dialogTag = StringDecoder.decode(
            "",
            ""
        )
        // The tag lookup keeps a second dialog from opening while one is already present.
        if (childFragmentManager.findFragmentByTag(dialogTag) == null) {
            restDialog = RestSettingDialog()
            // The rest title goes into the dialog's arguments and is also logged as the event's
            // value.
            val displayName = buildRestTitle()
            val b = Bundle()
            b.putString(
                StringDecoder.decode(
                    "",
                    ""
                ), displayName
            )
            restDialog?.arguments = b
            restDialog?.show(childFragmentManager, dialogTag)
            EventTracker.logEvent(
                context, StringDecoder.decode(
                    "",
                    ""
                ), displayName
            )

            setTimerActive(true)
        }
    }

    private fun applyCardInsets() {
        // Insets apply only in portrait with a context present; the landscape card is left as it
        // is.
        if (this.context == null || this.resources.configuration.orientation == 2) return
        card_bottom?.let {
            it.applyPaddingWithBlock(SYSTEM_AND_IME_TYPES, true) { target, insets ->
                applyInsetsToView(target, insets)
            }
        }
    }

    private fun applyInsetsToView(target: View, insets: Insets) {
        // A zero top inset leaves the margin unchanged.
        if (insets.top != 0) {
            target.setTopMargin(insets, 3.0f)
        }
    }

    private fun adjustGuidelineBias() {
        // Portrait only: near-square screens get a vertical bias of 0.5 and other screens 0.4.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return
        }

        val slideView = slideView
        val lp = slideView?.layoutParams

        if (slideView != null && lp is ConstraintLayout.LayoutParams) {
            val percent = if (ScreenSizeHelper.INSTANCE.isNearSquareScreen(slideView.context)) {
                0.5f
            } else {
                0.4f
            }
            lp.verticalBias = percent
            // Reassigning layoutParams makes the view request a new layout with the new bias.
            slideView.layoutParams = lp
        }
    }
}
