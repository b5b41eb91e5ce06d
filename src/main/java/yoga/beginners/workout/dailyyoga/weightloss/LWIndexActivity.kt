/*
 * Hosts the main screen: on creation it reads the launch intent or saved state, works out whether
 * a login medal is pending, adds the home fragment, starts SDKs and analytics, and queues a
 * one-shot idle task that runs a data sync. A startup dialog chain runs in a fixed order
 * (interstitial, one-time update dialog, notice dialog, medal screen), and dismissing the update
 * dialog re-enters that chain. Dialog-visible flags and the medal and notice flags are saved in
 * the instance state, so a recreated activity can reopen the update or plan dialog. A
 * plan-difficulty dialog is checked on resume from counters stored in Prefs. Back either pops a
 * fragment or resets shared AppState and finishes.
 */
package yoga.beginners.workout.dailyyoga.weightloss

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import app.audio3.AudioVerifyHelper
import app.base2.BaseActivity
import app.bmi.RecommendEasierPlanDialog
import app.bmi.UpdateDialog
import app.feedback.HomeFragment
import app.settings.AppPrefs
import app.settings.Prefs
import app.settings.WorkoutProgressUtils
import app.state.AppState
import analytics.AppContextHolder
import analytics.EventLogger
import app.reminder.ReminderNotifier
import yoga.beginners.workout.dailyyoga.weightloss.activity.MedalActivity
import yoga.beginners.workout.dailyyoga.weightloss.base.MainApplication
import yoga.beginners.workout.dailyyoga.weightloss.data.MedalManager
import yoga.beginners.workout.dailyyoga.weightloss.data.PlanVariantSelector
import yoga.beginners.workout.dailyyoga.weightloss.datasync.DataSyncManager
import yoga.beginners.workout.dailyyoga.weightloss.guide.ActivityStack
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.DebugLog
import yoga.beginners.workout.dailyyoga.weightloss.utils.NAVIGATION_TYPE
import yoga.beginners.workout.dailyyoga.weightloss.utils.PremiumChecker
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences2
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils
import workout.WorkoutManager
import workout.loadWorkoutVoOrDefault
import speech.AdManager
import platform.MeasureSettings
import tracking.Analytics
import events.EventTracker
import monitor.LifecycleTracker
import display.ScreenUtils
import locale.LocaleHelper
import logging.Logger
import com.google.firebase.FirebaseApp
import push.PushInitializer
import ads.AdInitializer
import ui.UiHelper
import app.login.LoginManager

/**
 * Fields read by initData, such as isRestored, showLogin and the dialog flags, are assigned in
 * onCreate before super.onCreate is called.
 */
class LWIndexActivity : BaseActivity() {

    /**
     * True when onCreate received a non-null saved state; it decides whether initData reopens
     * saved dialogs and whether the idle task is queued.
     */
    private var isRestored = false

    // Never set in this class
    private var paused = false
    /**
     * Together with paused and pendingInitialLoad, gates whether onResume re-runs the startup
     * dialog chain.
     */
    private var resumeReady = false
    /**
     * Kept so onDestroy can remove the handler if the queue never went idle before the activity
     * died.
     */
    private var idleHandler: MessageQueue.IdleHandler? = null
    private var fromNotification = false
    /**
     * The dialog references are kept so a second copy is not created while one is still showing.
     */
    private var planDialog: RecommendEasierPlanDialog? = null
    private var updateDialog: UpdateDialog? = null
    /**
     * Set true when the dialog is shown and cleared by its dismiss callback; saved in
     * onSaveInstanceState so a recreated activity reopens it.
     */
    private var showPlanSwitchDialog = false
    private var showUpdateDialog = false
    /**
     * Defaults to true when the intent has no extra; the dialog chain and the medal check in
     * onCreate run only when this is true.
     */
    private var fromDesktop = true
    /**
     * Whether a login medal should be presented; cleared once showMedalIfNeeded shows it, and
     * restored from saved state.
     */
    private var showLogin = false
    /**
     * Set when initData runs the dialog chain itself, which keeps onResume from starting the chain
     * a second time.
     */
    private var pendingInitialLoad = false
    /**
     * Makes the notice dialog be tried at most once per activity, including across recreation,
     * because it is saved and restored.
     */
    private var hasCheckedRateUs = false
    private var showAd = false
    
