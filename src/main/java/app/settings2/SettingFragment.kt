/*
 * Builds the settings screen: a column of tappable rows whose taps all pass through one click
 * dispatcher, which opens another activity, a dialog or an external action. A sync card from
 * SyncCardView is embedded in the page. Login and sync events from the EventBus reach the fragment
 * between the register in onViewCreated and the unregister in onDestroyView, and they refresh the
 * sync card, the reminder summary and the medals. A medal row shows as many medals as fit its
 * measured width. It logs an impression event once each time it lies fully inside the scroll area.
 * Account-deletion callbacks end by wiping local data and restarting through the splash screen.
 */
package app.settings2

import account.ui.DeleteAccountDialog
import analytics.EventLogger
import analytics.setOnSafeClickListener
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import app.base2.BaseActivity
import app.base2.BaseFragment
import app.billing.BillingPriceHelper
import app.common.StringDecoder
import app.login.LoginManager
import app.login.getSyncStatus
import app.login.isSignedIn
import app.rate.RateDialog
import app.rate.RateManager
import app.reminder.ReminderUtils
import app.settings.AppPrefs
import app.settings.FeedbackHelper
import app.settings.IntPreference
import app.settings.ShareHelper
import app.state.AppState
import app.sync.ui.SyncCardPresenter
import app.sync.ui.SyncCardView
import app.toast.MessageBanner
import app.weight.WeightRepository
import events.LogoutEvent
import build.BuildInfo
import utils.DensityUtils
import display.ScreenUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import events.LoginEvent
import sync.SyncEvent
import gdpr.consent.GdprManager
import locale.LocaleHelper
import logging.Logger
import app.calendar.Medal
import org.greenrobot.eventbus.ThreadMode
import listener.RateListener
import restart.RestartHelper
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.AchievementActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.DebugActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.LanguageSetActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.MedalActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.PrivacyActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.ProfileActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.ReminderSettingActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.SoundOptionsActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.SplashActivity
import yoga.beginners.workout.dailyyoga.weightloss.data.MedalManager
import yoga.beginners.workout.dailyyoga.weightloss.datasync.DataSyncManager
import yoga.beginners.workout.dailyyoga.weightloss.iap.SubscribeActivity
import yoga.beginners.workout.dailyyoga.weightloss.like.DislikePref
import yoga.beginners.workout.dailyyoga.weightloss.utils.ActivityTracker
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppSettings
import yoga.beginners.workout.dailyyoga.weightloss.utils.CustomPlanPrefs
import yoga.beginners.workout.dailyyoga.weightloss.utils.ExploreLockPref
import yoga.beginners.workout.dailyyoga.weightloss.utils.FeedbackDialog
import yoga.beginners.workout.dailyyoga.weightloss.utils.InstallationTokenLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.PlanSettings
import yoga.beginners.workout.dailyyoga.weightloss.utils.PolicyLauncher
import yoga.beginners.workout.dailyyoga.weightloss.utils.ProgressPref
import yoga.beginners.workout.dailyyoga.weightloss.utils.ReminderScheduler
import yoga.beginners.workout.dailyyoga.weightloss.utils.WeightPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyDefaultMargins
import yoga.beginners.workout.dailyyoga.weightloss.views.MedalListView
import java.io.IOException
import java.util.Properties
import kotlin.math.abs

