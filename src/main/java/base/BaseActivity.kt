/*
 * Turns the few overridable steps of BaseGuideActivity into long, fixed-order runs of empty open
 * methods, and picks the parent's answers (layout, button and text ids, skip view, skip flag, log
 * tag) from ordered chains of hooks. A chain stops at the first usable value: non-zero for the
 * layout, non-null for ids, true for the skip flag, non-empty for the log tag. onCreate styles the
 * window, runs the listener and ready hooks, and then registers a connectivity receiver that
 * onDestroy unregisters. Many aliases forward unchanged to single parent members: updateProgress,
 * updateButtonState, mainButton, clicking, jumpToActivity, buildHighlightedText and
 * setThrottledClickListener.
 */
package base

import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import androidx.core.content.res.ResourcesCompat
import yoga.beginners.workout.dailyyoga.weightloss.views.CustomTypefaceSpan
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.NetworkChangeReceiver
import yoga.beginners.workout.dailyyoga.weightloss.guide.BaseGuideActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.DEFAULT_TYPE
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyPaddingToContent
import yoga.beginners.workout.dailyyoga.weightloss.utils.setLightNavigationBars

/**
 * Base of the app's screens: the onboarding pages (on top of [BaseGuideActivity]: a layout, a main
 * button with its text, a skip view, the progress header, back/next/skip and saved state) and the
 * plain screens (layout, views, data, listeners, insets style, back action). The pages name the
 * same hooks under several names; each group of names below is one hook, and the base calls every
 * name of a group at that hook's moment (a page overrides one of them). While the screen exists it
 * hears of the network coming and going ([onNetworkChanged], through [NetworkChangeReceiver]).
 */
abstract class BaseActivity : BaseGuideActivity(), NetworkChangeReceiver.NetworkStateListener {

    /**
     * Null until onCreate has registered the receiver, and set back to null in onDestroy. This
     * lets onDestroy tell whether there is anything to unregister.
     */
    private var networkReceiver: NetworkChangeReceiver? = null

    /** The screen's tool bar (R.id.toolbar), if its layout has one. */
    var toolbar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If super.onCreate already finished the activity, the styling, the hooks and the receiver
        // registration below are all skipped. networkReceiver then stays null, so onDestroy
        // unregisters nothing.
        if (isFinishing) return
        // Padding is applied only for a non-default insets style. getThemeStyle is called twice,
        // so an override should return the same value both times.
        if (getThemeStyle() != DEFAULT_TYPE) applyPaddingToContent(getThemeStyle())
        // Only a screen whose isImmersive returns false gets a call here; with the default of
        // true, the navigation bars are left as they are.
        if (!isImmersive()) setLightNavigationBars(false)
        // The listener and ready hooks run only after super.onCreate has returned, so they see
        // whatever the parent set up during it.
        runAfterInit()
        // The activity itself is the listener, so onNetworkChanged receives the connectivity state
        // for this screen.
        val receiver = NetworkChangeReceiver(this)
        // CONNECTIVITY_ACTION is deprecated on newer Android versions, hence the suppression.
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this broadcast to the receiver.
        @Suppress("DEPRECATION")
        ContextCompat.registerReceiver(
            this, receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // Stored only after registration succeeds, so onDestroy never unregisters a receiver that
        // was not registered; unregistering one that was never registered throws
        // IllegalArgumentException.
        networkReceiver = receiver
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, while the activity is still a valid context.
        networkReceiver?.let { unregisterReceiver(it) }
        // Cleared so that a second onDestroy call does not try to unregister the same receiver
        // again.
        networkReceiver = null
        super.onDestroy()
    }

    /** The back key takes the same way as [onBackPressed], so a screen that overrides that decides. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Any other key goes to the default handling through super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            @Suppress("DEPRECATION")
            onBackPressed()
            // Returning true consumes the key, so the framework does not also run its own back
            // handling for it.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        handleBack()
    }

    /**
     * Does nothing by default; a screen overrides it to react when the connection comes or goes.
     */
    override fun onNetworkChanged(isConnected: Boolean) {}

    // ---- layout -------------------------------------------------------------------------------

    override fun getLayoutResId(): Int = getLayoutId().takeIf { it != 0 } ?: getLayoutRes()

