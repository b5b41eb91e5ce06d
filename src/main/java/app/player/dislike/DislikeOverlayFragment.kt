/*
 * Overlays an action player with like and dislike buttons, a progress bar, settings and
 * orientation buttons, a countdown and a title hint, on top of ActionViewBase. bindViews finds the
 * views, and onViewCreated then fills the progress bar, binds the clicks, applies display-cutout
 * insets and sets the orientation icon and tip text. Like and dislike state is read and written
 * through LikeAndDislikeHelper, keyed by sharedData.currentIndex(). A new dislike pauses the
 * player and shows DislikeReasonFragment under the child tag "DislikeFragment", which
 * dismissDislike removes and onSwitchFragEvent checks before resuming. On rotation,
 * applyOrientationLayout reapplies the layout's constraints while keeping view visibilities, then
 * restyles the views and refreshes the player.
 */
package app.player.dislike

import events.FragmentEvent
import events.FragmentHiddenEvent
import events.FragmentShownEvent
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import app.base.IconSpan
import app.challenge.ActionViewBase
import analytics.onSingleClick as click
import app.training.ProgressNavigator
import app.training.VisibilityState
import app.ui.helpers.ActionController
import app.ui.helpers.AdPositionHelper
import app.ui.helpers.CountdownHelper
import app.ui.helpers.ViewAnimUtils
import app.ui.helpers.isLandscape
import com.google.android.ui.BaseSetting3DActivity
import com.google.android.ui.CommonDoAction3DActivity
import com.google.gson.avo.LikeAndDislikeHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 不喜歡提示控制類
 */
open class DislikeOverlayFragment : ActionViewBase() {

    // 進度及操作按鈕視圖
    protected var progressBar: ProgressBar? = null
        private set
    protected var settingView: View? = null
        private set
    protected var orientationButton: ImageView? = null
        private set

    // 不喜歡和喜歡按鈕視圖
    protected var likeButton: ImageView? = null
        private set
    protected var dislikeButton: ImageView? = null
        private set

    // 安全邊距引導線
    protected var leftGuideline: Guideline? = null
        private set
    protected var rightGuideline: Guideline? = null
        private set
    protected var topGuideline: Guideline? = null
        private set
    protected var bottomGuideline: Guideline? = null
        private set

    // 背景視圖
    protected var backgroundView: View? = null

    /**
     * Holds view visibilities saved just before applyOrientationLayout applies a fresh
     * ConstraintSet and restored right after, so visibilities changed at runtime are not
     * overwritten by the layout's defaults.
     */
    private val layoutHelper = VisibilityState()
    
    /**
     * 更新喜歡/不喜歡按鈕的狀態
     */
    private fun updateLikeButtons() {
        // The state is an int per action index: 1 means liked, 2 disliked and 0 neither; any other
        // value falls through the when and leaves both icons unchanged.
        val likeStatus = LikeAndDislikeHelper.getState(sharedData.currentIndex())
        when (likeStatus) {
            1 -> {
                // 已喜歡
                likeButton?.setImageResource(DrawableRes.ic_like_selected)
                dislikeButton?.setImageResource(DrawableRes.ic_dislike_normal)
            }
            2 -> {
                // 已不喜歡
                likeButton?.setImageResource(DrawableRes.ic_like_normal)
                dislikeButton?.setImageResource(DrawableRes.ic_dislike_selected)
            }
            0 -> {
                // 未選擇任何操作
                likeButton?.setImageResource(DrawableRes.ic_like_normal)
                dislikeButton?.setImageResource(DrawableRes.ic_dislike_normal)
            }
        }
    }

    private fun applySafeInsets(decor: View) {
        // rootWindowInsets is null until the view is attached, and displayCutout is null on
        // screens without a cutout; in both cases the guidelines keep their layout positions.
        val cutout = decor.rootWindowInsets?.displayCutout
        if (cutout != null) {
            // Left and top are measured from the start edge and right and bottom from the end
            // edge, so a 90 px top cutout places topGuideline 90 px below the top.
            leftGuideline?.setGuidelineBegin(cutout.safeInsetLeft)
            rightGuideline?.setGuidelineEnd(cutout.safeInsetRight)
            topGuideline?.setGuidelineBegin(cutout.safeInsetTop)
            bottomGuideline?.setGuidelineEnd(cutout.safeInsetBottom)
        }
    }