class SettingFragment : BaseFragment(), DeleteAccountDialog.DeleteAccountCallback {
    /**
     * Kept so the reset-progress confirmation can be dismissed in onDestroyView rather than
     * outliving the view it was shown over.
     */
    private var resetProgressDialog: AlertDialog? = null
    private var myProfileRel: RelativeLayout? = null
    private var reminderRel: RelativeLayout? = null
    private var soundOptionsRel: RelativeLayout? = null
    private var languageOptionsRel: RelativeLayout? = null
    private var restartProgressRel: RelativeLayout? = null
    private var shareFriendsRel: RelativeLayout? = null
    private var rateUsRel: RelativeLayout? = null
    private var feedbackRel: RelativeLayout? = null
    private var privacyRel: RelativeLayout? = null
    private var goPremiumRel: RelativeLayout? = null
    private var versionTv: TextView? = null
    private var reminderTv: TextView? = null
    /**
     * Created in setupSyncView; its view is placed inside the sync_ll container, and this fragment
     * refreshes it after login, sync and deletion results.
     */
    private var syncHelper: SyncCardView? = null
    private var settingRoot: ViewGroup? = null
    private var toolbarTitleTv: TextView? = null
    private var guideUnlockPremiumTv: TextView? = null
    private var achievementAllLl: ViewGroup? = null
    private var medalListView: MedalListView? = null
    /**
     * Main-thread handler used only for the delayed login re-check posted in onResume; its queue
     * is cleared before each repost and again in onDestroy.
     */
    private var mainHandler: Handler = Handler(Looper.getMainLooper())
    private var scrollView: NestedScrollView? = null
    /**
     * Set once the medal impression has been logged so that further scrolling does not log it
     * again; cleared on hide and in onDestroyView, which allows one more log per showing.
     */
    private var medalImpressionReported: Boolean = false
    /**
     * Makes loadMedalsAsync return early if it is entered again while a load is still running.
     */
    private var medalLoading: Boolean = false

    /**
     * Dialogs are dismissed first so they are not left attached to a window whose view is being
     * torn down; the unregister pairs with the register in onViewCreated, so events stop arriving
     * once there are no views to update.
     */
    override fun onDestroyView() {
        syncHelper?.dismissDialog()
        resetProgressDialog?.dismiss()
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        medalImpressionReported = false
        scrollView?.viewTreeObserver?.removeOnScrollChangedListener { doNothing() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending synthetic login event so it cannot run after the fragment is gone.
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * A fragment switched by show and hide keeps its view and does not rerun initData, so becoming
     * visible checks the medal impression again and reloads medals here; hiding rearms the
     * impression flag.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isHidden) {
            medalImpressionReported = false
        } else {
            trackMedalImpression()
            loadMedals()
        }
    }

    /**
     * Delete-account path when reauthentication is required: the user is signed out locally, the
     * sync card is redrawn in its signed-out state, and a failure banner is shown on the settings
     * root.
     */
    override fun onReauthRequired() {
        Logger.log(StringDecoder.decode("", ""))
        LoginManager.signOut(requireContext())
        syncHelper?.refreshUi()
        settingRoot?.let {
            MessageBanner.showAlert(activity, it, getString(R.string.operation_failed), true)
        }
    }

    /**
     * A failed deletion is only reported as a failure while the user is still signed in; if no one
     * is signed in, the outcome is handled exactly like success, so local data is wiped and the
     * app restarts.
     */
    override fun onFailure(e: Exception?) {
        Logger.log("FragmentSetting deleteFailed " + e?.message)
        if (isSignedIn()) {
            settingRoot?.let {
                MessageBanner.showAlert(activity, it, getString(R.string.delete_failed_1), true)
            }
        } else {
            onSuccess()
        }
    }

    /**
     * After a successful deletion the sync card is refreshed and a success banner is shown; then
     * all local data is wiped and the app restarts through the splash screen.
     */
    override fun onSuccess() {
        Logger.log(StringDecoder.decode("", ""))
        syncHelper?.refreshUi()
        settingRoot?.let {
            MessageBanner.showSuccess(activity, it, getString(R.string.delete_hint), true)
        }
        clearAppData()
        // These flags and the not-new-user mark are written after clearAppData because that call
        // clears all AppPrefs; written any earlier, they would be erased.
        AppPrefs.setBoolean(requireContext(), StringDecoder.decode("", ""), true)
        AppPrefs.setBoolean(requireContext(), StringDecoder.decode("", ""), true)
        AppPrefs.markNotNewUser(requireContext())
        // Posting on a view runs the restart on the main thread one second later, which leaves the
        // success banner visible in the meantime.
        myProfileRel?.postDelayed(this::goToSplash, 1000L)
    }

