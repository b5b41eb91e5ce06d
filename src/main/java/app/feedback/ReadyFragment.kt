/*
 * Drives the "get ready" screen shown before an exercise. It fills in the title, the "n/total"
 * order, the progress bar, the running exercise time and the countdown text from sharedData, and
 * it adapts the layout to orientation, display cutouts and very tall or very wide screens. A
 * main-thread Handler hides a mask and action group after a 15-second timeout; any tap that uses a
 * control cancels that timeout first. Like and dislike taps store a status per workout and action
 * through DislikeRecorder and log an analytics event. A dislike also pauses the player and opens a
 * DislikeFragment; dismissDislike later removes a child fragment by tag and resumes the player.
 */
package app.feedback

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import analytics.EventLogger
import analytics.setOnSafeClickListener
import app.player.dislike.DislikeOverlayFragment
import app.common.StringDecoder
import app.dislike.DislikeRecorder
import events.TimerEvent
import event.ToggleEvent
import yoga.beginners.workout.dailyyoga.weightloss.utils.hideSystemBars
import app.screen.DimenUtils
import app.settings.UiResources
import yoga.beginners.workout.dailyyoga.weightloss.utils.hideStatusBars
import app.ui.helpers.TimeFormatter
import app.toast.MessageBanner
import app.ui.helpers.AdPositionHelper
import app.ui.helpers.ViewAnimUtils
import androidx.core.widget.TextViewCompat
import app.training.ProgressNavigator as ReadyActionController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.ActionActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.SoundOptionsActivity
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.like.DislikePref
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter

/**
 * Most view fields are filled in bindViews and may stay null when the layout lacks an id.
 * rotateView is only read in applyLayoutMargins, so the rotate-view changes there apply only when
 * that field has been set.
 */
class ReadyFragment : DislikeOverlayFragment() {

    private var backIcon: ImageView? = null
    private var orderNumberText: TextView? = null
    private var lastTimeText: TextView? = null
    private var titleText: AppCompatTextView? = null
    private var adLayout: LinearLayout? = null
    private var toastContainer: FrameLayout? = null
    private var actionGroup: Group? = null
    private var maskView: View? = null
    private var countDownText: TextView? = null
    private var placeHolderView: View? = null
    private var rotateView: View? = null

    /**
     * Used only for the mask timeout, so removeCallbacksAndMessages(null) in hideActionGroup and
     * onDestroyView cancels exactly that pending hide.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Multiplier on the second argument of applyLayoutMargins when it works out the side margins
     * of the placeholder.
     */
    private val ratioFactor: Float = 2.0f


    override fun getLayoutId():Int=R.layout.wp_fragment_ready_3d
    override fun createAdapter() = ReadyActionController(sharedData)


    /**
     * Returns early when the fragment is detached, because it reads context and views.
     */
    override fun updateHintView() {
        if (!isAdded) return

        // The exercise name is title-cased only when the current language equals the code returned
        // by StringDecoder; otherwise it is shown unchanged. Both the info icon and the title open
        // the same action info.
        if (LocaleHelper.getLanguage(context) == StringDecoder.decode("", "")) {
            titleView.text = TextFormatter.toTitleCase(sharedData.currentExercise().name)
        } else {
            titleView.text = sharedData.currentExercise().name
        }
        findView(R.id.ready_iv_info)?.setOnSafeClickListener {
            showActionInfo()
        }
        titleView.setOnSafeClickListener {
            showActionInfo()
        }
    }

    /**
     * Runs the base behaviour first, then logs an event through ActionEvents.
     */
    override fun showActionInfo() {
        super.showActionInfo()
        ActionEvents.log(StringDecoder.decode("", ""))
    }

    /**
     * Only the tip drawable is refreshed here. The other orientation-dependent layout work is done
     * in onViewCreated.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isAdded) {
            updateHintText()
        }
    }

    /**
     * The base views must be bound first. The non-null casts on the first three lookups throw if
     * the layout lacks those ids; the later lookups tolerate a missing view.
     */
    override fun bindViews() {
        super.bindViews()
        backIcon = findView(R.id.ready_iv_back) as ImageView
        orderNumberText = findView(R.id.ready_tv_order_number) as TextView
        lastTimeText = findView(R.id.ready_tv_exe_last_time) as TextView
        titleText = findView(R.id.ready_tv_title) as AppCompatTextView?
        adLayout = findView(R.id.ll_ready_ad_layout) as LinearLayout?
        toastContainer = findView(R.id.toast_container) as FrameLayout?
        maskView = view?.findViewById<View>(R.id.mask_view)
        actionGroup = view?.findViewById<Group>(R.id.action_group)
        countDownText = view?.findViewById<TextView>(R.id.count_down_tv)
        placeHolderView = view?.findViewById<View>(R.id.view_place_holder)
    }