    /**
     * Checked before getLayoutRes. For example, getLayoutId 0 with getLayoutRes returning a layout
     * gives that layout; if both return 0, getLayoutResId gives 0.
     */
    open fun getLayoutId(): Int = 0

    open fun getLayoutRes(): Int = 0

    // ---- main button, its text, the skip view -------------------------------------------------

    override fun getButtonId(): Int? = getNextButtonId() ?: getNextViewId() ?: getBottomButtonId()
        ?: getJoinButtonId() ?: getToolbarId() ?: getYesButtonId() ?: getActionButtonId()

    /**
     * The chain in getButtonId tries these in declaration order and takes the first non-null one.
     * A page that overrides two of them, such as getNextButtonId and getYesButtonId, gets only the
     * next-button id.
     */
    open fun getNextButtonId(): Int? = null
    open fun getNextViewId(): Int? = null
    open fun getBottomButtonId(): Int? = null
    open fun getJoinButtonId(): Int? = null
    open fun getToolbarId(): Int? = null
    open fun getYesButtonId(): Int? = null
    open fun getActionButtonId(): Int? = null

    /**
     * Also draws on getSubtitleResId, getTitleResId, getTitleRes and getToolbarTitleRes, declared
     * further down. A screen that sets only a title resource therefore also gives the main button
     * its text, unless an earlier hook in this chain returns non-null.
     */
    override fun getButtonTextId(): Int? = getNextTextId() ?: getNextButtonTextId() ?: getNextButtonTextResId()
        ?: getNextLabelResId() ?: getNextTextRes() ?: getNextButtonTextRes() ?: getButtonTextRes()
        ?: getButtonTextResId() ?: getNextTextResId() ?: getBottomButtonTextId() ?: getJoinButtonText()
        ?: getSubtitleResId() ?: getTitleResId() ?: getTitleRes() ?: getToolbarTitleRes()

    open fun getNextTextId(): Int? = null
    open fun getNextButtonTextId(): Int? = null
    open fun getNextButtonTextResId(): Int? = null
    open fun getNextLabelResId(): Int? = null
    open fun getNextTextRes(): Int? = null
    open fun getNextButtonTextRes(): Int? = null
    open fun getButtonTextRes(): Int? = null
    open fun getButtonTextResId(): Int? = null
    open fun getNextTextResId(): Int? = null
    open fun getBottomButtonTextId(): Int? = null
    open fun getJoinButtonText(): Int? = null
    open fun getToolbarTitleRes(): Int? = null

    /**
     * If neither hook returns an id, the parent's own answer is used.
     */
    override fun getSkipViewId(): Int? = getSkipButtonId() ?: getQuestionViewId() ?: super.getSkipViewId()

    /**
     * Protected, unlike the other id hooks, so only subclasses can call it; getSkipButtonId is
     * tried before getQuestionViewId.
     */
    protected open fun getSkipButtonId(): Int? = null
    open fun getQuestionViewId(): Int? = null

    /**
     * True as soon as any flag in this list is true, and the flags after it are then not called.
     * Overriding any of these flags, for instance isFullScreen or isHideToolbar, to return true
     * therefore turns skip on, whatever the flag's name suggests.
     */
    override fun isSkipEnabled(): Boolean = isNavigationEnabled() || isFullScreen() || isFullscreen() ||
        isTransparentStatus() || isTransparentBar() || hasNextButton() || isBottomBarEnabled() || isBackEnabled() ||
        isSkipAllowed() || showSkipButton() || canSkip() || showTopBar() || shouldShowToolbar() || isToolbarVisible() ||
        isBottomBarVisible() || showBottomButton() || showBottomBar() || onBackEnabled() || isNextEnabled() ||
        isCustomBackEnabled() || isHideToolbar() || hasTopBar() || isGuidePage() || isGuideStep() || isShowToolbar() ||
        allowBack() || shouldShowBack() || hasBottomBar() || hasSkipButton() || isSkipVisible() || isSwipeEnabled() ||
        allowBackPress() || showsToolbar() || hasBackButton() || hasTitleBar() || hasBottomButton()