    /**
     * Receives every tap routed by bindClickListeners. It matches the view id and starts the
     * matching screen or action; an id with no branch falls through and does nothing. Sharing only
     * runs while a context is attached, and the version label only reacts when debug access is
     * enabled.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.myprofile_rel -> context?.let { it.startActivity(Intent(context, ProfileActivity::class.java)) }
            R.id.reminder_rel -> openReminderSettings()
            R.id.sound_options_rel -> SoundOptionsActivity.start(context, 1)
            R.id.language_options_rel -> context?.let { it.startActivity(Intent(context, LanguageSetActivity::class.java)) }
            R.id.restart_progress_rel -> confirmResetProgress()
            R.id.share_witch_friends_rel -> if (context != null) ShareHelper.getInstance().shareApp(context, requireContext().getString(R.string.app_name))
            R.id.rate_us_rel -> rateUs()
            R.id.feedback_rel -> FeedbackHelper.sendFeedbackEmail(activity, "")
            R.id.privacy_rel -> openPrivacyPolicy()
            R.id.go_premiun_rel -> openSubscribe()
            R.id.version_tv -> openDebugScreen()
            R.id.achievement_all_ll -> activity?.let { AchievementActivity.start(it) }
        }
    }

    /**
     * On every resume any earlier pending callback is removed before a new one is posted, so
     * repeated resumes leave at most one synthetic LoginEvent queued; it fires after 5000 ms.
     */
    override fun onResume() {
        super.onResume()
        syncHelper?.refreshTime()
        if (!isHidden) trackMedalImpression()
        mainHandler.removeCallbacksAndMessages(null)
        // Calls onLoginEvent directly rather than posting to the bus, so only this fragment
        // reacts: it syncs when signed in and refreshes the sync card.
        mainHandler.postDelayed(Runnable { onLoginEvent(LoginEvent()) }, 5000L)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Registration happens per view, matching the unregister in onDestroyView.
        EventBus.getDefault().register(this)
    }

    override fun initViews() {
        // Each lookup is cast to a nullable type, so an id missing from the chosen layout leaves
        // its field null, and the later ?. calls then skip that row.
        myProfileRel = findViewSafe(R.id.myprofile_rel) as RelativeLayout?
        reminderRel = findViewSafe(R.id.reminder_rel) as RelativeLayout?
        soundOptionsRel = findViewSafe(R.id.sound_options_rel) as RelativeLayout?
        languageOptionsRel = findViewSafe(R.id.language_options_rel) as RelativeLayout?
        restartProgressRel = findViewSafe(R.id.restart_progress_rel) as RelativeLayout?
        shareFriendsRel = findViewSafe(R.id.share_witch_friends_rel) as RelativeLayout?
        rateUsRel = findViewSafe(R.id.rate_us_rel) as RelativeLayout?
        feedbackRel = findViewSafe(R.id.feedback_rel) as RelativeLayout?
        privacyRel = findViewSafe(R.id.privacy_rel) as RelativeLayout?
        goPremiumRel = findViewSafe(R.id.go_premiun_rel) as RelativeLayout?
        versionTv = findViewSafe(R.id.version_tv) as TextView?
        reminderTv = findViewSafe(R.id.reminder_tv) as TextView?
        settingRoot = findViewSafe(R.id.setting_root) as ViewGroup?
        toolbarTitleTv = findViewSafe(R.id.tv_override_toolbar_title) as TextView?
        guideUnlockPremiumTv = findViewSafe(R.id.tv_guide_unlock_premium_text) as TextView?
        achievementAllLl = findViewSafe(R.id.achievement_all_ll) as ViewGroup?
        medalListView = findViewSafe(R.id.medal_list_view) as MedalListView?
    }

    override fun getLayoutId(): Int {
        // The layout depends on whether the current locale is right-to-left, so both layouts must
        // contain the same ids that initViews and initData look up.
        return if (LocaleHelper.isRtl(requireActivity())) R.layout.fragment_setting_rtl else R.layout.fragment_setting
    }

