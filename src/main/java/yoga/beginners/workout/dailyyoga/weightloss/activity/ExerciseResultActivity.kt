/*
 * ExerciseResultActivity runs the screen shown after a finished workout. It reads the completed
 * ActionData and related extras from the launching Intent, logs analytics, places a ResultFragment
 * in ly_content, and then runs a chain of follow-ups: a notice dialog from WorkoutUtils, a
 * ReminderDialogFragment, a confetti burst, and MedalActivity for newly earned medals. Boolean
 * fields decide which follow-up runs next. They are written in onSaveInstanceState and read back
 * in restoreState, so a recreated activity does not repeat finished steps. The back key, the home
 * button and back_iv all go through exitActivity, which opens LWHistoryActivity and finishes.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import ads.AdInitializer
import app.reminder.ReminderUtils
import analytics.EventLogger
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import audio.SoundSettings
import app.base2.BaseActivity
import app.common.StringDecoder
import config.RemoteConfig
import crash.CrashInitializer
import app.bmi.ReminderDialogFragment
import events.CloseEvent
import explore.ExploreTracker
import java.util.concurrent.TimeUnit
import app.calendar.Medal
import event.DismissEvent
import model.ActionData
import nl.dionsegijn.konfetti.core.Party
import nl.dionsegijn.konfetti.core.Position
import nl.dionsegijn.konfetti.core.emitter.Emitter
import nl.dionsegijn.konfetti.core.models.Size
import nl.dionsegijn.konfetti.xml.KonfettiView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.feedback.ResultFragment
import app.state.AppState
import app.settings.AppPrefs
import app.settings.FullscreenHelper
import app.settings.Prefs
import tracking.Analytics
import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.data.MedalManager
import yoga.beginners.workout.dailyyoga.weightloss.datasync.DataSyncManager
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppSettings2
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.IntSettings
import yoga.beginners.workout.dailyyoga.weightloss.utils.PlanSettings
import yoga.beginners.workout.dailyyoga.weightloss.utils.RetentionTracker
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.NAVIGATION_TYPE
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyDefaultMargins
import yoga.beginners.workout.dailyyoga.weightloss.utils.reminder.ReminderItem
import yoga.beginners.workout.dailyyoga.weightloss.utils.ReminderPref

/**
 * The reminder dialog talks back to this activity through getReminder, onSaveReminder, onClose and
 * onDismiss; attachFragment records which fragment is current so that onKeyDown can react to it.
 */
class ExerciseResultActivity : BaseActivity(), ReminderDialogFragment.ReminderHost, ReminderDialogFragment.ReminderCallback {
    /**
     * Set only from the Intent in initData; when it is missing, initData leaves through goToIndex,
     * and later code dereferences it with !! on the assumption that it is set.
     */
    private var exercise: ActionData? = null
    private var source: String? = null
    private var subSource: String? = null
    /**
     * Stays -1 when the Intent has no such extra; updateCategoryPrefs acts only on 1, 2, 7 and 8,
     * so the default logs nothing.
     */
    private var category = -1
    /**
     * Defaults to 0.0 and is passed to MedalManager as a Float to decide which medals this session
     * earned.
     */
    private var calories = 0.0
    /**
     * Set through attachFragment; onKeyDown checks it to decide whether the back key only closes
     * the reminder dialog.
     */
    private var currentFragment: Fragment? = null
    private var contentFragment: ResultFragment? = null
    /**
     * Filled by MedalManager in showMedalIfAny, or added to from saved state in restoreState; it
     * is copied into a new ArrayList whenever it is saved or handed to MedalActivity.
     */
    private var medals: MutableList<Medal> = ArrayList()
    /**
     * Kept so that initData can tell a fresh start (null) from a recreation, where the one-time
     * work is skipped.
     */
    private var savedInstanceState: Bundle? = null
    /**
     * Guards showConfetti so the burst plays once; it is saved, so a recreated activity does not
     * replay it.
     */
    private var konfettiShown = false
    /**
     * Set when the reminder dialog is scheduled; onStart then skips confetti, and onDismiss plays
     * it instead once that dialog closes.
     */
    private var fragmentShown = false
    /**
     * True when WorkoutUtils.showNoticeDialog reports it displayed a dialog; the dialog's listener
     * then drives showPendingDialogs, and onStart holds back the confetti.
     */
    private var ratingShown = false
    /**
     * Set by the notice dialog's onAbort so that its following onDismiss does not continue the
     * chain; onAccepted clears it.
     */
    private var adShowing = false
    /**
     * True when this session produced medals that MedalActivity has not yet shown; both places
     * that launch MedalActivity clear it first, so the medals open only once.
     */
    private var hasPendingMedals = false
    /**
     * Read only in restoreState; when true, scheduleNotifications does none of its logging or
     * counter updates.
     */
    private var skipReminderSetup = false
    /**
     * The reminder dialog currently on screen, kept so the back key can dismiss it with its
     * animation.
     */
    private var dialogFragment: ReminderDialogFragment? = null