    // Keys for the saved instance state
    private val showLoginKey = "showShowLogin"
    private val rateUsKey = "hasCheckRateUs"

    /**
     * Static flag, exposed as a plain field to Java callers; true from initData until finish.
     */
    companion object {
        @JvmField
        var isActive = false
    }

    override fun getPageName(): String
        = "IndexActivity"

    override fun getLayoutId(): Int
        = R.layout.lw_activity_main

    override fun getThemeStyle(): Int
        = NAVIGATION_TYPE

    override fun initData() {
        EventTracker.init(this)
        LifecycleTracker.init(this)
        ScreenUtils.init(this)
        
        isActive = true
        
        // Make sure the SDK is initialized
        initSdk()

        // Opening the main screen cancels every reminder notification shown by ReminderNotifier.
        val notificationManager = ReminderNotifier(this)
        notificationManager.cancelAll()

        val root = applicationContext
        LocaleHelper.update(root)

        fromDesktop = intent.getBooleanExtra("tag_from_desktop", true)
        
        // After recreation with the update dialog open, only that dialog is reopened; on a fresh
        // start, or a restore without it, the whole chain runs instead.
        if (isRestored && showUpdateDialog) {
            showUpdateDialog()
        } else {
            pendingInitialLoad = true
            showInitialDialogs()
        }

        // Only reopens a plan dialog that was visible before recreation; fresh checks happen in
        // onResume.
        if (isRestored && showPlanSwitchDialog) {
            showPlanDialogIfNeeded()
        }

        MeasureSettings.getInstance(this).bind(this)
        MeasureSettings.getInstance(this).refresh(this)

        AppState.getInstance().isDownloading = false

        // Clear the plan lock and sync data once the main thread is idle
        if (idleHandler == null && !isRestored) {
            // Returning false removes the handler after its first run, so the plan_lock key is
            // cleared and the sync started once, and only on a first creation.
            idleHandler = MessageQueue.IdleHandler {
                AppPrefs.remove(this@LWIndexActivity, "plan_lock")
                DataSyncManager.startSync(this@LWIndexActivity)
                false // Remove handler after running
            }
            Looper.myQueue().addIdleHandler(idleHandler!!)
        }
        
        reportHomeShow()
        analytics.EventLogger.log(this, "openapp_frontpage", "")
        Analytics.logEvent(applicationContext, "openapp_frontpage")
        // New users get one more event whose key depends on their IAP experiment group.
        if (AppPrefs.isNewUser(AppContextHolder.getContext())) {
            analytics.EventLogger.log(this, getIapExperimentKey(), "front_show")
        }

        // The observer is bound to this activity's lifecycle; each true login value re-runs the
        // dialog chain, and hasCheckedRateUs keeps the notice dialog from repeating.
        MainApplication.loginState.observe(this) { login ->
            if (login) {
                showInitialDialogs()
            }
        }
    }

    /**
     * A HomeFragment that the fragment manager restored is kept as is; otherwise a new one is
     * added with the intent's tab, defaulting to 9, and the showAd extra.
     */
    override fun initViews() {
        // Add the home fragment unless it is already there (e.g. from savedInstanceState)
        if (findFragment(HomeFragment::class.java) == null) {
            val defaultTab = intent.getIntExtra("TAG_TAB", 9)
            showAd = intent.getBooleanExtra("showAd", false)
            replaceFragment(R.id.activity_content_layout, HomeFragment.newInstance(defaultTab, showAd))
        }
    }