    /**
     * Runs once per view. The scroll view field is assigned near the end, so the first
     * trackMedalImpression call there compares against whichever rect isMedalListVisible gets from
     * the field at that point.
     */
    override fun initData() {
        if (activity != null) {
            ActivityTracker.trackActivity(requireActivity())
        }
        setupSyncView()
        updateRateUsVisibility()
        updatePremiumVisibility()
        setupToolbar()
        setupScrollListener()
        updateVersionText()
        setupMedalList()
        updateReminderText()
        bindClickListeners()
        val languageTag: String? = LocaleHelper.getLocale().language
        // For the listed language codes, the guide text gets a dp_24 start margin; checkNotNull
        // throws IllegalStateException if that view or its RelativeLayout params are missing.
        if (languageTag == StringDecoder.decode("", "") || languageTag == StringDecoder.decode("", "") || languageTag == StringDecoder.decode("", "") || languageTag == StringDecoder.decode("", "") || languageTag == StringDecoder.decode("", "")) {
            val guideUnlockPremiumTv = guideUnlockPremiumTv
            val layoutParams = guideUnlockPremiumTv?.getLayoutParams() as RelativeLayout.LayoutParams?
            checkNotNull(layoutParams)
            layoutParams.setMarginStart(resources.getDimension(R.dimen.dp_24).toInt())
            guideUnlockPremiumTv?.setLayoutParams(layoutParams)
        }
        // A safe cast is used here, so a missing scroll view leaves the field null instead of
        // throwing; setupScrollListener uses a hard cast on the same id.
        scrollView = findViewSafe(R.id.nsv_setting_scroll) as? NestedScrollView
        trackMedalImpression()
        // Checks the impression once immediately, then again on every scroll change in the view
        // tree.
        scrollView?.getViewTreeObserver()?.addOnScrollChangedListener(ViewTreeObserver.OnScrollChangedListener { this.trackMedalImpression() })
    }

    private fun updateRateUsVisibility() {
        // The rate row stays visible until RateDialog reports the app as already rated, and is
        // then removed from the layout.
        if (!RateDialog().isRated(context)) {
            rateUsRel?.visibility = View.VISIBLE
        } else {
            rateUsRel?.visibility = View.GONE
        }
    }