    /**
     * In this class, the only reader of each flag from here down to hasBottomButton is
     * isSkipEnabled.
     */
    open fun isNavigationEnabled(): Boolean = false
    open fun isFullScreen(): Boolean = false
    open fun isFullscreen(): Boolean = false
    open fun isTransparentStatus(): Boolean = false
    open fun isTransparentBar(): Boolean = false
    open fun hasNextButton(): Boolean = false
    open fun isBottomBarEnabled(): Boolean = false
    open fun isBackEnabled(): Boolean = false
    open fun isSkipAllowed(): Boolean = false
    open fun showSkipButton(): Boolean = false
    open fun canSkip(): Boolean = false
    open fun showTopBar(): Boolean = false
    open fun shouldShowToolbar(): Boolean = false
    open fun isToolbarVisible(): Boolean = false
    open fun isBottomBarVisible(): Boolean = false
    open fun showBottomButton(): Boolean = false
    open fun showBottomBar(): Boolean = false
    open fun onBackEnabled(): Boolean = false
    open fun isNextEnabled(): Boolean = false
    open fun isCustomBackEnabled(): Boolean = false
    open fun isHideToolbar(): Boolean = false
    open fun hasTopBar(): Boolean = false
    open fun isGuidePage(): Boolean = false
    open fun isGuideStep(): Boolean = false
    open fun isShowToolbar(): Boolean = false
    open fun allowBack(): Boolean = false
    open fun shouldShowBack(): Boolean = false
    open fun hasBottomBar(): Boolean = false
    open fun hasSkipButton(): Boolean = false
    open fun isSkipVisible(): Boolean = false
    open fun isSwipeEnabled(): Boolean = false
    open fun allowBackPress(): Boolean = false
    open fun showsToolbar(): Boolean = false
    open fun hasBackButton(): Boolean = false
    open fun hasTitleBar(): Boolean = false
    open fun hasBottomButton(): Boolean = false

    // ---- the page's name for logs and events --------------------------------------------------

    override fun getLogTag(): String = listOf(
        getPageName(), getScreenName(), getPageKey(), getPageTag(), getPageTitle(), getAnalyticsName(), getLookupKey(),
        getSubtitle()
    ).firstOrNull { !it.isNullOrEmpty() } ?: ""

    /**
     * getLogTag evaluates all eight of these every time, building the list eagerly, and then keeps
     * the first that is neither null nor empty. For example, "" from getPageName and "goal" from
     * getScreenName give "goal"; if all are null or empty, the tag is "".
     */
    open fun getPageName(): String? = null
    open fun getScreenName(): String? = null
    open fun getPageKey(): String? = null
    open fun getPageTag(): String? = null
    open fun getPageTitle(): String? = null
    open fun getAnalyticsName(): String? = null
    open fun getLookupKey(): String? = null
    open fun getSubtitle(): String? = null

    /**
     * The event category and the tracked page name are both just the log tag, so they follow the
     * same name chain.
     */
    fun getEventCategory(): String = getLogTag()

    fun getTrackPageName(): String = getLogTag()

    // ---- set-up, in order: window, arguments/state, views, data and listeners -----------------

    override fun readArguments(bundle: Bundle?) {
        // These hooks run in exactly this order, so a hook can rely on state set by the hooks
        // before it; moving a line changes what later hooks see.
        onPreCreateHook(bundle)
        // A missing intent, or an intent without extras, gives an empty Bundle here, so
        // handleIntentExtras never receives null.
        handleIntentExtras(intent?.extras ?: Bundle())
        initStatusBar()
        setupWindow()
        applyWindowStyle()
        setStatusBar()
        initData(bundle)
        onCreateContent(bundle)
        onPreCreate(bundle)
        readIntent(bundle)
        initState(bundle)
        initGenders(bundle)
        initLevels(bundle)
        restoreSelection(bundle)
        onRestoreData(bundle)
        initBottomButtons(bundle)
        onPreInit(bundle)
        // The bundle-taking onPreInit runs first and the no-argument overload runs right after it;
        // a page may override either or both.
        onPreInit()
        loadAdapters(bundle)
        onCreateExtras(bundle)
        onSetupExtra(bundle)
        savedInstanceState(bundle)
        restoreState(bundle)
        onCreateData(bundle)
        loadData(bundle)
        onPreInitHook()
        buildContentView(bundle)
        // The no-argument loadData runs last, after buildContentView; the bundle-taking loadData
        // runs two steps earlier.
        loadData()
    }