    /**
     * Applies a launch or new intent: the new-user flag, the source flags, and an optional tab,
     * where -1 means no tab was requested. The tab is only forwarded if a HomeFragment already
     * exists.
     */
    private fun handleIntent(data: Intent?) {
        if (data == null) return
        if (data.getBooleanExtra("isNewUser", false)) {
            AppState.getInstance().hasShownIntro = true
        }
        fromNotification = intent.getBooleanExtra("from_notification", false)
        fromDesktop = data.getBooleanExtra("tag_from_desktop", true)
        if (fromNotification) {
            AnalyticsHelper.trackNotificationOpen(this)
        }
        val tagTab = data.getIntExtra("TAG_TAB", -1)
        if (tagTab != -1) {
            val homeFragment = findFragment(HomeFragment::class.java)
            homeFragment?.selectTabIfReady(tagTab)
        }
    }

    /**
     * Public entry for other code to switch the home fragment's tab; nothing happens if the
     * fragment is not present.
     */
    fun selectTab(tabIndex: Int) {
        val homeFragment = findFragment(HomeFragment::class.java)
        homeFragment?.selectTab(tabIndex)
    }

    /**
     * Logs one event for each of the three stored values that is non-empty, using the value as the
     * event detail.
     */
    private fun reportHomeShow() {
        val userPreferences = UserPreferences2
        if ("" != userPreferences.secondValue) {
            analytics.EventLogger.log(this, "home_show_exedislike", userPreferences.secondValue)
        }
        if ("" != userPreferences.thirdValue) {
            analytics.EventLogger.log(this, "home_show_rcmd", userPreferences.thirdValue)
        }
        if ("" != userPreferences.firstValue) {
            analytics.EventLogger.log(this, "home_show_price", userPreferences.firstValue)
        }
    }

    /**
     * Each step that shows something ends the chain. Example: first launch from the desktop with
     * no interstitial shows the update dialog and stops; its dismissal re-runs the chain, the
     * stored flag now skips it, and the notice dialog is tried. If the notice dialog shows, the
     * medal waits for its accept or dismiss callback, and abort skips the medal.
     */
    private fun showInitialDialogs() {
        if (fromDesktop) {
            val uiGuideHelper = UiHelper
            // A true result from either call ends the chain here.
            if (!uiGuideHelper.tryShowInterstitial(this) && !showUpdateDialogIfNeeded()) {
                if (!hasCheckedRateUs) {
                    hasCheckedRateUs = true
                    if (WorkoutUtils.showNoticeDialog(this, object : WorkoutUtils.DialogListener {
                            override fun onAccepted() {
                                showMedalIfNeeded()
                            }

                            override fun onAbort() {
                            }

                            override fun onDismiss() {
                                showMedalIfNeeded()
                            }
                        })) {
                        return
                    }
                }
                showMedalIfNeeded()
            }
        }
    }

    /**
     * Maps medal.type 9, 10 and 11 to log index 0, 1 and 2 and any other type to 3, so type 10
     * logs success_log_1. It then clears the pending medal, the refill preference and showLogin,
     * so the same medal is shown only once.
     */
    private fun showMedalIfNeeded(): Boolean {
        if (showLogin) {
            val medalManager = MedalManager
            val medal = medalManager.pendingMedal
            if (medal != null) {
                // Map the medal type to the log index
                val type = when {
                    medal.type == 9 -> 0
                    medal.type == 10 -> 1
                    medal.type == 11 -> 2
                    else -> 3
                }
                
                // Log success event
                EventLogger.log(this, "badge", "success_log_$type")
                
                // Show the medal screen
                MedalActivity.startWithMedal(this, medal)
                
                // Clear local medal state
                medalManager.pendingMedal = null
                
                // Clear the refill flag
                AppPrefs.setBoolean(this, "key_refill_login_medal", false)
                showLogin = false
                
                return true
            }
        }
        return false
    }

    /**
     * Shows the update dialog once per install: the preference is set to true before the dialog
     * opens, so later calls return false.
     */
    private fun showUpdateDialogIfNeeded(): Boolean {
        val prefs = AppPrefs.getBoolean(this, "key_has_show_workout_update_dialog", false)
        if (!prefs) {
            AppPrefs.setBoolean(this, "key_has_show_workout_update_dialog", true)
             showUpdateDialog()
             return true
        }
        return false
    }