    override fun getThemeStyle(): Int {
        return NAVIGATION_TYPE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_result
    }

    override fun getPageName(): String {
        return StringDecoder.a("", "")
    }

    /**
     * Fresh starts run the full sequence: read extras, log, add ResultFragment, update prefs and
     * reminders, compute medals, then start the dialog chain. Recreations stop after reattaching
     * the fragment.
     */
    override fun initData() {
        val intent = intent
        if (intent != null && intent.hasExtra(StringDecoder.a("", ""))) {
            // The extra is cast to ActionData without a null check, after hasExtra has confirmed
            // the key exists.
            exercise = intent.getSerializableExtra(StringDecoder.a("", "")) as ActionData
        }
        // Without a workout the screen has nothing to show, so it redirects to LWIndexActivity and
        // finishes; every later step relies on exercise being set.
        if (exercise == null) {
            goToIndex()
            return
        }
        source = intent.getStringExtra(StringDecoder.a("", ""))
        subSource = intent.getStringExtra(StringDecoder.a("", ""))
        category = intent.getIntExtra(StringDecoder.a("", ""), -1)
        calories = intent.getDoubleExtra(StringDecoder.a("", ""), 0.0)

        logSourceEvent()

        // The event name depends on the course type: day-based courses are checked first, then
        // plan courses, and everything else gets the third name.
        var eventName: String
        val courseId = exercise!!.courseId

        if (CourseRecommender.isCourseWithDay(courseId)) {
            eventName = StringDecoder.a("", "")
        } else {
            eventName = if (CourseRecommender.isPlanCourse(courseId)) {
                StringDecoder.a("", "")
            } else {
                StringDecoder.a("", "")
            }
        }

        // Day-based courses log their day as well, for example courseId 12 and dayIndex 3 give
        // "12_3"; other courses log "12" only.
        if (CourseRecommender.isCourseWithDay(exercise!!.courseId)) {
            EventLogger.logEvent(this,eventName, exercise!!.courseId.toString() + "_" + exercise!!.dayIndex)
        } else {
            EventLogger.logEvent(this,eventName, exercise!!.courseId.toString())
        }

        if (savedInstanceState != null) {
            // Recreated activity: reuse the existing fragment and skip the one-time work below
            val fragment = supportFragmentManager.findFragmentByTag(ResultFragment::class.java.simpleName)
            // The safe cast leaves contentFragment null if no fragment with that tag survived, and
            // onActivityResult tolerates that through ?.
            contentFragment = fragment as? ResultFragment
            return
        } else {
            // The fragment is tagged with its class simple name so that the findFragmentByTag
            // lookup on recreation finds the same instance.
            contentFragment = ResultFragment.create(exercise!!)
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.ly_content, contentFragment!!, ResultFragment::class.java.simpleName)
            transaction.commit()
        }

        RemoteConfig.get(this).fetch()
        AppSettings2.setIntSetting(0)
        // Counts up to 2 and then stops: 0 becomes 1, 1 becomes 2, and 2 stays 2.
        if (IntSettings.intPreference < 2) {
            IntSettings.intPreference = IntSettings.intPreference + 1
        }

        AppPrefs.setLong(this, StringDecoder.a("", ""), System.currentTimeMillis())
        ReminderUtils.getInstance().resetReminders(this, true)