    private fun observeProgress() {
        // Posted so it runs after layout; max is the number of actions and progress is the current
        // index, so the third of ten actions (index 2) shows 2 of 10.
        progressBar?.post {
            if (isProgressReady()) {
                progressBar?.max = sharedData.actionList.size
                progressBar?.progress = sharedData.currentIndex()
            }
        }
    }

    private fun updateOrientationIcon() {
        // The icon shows the orientation the button switches to; orientations other than portrait
        // or landscape leave it unchanged, while the listener is still set on every call.
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> orientationButton?.setImageResource(DrawableRes.ic_to_landscape)
            Configuration.ORIENTATION_LANDSCAPE -> orientationButton?.setImageResource(DrawableRes.ic_to_portrait)
        }
        orientationButton?.setOnClickListener { toggleOrientation() }
    }

    private fun toggleOrientation() {
        if (!isAdded) return
        // Reads the current configuration, so the request always asks for the opposite
        // orientation.
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                // This pins the activity orientation. After the rotation, applyOrientationLayout
                // resets the icon from the new configuration when isAdded holds.
                activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                orientationButton?.setImageResource(DrawableRes.ic_to_landscape)
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                orientationButton?.setImageResource(DrawableRes.ic_to_portrait)
            }
        }
    }

    private fun updateHintText() {
        // tipView must be a TextView, otherwise this cast throws.
        val hint = tipView as TextView

        // The trailing space is the character the icon span replaces in landscape.
        val fullText = getString(ResString.tip_text) + " "

        if (isLandscape(this)) {
            hint.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            val icon = ContextCompat.getDrawable(activity!!, DrawableRes.ic_tip_small)
            // The inline icon is 24 dp converted to pixels and tinted for landscape.
            val iconSize = AdPositionHelper.dpToPx(activity, 24f)
            icon?.setBounds(0, 0, iconSize, iconSize)
            icon?.setColorFilter(ContextCompat.getColor(activity!!, ColorRes.icon_tint_landscape), PorterDuff.Mode.MULTIPLY)
            val span = IconSpan(icon, 1)
            val spannable = SpannableString(fullText).apply {
                // Covers only the last character, so "Tip" becomes "Tip " (length 4) with the icon
                // over index 3 to 4.
                setSpan(span, length - 1, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            hint.text = spannable
        } else {
            val icon = ContextCompat.getDrawable(activity!!, DrawableRes.ic_tip)
            // Portrait clears the text and shows only the tip icon as an end compound drawable.
            hint.text = ""
            hint.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)
        }
    }

    private fun bindSettingButton() {
        // The settings listener is bound only if isAdded is true at view creation.
        if (isAdded) {
            settingView?.setOnClickListener { openSettings() }
        }
    }

    /**
     * Open so subclasses can start a different settings screen.
     */
    open fun openSettings() {
        activity?.startActivity(Intent(activity, BaseSetting3DActivity::class.java))
    }

    override fun onEnterDisplay() {
        // The countdown starts first; the pause page is then opened only when hosted by
        // CommonDoAction3DActivity.
        startCountdown()
        
        if (this.isAdded && this.activity is CommonDoAction3DActivity) {
            val act = this.activity as CommonDoAction3DActivity
            if (actionStatus == statusPaused) {
                // dismissDislike also resumes the player and clears the paused flag before the
                // pause page opens.
                dismissDislike() // 關閉不喜歡界面
            }
            act.openPausePage()
        }
    }

    override fun createAdapter():ActionController{
        // The navigator shares sharedData, so it and this overlay read the same current index.
        return ProgressNavigator(sharedData)
    }

    open fun applyCutoutInsets() {
        // 只在Android P及以上版本處理安全邊距
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val decor = activity?.window?.decorView
            // Posted so the insets are read once the decor view is attached and laid out.
            decor?.post {
                decor?.let { applySafeInsets(it) }
            }
        }
    }

    open fun bindClickListeners() {
        // Icons are set before the listeners so the stored state is shown at once.
        updateLikeButtons()
        dislikeButton?.setOnClickListener { onDislikeClick() }
        likeButton?.setOnClickListener { onLikeClick() }
    }

    override fun initCountDownView() {
        // When detached or without a countdown view, all styling, including the size update, is
        // skipped.
        if (isAdded && countDownView != null) {
            super.initCountDownView()
            // The line width is 8 dp in pixels; at density 2.0 that is 16 px.
            val density = resources.displayMetrics.density
            countDownView.setProgressLineWidth(density * 8)
            if (isLandscape(this)) {
                countDownView.setBgColor(ContextCompat.getColor(activity!!, ColorRes.countdown_bg))
                countDownView.setTextColor(ContextCompat.getColor(activity!!, ColorRes.text_primary))
            } else {
                countDownView.setBgColor(ContextCompat.getColor(activity!!, ColorRes.countdown_bg))
                countDownView.setTextColor(ContextCompat.getColor(activity!!, ColorRes.text_primary))
            }
            countDownView.setColor(ContextCompat.getColor(activity!!, ColorRes.countdown_progress))
            countDownView.setTextSize(resources.getDimension(DimenRes.countdown_text_size))
            countDownView.setFontId(FontRes.countdown_font)
            val startColor = ContextCompat.getColor(activity!!, ColorRes.countdown_gradient_start)
            countDownView.setGradientColors(startColor, ContextCompat.getColor(activity!!, ColorRes.countdown_gradient_end))
            // 佈局完成後再調整倒數計時視圖大小
            containerLy.post { updateCountdownSize() }
        }
    }
    
    override fun restoreState(savedInstanceState: Bundle) {
        // Only the action status is restored; a missing key defaults to playing.
        actionStatus = savedInstanceState.getInt("state_action_status", statusPlaying)
    }

    override fun updateCountdownSize() {
        if (!isAdded) return

        // Width and height both come from one dimension, keeping the countdown square.
        val size = resources.getDimensionPixelSize(DimenRes.countdown_size)
        countDownView.setWidth(size)
        countDownView.layoutParams.width = size
        countDownView.layoutParams.height = size
    }

    override fun updateHintView() {
        // The info icon is 22 dp in pixels and is tinted per orientation below.
        val iconSize = AdPositionHelper.dpToPx(activity, 22f)
        val normalIcon = resources.getDrawable(DrawableRes.ic_action_info)
        normalIcon.setBounds(0, 0, iconSize, iconSize)

        if (isLandscape(this)) {
            normalIcon.setColorFilter(ContextCompat.getColor(activity!!, ColorRes.icon_tint_landscape), PorterDuff.Mode.MULTIPLY)
            val color = ColorRes.text_primary
            titleView.setTextColor(ContextCompat.getColor(activity!!, color))
            titleView.gravity = Gravity.LEFT
            subtitleView.setTextColor(ContextCompat.getColor(activity!!, color))
        } else {
            normalIcon.setColorFilter(ContextCompat.getColor(activity!!, ColorRes.icon_tint_portrait),PorterDuff.Mode.MULTIPLY)
            val color = ColorRes.text_primary
            titleView.setTextColor(ContextCompat.getColor(activity!!, color))
            titleView.gravity = Gravity.CENTER
            subtitleView.setTextColor(ContextCompat.getColor(activity!!, color))
        }
        val span = IconSpan(normalIcon, 1)
        // Two trailing spaces: the span replaces the last one, leaving a space between the name
        // and the icon, so "Squat  " (length 7) puts the icon at 6 to 7.
        val full = sharedData.currentExercise().name+"  "

        val len = full.length
        val spannable = SpannableString(full).apply {
            setSpan(span, len - 1, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        titleView.text = spannable
        // Clicks go through the onSingleClick extension imported as click.
        titleView.click { onHintClick() }
    }

    override fun startCountdown() {
        // The helper is notified before the view starts; start is posted to run on the view's
        // message queue.
        if (isCountdownEnabled()) {
            CountdownHelper.getInstance().onCountdownStart()
            countDownView?.post { countDownView.start() }
        }
    }
    
    open fun dismissDislike() {
        // Playback resumes even when no dislike fragment is found; the transaction is committed
        // only if one exists.
        setPaused(false)
        actionPlayer.resume()
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        val existingFragment = fragmentManager.findFragmentByTag("DislikeFragment")
        if (existingFragment != null) {
            transaction.remove(existingFragment)
            // commitAllowingStateLoss lets removal run after the state was saved without throwing.
            transaction.commitAllowingStateLoss()
        }
    }
    
    override fun getLayoutId(): Int {
        return LayoutRes.fragment_do_action
    }

    override fun onSetupContainer(containerLy: ViewGroup) {
    }
    
    override fun bindViews() {
        // The base views are bound first; each cast throws if the layout lacks that id or holds
        // another view type.
        super.bindViews()
        progressBar = findView(UserPrefs.progress_bar) as ProgressBar
        settingView = findView(UserPrefs.btn_setting)
        orientationButton = findView(UserPrefs.btn_orientation) as ImageView

        leftGuideline = findView(UserPrefs.guideline_left) as Guideline
        rightGuideline = findView(UserPrefs.guideline_right) as Guideline
        topGuideline = findView(UserPrefs.guideline_top) as Guideline
        bottomGuideline = findView(UserPrefs.guideline_bottom) as Guideline
        backgroundView = findView(UserPrefs.bg_view)

        likeButton = findView(UserPrefs.btn_like) as ImageView
        dislikeButton = findView(UserPrefs.btn_dislike) as ImageView
    }
    
    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)

        // These steps use the views found in bindViews; any still null are skipped by the safe
        // calls.
        observeProgress()
        bindSettingButton()
        bindClickListeners()
        applyCutoutInsets()
        updateOrientationIcon()
        updateHintText()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies layout and styling to the existing views for the new configuration.
        applyOrientationLayout(newConfig)
    }

    open fun applyOrientationLayout(config: Configuration) {
        if (isAdded) {
            // Visibilities must be saved before applyTo and restored after it, or the layout's
            // defaults would replace them.
            layoutHelper.saveVisibilities(containerLy)

            ConstraintSet().apply {
                // Constraints are cloned from the layout resource and resolved against the current
                // configuration, then applied to the container.
                clone(activity, getLayoutId())
                applyTo(containerLy as ConstraintLayout)
            }
            
            when (config.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> {
                    // Only the landscape orientation gets the landscape background; every other
                    // value uses the portrait color.
                    backgroundView?.setBackgroundColor(ContextCompat.getColor(activity!!, ColorRes.bg_landscape))
                }
                else -> {
                    backgroundView?.setBackgroundColor(ContextCompat.getColor(activity!!, ColorRes.bg_portrait))
                }
            }

            updateHintView()
            // The ConstraintSet reset the guidelines, so the cutout insets are applied again.
            applyCutoutInsets()

            layoutHelper.restoreVisibilities(containerLy)
            updateOrientationIcon()
            updateHintText()
        }

        // This runs whether or not isAdded holds. Player errors are printed and swallowed so a
        // rotation cannot crash the screen.
        try {
            // Playback resumes only if it was playing; refresh is posted to run after the new
            // layout pass.
            if (actionStatus == statusPlaying) {
                actionPlayer.resume()
            }
            actionPlayer.post {
                actionPlayer.refresh()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * Delivered on the main thread, so view and player calls here need no thread switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSwitchFragEvent(event: FragmentEvent) {
        if (!isAdded) return
        
        when (event) {
            is FragmentShownEvent -> {
                setPaused(true)
                actionPlayer.pause()
            }
            is FragmentHiddenEvent -> {
                // Playback resumes only when no dislike screen is open, so closing another
                // fragment does not restart playback under it.
                if (!isDislikeShown()) {
                    setPaused(false)
                    actionPlayer.resume()
                }
            }
        }
    }

    fun isDislikeShown(): Boolean {
        // Whether the overlay is open is tracked only through its child fragment tag.
        return childFragmentManager.findFragmentByTag("DislikeFragment") != null
    }

    open fun onDislikeClick() {
        ViewAnimUtils.pulse(dislikeButton)

        val likeStatus = LikeAndDislikeHelper.getState(sharedData.currentIndex())

        // 已经选择了不喜欢时，不再显示不喜欢界面
        if (likeStatus == 2) {
            // A repeated dislike calls dislike again and redraws the icons from whatever state
            // results, without pausing or opening the reason screen.
            LikeAndDislikeHelper.dislike(sharedData.currentIndex())
            updateLikeButtons()
            return
        }

        LikeAndDislikeHelper.dislike(sharedData.currentIndex())
        updateLikeButtons()

        // 显示不喜欢界面
        setPaused(true)
        // The player is paused before the reason screen is added.
        actionPlayer.pause()

        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()

        // replace keeps at most one fragment in the container, and the tag matches the lookups in
        // isDislikeShown and dismissDislike.
        transaction.replace(UserPrefs.dislike_container, DislikeReasonFragment.newInstance(sharedData.currentAction().actionId), "DislikeFragment")
        transaction.commitAllowingStateLoss()
    }

    open fun onLikeClick() {
        ViewAnimUtils.pulse(likeButton)
        
        // A like records state and redraws the icons but never pauses playback or opens a screen.
        LikeAndDislikeHelper.like(sharedData.currentIndex())
        updateLikeButtons()
    }
}