    /**
     * onContinue selects tab 6 on the home fragment; onDismiss clears the saved flag and resumes
     * the startup chain.
     */
    private fun showUpdateDialog() {
        if (updateDialog != null && updateDialog?.isShowing == true) {
            return // Already showing
        }
        updateDialog = UpdateDialog.create(this, object : UpdateDialog.DismissCallback {
            override final fun onContinue() {
                val homeFragment = this@LWIndexActivity.findFragment(HomeFragment::class.java)
                homeFragment?.selectTabIfReady(6)
            }

            override final fun onDismiss() {
                this@LWIndexActivity.setShowingUpdateDialog(false)
                this@LWIndexActivity.showInitialDialogs()
            }
        })
        updateDialog?.show()
        showUpdateDialog = true
    }

    /**
     * Checks three cases in order, each allowed once through its show counter: quit-too-hard
     * (count at least 1, index not 0), finished-easy (count at least 2, index not 2, which passes
     * true to the dialog), and finished-too-hard (count at least 2, index not 0). The two finish
     * cases share plan_finish_started_show, so at most one of them ever fires. Example: easy count
     * 2, index 1, show count 0 and finish flag set opens the dialog, and the counter becomes 1.
     */
    private fun showPlanDialogIfNeeded() {
        val finishStartedEasyNum = Prefs.getInt(this, "plan_finish_started_easy_num", 0)
        val finishStartedTooHardNum = Prefs.getInt(this, "plan_finish_started_too_hard_num", 0)
        val quitTooHardNum = Prefs.getInt(this, "plan_quit_too_hard_num", 0)
        val quitTooHard = Prefs.getBoolean(this, "plan_quit_too_hard", false)
        val finishStarted = Prefs.getBoolean(this, "plan_finish_started", false)
        
        val fileIndex = WorkoutProgressUtils.getSavedProgressIndex(this)
        
        val finishStartedShow = Prefs.getInt(this, "plan_finish_started_show", 0)
        val quitShow = Prefs.getInt(this, "plan_quit_show", 0)

        var showPlanDialog = false
        var dialogShown = false

        // An open plan dialog returns here, before the two trigger flags at the end are cleared.
        if (planDialog != null && planDialog?.isShowing == true) {
            return
        }

        if (quitTooHardNum >= 1 && fileIndex != 0 && quitShow < 1 && quitTooHard) {
            showPlanDialog = true
            Prefs.putInt(this, "plan_quit_show", quitShow + 1)
        } else if (finishStartedEasyNum >= 2 && fileIndex != 2 && finishStartedShow < 1 && finishStarted) {
            showPlanDialog = true
            dialogShown = true
            Prefs.putInt(this, "plan_finish_started_show", finishStartedShow + 1)
        } else if (finishStartedTooHardNum >= 2 && fileIndex != 0 && finishStartedShow < 1 && finishStarted) {
            showPlanDialog = true
            Prefs.putInt(this, "plan_finish_started_show", finishStartedShow + 1)
        }
        
        if (showPlanDialog) {
            // The dialog is only created while the activity is alive, so no window is attached to
            // a finishing or destroyed activity.
            if (!isFinishing && !isDestroyed) {
                planDialog = RecommendEasierPlanDialog.create(this, dialogShown, object : RecommendEasierPlanDialog.Listener {
                    override final fun onPlanSwitched() {
                        if (this@LWIndexActivity.isFinishing) return
                        val homeFragment = this@LWIndexActivity.findFragment(HomeFragment::class.java)
                        if (homeFragment != null && homeFragment.isAdded) {
                            homeFragment.selectTabIfReady(9)
                        }
                    }

                    override final fun onDismiss() {
                        this@LWIndexActivity.setShowingPlanSwitch(false)
                    }
                })
                planDialog?.show()
                showPlanSwitchDialog = true
            }
        }
        
        // Both trigger flags are cleared after every full check, so each event that sets them
        // leads to at most one check.
        Prefs.putBoolean(this, "plan_quit_too_hard", false)
        Prefs.putBoolean(this, "plan_finish_started", false)
    }