        // This label joins with "-" rather than "_", so courseId 12 and dayIndex 3 give "12-3".
        EventLogger.logEvent(this,StringDecoder.a("", ""),exercise!!.courseId.toString() + "-" + exercise!!.dayIndex)
        WorkoutLogger.logStartEvent(this, exercise!!.courseId.toString() + "-" + exercise!!.dayIndex)

        logCompletion()

        // Only a zero day count is raised to 1; other values are left alone.
        if (PlanSettings.dayCount == 0) {
            PlanSettings.dayCount = 1
        }

        // Must run before the dialog chain below, because showPendingDialogs and onDismiss read
        // hasPendingMedals and medals.
        showMedalIfAny()

        // The return value records whether the notice dialog appeared. If it did, its listener
        // continues the chain: accepting or dismissing leads to showPendingDialogs, while an abort
        // marks adShowing so the dismissal that follows does nothing.
        ratingShown = WorkoutUtils.showNoticeDialog(this, object : WorkoutUtils.DialogListener {
            override fun onAccepted() {
                adShowing = false
                showPendingDialogs()
            }

            override fun onAbort() {
                adShowing=true
            }

            override fun onDismiss() {
                if (!adShowing) {
                    showPendingDialogs()
                }
            }
        })

        // With no notice dialog there is no listener to continue the chain, so it continues here
        // straight away.
        if (!ratingShown) {
            this.showPendingDialogs()
        }

        // Only courses that are not day-based are reported to ExploreTracker.
        if (!CourseRecommender.isCourseWithDay(exercise!!.courseId)) {
            ExploreTracker.trackWorkoutComplete(this,exercise!!.courseId)
        }