    /**
     * Each hook does nothing by default. The bundle they receive is whatever the parent passed to
     * readArguments, and it may be null.
     */
    open fun initStatusBar() {}
    open fun setupWindow() {}
    open fun applyWindowStyle() {}
    open fun setStatusBar() {}
    open fun initData(savedInstanceState: Bundle?) {}
    open fun onCreateContent(savedInstanceState: Bundle?) {}
    open fun onPreCreate(savedInstanceState: Bundle?) {}
    open fun readIntent(savedInstanceState: Bundle?) {}
    open fun initState(savedInstanceState: Bundle?) {}
    open fun initGenders(savedInstanceState: Bundle?) {}
    open fun initLevels(savedInstanceState: Bundle?) {}
    open fun restoreSelection(savedInstanceState: Bundle?) {}
    open fun onRestoreData(savedInstanceState: Bundle?) {}
    open fun initBottomButtons(savedInstanceState: Bundle?) {}
    open fun onPreInit(savedInstanceState: Bundle?) {}
    open fun onPreInit() {}
    open fun loadAdapters(savedInstanceState: Bundle?) {}
    open fun onCreateExtras(savedInstanceState: Bundle?) {}
    open fun onSetupExtra(savedInstanceState: Bundle?) {}
    open fun savedInstanceState(savedInstanceState: Bundle?) {}
    open fun onPreCreateHook(savedInstanceState: Bundle?) {}
    open fun handleIntentExtras(extras: Bundle) {}
    open fun restoreState(savedInstanceState: Bundle?) {}
    open fun onCreateData(savedInstanceState: Bundle?) {}
    open fun loadData(savedInstanceState: Bundle?) {}
    open fun onPreInitHook() {}
    open fun buildContentView(savedInstanceState: Bundle?) {}
    open fun loadData() {}

    override fun initViews(bundle: Bundle?) {
        // Looked up before any view hook runs, so those hooks can use toolbar. It is null when the
        // layout has no R.id.toolbar.
        toolbar = findViewById(R.id.toolbar)
        // Bundle-taking view hooks run first, then the no-argument ones, with setupToolbar last.
        initView(bundle)
        setupViews(bundle)
        initPage(bundle)
        bindViews(bundle)
        setupActivity(bundle)
        // This is the no-argument overload of initViews, not a recursive call to the override
        // above.
        initViews()
        bindViews()
        setupToolbar()
    }

    open fun initView(savedInstanceState: Bundle?) {}
    open fun setupViews(savedInstanceState: Bundle?) {}
    open fun initPage(savedInstanceState: Bundle?) {}
    open fun bindViews(savedInstanceState: Bundle?) {}
    open fun setupActivity(savedInstanceState: Bundle?) {}
    open fun initViews() {}
    open fun bindViews() {}
    open fun setupToolbar() {}

    /**
     * Left empty here; setup of data goes through the bundle-taking initData, which readArguments
     * calls.
     */
    override fun initData() {}

    /** The hooks that come once the views and data are set up. */
    private fun runAfterInit() {
        // Run in this fixed order: the listener hooks first, then observers and widgets, then the
        // ready and post-create hooks.
        initListeners()
        initListener()
        setupListeners()
        setListeners()
        bindListeners()
        bindClickListeners()
        bindSeekBarListener()
        bindSliderListener()
        initLvDimenListener()
        onSetupListeners()
        initObservers()
        initWidgets()
        onPrepareData()
        onPreload()
        onReady()
        onViewsReady()
        onPostInit()
        onPageReady()
        onDataReady()
        onLoadComplete()
        onPostCreate()
        onCreateAfter()
        onAfterCreate()
        onViewReady()
        onViewsBound()
    }

    open fun initListeners() {}
    open fun initListener() {}
    open fun setupListeners() {}
    open fun setListeners() {}
    open fun bindListeners() {}
    open fun bindClickListeners() {}
    open fun bindSeekBarListener() {}
    open fun bindSliderListener() {}
    open fun initLvDimenListener() {}
    open fun onSetupListeners() {}
    open fun initObservers() {}
    open fun initWidgets() {}
    open fun onPrepareData() {}
    open fun onPreload() {}
    open fun onReady() {}
    open fun onViewsReady() {}
    open fun onPostInit() {}
    open fun onPageReady() {}
    open fun onDataReady() {}
    open fun onLoadComplete() {}
    open fun onPostCreate() {}
    open fun onCreateAfter() {}
    open fun onAfterCreate() {}
    open fun onViewReady() {}
    open fun onViewsBound() {}