    /**
     * Delivered on the main thread by the bus and also called directly from onResume. A sync
     * starts only when signed in, but the sync card is refreshed in every case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(loginEvent: LoginEvent) {
        if (isSignedIn()) {
            syncDataIfLoggedIn()
        }
        syncHelper?.refreshUi()
        syncHelper?.refreshTime()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncEvent(event: SyncEvent) {
        if (isAdded && activity != null) {
            if (getSyncStatus().status == 2) {
                updateReminderText()
                settingRoot?.let {
                    MessageBanner.showSuccess(activity, it, getString(R.string.data_sync_success), true)
                }
                loadMedals()
            }
            syncHelper?.refreshUi()
        }
    }

    override fun onRefreshUi() {
        // Re-reads the two values that can change on other screens: the reminder summary and
        // premium status.
        super.onRefreshUi()
        updateReminderText()
        updatePremiumVisibility()
    }

    private fun updatePremiumVisibility() {
        // The premium row is shown only to users who are not premium and is removed from the
        // layout for those who are.
        if (!BillingPriceHelper.isPremiumUser(context)) {
            goPremiumRel?.visibility = View.VISIBLE
        } else {
            goPremiumRel?.visibility = View.GONE
        }
    }

    private fun setupSyncView() {
        // Builds the sync card with two listeners: a sign-out shows a network-error banner;
        // dismissal shows a login-success banner and starts a sync; the card's own data handler
        // also starts a sync. The hard cast of sync_ll throws if that container is absent.
        requireActivity().let { activity ->
            syncHelper = SyncCardView(activity, object : SyncCardView.LoginStateListener {
                override fun onSignedIn() {}
                override fun onSignedOut() {
                    showNetworkErrorToast()
                }
                override fun onSyncRetry() {}
                override fun onDismissed() {
                    showLoginSuccessToast()
                    syncDataIfLoggedIn()
                }
            }, object : SyncCardPresenter.SyncDataViewHandler { override fun onClick() = syncDataIfLoggedIn() })
            // Hands this fragment, which implements the delete-account callbacks, to the sync
            // card.
            syncHelper?.setSyncDataListener(this)
            val syncLayout = findViewSafe(R.id.sync_ll) as LinearLayout
            if (context != null && this.activity != null) {
                syncLayout.addView(syncHelper?.getView())
            }
        }
    }

    private fun showNetworkErrorToast() {
        // Banners are shown only while the fragment is attached and its root view exists, since
        // getString and the banner need both.
        if (isAdded && activity != null) {
            settingRoot?.let {
                MessageBanner.showAlert(activity, it, getString(R.string.toast_network_error), true)
            }
        }
    }

    private fun showLoginSuccessToast() {
        if (isAdded && activity != null && settingRoot != null) {
            MessageBanner.show(activity, settingRoot!!, getString(R.string.toast_log_in_account), R.drawable.icon_toast_success, true)
        }
    }

    private fun bindClickListeners() {
        // Every row, the achievements header and the version label go through the same onClick
        // dispatcher; the medal list has its own listener set in setupMedalList.
        achievementAllLl?.setOnSafeClickListener { v: View -> this.onClick(v) }
        myProfileRel?.setOnSafeClickListener { v: View -> this.onClick(v) }
        reminderRel?.setOnSafeClickListener { v: View -> this.onClick(v) }
        soundOptionsRel?.setOnSafeClickListener { v: View -> this.onClick(v) }
        languageOptionsRel?.setOnSafeClickListener { v: View -> this.onClick(v) }
        restartProgressRel?.setOnSafeClickListener { v: View -> this.onClick(v) }
        shareFriendsRel?.setOnSafeClickListener { v: View -> this.onClick(v) }
        rateUsRel?.setOnSafeClickListener { v: View -> this.onClick(v) }
        feedbackRel?.setOnSafeClickListener { v: View -> this.onClick(v) }
        privacyRel?.setOnSafeClickListener { v: View -> this.onClick(v) }
        goPremiumRel?.setOnSafeClickListener { v: View -> this.onClick(v) }
        versionTv?.setOnSafeClickListener { v: View -> this.onClick(v) }
    }

    private fun rateUs() {
        // The cast of context to AppCompatActivity throws when the host is not one; like any other
        // failure while showing the rate flow, that is caught and printed below.
        try {
            val manager: RateManager = RateManager(context, false, false)
            manager.setCancelableOnTouch(true)
            val activity = context as AppCompatActivity
            manager.show(activity, object : RateListener {
                override fun onShown() {}
                override fun onDismissed() {}

                // Logs the store opening under a name made of the category and suffix joined by a
                // slash, for example "rate" and "open" become "rate/open".
                override fun onStoreOpened(packageName: String?, eventCategory: String?, eventNameSuffix: String?) {
                    EventLogger.logEvent(context, packageName, eventCategory + "/" + eventNameSuffix)
                }

                override fun onRateError(throwable: Throwable?) {}

                // Any rating stores 10 in IntPreference; a five-star rating also sets
                // ReminderScheduler to skip its next run.
                override fun onRatingSelected(rating: Int) {
                    IntPreference(context).setStoredInt(10)
                    if (rating == 5) {
                        ReminderScheduler.setSkipNext(true)
                    }
                }

                // Asking for feedback stores the same value and opens the feedback dialog on the
                // host activity.
                override fun onFeedbackRequested(rating: Int) {
                    IntPreference(context).setStoredInt(10)
                    FeedbackDialog.showFeedbackDialog(this@SettingFragment.activity)
                }
            })
        } catch (th: Exception) {
            th.printStackTrace()
        }
    }

    private fun setupToolbar() {
        (findViewSafe(R.id.toolbar_setting) as Toolbar).setTitle(" ")
        (findViewSafe(R.id.tv_override_toolbar_title) as TextView).setText(getString(R.string.mine))
        findViewSafe(R.id.rl_toolbar_title_layout).applyDefaultMargins()
    }

    /**
     * True when the medal list lies entirely within the scroll view's on-screen rect. For example,
     * a scroll rect from 200 to 1800 with medals spanning 900 to 1100 gives true, but medals
     * spanning 1700 to 1900 give false. A null medal view gives false; a false result from
     * getGlobalVisibleRect still goes on to compare the rect.
     */
    private val isMedalListVisible: Boolean
        get() {
            if (context == null) return false
            val medalRect = Rect()
            medalListView?.getGlobalVisibleRect(medalRect) ?: return false

            val visibleRect = Rect()
            scrollView?.getGlobalVisibleRect(visibleRect)
            val screenTop = visibleRect.top
            var screenBottom = visibleRect.bottom
            // A bottom of 0 means the scroll rect was not filled in, either because the scroll
            // view is null or because it has not been laid out yet, so the full screen height is
            // used as the lower edge.
            if (screenBottom == 0) {
                screenBottom = ScreenUtils.getScreenHeight(requireContext())
            }
            return medalRect.top >= screenTop && medalRect.bottom <= screenBottom
        }

