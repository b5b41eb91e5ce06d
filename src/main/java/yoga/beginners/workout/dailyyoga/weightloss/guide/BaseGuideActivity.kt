/*
 * Provides the shared frame for the guide screens: it wraps the context with LocaleHelper, turns
 * on edge-to-edge and inflates the subclass layout. If creation or inflation fails, it reports the
 * error and hands off to CrashCatchActivity. It then looks up the common back, progress,
 * status-bar and debug views, calls the subclass hooks in a fixed order, and registers the screen
 * with ActivityStack. The main and skip buttons share the clicking flag, which blocks repeat
 * actions until the next onResume. The back key and the back image both lead to handleBack.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.ForwardingAppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import app.animation.ButtonAnimator
import app.common.StringDecoder
import locale.LocaleHelper
import app.music2.ErrorReporter
import app.settings.AppPrefs
import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.CrashCatchActivity
import yoga.beginners.workout.dailyyoga.weightloss.base.MainApplication
import yoga.beginners.workout.dailyyoga.weightloss.utils.InstallationTokenLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.DEFAULT_TYPE
import yoga.beginners.workout.dailyyoga.weightloss.utils.STATUS_BAR_TYPE
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyPaddingToContent
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyPaddingWithBlockDefault
import yoga.beginners.workout.dailyyoga.weightloss.utils.enableEdgeToEdge
import yoga.beginners.workout.dailyyoga.weightloss.utils.setLightNavigationBars
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideTotalProgressView

abstract class BaseGuideActivity : AppCompatActivity() {
    /**
     * getDelegate returns this field when it is set; otherwise it wraps the default delegate from
     * super.
     */
    private var appCompatDelegate: AppCompatDelegate? = null

    private var backImg: ImageView? = null
    private var progressView: GuideTotalProgressView? = null
    private var statusBarSpace: Space? = null
    private var debugJumpView: TextView? = null

    protected var mainButton: TextView? = null
        private set

    /**
     * Holds a System.nanoTime() value, not milliseconds. Only onThrottledClick reads and writes
     * it, so the throttle behind setThrottledClickListener is separate for each activity instance.
     */
    private var lastClickTime: Long = 0

    /**
     * The main-button and skip handlers set this and onResume clears it. Only the first of those
     * taps runs onNext or onSkip until the screen resumes again, for example after returning from
     * the next page.
     */
    var clicking: Boolean = false

    // Ignores clicks that come within 500 ms of the last accepted one, shared by all listeners.
    private abstract class ThrottledClickListener : View.OnClickListener {
        /**
         * The window is measured from the last accepted click, not the last tap. If a click is
         * accepted at 1000 ms, a tap at 1400 is dropped, and one at 1600 passes because 600 > 500.
         */
        override fun onClick(v: View) {
            val tmpTime = System.currentTimeMillis()
            if (Math.abs(tmpTime - lastGlobalClickTime) > 500L) {
                lastGlobalClickTime = tmpTime
                onClicked(v)
            }
        }

        abstract fun onClicked(v: View)
    }

    companion object {
        /**
         * Kept in the companion, so one 500 ms window is shared by every debounced view in every
         * BaseGuideActivity instance, not kept per view.
         */
        private var lastGlobalClickTime: Long = 0
    }

    /**
     * Shares the clicking flag with onMainButtonClick, so once either one fires, both are ignored
     * until onResume clears the flag.
     */
    private fun onSkipClick(us: BaseGuideActivity, v: View) {
        if (us.clicking) {
            return
        }
        us.clicking = true
        us.onSkip()
    }

    private fun onBackImgClick(us: BaseGuideActivity, v: View) {
        us.handleBack()
    }

    /**
     * Debug shortcut out of the guide: records the user as not new, opens LWIndexActivity, then
     * finishes this screen and every activity ActivityStack holds.
     */
    private fun onDebugJumpClick(us: BaseGuideActivity, v: View) {
        AppPrefs.markNotNewUser(us)
        us.startActivity(Intent(us, LWIndexActivity::class.java))
        us.finish()
        ActivityStack.getInstance().finishAll()
    }

    /**
     * Turns the status-bar top inset into the placeholder's top margin; a 24 px inset gives
     * topMargin 24.
     */
    private fun onStatusBarInsets(view: View, insets: Insets) {
        var lp = view.layoutParams
        var marginCompat: ConstraintLayout.LayoutParams? = null
        if (lp is ConstraintLayout.LayoutParams) {
            marginCompat = lp
        }
        if (marginCompat != null) {
            marginCompat.topMargin = insets.top
        }
        lp = marginCompat
        view.layoutParams = lp
    }

    /**
     * When needsConfirmation is true, onNext waits for the callback at the end of the tap flash
     * animation; otherwise onNext runs at once. In both cases clicking stays true until onResume.
     */
    private fun onMainButtonClick(us: BaseGuideActivity, v: View) {
        if (us.clicking) {
            return
        }
        us.clicking = true
        if (us.needsConfirmation()) {
            ButtonAnimator.playTapFlash(us.mainButton, us,
                object : ButtonAnimator.AnimationCallback {
                    override fun onFinished() {
                        us.onNext()
                    }
                })
        } else {
            us.onNext()
        }
    }

    abstract fun isSkipEnabled(): Boolean

    @LayoutRes
    abstract fun getLayoutResId(): Int

    @IdRes
    abstract fun getButtonId(): Int?
    @StringRes
    abstract fun getButtonTextId(): Int?

    abstract fun getLogTag(): String

    abstract fun readArguments(bundle: Bundle?)

    abstract fun initViews(bundle: Bundle?)

    abstract fun initData()


    @IdRes
    protected open fun getSkipViewId(): Int? = R.id.guide_skip_tv

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun getDelegate(): AppCompatDelegate {
        return appCompatDelegate ?: ForwardingAppCompatDelegate(super.getDelegate())
    }

    /**
     * Window setup runs before super.onCreate, so the edge-to-edge and navigation-bar styling are
     * in place before any content is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        setLightNavigationBars(true)
        // A throw here is reported under the subclass log tag, opens CrashCatchActivity and
        // finishes, so none of the hooks below run.
        try {
            super.onCreate(savedInstanceState)
            setContentView(getLayoutResId())
            applyPaddingToContent(DEFAULT_TYPE)
        } catch (e: Throwable) {
            ErrorReporter.logger.report(e, getLogTag())
            CrashCatchActivity.start(this)
            finish()
            return
        }
        if (MainApplication.Companion.isDebug()) {
            ErrorReporter.logger.report(Exception(StringDecoder.decode("", "")), getLogTag())
        }
        // Each of these ids is looked up in every subclass layout. A layout without one leaves its
        // field null, and later uses go through ?.
        backImg = findViewById(R.id.guide_back_img)
        progressView = findViewById(R.id.guide_progress_view)
        statusBarSpace = findViewById(R.id.replace_status_bar_view)
        debugJumpView = findViewById(R.id.debug_jump_guide_tv)

        setupStatusBarInsets()
        setupDebugJump()
        // Hook order matters: readArguments runs before the buttons are wired, and initViews and
        // initData run after, so subclasses can use mainButton there. readArguments receives
        // savedInstanceState, not the intent extras.
        readArguments(savedInstanceState)
        setupBottomButtons()
        initViews(savedInstanceState)
        initData()
        // Registration comes last; handleBack and the debug jump finish screens through
        // ActivityStack.
        ActivityStack.getInstance().addActivity(this)
    }

    private fun setupDebugJump() {
        // The debug jump view is shown only when both the global debug switch and the stored
        // preference are on. Otherwise it keeps its layout visibility and gets no listener.
        if (InstallationTokenLogger.debugEnabled && AppPrefs.isDebugEnabled(this)) {
            debugJumpView?.visibility = View.VISIBLE
            debugJumpView?.setOnClickListener { v -> onDebugJumpClick(this, v) }
        }
    }

    private fun setupStatusBarInsets() {
        statusBarSpace?.applyPaddingWithBlockDefault(STATUS_BAR_TYPE) { v, insets ->
            onStatusBarInsets(v, insets)
        }
    }

    private fun setupBottomButtons() {
        // A null button id leaves mainButton null, which makes updateButtonState do nothing. A
        // null text id calls setText(null).
        mainButton = getButtonId()?.let { findViewById<TextView>(it) }
        mainButton?.setText(getButtonTextId()?.let { resources.getString(it) })
        mainButton?.setOnClickListener { v -> onMainButtonClick(this, v) }

        // When skip is disabled, the skip view is set to GONE. A subclass can return null from
        // getSkipViewId to skip both branches.
        if (isSkipEnabled()) {
            getSkipViewId()?.let { id ->
                findViewById<View>(id)?.setDebouncedClick {
                    onSkipClick(this, it)
                }
            }
        } else {
            getSkipViewId()?.let { id ->
                findViewById<View>(id)?.visibility = View.GONE
            }
        }

        backImg?.setDebouncedClick {
            onBackImgClick(this, it)
        }
    }

    /**
     * Uses the global 500 ms throttle from ThrottledClickListener, unlike
     * setThrottledClickListener, which keeps a per-activity window.
     */
    private fun View.setDebouncedClick(l: (View) -> Unit) {
        this.setOnClickListener(object : ThrottledClickListener() {
            override fun onClicked(v: View) {
                l(v)
            }
        })
    }

    /**
     * The back key is always consumed and sent to handleBack, so the default back handling never
     * runs here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    open fun needsConfirmation(): Boolean {
        return false
    }

    /**
     * Subclass cleanup in onBackPrepare runs before ActivityStack finishes this screen.
     */
    open fun handleBack() {
        onBackPrepare()
        ActivityStack.getInstance().finishActivity(this)
    }

    override fun onResume() {
        super.onResume()
        this.clicking = false
    }

    /**
     * saveState runs before super, so whatever the subclass writes is part of the saved bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        saveState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    abstract fun saveState(bundle: Bundle)

    /**
     * A disabled button delivers no clicks, so disabling it also stops onMainButtonClick.
     */
    protected fun updateButtonState(canGoNext: Boolean) {
        if (canGoNext) {
            mainButton?.setBackgroundResource(R.drawable.bg_bottom_btn_guide_pages_enable)
            mainButton?.isEnabled = true
            mainButton?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        } else {
            mainButton?.setBackgroundResource(R.drawable.bg_bottom_btn_guide_pages_unenable)
            mainButton?.isEnabled = false
            mainButton?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        }
    }

    protected open fun updateProgress(currentTag: Int, currentMaxTag: Int, spBarProgress: Int, spBarMaxProgress: Int, title: String) {
        if (!isProgressVisible()) {
            return
        }
        progressView?.setData(currentTag, currentMaxTag, spBarProgress, spBarMaxProgress, title)
    }

    protected open fun updateProgressBar(spBarProgress: Int, spBarMaxProgress: Int) {
        if (!isProgressVisible()) {
            return
        }
        // Fills only the bar: the step counters are fixed at 1 of 1 and showText is false, so no
        // title is passed.
        progressView?.setData(1, 1, spBarProgress, spBarMaxProgress, showText = false)
    }

    protected open fun isProgressVisible(): Boolean {
        return true
    }

    /**
     * Routes accepted taps to onDoubleOnclick. For example, debounceTime 300 requires more than
     * 300,000,000 ns between accepted taps.
     */
    fun <T : View> T.setThrottledClickListener(debounceTime: Int) {
        setOnClickListener { v -> onThrottledClick(this@BaseGuideActivity, debounceTime, v) }
    }

    /**
     * If the activity cannot be started, the error is reported with the target class and
     * swallowed. On success the slide_in_right and slide_out_left pair is played.
     */
    protected fun jumpToActivity(targetActivity: Class<*>, extras: Bundle?) {
        try {
            val intent = Intent(this, targetActivity)
            if (extras != null) {
                intent.putExtras(extras)
            }
            startActivity(intent)
            overridePendingTransition(R.anim.td_slide_in_right, R.anim.td_slide_out_left)
        } catch (e: Exception) {
            ErrorReporter.logger.report(e, "jumpActivity $targetActivity")
        }
    }

    // debounceTime is in milliseconds, compared against System.nanoTime() differences.
    private fun onThrottledClick(us: BaseGuideActivity, debounceTime: Int, view: View) {
        if (Math.abs(System.nanoTime() - us.lastClickTime) > debounceTime * 1000000) {
            us.lastClickTime = System.nanoTime()
            us.onDoubleOnclick(view)
        }
    }

    abstract fun onBackPrepare()

    abstract fun onNext()

    abstract fun onSkip()


    abstract fun onDoubleOnclick(view: View)

    /**
     * Both indices come from the raw string: start is the position of the first marker, and end is
     * the position of the last marker minus 3. The markers are then stripped, and the span is
     * applied over start..end of the stripped text. A non-positive resource id returns an empty
     * string. If a marker is missing, the index is negative and setSpan throws.
     */
    open fun buildHighlightedText(@StringRes stringRes: Int, @ColorRes colorRes: Int): SpannableString {
        if (stringRes <= 0) return SpannableString("")
        val textTmp = getString(stringRes)
        val startTag = textTmp.indexOf(StringDecoder.decode("", ""))
        val endTag = textTmp.lastIndexOf(StringDecoder.decode("", "")) - 3
        val content = textTmp.replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "")
        val spannableString = SpannableString(content)
        val color = ForegroundColorSpan(ContextCompat.getColor(this, colorRes))
        spannableString.setSpan(color, startTag, endTag, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     * Calls the parent finish directly, which skips the slide animation added by the finish
     * override below.
     */
    fun finishWithoutTransition() {
        super.finish()
    }

    /**
     * Every call to finish plays the slide_in_left and slide_out_right pair, the mirror of the
     * pair used by jumpToActivity.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right)
    }
}