        DataSyncManager.startSync(this)
    }

    override fun initViews() {
    }

    /**
     * The action bar gets no title and a close icon as its up indicator; taps on it reach
     * onOptionsItemSelected as android.R.id.home.
     */
    override fun initListeners() {
        if (supportActionBar != null) {
            supportActionBar!!.title = ""
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.icon_close))
        }

        val toolbar = toolbar
        if (toolbar != null) {
            toolbar.applyDefaultMargins()
        }

        // The on-screen back image uses the same exit path as the back key and the home button.
        findViewById<ImageView>(R.id.back_iv).setOnClickListener { onBackClicked(it) }
    }

    override fun attachFragment(fragment: Fragment?) {
        this.currentFragment = fragment
    }

    /**
     * Every way out, including goToIndex and the CloseEvent handler, passes through here, so these
     * AppState flags are always reset on leaving.
     */
    override fun finish() {
        AppState.getInstance().hasPendingSave = false
        AppState.getInstance().isPaused = false
        super.finish()
    }

    /**
     * Clears the loading flag, removes the ad container and opens LWHistoryActivity before
     * finishing, so the user lands on history rather than on the previous screen.
     */
    fun exitActivity() {
        if (AppState.getInstance().isLoading) {
            AppState.getInstance().isLoading = false
        }

        clearAdContainer()
        LWHistoryActivity.launch(this, true)
        EventLogger.logEvent(this, StringDecoder.a("", ""), StringDecoder.a("", ""))
        finish()
    }

    /**
     * The default reminder the dialog starts from is 20:00, selected, with every entry of its
     * repeat array switched on, whatever that array's length.
     */
    override fun getReminder(): ReminderItem {
        val item = ReminderItem()
        item.hour = 20
        item.minute = 0
        item.isSelected = true

        for (i in 0 until item.repeat.size) {
            item.repeat[i] = true
        }

        return item
    }

    /**
     * Appends the new item to the list already held in ReminderPref and saves the whole list back
     * through ReminderUtils, then logs with the same course/day label rule as initData.
     */
    override fun onSaveReminder(reminderItem: ReminderItem?, index: Int) {
        val reminderItems = ReminderPref.reminderItems as ArrayList<ReminderItem>
        reminderItems.add(reminderItem!!)
        ReminderUtils.getInstance().saveReminderList(this, reminderItems)

        if (CourseRecommender.isCourseWithDay(exercise!!.courseId)) {
            EventLogger.logEvent(this,StringDecoder.a("", ""),exercise!!.courseId.toString() + "_" + exercise!!.dayIndex)
        } else {
            EventLogger.logEvent(this,StringDecoder.a("", ""),exercise!!.courseId.toString())
        }
    }

    /**
     * Closing the reminder dialog only logs an event; the dialog chain continues from onDismiss.
     */
    override fun onClose() {
        if (CourseRecommender.isCourseWithDay(exercise!!.courseId)) {
            EventLogger.logEvent(this,StringDecoder.a("", ""),exercise!!.courseId.toString() + "_" + exercise!!.dayIndex)
        } else {
            EventLogger.logEvent(this,StringDecoder.a("", ""),exercise!!.courseId.toString())
        }
    }


    /**
     * The emitter runs for 5 seconds at 100 particles per second, about 500 in total. Each
     * particle lives 2500 ms and starts at 10 to 15 speed with 0.9 damping, and the 360-degree
     * spread sends particles in every direction around the 90-degree angle.
     */
    private fun buildConfettiParty(
        resources: Resources
    ): Party {
        val size = listOf(Size(12, 6f))

        val colors = listOf(
            resources.getColor(R.color.lt_yellow),
            resources.getColor(R.color.lt_orange),
            resources.getColor(R.color.lt_purple),
            resources.getColor(R.color.lt_pink)
        )

        val emitter = Emitter(5L, TimeUnit.SECONDS).perSecond(100)

        // Particles start anywhere along the top edge
        val position = Position.Relative(0.0, 0.0).between(Position.Relative(1.0, 0.0))

        return Party(
            angle = 90,
            spread = 360,
            speed = 10f,
            maxSpeed = 15f,
            damping = 0.9f,
            size = size,
            colors = colors,
            timeToLive = 2500L,
            position = position,
            emitter = emitter
        )
    }


    /**
     * Runs at most once per activity, counting recreations, because of the saved konfettiShown
     * flag; any exception from the view or the sound is caught and printed, so the screen still
     * works without the effect.
     */
    private fun showConfetti() {
        if (konfettiShown) return
        konfettiShown = true
        try{
            val konfettiView = findViewById<KonfettiView>(R.id.konfetti_view)
            val resources = resources
            konfettiView.start(buildConfettiParty(resources))
            SoundSettings.playSound(2)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Forwards the result to the ResultFragment first, printing rather than throwing on failure,
     * then still calls super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            contentFragment?.onActivityResult(requestCode, resultCode, data)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The bundle is stored before super.onCreate so it is already in place for anything that call
     * triggers; restoreState and the logging steps run after it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        this.savedInstanceState = savedInstanceState
        super.onCreate(savedInstanceState)
        // The loading flag is cleared only on a fresh start; a recreation leaves AppState as it
        // is.
        if (savedInstanceState == null) {
            AppState.getInstance().isLoading = false
        }

        FullscreenHelper.applyFullscreen(this)
        restoreState(savedInstanceState)
        AdInitializer.init(this)
        CrashInitializer.init(this)
        EventLogger.logEvent(this, StringDecoder.a("", ""), RetentionTracker.getRetentionLabel())
        Analytics.logEvent(applicationContext, StringDecoder.a("", ""))
        updateCategoryPrefs()
        scheduleNotifications()
        // Reads a counter that defaults to 1; at 1 or below it logs the event to both EventLogger
        // and Analytics and stores launchCount + 1.
        val launchCount = Prefs.getInt3(this, StringDecoder.a("", ""), 1)
        if (launchCount <= 1) {
            val eventDay = StringDecoder.a("", "")
            EventLogger.logEvent(this,eventDay, RetentionTracker.getRetentionLabel())
            Analytics.logEvent(applicationContext, eventDay)
            Prefs.putInt2(this, StringDecoder.a("", ""), launchCount + 1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * After the reminder dialog closes, this plays the confetti that onStart held back, tells
     * EventBus subscribers, and then opens MedalActivity if medals are still waiting.
     */
    override fun onDismiss() {
        showConfetti()
        EventBus.getDefault().post(DismissEvent(DismissEvent.DismissType.REMINDER))
        if (hasPendingMedals) {
            hasPendingMedals = false
            MedalActivity.startWithMedals(this, ArrayList<Medal>(medals))
        }
    }

    /**
     * Any CloseEvent posted on EventBus closes this screen on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CloseEvent) {
        finish()
    }

    /**
     * With a visible reminder dialog, back only dismisses that dialog and clears the reference;
     * otherwise back leaves through exitActivity. Both paths consume the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment != null && currentFragment is ReminderDialogFragment) {
                val fragment = currentFragment as ReminderDialogFragment
                if (fragment.isShowing()) {
                    if (dialogFragment != null) {
                        dialogFragment!!.dismissWithAnimation()
                    }
                    dialogFragment = null
                    return true
                }
            }
            exitActivity()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The home button exits, and the item is still passed on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            exitActivity()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The keep-screen-on flag is set in onResume and cleared here, so it applies only while the
     * activity is in the foreground.
     */
    override fun onPause() {
        try {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        super.onPause()
    }

    override fun onResume() {
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        super.onResume()
    }

    /**
     * Saves every chain flag and a copy of the medals list before super, so restoreState can
     * rebuild the chain's position after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(StringDecoder.a("", ""), konfettiShown)
        outState.putBoolean(StringDecoder.a("", ""), fragmentShown)
        outState.putBoolean(StringDecoder.a("", ""), ratingShown)
        outState.putBoolean(StringDecoder.a("", ""), adShowing)
        outState.putBoolean(StringDecoder.a("", ""), hasPendingMedals)
        outState.putBoolean(StringDecoder.a("", ""), true)
        outState.putParcelableArrayList(StringDecoder.a("", ""), ArrayList<Medal>(medals))
        super.onSaveInstanceState(outState)
    }

    /**
     * Confetti plays here only when neither the notice dialog nor the reminder dialog was started;
     * otherwise those dialogs' dismissals trigger it.
     */
    override fun onStart() {
        super.onStart()
        if (!fragmentShown && !ratingShown) {
            showConfetti()
        }
    }

    /**
     * Returns true when the stored boolean is false or was never written, because it defaults to
     * false before being negated.
     */
    fun isRatingNotDone(context: Context): Boolean {
        return !AppPrefs.getBoolean3(context, StringDecoder.a("", ""), false)
    }

    private fun onBackClicked(view: View) {
        exitActivity()
    }

    /**
     * Stores the new ReminderDialogFragment on the activity so the back key can dismiss it, shows
     * it over android.R.id.content, and logs with the course/day label rule.
     */
    private fun showResultFragment(activity: ExerciseResultActivity) {
        val dialogFragment = ReminderDialogFragment()
        activity.dialogFragment = dialogFragment

        val fragmentManager = activity.supportFragmentManager
        dialogFragment.show(fragmentManager, android.R.id.content, StringDecoder.a("", ""), -1)

        if (CourseRecommender.isCourseWithDay(activity.exercise!!.courseId)) {
            EventLogger.logEvent(activity,StringDecoder.a("", ""), activity.exercise!!.courseId.toString() + "_" + activity.exercise!!.dayIndex)
        } else {
            EventLogger.logEvent(activity,StringDecoder.a("", ""), activity.exercise!!.courseId.toString())
        }
    }


    /**
     * Either schedules the reminder dialog, in which case medals wait for its onDismiss, or opens
     * MedalActivity straight away when medals are pending.
     */
    private fun showPendingDialogs() {
        if (isRatingNotDone(this)) {
            fragmentShown = true

            // Handler() binds to the calling thread's looper, so the dialog is shown by a later
            // message rather than inside the current call.
            Handler().post { showResultFragment(this@ExerciseResultActivity) }
            return
        }

        if (hasPendingMedals) {
            hasPendingMedals = false
            MedalActivity.startWithMedals(this, ArrayList<Medal>(medals))
        }
    }

    /**
     * Saved medals are added onto the existing list rather than replacing it; a null bundle leaves
     * every field at its default.
     */
    private fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            konfettiShown = savedInstanceState.getBoolean(StringDecoder.a("", ""))
            fragmentShown = savedInstanceState.getBoolean(StringDecoder.a("", ""))
            ratingShown = savedInstanceState.getBoolean(StringDecoder.a("", ""))
            adShowing = savedInstanceState.getBoolean(StringDecoder.a("", ""))
            hasPendingMedals = savedInstanceState.getBoolean(StringDecoder.a("", ""))
            skipReminderSetup = savedInstanceState.getBoolean(StringDecoder.a("", ""))

            savedInstanceState.getParcelableArrayList<Medal>(StringDecoder.a("", ""))?.let {
                medals.addAll(it)
            }
        }
    }
    /**
     * Logs under one event on a first launch; otherwise it logs under another event, and only when
     * the intro has been shown. The label is "courseId-dayIndex", for example "12-3".
     */
    private fun logCompletion() {
        val dayIndex = exercise!!.dayIndex
        val courseId = exercise!!.courseId

        if (AppState.getInstance().isFirstLaunch) {
            EventLogger.logEvent(this,StringDecoder.a("", ""), "$courseId-$dayIndex")
        } else {
            if (AppState.getInstance().hasShownIntro) {
                EventLogger.logEvent(this,StringDecoder.a("", ""), "$courseId-$dayIndex")
            }
        }
    }

    private fun goToIndex() {
        val intent = Intent(this, LWIndexActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * The first two source values and the third each log "subSource_end" and "courseId_end" under
     * their own events; a null subSource becomes "null_end" through string templates. Every other
     * source goes to the subSource matching below.
     */
    private fun logSourceEvent() {
        if (source == StringDecoder.a("", "")
            || source == StringDecoder.a("", "")
        ) {
            EventLogger.logEvent(this,StringDecoder.a("", ""), "${subSource}_end")
            EventLogger.logEvent(this,StringDecoder.a("", ""), "${exercise!!.courseId}_end")
        } else if (source == StringDecoder.a("", "")) {
            EventLogger.logEvent(this,StringDecoder.a("", ""), "${subSource}_end")
            EventLogger.logEvent(this,StringDecoder.a("", ""), "${exercise!!.courseId}_end")
        } else {
            if (subSource != null) {
                // Sub source is matched by hash code first, then by value
                val hashCode = subSource!!.hashCode()
                // A matching hash code alone is not enough, because different strings can share
                // one, so each branch also checks equality.
                if (hashCode != 49) {
                    if (hashCode != 1568) {
                        if (hashCode == 1569 && subSource == StringDecoder.a("", "")) {
                            EventLogger.logEvent(this,StringDecoder.a("", ""), StringDecoder.a("", ""))
                        }
                    } else if (subSource == StringDecoder.a("", "")) {
                        EventLogger.logEvent(this,StringDecoder.a("", ""), StringDecoder.a("", ""))
                    }
                } else if (subSource == StringDecoder.a("", "")) {
                    // Course ids 653, 654 and 655 each map to their own label, while 651, 652, 746
                    // and 747 share one; any other id maps to "" and logs nothing.
                    val courseId = exercise!!.courseId
                    val append = if (courseId == 653L) {
                        StringDecoder.a("", "")
                    } else if (courseId == 654L) {
                        StringDecoder.a("", "")
                    } else if (courseId == 655L) {
                        StringDecoder.a("", "")
                    } else if (courseId != 651L && courseId != 747L && courseId != 652L && courseId != 746L) {
                        ""
                    } else {
                        StringDecoder.a("", "")
                    }
                    if (!TextUtils.isEmpty(append)) {
                        EventLogger.logEvent(this,StringDecoder.a("", ""), "${append}_end")
                    }
                }
            }
            // Logged in this branch whether or not subSource matched, for example courseId 653
            // gives "653_end".
            EventLogger.logEvent(this,StringDecoder.a("", ""), "${exercise!!.courseId}_end")
        }
    }

    /**
     * Category 1 logs group eleven only, 7 logs group twelve only, 2 and 8 log both, and any other
     * value, including the -1 default, logs nothing.
     */
    private fun updateCategoryPrefs() {
        if (category == 1) {
            EventLogger2.logGroupEleven(StringDecoder.a("", ""))
        } else if (category == 2) {
            EventLogger2.logGroupEleven(StringDecoder.a("", ""))
            EventLogger2.logGroupTwelve(StringDecoder.a("", ""))
        } else if (category == 7) {
            EventLogger2.logGroupTwelve(StringDecoder.a("", ""))
        } else if (category == 8) {
            EventLogger2.logGroupEleven(StringDecoder.a("", ""))
            EventLogger2.logGroupTwelve(StringDecoder.a("", ""))
        }
    }


     /**
      * MedalManager adds this session's medals to the list using the calories; a non-empty list
      * marks medals as pending, and the manager's pendingMedal is cleared afterwards.
      */
     private fun showMedalIfAny() {
        val manager = MedalManager
        manager.updateMedalsAfterSession(this, calories.toFloat(), medals)
        hasPendingMedals = !medals.isEmpty()
        manager.pendingMedal = null
    }


     /**
      * The first part runs only while a setup counter (default 1) is at most 1 and the course is
      * 653, 654 or 655. Group six is logged for 653, and group seven when the plan id matches the
      * course: 653 with 0, 654 with 1, 655 with 2. A value of 2 is then stored.
      */
     fun scheduleNotifications() {
        if (!skipReminderSetup) {
            val setup1 = Prefs.getInt3(this, StringDecoder.a("", ""), 1)
            val courseId = exercise?.courseId
            if (setup1 <= 1 &&
                (courseId == 653L || courseId == 654L || courseId == 655L)) {

                if (courseId == 653L) {
                    EventLogger2.logGroupSix(StringDecoder.a("", ""))
                    if (UserPreferences.getPlanId(this) == 0) {
                        EventLogger2.logGroupSeven(StringDecoder.a("", ""))
                        EventLogger2.logGroupSeven(StringDecoder.a("", ""))
                    }
                } else if (courseId == 654L) {
                    val planId = UserPreferences.getPlanId(this)
                    if (planId == 1) {
                        EventLogger2.logGroupSeven(StringDecoder.a("", ""))
                        EventLogger2.logGroupSeven(StringDecoder.a("", ""))
                    }
                } else if (courseId == 655L) {
                    val planId = UserPreferences.getPlanId(this)
                    if (planId == 2) {
                        EventLogger2.logGroupSeven(StringDecoder.a("", ""))
                        EventLogger2.logGroupSeven(StringDecoder.a("", ""))
                    }
                }
            }

            Prefs.putInt2(this, StringDecoder.a("", ""), 2)
            // The stored value (default 0) chooses the branch for the three courses; any value
            // other than 0, 1 or 2 does nothing.
            val setUp2 = Prefs.getInt3(this, StringDecoder.a("", ""), 0)
            val courseId2 = exercise?.courseId
            if (courseId2 == 653L || courseId2 == 654L || courseId2 == 655L) {
                val setUp3 = Prefs.getInt3(this, StringDecoder.a("", ""), 1)
                val setUp4 = Prefs.getInt3(this, StringDecoder.a("", ""), 1)
                val setUp5 = Prefs.getInt3(this, StringDecoder.a("", ""), 1)

                // Each branch logs, logs extra when its own counter equals exactly 5, then
                // increments that counter. For example, branch 0 with the counter at 5 logs group
                // four twice and stores 6; the next time it logs once.
                if (setUp2 == 0) {
                    EventLogger2.logGroupFour(StringDecoder.a("", ""))
                    if (setUp3 == 5) {
                        EventLogger2.logGroupFour(StringDecoder.a("", ""))
                    }
                    Prefs.putInt2(this, StringDecoder.a("", ""), setUp3 + 1)
                    return
                }

                if (setUp2 == 1) {
                    EventLogger2.logGroupFive(StringDecoder.a("", ""))
                    EventLogger2.logGroupFive(StringDecoder.a("", ""))
                    if (setUp4 == 5) {
                        EventLogger2.logGroupFive(StringDecoder.a("", ""))
                        EventLogger2.logGroupFive(StringDecoder.a("", ""))
                    }
                    Prefs.putInt2(this, StringDecoder.a("", ""), setUp4 + 1)
                    return
                }

                if (setUp2 == 2) {
                    EventLogger2.logGroupFive(StringDecoder.a("", ""))
                    EventLogger2.logGroupFive(StringDecoder.a("", ""))
                    if (setUp5 == 5) {
                        EventLogger2.logGroupFive(StringDecoder.a("", ""))
                        EventLogger2.logGroupFive(StringDecoder.a("", ""))
                    }
                    Prefs.putInt2(this, StringDecoder.a("", ""), setUp5 + 1)
                }
            }
        }
    }
    companion object {
        @JvmField
        val PAGE_NAME = StringDecoder.a("", "")

    }
}