    private fun setShowingUpdateDialog(value: Boolean) {
        showUpdateDialog = value
    }

    private fun setShowingPlanSwitch(value: Boolean) {
        showPlanSwitchDialog = value
    }

    /**
     * FirebaseApp.getInstance throws IllegalStateException when the default app is not
     * initialized; in that case it is initialized here, and any failure is swallowed.
     */
    private fun initSdk() {
        try {
            FirebaseApp.getInstance()
        } catch (e: IllegalStateException) {
            try {
                FirebaseApp.initializeApp(applicationContext)
            } catch (e: Throwable) {
                // Ignored
            }
        }
    }

    /**
     * Runs on a background thread from onCreate. It loads a workout through WorkoutManager,
     * collects every exercise name and every non-null coach tip, and passes the list to
     * AudioVerifyHelper when it is non-empty. Any exception is caught and printed, so none leaves
     * the thread.
     */
    private fun preloadWorkoutVoice() {
        try {
            val workoutRef = WorkoutManager.getInstance()
            
            val workoutVo = workoutRef.loadWorkoutVoOrDefault(100000L, 0)
            val actionList = workoutVo.getDataList()
            val exerciseVoMap = workoutVo.getExerciseVoMap()
            val resourceList = mutableListOf<String>()
            
            if (actionList != null && exerciseVoMap != null) {
                for (i in actionList.indices) {
                    val actionVo = actionList[i]
                    val exerciseVo = exerciseVoMap[actionVo.actionId]
                    
                    val name = exerciseVo!!.name
                    resourceList.add(name)
                    
                    val coachTips = exerciseVo.coachTips
                    if (coachTips != null) {
                        for (tip in coachTips) {
                            if (tip.tips != null) {
                                resourceList.add(tip.tips)
                            }
                        }
                    }
                }
            }
            
             if (resourceList.isNotEmpty()) {
                Logger.tag("WorkoutDownloader").log("allActionResources=${resourceList.size}")
                AudioVerifyHelper.doVerify(this, resourceList, false, "", "base_voice_data_tts2_v2", false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resets the shared AppState flags, empties its pending events, marks it as exiting, releases
     * AdManager and clears Glide's memory cache before finishing.
     */
    private fun resetAndFinish() {
        AppState.getInstance().hasShownIntro = false
        AppState.getInstance().isPaused = false
        AppState.getInstance().needsRefresh = false
        AppState.getInstance().pendingEvents.clear()
        AppState.getInstance().isExiting = true
        AdManager.getInstance().release(applicationContext)
        com.bumptech.glide.Glide.get(this).clearMemory()
        finish()
    }

    /**
     * The new intent is applied before the superclass handles it.
     */
    override fun onNewIntent(intent: Intent) {
        handleIntent(intent)
        super.onNewIntent(intent)
    }

    /**
     * With more than one back-stack entry the top fragment is popped; otherwise the app state is
     * reset and the activity finishes.
     */
    override fun handleBack() {
        if (supportFragmentManager.backStackEntryCount > 1) {
            popFragment()
        } else {
            resetAndFinish()
        }
    }

    /**
     * isActive is cleared after the superclass finish call.
     */
    override fun finish() {
        super.finish()
        isActive = false
    }

    override fun initListeners() {}

    /**
     * The keys match the ones read back in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(showLoginKey, showLogin)
        outState.putBoolean(rateUsKey, hasCheckedRateUs)
        outState.putBoolean("isShowUpdateDialog", showUpdateDialog)
        outState.putBoolean("isPlanSwitchDialog", showPlanSwitchDialog)
    }

    /**
     * The plan dialog is checked on every resume that PremiumChecker allows; the startup chain
     * runs only when initData did not already run it and both flags allow it.
     */
    override fun onResume() {
        super.onResume()
        if (!pendingInitialLoad && this.resumeReady && !this.paused) {
             showInitialDialogs()
        }
        val premiumChecker = PremiumChecker
        val app2ContextCompat = this
        if (premiumChecker.shouldShowPlanDialog(app2ContextCompat)) {
             showPlanDialogIfNeeded()
        }
    }

    /**
     * Removes the idle handler if it never ran and shuts down the WorkoutProgressUtils executor
     * before the superclass teardown.
     */
    override fun onDestroy() {
        DebugLog.logInfo("LWIndexActivity onDestroy")
        AppState.getInstance().isPaused = false
        // Clean up idle handler
        if (idleHandler != null) {
             Looper.myQueue().removeIdleHandler(idleHandler!!)
             idleHandler = null
        }
        WorkoutProgressUtils.shutdownExecutor()
        super.onDestroy()
    }

    /**
     * The back key is consumed and handed to the superclass onBackPressed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            super.onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * State is prepared before super.onCreate. For a desktop launch, an unlockable login medal
     * records a login, and if that leaves a pending medal the refill flag is stored, so a medal
     * not shown yet is offered again on a later launch. Otherwise the stored refill flag decides
     * showLogin and records the login with false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            this.isRestored = false
            handleIntent(intent)
            
            if (fromDesktop) {
                this.showLogin = MedalManager.canUnlockLoginMedal(this)
                if (this.showLogin) {
                    MedalManager.recordLogin(this)
                    if (MedalManager.pendingMedal != null) {
                         AppPrefs.setBoolean(this, "key_refill_login_medal", true)
                    }
                } else {
                    val refillMedal = AppPrefs.getBoolean(this, "key_refill_login_medal", false)
                    this.showLogin = refillMedal
                    if (refillMedal) {
                        MedalManager.recordLogin(this, false)
                    }
                }
            }
        } else {
            this.isRestored = true
            this.showLogin = savedInstanceState.getBoolean(this.showLoginKey, false)
            this.hasCheckedRateUs = savedInstanceState.getBoolean(this.rateUsKey, false)
            this.showUpdateDialog = savedInstanceState.getBoolean("isShowUpdateDialog", false)
            this.showPlanSwitchDialog = savedInstanceState.getBoolean("isPlanSwitchDialog", false)
        }

        super.onCreate(savedInstanceState)
        // Tells MainApplication that the index screen has been created.
        MainApplication.Companion.setIndexCreated(true)
        
        if (savedInstanceState == null) {
            handleIntent(intent)
        }

        // Voice preloading runs off the main thread so file and workout loading do not block
        // startup.
        Thread {
            preloadWorkoutVoice()
        }.start()
        
        PushInitializer.init(this)
        AdInitializer.init(this)

        PlanVariantSelector.resetStoredIndex(this)
        AppPrefs.markNotNewUser(this)
        // Finishes every activity tracked by ActivityStack once this screen is created.
        ActivityStack.getInstance().finishAll()
    }

    /**
     * Group "a" maps to newuser_iap38_a, "b" to newuser_iap38_b, and any other value to
     * newuser_iap38_def.
     */
    private fun getIapExperimentKey(): String {
        val experimentGroup = PremiumChecker.getIapGroup(this)
        return if (experimentGroup == "a") {
            "newuser_iap38_a"
        } else if (experimentGroup == "b") {
            "newuser_iap38_b"
        } else {
            "newuser_iap38_def"
        }
    }

    /**
     * Forwards each result to the login manager, the measure settings and the home fragment before
     * the superclass gets it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LoginManager.onActivityResult(requestCode, resultCode, data)
        MeasureSettings.getInstance(this).onActivityResult(this, requestCode, resultCode, data)
        var homeFragment = findFragment(HomeFragment::class.java)
        homeFragment?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through ContextCompat.
     */
    fun setStatusBarColor(i: Int) {
        window.setStatusBarColor(ContextCompat.getColor(this, i))
    }
}