    // ---- saved state --------------------------------------------------------------------------

    override fun saveState(bundle: Bundle) {
        // The save hooks all write into the same outState bundle, in this order, so a later hook
        // can overwrite a key an earlier one put.
        onSaveState(bundle)
        saveInstanceData(bundle)
        saveInstanceState(bundle)
        saveExtras(bundle)
        onSaveExtras(bundle)
        saveExtraState(bundle)
        onSaveData(bundle)
        // onRestoreState is called here, at save time, with the bundle being saved.
        onRestoreState(bundle)
    }

    open fun onSaveState(outState: Bundle) {}
    open fun saveInstanceData(outState: Bundle) {}
    open fun saveInstanceState(outState: Bundle) {}
    open fun saveExtras(outState: Bundle) {}
    open fun onSaveExtras(outState: Bundle) {}
    open fun saveExtraState(outState: Bundle) {}
    open fun onSaveData(outState: Bundle) {}
    open fun onRestoreState(savedInstanceState: Bundle) {}

    // ---- back, next (main button), skip (skip view) --------------------------------------------

    override fun onBackPrepare() {
        // All nineteen hooks run in this order whenever the parent prepares for back, whatever
        // their names say (onPageShown, onFirstLoad, clearLevel and so on).
        onBackClick()
        onBackClicked()
        onBackAction()
        onPageShown()
        onFirstLoad()
        onFirstResume()
        resetLevelSelection()
        clearSelection()
        persistChoice()
        onHelpClicked()
        onPageEntered()
        onResetLevel()
        onOpenPreviousPlan()
        onBeforeLayout()
        onBackPressedHook()
        clearLevel()
        clearSavedGoal()
        clearReasons()
        clearSavedLevel()
    }

    open fun onBackClick() {}
    open fun onBackClicked() {}
    open fun onBackAction() {}
    open fun onPageShown() {}
    open fun onFirstLoad() {}
    open fun onFirstResume() {}
    open fun resetLevelSelection() {}
    open fun clearSelection() {}
    open fun persistChoice() {}
    open fun onHelpClicked() {}
    open fun onPageEntered() {}
    open fun onResetLevel() {}
    open fun onOpenPreviousPlan() {}
    open fun onBeforeLayout() {}
    open fun onBackPressedHook() {}
    open fun clearLevel() {}
    open fun clearSavedGoal() {}
    open fun clearReasons() {}
    open fun clearSavedLevel() {}

    override fun onNext() {
        // Each of these runs, in order, when the parent's onNext fires. A page usually overrides
        // one of them, but every override present is called.
        onNextClick()
        onNextClicked()
        goToNext()
        openNextPart()
        onNextPressed()
        // onNoClick belongs to the next action here, not to the skip action.
        onNoClick()
        proceedWithoutTracking()
        onResumeAction()
        onNoPlanClicked()
        onJoinClick()
        goToPlanGenerating()
        onAfterLayout()
        onStartAction()
        onPrimaryAction()
    }

    open fun onNextClick() {}
    open fun onNextClicked() {}
    open fun goToNext() {}
    open fun openNextPart() {}
    open fun onNextPressed() {}
    open fun onNoClick() {}
    open fun proceedWithoutTracking() {}
    open fun onResumeAction() {}
    open fun onNoPlanClicked() {}
    open fun onJoinClick() {}
    open fun goToPlanGenerating() {}
    open fun onAfterLayout() {}
    open fun onStartAction() {}
    open fun onPrimaryAction() {}

    override fun onSkip() {
        // Each of these runs, in order, when the parent's onSkip fires.
        onSkipClick()
        onSkipClicked()
        // openPrevPart, onNextClickedWithFlag and onYesClick are part of the skip action here.
        openPrevPart()
        onSkipPressed()
        onNextClickedWithFlag()
        onBottomButtonClick()
        onNoClicked()
        onYesClick()
        proceedWithTracking()
        onStopAction()
        onConfigureNextClicked()
        onSkipAction()
        onSecondaryAction()
    }