    /**
     * The icon depends on the current orientation. Tapping it asks the activity for the opposite
     * fixed orientation and cancels the mask timeout first. The `!!` on activity assumes the tap
     * only happens while the fragment is attached, and the isAdded check enforces that.
     */
    private fun updateOrientationIcon() {
        if (!isAdded) return

        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                orientationButton?.setImageResource(R.drawable.wp_icon_exe_screen_a)
            }

            Configuration.ORIENTATION_PORTRAIT -> {
                orientationButton?.setImageResource(R.drawable.wp_icon_exe_screen_b)
            }
        }

        orientationButton?.setOnClickListener {
            if (!isAdded) return@setOnClickListener
            hideActionGroup()
            when (resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    activity!!.requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    orientationButton?.setImageResource(R.drawable.wp_icon_exe_screen_b)
                }

                Configuration.ORIENTATION_LANDSCAPE -> {
                    activity!!.requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    orientationButton?.setImageResource(R.drawable.wp_icon_exe_screen_a)
                }
            }
        }
    }

    /**
     * Clears any tip text and leaves only a trailing drawable: ic_ready_next in landscape and
     * wp_icon_exe_skipready otherwise.
     */
    private fun updateHintText() {
        if (!isAdded) return
        val textView = tipView as TextView
        val drawable = when {
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> ContextCompat.getDrawable(activity!!, R.drawable.ic_ready_next)
            else -> ContextCompat.getDrawable(activity!!, R.drawable.wp_icon_exe_skipready)
        }
        textView.text = ""
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
    }

    /**
     * The order of calls matters: the orientation icon, the system bars and the title sizing come
     * before the listeners, and observeProgress runs after the order text is set. Landscape ends
     * by showing the mask with its timeout.
     */
    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)
        updateOrientationIcon()
        if (activity != null) {
            hideStatusBars(activity!!)
            hideSystemBars(activity!!)
        }
        // Phones let the title shrink or grow between 13 and 38 sp in 1 sp steps so long names
        // fit. Tablets get a fixed size from the sp_20 dimension instead.
        if (!LocaleHelper.isTablet(requireActivity())) {
            val sizes = intArrayOf(13,38)
            titleText?.let {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    it,
                    sizes.first(),
                    sizes.last(),
                    1,
                    TypedValue.COMPLEX_UNIT_SP
                )
            }
        }else{
            titleText?.textSize = DimenUtils.getTextSize(
                activity,
                R.dimen.sp_20
            )
        }

        // The same colour is passed for both gradient stops, so the countdown ring is drawn as a
        // solid colour on a lighter background. requestLayout and invalidate force it to redraw
        // with the new colours.
        countDownView?.let { countDown ->
            context?.let { ctx ->
                val color = ctx.resources.getColor(R.color.color_9b94ff)
                countDown.setColor(color)
                countDown.setBgColor(ctx.resources.getColor(R.color.color_cfccff))
                countDown.setGradientColors(color, color)
            }
            countDown.requestLayout()
            countDown.invalidate()
        }

        val settingIcon = settingView
        if (settingIcon != null && settingIcon is ImageView && context != null) {
            settingIcon.setImageResource(R.drawable.wp_icon_exe_voice)
        }
        backIcon?.setOnClickListener {
            hideActionGroup()
            onEnterDisplay()
        }

        // Tapping the player toggles the overlay. If the mask is showing, it is hidden at once and
        // the timeout is cancelled; otherwise it is shown and the 15-second hide is scheduled.
        actionPlayer?.setOnClickListener {
            if (maskView?.visibility == View.VISIBLE) {
                hideActionGroup()
            } else {
                showMaskWithTimeout()
            }
        }
        updateHintText()

        // currentIndex is zero-based, so with index 2 in a list of 8 actions the text reads "3/8".
        val workoutProgress = sharedData.currentIndex() + 1
        val totalSize = sharedData.actionList.size
        orderNumberText?.text = ""+workoutProgress + "/" + totalSize
        observeProgress()
        progressBar?.apply {
            progressDrawable = UiResources.INSTANCE.doActionProgressDrawable
        }


        if (context != null) {
            val workout = sharedData
            if (workout != null && workout.workoutVo != null && context != null) {
                val screenWidth = AdPositionHelper.getScreenWidth(context!!)
                val screenHeight = AdPositionHelper.getScreenHeight(context!!)

                when(resources.configuration.orientation) {
                    Configuration.ORIENTATION_LANDSCAPE -> {
                            // Only very wide, short landscape screens are adjusted. For example,
                            // 2340x1000 gives a ratio of 2.34, which is above 2, and a height
                            // below 1080, so it qualifies; 1920x1080 does not.
                            if (screenWidth.toFloat() / screenHeight > 2.0f && screenHeight < 1080) {
                                // Cutout insets exist only from API P. They are read inside a post
                                // on the decor view so the window insets are attached by the time
                                // they are queried.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                                    activity?.window?.decorView?.let {
                                        it.post {
                                            // keep the content clear of the display cutout
                                            val displayCutout = it.rootWindowInsets?.displayCutout
                                            if (displayCutout == null) {
                                                applyLayoutMargins(screenWidth, screenHeight, 0)
                                            } else {
                                                // Each guideline is moved in by the matching safe
                                                // inset, and the left inset is also added to the
                                                // back icon's margin in applyLayoutMargins.
                                                leftGuideline?.setGuidelineBegin(displayCutout.safeInsetLeft)
                                                rightGuideline?.setGuidelineEnd(displayCutout.safeInsetRight)
                                                topGuideline?.setGuidelineBegin(displayCutout.safeInsetTop)
                                                bottomGuideline?.setGuidelineEnd(displayCutout.safeInsetBottom)
                                                applyLayoutMargins(screenWidth, screenHeight, displayCutout.safeInsetLeft)
                                            }
                                        }
                                    }
                                }else{
                                    applyLayoutMargins(screenWidth, screenHeight, 0)
                                }
                                // The black background is set only for the wide-landscape case,
                                // behind the narrowed content.
                                backgroundView?.setBackgroundColor(ContextCompat.getColor(context!!, R.color.black))

                            }
                    }

                    else ->{
                            // In portrait, a screen more than twice as tall as it is wide and
                            // narrower than 1000 px gets a placeholder height of 44% of its
                            // constraint area. For example, 900x2000 gives a ratio of about 2.22,
                            // so it qualifies.
                            if (screenHeight.toFloat() / screenWidth > 2.0f && screenWidth < 1000) {
                                val layoutParams = placeHolderView?.layoutParams as ConstraintLayout.LayoutParams
                                layoutParams.matchConstraintPercentHeight = 0.44f
                                placeHolderView?.layoutParams = layoutParams
                            }
                    }
                }
            }
        }

        // Landscape opens with the mask and action group visible until the timeout hides them.
        when (resources.configuration.orientation){
            Configuration.ORIENTATION_LANDSCAPE ->showMaskWithTimeout()
            }
    }

    /**
     * The second parameter receives the screen height from onViewCreated.
     */
    private fun applyLayoutMargins(
        screenWidth: Int,
        itemWidth: Int,
        leftInset: Int
    ) {
        if (!isAdded) return
        val placeHolderParams = placeHolderView?.layoutParams as ConstraintLayout.LayoutParams?
        val margin = ((screenWidth - (itemWidth * ratioFactor)).toInt()) / 2
        placeHolderParams?.marginStart = margin
        placeHolderParams?.marginEnd = margin
        placeHolderView?.layoutParams = placeHolderParams

        // The back icon is re-anchored to the placeholder's left and start edges. Setting
        // leftToRight to -1 drops its previous left-to-right constraint, and its left margin is
        // the cutout inset plus the dp_12 dimension.
        val backParams = backIcon?.layoutParams as ConstraintLayout.LayoutParams?
        backParams?.leftToLeft = R.id.view_place_holder
        backParams?.startToStart = R.id.view_place_holder
        backParams?.leftToRight = -1
        backParams?.leftMargin = leftInset + resources.getDimensionPixelSize(R.dimen.dp_12)
        backIcon?.layoutParams = backParams

        val settingParams = settingView?.layoutParams as ConstraintLayout.LayoutParams?
        settingParams?.rightToRight = R.id.view_place_holder
        settingView?.layoutParams = settingParams

        val rotateParams = rotateView?.layoutParams as ConstraintLayout.LayoutParams?
        rotateParams?.rightToRight = R.id.ready_iv_rotate
        rotateParams?.endToEnd = R.id.ready_iv_rotate
        rotateParams?.marginEnd = resources.getDimensionPixelSize(R.dimen.dp_30)
        rotateView?.layoutParams = rotateParams

        // The progress bar is stretched between the placeholder's edges so it matches the narrowed
        // content.
        val progressParams = progressBar?.layoutParams as ConstraintLayout.LayoutParams?
        progressParams?.leftToLeft = R.id.view_place_holder
        progressParams?.rightToRight = R.id.view_place_holder
        progressBar?.layoutParams = progressParams
    }

    /**
     * Delivered on the main thread, so the text views can be updated directly. The time counter
     * only advances while countDownSeconds is positive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onTimerEvent(editEvent: TimerEvent) {
        super.onTimerEvent(editEvent)
        if (countDownSeconds > 0) {
            exercisedTime++
            lastTimeText?.text = TimeFormatter.format(sharedData.totalExercisedTime() + exercisedTime)
            countDownText?.text = (10-exercisedTime).toString()
        }
    }

    /**
     * Posting to the progress bar defers the update until the view has been processed, and the
     * values are written only when isProgressReady agrees. For example, index 2 of 8 actions sets
     * max 8 and progress 3.
     */
    private fun observeProgress() {
        progressBar?.post {
            if (isProgressReady()) {
                progressBar?.max = sharedData.actionList.size
                progressBar?.progress = sharedData.currentIndex() + 1
            }
        }
    }

    /**
     * Brings back the ticks counted before the state was saved, so the time display does not
     * restart from zero.
     */
    override fun restoreState(bundle: Bundle) {
        super.restoreState(bundle)
        exercisedTime = bundle.getInt(StringDecoder.decode("", ""))
    }

    override fun onActivityResult(i: Int, i2: Int, nameVal: Intent?) {
        super.onActivityResult(i, i2, nameVal)
        // When the first argument is 110 and the second is RESULT_OK, a ToggleEvent(false) is
        // posted on the default EventBus for its subscribers.
        when(i){
            110->{
                if (i2 == Activity.RESULT_OK) {
                    val toggleEvent = ToggleEvent(false)
                    EventBus.getDefault().post(toggleEvent)
                }
            }
        }
    }

    /**
     * Both navigation paths turn off auto-play on the host before moving. The `!!` means the host
     * must be an ActionActivity.
     */
    override fun goToNext() {
        (activity as ActionActivity?)!!.isAutoPlay = false
        super.goToNext()
    }

    override fun goToPrevious() {
        (activity as ActionActivity?)!!.isAutoPlay = false
        super.goToPrevious()
    }

    /**
     * Pending mask-hide callbacks are dropped before the views go away, so none runs against a
     * destroyed view.
     */
    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        (activity as? ActionActivity)?.refreshSystemBars()
    }

    /**
     * workoutId and groupIndex are captured once when the listeners are bound and are reused by
     * every later tap. The button states are first synced with the stored records.
     */
    override fun bindClickListeners() {
        if (!isAdded) return
        val workoutId = sharedData.workoutVo.workoutId
        dislikeButton?.setImageResource(UiResources.INSTANCE.dislikeSelector)
        likeButton?.setImageResource(UiResources.INSTANCE.likeSelector)
        updateOptionSelection()
        val groupIndex = (activity as ActionActivity).session!!.groupIndex
        dislikeButton?.setOnClickListener {
            hideActionGroup()
            handleOptionOne(workoutId, groupIndex)
        }
        likeButton?.setOnClickListener {
            hideActionGroup()
            handleOptionTwo(workoutId, groupIndex)
        }
    }

    /**
     * Clears the host's first-resume flag before opening the sound options screen with argument 2.
     */
    override fun openSettings() {
        if (!isAdded) return
        ActionActivity.setFirstResume(false)
        SoundOptionsActivity.start(activity, 2)
    }

    /**
     * The toast, the unpause and the player resume run first. The transaction is committed only if
     * a child fragment with that tag exists; otherwise it is left unused.
     */
    override fun dismissDislike() {
        if (!isAdded) return
        showFeedbackToast()
        setPaused(false)
        actionPlayer.resume()
        val fragmentTransaction = childFragmentManager.beginTransaction()
        val dislikeFragment = childFragmentManager.findFragmentByTag(StringDecoder.decode("", ""))

        dislikeFragment?.let {
            fragmentTransaction.remove(it)
            fragmentTransaction.commitAllowingStateLoss()
        }

    }

    /**
     * The banner is drawn inside toastContainer and is skipped when that view is missing.
     */
    private fun showFeedbackToast() {
        if (isAdded) {
            toastContainer?.let {
                MessageBanner.showSuccess(activity, it, getString(R.string.action_rate_feedback, ""), true)
            }
        }
    }

    /**
     * Tapping an already selected dislike only clears it and stores status 2. A new dislike logs
     * an event, selects dislike and clears like, stores status 1, pauses playback and shows a
     * DislikeFragment.
     */
    private fun handleOptionOne(workoutId: Long, groupIndex: Int) {
        if (!isAdded) return
        ViewAnimUtils.pulse(dislikeButton)
        if (dislikeButton?.isSelected == true) {
            dislikeButton?.isSelected = false
            DislikeRecorder.record(workoutId, sharedData.currentAction().actionId, 2)
        } else {
            // The event name depends on the workout type: recommended first, then custom,
            // otherwise a third name. The label joins workout id, current index and action id, for
            // example "12_3_45".
            val eventName = if (CourseRecommender.isRecommendedWorkout(sharedData.workoutVo!!.workoutId)) {
                StringDecoder.decode("", "")
            } else {
                if (CourseRecommender.isCustomWorkout(sharedData.workoutVo!!.workoutId))
                    StringDecoder.decode(
                        "",
                        ""
                    )
                else StringDecoder.decode("", "")
            }
            EventLogger.logEvent(context, eventName, "${sharedData.workoutVo.workoutId}_${sharedData.currentIndex()}_${sharedData.currentAction().actionId}")

            dislikeButton?.isSelected = true
            likeButton?.isSelected = false
            DislikeRecorder.record(workoutId, sharedData.currentAction().actionId, 1)
            setPaused(true)
            actionPlayer.pause()
            val fragmentTransaction = childFragmentManager.beginTransaction()
            val nextFragment = DislikeFragment.newInstance(
                sharedData.workoutVo, sharedData.currentAction().actionId,
                sharedData.currentAction().actionId, sharedData.currentIndex(), sharedData.currentAction(), groupIndex
            )
            // commitAllowingStateLoss lets the replacement go through even after the state has
            // been saved, at the cost of possibly losing it on restore.
            fragmentTransaction.replace(R.id.ready_main_container, nextFragment, StringDecoder.decode("", ""))
            fragmentTransaction.commitAllowingStateLoss()

        }
    }

    /**
     * Same flow as handleOptionOne for the like button, but it stores status 0 and does not pause
     * playback or open any fragment.
     */
    private fun handleOptionTwo(workoutId: Long, groupIndex: Int) {
        if (!isAdded) return
        ViewAnimUtils.pulse(likeButton)
        if (likeButton?.isSelected == true) {
            likeButton?.isSelected = false
            DislikeRecorder.record(workoutId, sharedData.currentAction().actionId, 2)
        } else {
            val eventName = if (CourseRecommender.isRecommendedWorkout(sharedData.workoutVo!!.workoutId)) {
                StringDecoder.decode("", "")
            } else {
                if (CourseRecommender.isCustomWorkout(sharedData.workoutVo!!.workoutId)) StringDecoder.decode(
                    "",
                    ""
                )
                else StringDecoder.decode("", "")
            }
            EventLogger.logEvent(context, eventName, "${sharedData.workoutVo.workoutId}_${sharedData.currentIndex()}_${sharedData.currentAction().actionId}")

            dislikeButton?.isSelected = false
            likeButton?.isSelected = true
            DislikeRecorder.record(workoutId, sharedData.currentAction().actionId, 0)

        }
    }

    /**
     * Each call queues another 15-second hide without cancelling an earlier one. Only
     * hideActionGroup and onDestroyView clear the queue.
     */
    private fun showMaskWithTimeout() {
        maskView?.visibility = View.VISIBLE
        actionGroup?.visibility = View.VISIBLE

        handler.postDelayed({
            maskView?.visibility = View.INVISIBLE
            actionGroup?.visibility = View.GONE
        }, 15000)
    }

    /**
     * Cancels every pending hide before hiding the overlay, so a stale timeout cannot fire later.
     */
    private fun hideActionGroup() {
        handler.removeCallbacksAndMessages(null)
        maskView?.visibility = View.INVISIBLE
        actionGroup?.visibility = View.GONE
    }

    /**
     * Only the first stored record matching both the workout and the current action is used. With
     * no record, both buttons are cleared. A status other than 0, 1 or 2 leaves the buttons
     * unchanged.
     */
    private fun updateOptionSelection() {
        if (!isAdded) return
        val existingRecord = DislikePref.dislikes.firstOrNull {
            it.workoutId == sharedData.workoutVo.workoutId && it.actionId == sharedData.currentAction().actionId
        }
        if (existingRecord == null) {
            dislikeButton?.isSelected = false
            likeButton?.isSelected = false
            return
        }
        // 0 = liked, 1 = disliked, 2 = cleared
        when (existingRecord.status) {
            0 -> {
                likeButton?.isSelected = true
                dislikeButton?.isSelected = false
            }
            1 -> {
                dislikeButton?.isSelected = true
                likeButton?.isSelected = false
            }
            2 -> {
                dislikeButton?.isSelected = false
                likeButton?.isSelected = false
            }
        }
    }
}