    private fun trackMedalImpression() {
        // The event is logged at most once until the flag is cleared again by hiding the fragment
        // or destroying its view.
        if (this.isMedalListVisible && !this.medalImpressionReported) {
            this.medalImpressionReported = true
            EventLogger.logEvent(this.context, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }
    }

    private fun setupScrollListener() {
        (findViewSafe(R.id.nsv_setting_scroll) as NestedScrollView).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v: NestedScrollView, i: Int, i2: Int, i3: Int, i4: Int -> this.adjustToolbarTitleSize(v, i, i2, i3, i4) })
    }

    /**
     * Uses half the fragment's view height as the range. For example, with a height of 2000 the
     * range is 1000, and a scroll of 500 gives progress 0.5, so the title becomes sp_24 minus 3sp.
     * Past the range the size is left where it last was. A height of 0 skips the work, which
     * avoids dividing by zero, and requireView throwing after the view is gone is caught.
     */
    private fun adjustToolbarTitleSize(
        scrollView: NestedScrollView,
        i: Int,
        i2: Int,
        i3: Int,
        i4: Int
    ) {
        try {
            val totalHeight: Int = requireView().getHeight()
            val hereDependOn: Int = totalHeight / 2
            // Shrink the title by up to 6sp while scrolling through the first half of the page
            if (hereDependOn != 0 && i2 <= hereDependOn) {
                val progress: Float = abs((i2.toFloat()) / hereDependOn)
                toolbarTitleTv?.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtils.getDimensionSp(context, R.dimen.sp_24) - 6 * progress)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateVersionText() {
        versionTv?.setText(buildVersionText())
    }

    /**
     * Appends an optional suffix read from a properties asset to the package versionName. For
     * example, versionName 1.2.3 with suffix -b gives "Version 1.2.3-b". An asset that cannot be
     * opened leaves the suffix empty, and any other Exception or Error gives an empty label.
     */
    private fun buildVersionText(): String {
        if (context == null) return ""

        try {
            val properties = Properties()
            try {
                properties.load(requireContext().getAssets().open(StringDecoder.decode("", "")))
            } catch (e: IOException) {
                e.printStackTrace()
            }
            val value: String = if (properties.containsKey(StringDecoder.decode("", "")))
                properties.getProperty(StringDecoder.decode("", ""))
            else
                ""

            val packageManager = requireContext().getPackageManager()
            val packageName = requireContext().getPackageName()
            val info = packageManager.getPackageInfo(packageName, 0)

            return "Version " + info.versionName + value
        } catch (e1: Exception) {
            e1.printStackTrace()
        } catch (e2: Error) {
            e2.printStackTrace()
        }
        return ""
    }

    private fun setupMedalList() {
        // Unlocked medals open their detail screen and locked ones open the full achievements
        // list.
        medalListView?.setOnMedalClickListener(object : MedalListView.OnMedalClickListener {
            override fun onMedalClick(medal: Medal) {
                if (medal.isUnlocked) {
                    MedalActivity.startWithMedal(requireActivity(), medal)
                } else {
                    AchievementActivity.start(requireActivity())
                }
            }
        })
        loadMedals()
    }

    private fun loadMedals() {
        // Posting to the view's queue lets the view be measured before its width is read; a null
        // view means nothing is posted.
        val medalView = medalListView
        medalView?.post(Runnable { this.loadMedalsAsync(medalView) })
    }

    /**
     * Fills only as many medals as fit in one row. For example, a width of 1080 px with dp_100
     * equal to 300 px gives 3 medals, and take returns all of them when there are fewer. A width
     * of 0, before layout, shows none.
     */
    private fun loadMedalsAsync(medalView: MedalListView) {
        if (medalLoading || !isAdded || context == null) {
            return
        }
        medalLoading = true
        val medals = MedalManager.getMedalsSortedByTime(requireContext())
        val itemSize: Int = resources.getDimensionPixelSize(R.dimen.dp_100)
        val containerWidth: Int = medalView.getWidth()
        // Only as many medals as fit into one row
        val requiredRowCount: Int = containerWidth / itemSize
        medalView.setMedals(medals.take(requiredRowCount))
        medalView.refreshItems()
        medalLoading = false
    }

    private fun updateReminderText() {
        val summary = ReminderUtils.getInstance().getReminderSummary(context)
        // The text is only replaced when it differs; reminderTv!! throws if the reminder label is
        // missing from the layout.
        if (!TextUtils.equals(reminderTv!!.getText(), summary)) {
            reminderTv?.setText(summary)
        }
    }

    /**
     * Resets workout data while keeping settings, deletes shared preference files and posts
     * LogoutEvent. It then clears every local store and reloads the weight repository from
     * scratch.
     */
    private fun clearAppData() {
        val workoutUtils = WorkoutUtils
        workoutUtils.resetPreservingSettings(requireContext())
        workoutUtils.deleteSharedPrefsFiles(requireContext())
        EventBus.getDefault().post(LogoutEvent())
        // This one flag is read before clearAll and written back afterwards, so it is the only
        // AppPrefs value carried across the wipe.
        val keepSwitch = AppPrefs.getBoolean3(requireContext(), StringDecoder.decode("", ""), false)
        AppPrefs.clearAll(requireContext())
        AppPrefs.setBoolean(requireContext(), StringDecoder.decode("", ""), keepSwitch)
        WeightPreferences.clear()
        ProgressPref.clear()
        CustomPlanPrefs.clear()
        PlanSettings.clear()
        DislikePref.clear()
        ExploreLockPref.clear()
        AppState.reset()
        WeightRepository.clearCache()
        WeightRepository.initialize(requireContext())
    }

    private fun confirmResetProgress() {
        if (context == null) return

        // OK resets progress data and posts LogoutEvent so that listeners reload; Cancel only
        // closes the dialog. The shown dialog is stored so that onDestroyView can dismiss it.
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.reset_progress)
            .setPositiveButton(R.string.OK) { dialog, which ->
                WorkoutUtils.resetProgressData(context)
                EventBus.getDefault().post(LogoutEvent())
            }
            .setNegativeButton(R.string.cancel, null)

        resetProgressDialog = builder.show()
    }

    private fun openDebugScreen() {
        // Tapping the version label does nothing unless the debug flag is set.
        if (!InstallationTokenLogger.debugEnabled) {
            return
        }

        DebugActivity.start(requireContext())
    }

    private fun syncDataIfLoggedIn() {
        // Sync needs an attached activity, so calls made after detaching are ignored.
        if (!isAdded) return

        activity?.let { DataSyncManager.startSync(it) }
    }

    private fun openSubscribe() {
        // Starts the subscription screen only when the context is an Activity; otherwise the tap
        // is ignored.
        if (context is Activity) {
            SubscribeActivity.start(context as Activity, 0)
        }
    }

    private fun openPrivacyPolicy() {
        val context = context ?: return

        // The in-app privacy screen is used when consent is needed, or when this is not a debug
        // build while the debug preference and sound are both on; in every other case the policy
        // opens through PolicyLauncher.
        if (GdprManager.isConsentNeeded(context) || (!BuildInfo.isDebug() && AppPrefs.isDebugEnabled(context) && AppSettings.soundOn)) {
            PrivacyActivity.start(context as Activity)
        } else {
            PolicyLauncher.openPolicy(context, context.getString(R.string.privacy_policy), -1, StringDecoder.decode("", ""))
        }
    }

    private fun goToSplash() {
        // prepareRestart runs even without an activity, but finishing the current screen and
        // starting the splash only happen when one is attached.
        RestartHelper.prepareRestart()
        val activity = getActivity()
        if (activity != null) {
            if (activity is BaseActivity) activity.postFinishEvent()
            startActivity(Intent(requireContext(), SplashActivity::class.java))
        }
    }

    private fun openReminderSettings() {
        // Returns without action while detached; the intent is started from the fragment's
        // context.
        if (context == null) return

        val intent = Intent()
        intent.setClass(context!!, ReminderSettingActivity::class.java)
        if (context != null) {
            context!!.startActivity(intent)
        }
    }

    companion object {
        /**
         * Empty function used as the body of the listener lambda passed in onDestroyView.
         */
        private fun doNothing() { }
    }
}