    open fun onSkipClick() {}
    open fun onSkipClicked() {}
    open fun openPrevPart() {}
    open fun onSkipPressed() {}
    open fun onNextClickedWithFlag() {}
    open fun onBottomButtonClick() {}
    open fun onNoClicked() {}
    open fun onYesClick() {}
    open fun proceedWithTracking() {}
    open fun onStopAction() {}
    open fun onConfigureNextClicked() {}
    open fun onSkipAction() {}
    open fun onSecondaryAction() {}

    /**
     * Does nothing here; a screen overrides it to handle the view passed in.
     */
    override fun onDoubleOnclick(view: View) {}

    // ---- the progress header, the main button's state, the busy flag --------------------------

    fun setupProgress(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    /**
     * Each of these forwards its five arguments unchanged to updateProgress. For example,
     * setTitle(2, 5, 40, 100, "Goal") does exactly what updateProgress(2, 5, 40, 100, "Goal")
     * does; the five-argument setTitle and setProgress are overloads, chosen by argument count, of
     * the activity's own methods.
     */
    fun setupStepProgress(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun initGuideProgress(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setupGuidePage(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun initStatement(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setHighlightedTitle(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setupGuideHeader(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setTitleBar(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setupTitle(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setStepHeader(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setProgressHeader(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun initProgressHeader(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setupHeader(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setHeader(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setProgressSteps(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setGuideProgress(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setTitleText(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setToolbarTitle(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setStepProgress(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setSeekBarTicks(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setupIndicator(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun initStepProgress(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun initGuideHeader(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setupTitleBar(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setTitle(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setSpanText(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setHighlightSpan(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun highlightText(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setupGuideProgress(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setupSteps(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun initProgress(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setStepIndicator(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)
    fun setProgress(step: Int, steps: Int, progress: Int, progressMax: Int, title: String) =
        updateProgress(step, steps, progress, progressMax, title)

    /**
     * Each of these hands the flag straight to updateButtonState.
     */
    fun setNextButtonEnabled(enabled: Boolean) = updateButtonState(enabled)
    fun setNextEnabled(enabled: Boolean) = updateButtonState(enabled)
    fun updateNextButton(enabled: Boolean) = updateButtonState(enabled)
    fun setContinueEnabled(enabled: Boolean) = updateButtonState(enabled)
    fun updateBottomButtons(enabled: Boolean) = updateButtonState(enabled)
    fun setBottomButtonEnabled(enabled: Boolean) = updateButtonState(enabled)

    /**
     * getBottomButton and bottomViewId both read mainButton, so they are null whenever it is.
     */
    fun getBottomButton(): TextView? = mainButton

    /** The main button, where the layout has one. */
    val bottomViewId: TextView?
        get() = mainButton

    /**
     * Each of these getters and setters reads or writes the single clicking field. A flag set
     * through setLoading(true), for example, is seen by isBusy and isClickLocked.
     */
    fun isBusy(): Boolean = clicking
    fun setBusy(busy: Boolean) { clicking = busy }
    fun isClicked(): Boolean = clicking
    fun setClicked(busy: Boolean) { clicking = busy }
    fun isNavigating(): Boolean = clicking
    fun setNavigating(busy: Boolean) { clicking = busy }
    fun setClickLocked(busy: Boolean) { clicking = busy }
    fun isClickLocked(): Boolean = clicking
    fun setLoading(busy: Boolean) { clicking = busy }
    fun showLoading(busy: Boolean) { clicking = busy }
    fun setNextClicked(busy: Boolean) { clicking = busy }

    /**
     * Null when the layout has no R.id.guide_back_img.
     */
    fun getTopBarView(): View? = findViewById(R.id.guide_back_img)

    /**
     * Null when getSkipViewId gives no id, or when the layout has no view with that id.
     */
    fun getExtraView(): View? = getSkipViewId()?.let { findViewById<View>(it) }

    // ---- opening the next page, highlighted texts, throttled clicks ---------------------------

    fun navigateTo(target: Class<*>, extras: Bundle?) = jumpToActivity(target, extras)
    /**
     * Each of these forwards to jumpToActivity with the same target class and extras.
     */
    fun openActivity(target: Class<*>, extras: Bundle?) = jumpToActivity(target, extras)
    fun openPage(target: Class<*>, extras: Bundle?) = jumpToActivity(target, extras)
    fun startNextActivity(target: Class<*>, extras: Bundle?) = jumpToActivity(target, extras)
    fun startPage(target: Class<*>, extras: Bundle?) = jumpToActivity(target, extras)
    fun launchActivity(target: Class<*>, extras: Bundle?) = jumpToActivity(target, extras)
    fun startNextPage(target: Class<*>, extras: Bundle?) = jumpToActivity(target, extras)
    fun startGuidePage(target: Class<*>, extras: Bundle?) = jumpToActivity(target, extras)
    fun startNewActivity(target: Class<*>, extras: Bundle?) = jumpToActivity(target, extras)
    fun startNextGuidePage(target: Class<*>, extras: Bundle?) = jumpToActivity(target, extras)
    fun startGuideActivity(target: Class<*>, extras: Bundle?) = jumpToActivity(target, extras)

    /**
     * Both simply call finish(), without going through the back hooks.
     */
    fun finishPage() = finish()
    fun closePage() = finish()

    /**
     * Each of these forwards to buildHighlightedText with the same string and colour resources.
     */
    fun highlightText(stringRes: Int, colorRes: Int): SpannableString = buildHighlightedText(stringRes, colorRes)
    fun getHighlightText(stringRes: Int, colorRes: Int): SpannableString = buildHighlightedText(stringRes, colorRes)
    fun getColoredText(stringRes: Int, colorRes: Int): SpannableString = buildHighlightedText(stringRes, colorRes)

    /** The string with its marked part in the guide's highlight colour. */
    open fun buildStyledText(stringRes: Int): SpannableString =
        buildHighlightedText(stringRes, R.color.guide_highlight_color)
    /**
     * Each of these one-argument text helpers goes through buildStyledText, so a screen that
     * overrides it changes them all. getLocalizedString is the exception: it returns the plain
     * string, without spans.
     */
    fun getTextOf(stringRes: Int): SpannableString = buildStyledText(stringRes)
    fun getTextRes(stringRes: Int): SpannableString = buildStyledText(stringRes)
    fun getStringText(stringRes: Int): SpannableString = buildStyledText(stringRes)
    fun getStringById(stringRes: Int): SpannableString = buildStyledText(stringRes)
    fun loadText(stringRes: Int): SpannableString = buildStyledText(stringRes)
    fun getLocalizedString(stringRes: Int): String = getString(stringRes)
    fun getTitleText(stringRes: Int): SpannableString = buildStyledText(stringRes)
    fun formatTitle(stringRes: Int): SpannableString = buildStyledText(stringRes)

    /** The string with its marked part in [colorRes], in the font [fontRes] and [relativeSize] times as large. */
    fun buildStyledText(stringRes: Int, colorRes: Int, fontRes: Int, relativeSize: Float): SpannableString {
        // Built on the same highlighted text as the helpers above; only the span found below gets
        // the extra font and size.
        val text = buildHighlightedText(stringRes, colorRes)
        // If the text has no colour span, it is returned without any font or size change. If it
        // has several, only the first one getSpans returns is styled.
        val span = text.getSpans(0, text.length, ForegroundColorSpan::class.java).firstOrNull() ?: return text
        val start = text.getSpanStart(span)
        val end = text.getSpanEnd(span)
        // The font span is added only if getFont returns a typeface for fontRes.
        ResourcesCompat.getFont(this, fontRes)?.let {
            text.setSpan(CustomTypefaceSpan("", it), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // The size applies to the same range as the colour. For example, 1.5f draws the marked
        // part one and a half times as large and leaves the rest unchanged.
        text.setSpan(RelativeSizeSpan(relativeSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }
    /**
     * Returns exactly what the four-argument buildStyledText returns.
     */
    fun getStyledText(stringRes: Int, colorRes: Int, fontRes: Int, relativeSize: Float): SpannableString =
        buildStyledText(stringRes, colorRes, fontRes, relativeSize)

    /**
     * Each of these installs a throttled click listener with the given interval, whatever its name
     * says (showWithDelay included); addTouchEffect always uses 100.
     */
    fun setClickDelay(view: View, debounceTime: Int) = view.setThrottledClickListener(debounceTime)
    fun addDoubleClickView(view: View, debounceTime: Int) = view.setThrottledClickListener(debounceTime)
    fun setClickListener(view: View, debounceTime: Int) = view.setThrottledClickListener(debounceTime)
    fun bindClick(view: View, debounceTime: Int) = view.setThrottledClickListener(debounceTime)
    fun bindDoubleClick(view: View, debounceTime: Int) = view.setThrottledClickListener(debounceTime)
    fun registerDoubleClick(view: View, debounceTime: Int) = view.setThrottledClickListener(debounceTime)
    fun showWithDelay(view: View, debounceTime: Int) = view.setThrottledClickListener(debounceTime)
    fun addTouchEffect(view: View) = view.setThrottledClickListener(100)

    // ---- plain screens: insets style, tool bar ------------------------------------------------

    /** The insets the content is padded for. */
    open fun getThemeStyle(): Int = DEFAULT_TYPE

    /** Dark navigation-bar icons (false: light ones). */
    override fun isImmersive(): Boolean = true

    /**
     * Does nothing when the screen has no tool bar.
     */
    fun toolbarLeft0Close() {
        toolbar?.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel)
        // Finishes directly, so the close icon does not go through onBackPressed or the back
        // hooks.
        toolbar?.setNavigationOnClickListener { finish() }
    }

    /**
     * Does nothing when the screen has no tool bar.
     */
    fun toolbarRight1Text(textRes: Int) {
        val bar = toolbar ?: return
        // Clearing first means repeated calls leave one right-hand item, but it also removes any
        // other items the menu held.
        bar.menu.clear()
        // The item has the id R.id.right_text, so code can find it again in the menu.
        val item = bar.menu.add(0, R.id.right_text, 0, textRes)
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        // The item shows as a text view (the screen colours it and hides it while there is nothing to reset)
        item.actionView = TextView(this).apply {
            // Taps reach onToolbarRightTextClick through this view's own listener, with the text
            // view as the argument.
            setText(textRes)
            setOnClickListener { onToolbarRightTextClick(it) }
        }
    }

    /**
     * Does nothing by default; a screen overrides it to act on the right-hand text.
     */
    open fun onToolbarRightTextClick(view: View) {}

    /**
     * getTitleResId, getTitleRes and getSubtitleResId are read in this class only by the
     * getButtonTextId chain. getMenuResId is not read here.
     */
    open fun getTitleResId(): Int? = null
    open fun getTitleRes(): Int? = null
    open fun getSubtitleResId(): Int? = null
    open fun getMenuResId(): Int? = null

    // ---- hooks that the screens declare and that change nothing here --------------------------

    open fun isSwipeBackEnabled(): Boolean = false
    open fun shouldShowBanner(): Boolean = false
    open fun keepScreenOn(): Boolean = false
    open fun isLightStatusBar(): Boolean = false
    open fun isStatusBarDark(): Boolean = false
    /**
     * The only hook in this group that defaults to true. This class does not read it.
     */
    open fun useEdgeToEdge(): Boolean = true
    open fun useImmersiveStatusBar(): Boolean = false
    open fun supportFloorController(): Boolean = false
    open fun shouldTrackPageView(): Boolean = false
    open fun isAdAllowed(): Boolean = false
    open fun shouldShowAds(): Boolean = false
    open fun isTitleBarVisible(): Boolean = false
    open fun isBackButtonVisible(): Boolean = false
    open fun hasContinueButton(): Boolean = false
    open fun hasToolbar(): Boolean = false
    open fun needsBackButton(): Boolean = false
    open fun hasBottomNavigation(): Boolean = false
    open fun shouldShowBottomBar(): Boolean = false
    open fun shouldShowStatusBar(): Boolean = false
    open fun onPauseHook() {}
    open fun isToolbarEnabled(): Boolean = false
    open fun vcBaseRoute(): Int? = null
    open fun vcBaseRouteParams(): Int? = null
    open fun onStartHook() {}
    open fun onResumeHook() {}
    open fun onEnterPage() {}
    open fun onAnalytics() {}
    open fun onActivityExit() {}
    open fun onPermissionsReady() {}
    open fun resetSelections() {}
    open fun onClose() {}
    open fun showProgressBar(): Boolean = false
    open fun showBackButton(): Boolean = false
    open fun isTranslucent(): Boolean = false
    open fun isStatusBarEnabled(): Boolean = false
    open fun onPrepare() {}
    open val showBackStub: Boolean get() = false
    open val isEventAnalyticsEnabled: Boolean get() = false
}
