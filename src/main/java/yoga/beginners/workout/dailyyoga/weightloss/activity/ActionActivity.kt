/*
 * Runs one guided workout session on top of a base player activity, which calls back into it to
 * build the WorkoutPlayer, the video page and the ready, action, rest and detail fragments.
 * initSession reads the workout and session from the launching intent, or from
 * PreviewWorkoutHolder when started from a plan, and only then lets the base class set up the
 * player, followed by music, audio readiness checks, a reload receiver and start analytics. Both
 * ways out, quitting through onQuitExerciseEvent and completing through openResults, end in
 * finish. finish writes a single TdWorkout record and awards medals after a quit. workout and
 * session must be non-null before the player reads them. A broadcast can replace workout and
 * rebuild the player at any time.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import app.action.ActionPlayer2 as ActionPlayer
import adgate.ActionAdGate
import analytics.EventLogger as EventTracker
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.ForwardingAppCompatDelegate
import app.calendar.Medal
import app.settings.Prefs
import audio.AudioCenter
import com.google.android.ui.CommonDoAction3DActivity
import com.google.android.utils.EditedWorkoutPlanSp
import com.google.gson.Gson
import com.google.gson.avo.ActionFrames
import exercise.model.ExerciseVo
import com.google.gson.avo.WorkoutVo
import create.CreateFirebaseHelper
import debug.DebugFlags
import logging.Logger as DebugLog
import app.music2.ErrorReporter as CrashLog
import events.PreviewFragEvent
import events.QuitExerciseEvent
import events.ReplaceFragEvent
import events.SwitchFragEvent
import exerciseprogress.ExerciseProgressFirebaseHelper
import app.player.dislike.VideoPreviewFragment as DetailFragment
import app.feedback.DoActionFragment as InfoFragment
import logging.Logger as PlayerLog
import app.feedback.ReadyFragment
import app.feedback.RestFragment
import fragments.VideoFragment
import fragmentutils.FragmentSwitcher
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutResumeUtils as HistoryUtils
import homeactfrozen.HomeActFrozenFirebaseHelper
import jvmplayer.JvmPlayerKey
import keepplayer.KeepPlayerKey
import loader.WorkoutLoader
import locale.LocaleHelper
import logging.Logger as AppLog
import main2english.Main2EnglishFirebaseHelper
import app.music2.MusicPreferences as MusicFiles
import music.MusicPrefs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import playercallback.WorkoutDataProvider
import app.challenge.BaseFragment as BaseDetailFragment
import playerreport.PlayerReportFirebaseHelper
import playerstate.WorkoutPlayer
import app.challenge.BaseActionFragment
import app.challenge.ActionViewBase as BaseReadyFragment
import app.challenge.BaseRestFragment
import preview.PreviewWorkoutHolder
import quit.QuitFirebaseHelper
import app.state.ExerciseUtils as ProgressStore
import records.RuntimeFlags
import app.state.TdWorkoutReporter as WorkoutStore
import events.RefreshEvent as WorkoutSavedEvent
import reminder.ExitPromptManager
import app.reminder.ReminderNotifier as SnoozeSchedule
import resume.ResumeFirebaseHelper
import sdk.PlayerSdk
import sdk.PlayerSdkState
import model.ActionData as WorkoutSession
import stats.AdCheck
import analytics.EventLogger as EventLog
import app.settings.AppPrefs as CounterPrefs
import app.settings.WorkoutProgressUtils as ProgressPrefs
import app.settings.AppPrefs as SettingsPrefs
import app.settings.DateUtils as TimeUtils
import app.common.StringDecoder as StringCipher
import sub6.Sub_6FirebaseHelper
import subscribefail.SubscribeFailRemindCoupon2T2FirebaseHelper
import audio.AudioSource as AudioHost
import tts.AudioRequest
import audio.AudioProvider as VoiceSource
import ttsload.AudioDownloader
import voice.VoiceManager
import workoutdata.WorkoutData
import workoutdata.getWorkoutOfDay
import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.base.AppLifecycle
import yoga.beginners.workout.dailyyoga.weightloss.data.AdConfig
import yoga.beginners.workout.dailyyoga.weightloss.data.MedalManager as MedalChecker
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender as PlanRepository
import yoga.beginners.workout.dailyyoga.weightloss.datasync.DataSyncManager as SyncManager
import yoga.beginners.workout.dailyyoga.weightloss.music.player.MusicPlayer
import yoga.beginners.workout.dailyyoga.weightloss.utils.TaskFactory as ActionPlayerFactory
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppAudioSettings
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutResumeUtils as DailyIntent
import yoga.beginners.workout.dailyyoga.weightloss.utils.EditReplaceWorkoutPlanSp
import yoga.beginners.workout.dailyyoga.weightloss.utils.FunnelTracker
import app.audio.AppConfig as LanguageUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.PauseAdState
import plan.PlanUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.PurchaseUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.TestGroups
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppThemeHolder
import yoga.beginners.workout.dailyyoga.weightloss.utils.WindowUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutResumeUtils
import yoga.beginners.workout.dailyyoga.weightloss.workout.vo.TdWorkout
import yoga.beginners.workout.dailyyoga.weightloss.utils.registerReceiverCompat

class ActionActivity : CommonDoAction3DActivity() {

    /**
     * The workout being played. The data provider below dereferences it with !!, so
     * readIntentExtras must set it before the player asks. It is replaced by a trimmed copy on
     * plan starts and by reloadWorkout.
     */
    private var workout: WorkoutVo? = null
    /**
     * Publicly readable, privately set. Many methods dereference it with !!, so it must be
     * non-null once readIntentExtras has returned true.
     */
    var session: WorkoutSession? = null
        private set
    /**
     * Guards reportWorkoutResult so a session is inserted at most once, even when finish runs
     * several times, as in openResults followed by a quit.
     */
    private var resultSaved = false
    /**
     * Kept across activity recreation through saveState and restoreState, and set back to true
     * once a preview finishes.
     */
    var isAutoPlay = true
    private var isFromPlan = false
    /**
     * Position in the preview workout's action list where a plan-started session begins. It is
     * used to slice that list and is passed to the pause page.
     */
    private var startIndex = 0
    /**
     * -1 means no start progress was supplied; any other value overrides the stored progress in
     * getStartProgress.
     */
    private var initialProgress = -1
    private var actionIdStrings: List<String> = ArrayList()
    /**
     * Filled by loadActionIds with the ids of the next day's actions, which tryShowAd hands to the
     * ad gate.
     */
    private var actionIdList: MutableList<Int> = ArrayList()
    /**
     * Set when the user quits, saved in the instance state and restored in initSession. finish
     * awards medals only while it is true.
     */
    private var medalPending = false
    private var refreshReceiver: RefreshReceiver? = null
    private var appCompatDelegate: AppCompatDelegate? = null
    /**
     * When true, the next onResume finishes the activity and clears the flag.
     */
    private var finishOnResume = false
    private var entrySource: String? = ""
    private var entryPage: String? = ""
    /**
     * -1 when the launcher gave no mode. playStartCue uses it to pick funnel events, and it is
     * forwarded to the results screen.
     */
    private var exerciseMode = -1

    /**
     * Forwards every broadcast matching its filter to reloadWorkout. attach must run before the
     * first broadcast, because activity is lateinit and reading it unset throws.
     */
    class RefreshReceiver : BroadcastReceiver() {
        lateinit var activity: ActionActivity

        fun attach(activity: ActionActivity) {
            this.activity = activity
        }

        override fun onReceive(context: Context, intent: Intent) {
            activity.reloadWorkout()
        }

    }

    /**
     * Stores the workout id and day from the intent, using -1 when either is absent, and returns a
     * player whose provider reads workout lazily. reloadWorkout calls this again to rebuild the
     * player after the workout changes.
     */
    override fun createWorkoutPlayer(): WorkoutPlayer {
        setWorkoutId(intent.getLongExtra(StringCipher.decode("", ""), -1L))
        setDay(intent.getIntExtra(StringCipher.decode("", ""), -1))
        ExerciseProgressFirebaseHelper.report(this)
        PlayerReportFirebaseHelper.report(this)
        return WorkoutPlayer.create(this, object : WorkoutDataProvider {
            override fun getWorkout(): WorkoutVo {
                return workout!!
            }

            // Start progress comes from the explicit intent value first. Otherwise, for plan ids
            // only, it comes from stored progress in slot 1000. A stored 45 resumes at 45, while
            // 100 or more means the day was finished and restarts at 0. A missing record or a
            // non-plan id also gives 0.
            override fun getStartProgress(): Int {
                if (initialProgress != -1) {
                    return initialProgress
                }

                // Only plans keep a stored progress to resume from
                val readAgain = PlanRepository.isYogaPlanId(session!!.getLinkedId())
                if (readAgain) {
                    val exerciseProgressVo =
                        ProgressStore.getExerciseProgress(
                            this@ActionActivity,
                            session!!.getLinkedId(), session!!.getDay(), 1000
                        )
                            ?: return 0
                    val progQuery = exerciseProgressVo.progress
                    return if (progQuery >= 100) {
                        0
                    } else progQuery
                }

                return 0
            }

        })
    }

    override fun createVideoFragment(): VideoFragment {
        return VideoFragment()
    }

    /**
     * actionFrames is not used. The task is built from the workout id alone, which is null while
     * workout is unset.
     */
    override fun createActionPlayer(actionFrames: ActionFrames): ActionPlayer {
        return ActionPlayerFactory.createTask(this, workout?.getWorkoutId())
    }

    /**
     * restoreState runs first so isAutoPlay is in place before anything else. If readIntentExtras
     * fails, the activity is already finishing and the base setup is skipped entirely, which keeps
     * later steps from reaching a null workout or session.
     */
    override fun initSession(savedInstanceState: Bundle?) {
        restoreState(savedInstanceState)
        if (!readIntentExtras()) {
            return
        }
        super.initSession(savedInstanceState)
        initMusic()
        // A fresh start prepares audio and saves the position. A recreated activity with a pending
        // medal means the user had already quit, so music is stopped instead.
        if (savedInstanceState == null) {
            prepareAudio()
        } else {
            medalPending = savedInstanceState.getBoolean(StringCipher.decode("", ""))
            if (medalPending) {
                MusicPlayer.getInstance().pause()
                MusicPlayer.getInstance().release()
            }
        }
        registerRefreshReceiver()
        playStartCue()
        trackWorkoutStart(StringCipher.decode("", ""))
        val startedEvent = StringCipher.decode("", "")
        EventTracker.log(this, startedEvent, TestGroups.current())
        EventLog.log(applicationContext, StringCipher.decode("", ""))
        // The counter starts at 1. Each of the first three starts logs a numbered event and
        // increments it. For example, a stored 2 logs lessons_started_2 and stores 3, and once the
        // value reaches 4 nothing more is logged.
        val startedTotal = CounterPrefs.getInt(this, StringCipher.decode("", ""), 1)
        if (startedTotal <= 3) {
            val lessonsEvent = "lessons_started_$startedTotal"
            EventTracker.log(this, lessonsEvent, TestGroups.current())
            EventLog.log(applicationContext, lessonsEvent)
            CounterPrefs.putInt(this, StringCipher.decode("", ""), startedTotal + 1)
        }
        // The 200 ms delay shows the debug toast after the screen has settled.
        if (DebugFlags.enabled) {
            Handler(Looper.getMainLooper()).postDelayed({ showAudioStateToast() }, 200L)
        }
    }

    override fun i0(): Boolean {
        return false
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Checks whether the day's audio pack is already downloaded, for a fixed voice source and host
     * in the current language. It stores the answer in the app audio settings, where
     * showAudioStateToast reads it. It needs workoutPlayer, so it must run after
     * super.initSession.
     */
    private fun prepareAudio() {
        val audioPack = WorkoutHelper.getAudioPack(workoutPlayer.workoutVo, getDay())
        if (audioPack != null) {
            val playlistItems = audioPack.getFiles()
            val config = AudioRequest()
            config.setVoiceSource(VoiceSource.AMAZON)
            config.setHost(AudioHost.AMAZON)
            config.setLanguage(LanguageUtils.getLanguage())
            val albumReady = AudioDownloader.isReady(this, config, playlistItems)
            (AudioCenter.getSettings() as AppAudioSettings).setBaseAudioReady(albumReady)
            EventTracker.log(this, StringCipher.decode("", ""), "isBaseAudioReady=$albumReady")
            AppLog.print("isBaseAudioReady=$albumReady")
        }
        VoiceManager.setLanguage(LanguageUtils.getLanguage())
        // Records the player's current index as the last position for this workout and day.
        saveWorkoutProgress()
    }

    /**
     * Maps exerciseMode to funnel events. Modes 1, 2, 7 and 8 log something; any other value,
     * including the default -1, logs nothing.
     */
    private fun playStartCue() {
        when (exerciseMode) {
            1 -> FunnelTracker.logLevel(StringCipher.decode("", ""))
            2 -> {
                FunnelTracker.logLevel(StringCipher.decode("", ""))
                FunnelTracker.logLevelDetail(StringCipher.decode("", ""))
            }
            7 -> {
                FunnelTracker.logLevelDetail(StringCipher.decode("", ""))
            }
            8 -> {
                FunnelTracker.logLevel(StringCipher.decode("", ""))
                FunnelTracker.logLevelDetail(StringCipher.decode("", ""))
            }
        }
    }

    /**
     * For workout ids 653, 654 and 655, it logs variant events chosen by the stored test type; a
     * type outside 0 to 2 logs nothing. The first-launch flag adds the start events for
     * workoutKey.
     */
    private fun trackWorkoutStart(workoutKey: String) {
        val isFirstLaunchUa = CounterPrefs.getBoolean(this, StringCipher.decode("", ""), false)
        val testType = CounterPrefs.getInt(this, StringCipher.decode("", ""), 0)
        val workoutId = workout?.getWorkoutId()
        if (workoutId == 653L
            || workoutId == 654L
            || workoutId == 655L
        ) {
            when (testType) {
                0 -> FunnelTracker.logVariant(StringCipher.decode("", ""))
                1 -> {
                    FunnelTracker.logVariantGroup(StringCipher.decode("", ""))
                    FunnelTracker.logVariantGroup(StringCipher.decode("", ""))
                }
                2 -> {
                    FunnelTracker.logVariantGroup(StringCipher.decode("", ""))
                    FunnelTracker.logVariantGroup(StringCipher.decode("", ""))
                }
            }
        }
        if (isFirstLaunchUa) {
            FunnelTracker.logStartOnce(workoutKey)
            FunnelTracker.logStart(workoutKey)
        }
        // This counter defaults to 1 and is set to 2 at the end, so the block below runs on the
        // first call only and every later call returns here.
        val startCount = CounterPrefs.getInt(this, StringCipher.decode("", ""), 1)
        if (startCount > 1) {
            return
        }
        val currentId = workout?.getWorkoutId()
        // Each of these ids logs paid-start events only when the purchase group matches it: 653
        // with 0, 654 with 1, 655 with 2. Id 653 also logs the first-workout event
        // unconditionally.
        if (currentId == 653L) {
            FunnelTracker.logFirstWorkout(StringCipher.decode("", ""))
            if (PurchaseUtils.getPurchaseGroup(this) == 0) {
                FunnelTracker.logPaidStart(StringCipher.decode("", ""))
                FunnelTracker.logPaidStart(StringCipher.decode("", ""))
            }
        } else if (currentId == 654L) {
            if (PurchaseUtils.getPurchaseGroup(this) == 1) {
                FunnelTracker.logPaidStart(StringCipher.decode("", ""))
                FunnelTracker.logPaidStart(StringCipher.decode("", ""))
            }
        } else if (currentId == 655L) {
            if (PurchaseUtils.getPurchaseGroup(this) == 2) {
                FunnelTracker.logPaidStart(StringCipher.decode("", ""))
                FunnelTracker.logPaidStart(StringCipher.decode("", ""))
            }
        }
        // Written even when the workout is none of the three ids, so the once-only block is used
        // up by whichever workout starts first.
        CounterPrefs.putInt(this, StringCipher.decode("", ""), 2)
    }

    /**
     * Returns true only when both a workout and a session were obtained. Every false return calls
     * finish first, so callers just stop.
     */
    private fun readIntentExtras(): Boolean {
        val intent = intent
        if (intent == null) {
            finish()
            return false
        }
        isFromPlan = intent.getBooleanExtra(StringCipher.decode("", ""), false)
        startIndex = intent.getIntExtra(StringCipher.decode("", ""), 0)
        // A plan start has no session extra, so a synthetic one is built: day 0, type 7, level 0,
        // started now.
        if (isFromPlan) {
            workout = PreviewWorkoutHolder.getWorkout()
            val newSession = WorkoutSession()
            newSession.setDay(0)
            newSession.setType(7)
            newSession.setLevel(0)
            newSession.setStartTime(System.currentTimeMillis())
            session = newSession

            // Keep only the actions from the start index onwards
            val current = workout
            if (current != null) {
                // Keeps the actions from startIndex to the end. For example, 10 actions with
                // startIndex 3 leaves actions 3 to 9, seven in all. startIndex must lie within
                // 0..size for subList. The frames and exercise maps are rebuilt to hold only those
                // ids, and each id must exist in the holder's maps because of the !! lookups.
                val newActionListVos = ArrayList(
                    current.getDataList().subList(
                        startIndex,
                        workout!!.getDataList().size
                    )
                )
                val newActionFramesMap = HashMap<Int, ActionFrames>()
                val newExerciseVoMap = HashMap<Int, ExerciseVo>()
                for (actionListVo in newActionListVos) {
                    newActionFramesMap[actionListVo.actionId] = PreviewWorkoutHolder.getWorkout()!!
                        .getActionFramesMap()[actionListVo.actionId]!!
                    newExerciseVoMap[actionListVo.actionId] = PreviewWorkoutHolder.getWorkout()!!
                        .getExerciseVoMap()[actionListVo.actionId]!!
                }
                workout = WorkoutVo(
                    current.getWorkoutId(),
                    newActionListVos,
                    newActionFramesMap,
                    newExerciseVoMap
                )
            }
        } else {
            // A normal start needs both the workout extra and the session extra; without either,
            // the activity closes.
            if (!intent.hasExtra(WORKOUT_EXTRA_KEY) || !intent.hasExtra(
                    StringCipher.decode("", "")
                )
            ) {
                finish()
                return false
            }
            val workoutValue = intent.getSerializableExtra(WORKOUT_EXTRA_KEY)
            // An extra of the wrong type becomes null here, and the combined null check below then
            // finishes the activity.
            workout = if (workoutValue is WorkoutVo) workoutValue else null
            val sessionValue = getIntent().getSerializableExtra(StringCipher.decode("", ""))
            session = if (sessionValue is WorkoutSession) sessionValue else null
        }
        entrySource = intent.getStringExtra(StringCipher.decode("", ""))
        entryPage = intent.getStringExtra(StringCipher.decode("", ""))
        exerciseMode = intent.getIntExtra(StringCipher.decode("", ""), -1)
        // This also covers the plan path when PreviewWorkoutHolder had no workout.
        if (workout == null || session == null) {
            finish()
            return false
        }
        // Read only after validation, so a rejected intent never sets it.
        initialProgress = getIntent().getIntExtra(StringCipher.decode("", ""), -1)
        CrashLog.getInstance()
            .log(
                this,
                "Workout:" + session!!.getLinkedId() + "_" + session!!.getDay()
            )
        return true
    }

    fun refreshSystemBars() {
        WindowUtils.refreshBars(this)
    }

    override fun createActionFragment(): BaseActionFragment {
        return InfoFragment()
    }

    override fun createReadyFragment(): BaseReadyFragment {
        return ReadyFragment()
    }

    override fun createRestFragment(): BaseRestFragment {
        return RestFragment()
    }

    override fun createDetailFragment(): BaseDetailFragment {
        return DetailFragment()
    }

    /**
     * Wraps the base context so resources resolve in the app's chosen locale.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    /**
     * Wraps the base delegate once and caches it, so every call returns the same forwarding
     * instance.
     */
    override fun getDelegate(): AppCompatDelegate {
        var delegate = appCompatDelegate
        if (delegate == null) {
            delegate = ForwardingAppCompatDelegate(super.getDelegate())
            appCompatDelegate = delegate
        }
        return delegate
    }

    /**
     * Only replaces the stored intent. Nothing in this method re-reads the extras.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun isSoundEnabled(): Boolean {
        return Prefs.isSoundEnabled(this)
    }

    /**
     * The result is recorded before super.finish, while workoutPlayer still holds the session's
     * data. Medals are awarded only after a quit has set medalPending.
     */
    override fun finish() {
        reportWorkoutResult()
        if (medalPending) {
            awardMedals()
        }
        super.finish()
        overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right)
    }

    /**
     * Updates medals from the session's calories into a list. If any were earned, it opens the
     * medal screen with a copy of the list and clears the pending medal.
     */
    private fun awardMedals() {
        val medals = ArrayList<Medal>()
        MedalChecker.updateMedalsAfterSession(this, workoutPlayer.getCalories().toFloat(), medals, true)
        if (medals.isNotEmpty()) {
            MedalActivity.startWithMedals(this, ArrayList(medals))
            MedalChecker.pendingMedal = null
        }
    }

    /**
     * Returns early while the player or its action list is absent, and at most one record is
     * written because of resultSaved. Durations are seconds times 1000, so 90 s becomes 90000 ms.
     * Stored progress comes from slot 1000 under the converted course id and defaults to 0.0.
     */
    private fun reportWorkoutResult() {
        Sub_6FirebaseHelper.report(this)
        ExerciseProgressFirebaseHelper.report(this)
        val player = workoutPlayer
        if (player == null || player.actionList == null) {
            return
        }
        if (resultSaved) {
            return
        }
        resultSaved = true
        val time = TimeUtils.startOfDay(System.currentTimeMillis())
        val date = TimeUtils.now()
        val seconds = workoutPlayer.getDurationSeconds() * 1000L
        val exerciseTime = workoutPlayer.getExerciseSeconds() * 1000L
        val medalKcal = workoutPlayer.getCalories()
        // Unlike getStartProgress, this reads progress under the id returned by toNewCourseId
        // rather than the raw linked id.
        val linkedId = PlanRepository.toNewCourseId(session!!.getLinkedId())
        val exerciseProgressVo = ProgressStore.getExerciseProgress(this, linkedId, session!!.getDay(), 1000)
        val progQuery = exerciseProgressVo?.progress?.toDouble() ?: 0.0
        // The session level is what goes into the TdWorkout workoutId position.
        val workoutId = session!!.getLevel()
        val dayId = session!!.getDay()
        val workoutTdWorkout = TdWorkout(
            time, date, seconds, exerciseTime, linkedId, workoutId, dayId, 0, 0,
            workoutPlayer.currentIndex(), workoutPlayer.actionList.size, exercisesDone, medalKcal, progQuery
        )
        WorkoutStore.insert(this, workoutTdWorkout)
        // Posted after the insert so subscribers see the new record.
        EventBus.getDefault()
            .post(WorkoutSavedEvent())
    }

    /**
     * Every quit marks the exercise as left, arms medals and stops music. The snooze branch
     * schedules a reminder, and the exit branch saves resume data and makes sure the index screen
     * is running. Both branches end in finish, which records the result.
     */
    override fun onQuitExerciseEvent(event: QuitExerciseEvent) {
        AppLifecycle.setLeftExercise(true)
        medalPending = true
        MusicPlayer.getInstance().pause()
        MusicPlayer.getInstance().release()
        QuitFirebaseHelper.report(this)
        SubscribeFailRemindCoupon2T2FirebaseHelper.report(this)
        val day = session!!.getDay()
        val linkedId = session!!.getLinkedId()
        if (event.isSnooze) {
            try {
                // Resume markers are keyed by "linkedId-day", for example "12-3".
                WorkoutResumeUtils.saveSnoozed(
                    this,
                    "$linkedId-$day"
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Progress is passed as a whole percent using integer division: index 3 of 12 actions
            // gives 25.
            SnoozeSchedule(this).scheduleExerciseLater(
                linkedId, session!!.getDay(),
                workoutPlayer.currentIndex() * 100 / workoutPlayer.actionList.size
            )
            Toast.makeText(
                this,
                getString(R.string.snooze_reminder), Toast.LENGTH_LONG
            ).show()
            // Execution still continues below to the ad check and finish after going back.
            onBackPressed()
        } else {
            try {
                WorkoutResumeUtils.saveExited(
                    this,
                    "$linkedId-$day"
                )
                if (!PlanRepository.isYogaPlanId(linkedId)) {
                    // Stores the next action to resume for non-plan ids: quitting on index 4
                    // stores 5.
                    HistoryUtils.saveLastIndex(this, session!!.getLinkedId(), workoutPlayer.currentIndex() + 1)
                }
                DailyIntent.saveProgress(
                    this,
                    "$linkedId-$day", workoutPlayer.currentIndex()
                )
                logDayProgress()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (!LWIndexActivity.isActive) {
                val indexIntent = Intent(this, LWIndexActivity::class.java)
                indexIntent.putExtra(StringCipher.decode("", ""), false)
                startActivity(indexIntent)
            }
            SyncManager.startSync(this)
        }

        // Only when at least one action has passed and the stored time is less than one day old by
        // daysBetween. It then resets the pause-ad count, stamps the current time and shows the
        // exit prompt. With the default 0L, the gap is far more than a day and nothing is shown.
        if (workoutPlayer.currentIndex() > 0) {
            val lastEnterTdPauseAdTime =
                SettingsPrefs.getLong(this, StringCipher.decode("", ""), 0L)
            val exitAdPoorModeInterval =
                TimeUtils.daysBetween(lastEnterTdPauseAdTime!!, System.currentTimeMillis())
            if (exitAdPoorModeInterval < 1) {
                PauseAdState.setCount(0)
                SettingsPrefs.putLong(
                    this,
                    StringCipher.decode("", ""), System.currentTimeMillis()
                )
                ExitPromptManager.getInstance()
                    .show(this, true)
            }
        }

        MusicPlayer.getInstance().pause()
        finish()
    }

    /**
     * Window, inset and bar setup and the theme come before super.onCreate so the views created
     * there pick them up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        WindowUtils.prepareWindow(this)
        WindowUtils.prepareInsets(this)
        WindowUtils.prepareBars(this)
        AppLog.withTag(StringCipher.decode("", "")).debug(StringCipher.decode("", ""))
        setTheme(AppThemeHolder.getOrCreate(this).getThemeResId())
        super.onCreate(savedInstanceState)
        // On Android 10 and below, the window is allowed to extend under the system bars.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }
        // Resets the shared preview flag so a new session starts with no info page showing.
        RuntimeFlags.getInstance().infoShown = false
        CreateFirebaseHelper.report(this)
        HomeActFrozenFirebaseHelper.report(this)
    }

    override fun onPause() {
        super.onPause()
        AppLog.print(StringCipher.decode("", ""))
        RuntimeFlags.getInstance().isForeground = false
    }

    /**
     * On the video page, playing music is paused and flagged so onSwitchFragEvent can resume it
     * later. On any other page, the flag is cleared and music is restored unless an ad is showing.
     * Screen-on is applied before super.onResume.
     */
    override fun onResume() {
        Main2EnglishFirebaseHelper.report(this)
        ResumeFirebaseHelper.report(this)
        AppLog.print(StringCipher.decode("", ""))
        if (currentPage is VideoFragment) {
            if (MusicPlayer.getInstance().isPlaying()) {
                RuntimeFlags.getInstance().musicPausedByVideo = true
                MusicPlayer.getInstance().pause()
            }
        } else {
            RuntimeFlags.getInstance().musicPausedByVideo = false
            if (!AppLifecycle.isAdShowing()) {
                MusicPlayer.getInstance().restorePlayback()
            }
        }
        isFirstResume = true

        initPlayerSdk()

        keepScreenOn()
        super.onResume()
        RuntimeFlags.getInstance().isForeground = true
        // The flag is cleared after finish so a later resume does not finish again.
        if (finishOnResume) {
            finish()
            finishOnResume = false
        }
    }

    /**
     * Returns false when ad mode is 0, the next day's actions are already unlocked, or the config
     * says not to show an ad. Otherwise it returns true, and it prepares the ad gate only when an
     * ad is ready. saveProgress ignores the result.
     */
    private fun tryShowAd(): Boolean {
        loadActionIds()
        val adMode = AdConfig.getAdMode(this)
        var result = false
        if (adMode != 0 && !ActionAdGate.isUnlocked(
                this, actionIdList, AdConfig.getUnitId(this), AdConfig.getPlanType(getWorkoutId())
            )
        ) {
            if (!AdConfig.shouldShowAd(this)) {
                return false
            }
            val adReady = AdCheck.isReady(this)
            result = true
            if (!adReady) {
                return true
            }
            ActionAdGate.prepare(actionIdList, AdConfig.getUnitId(this), AdConfig.getPlanType(getWorkoutId()), null)
        }
        return result
    }

    /**
     * For daily plans, it targets the next day while that stays below 30, otherwise day 0. It
     * moves one further when the target day has no actions: day 4 targets 5, or 6 if 5 is empty,
     * and day 29 falls back to 0. Other workouts use day 0. Any exception leaves the string list
     * empty.
     */
    private fun loadActionIds(): List<String> {
        try {
            var day = 0
            if (PlanUtils.isDailyPlan(getWorkoutId())) {
                val nextDay = getDay() + 1
                if (nextDay < 30) {
                    day = nextDay
                }
                // Skip a rest day
                if (WorkoutData.getInstance().getPlanDays(this, getWorkoutId())[day].dayList.isEmpty()) {
                    day++
                }
            }
            val vo = WorkoutData.getInstance().getWorkoutOfDay(getWorkoutId(), day)
            val list = ArrayList<String>()
            actionIdList.clear()
            if (vo == null) {
                return list
            }
            for (actionListVo in vo.getDataList()) {
                if (actionListVo != null) {
                    list.add(actionListVo.actionId.toString())
                    actionIdList.add(actionListVo.actionId)
                }
            }
            actionIdStrings = list
            return list
        } catch (e: Exception) {
            e.printStackTrace()
            actionIdStrings = ArrayList()
            return ArrayList()
        }
    }

    /**
     * Always stores result progress. When the day is not finished, it saves the position. When it
     * is finished, it runs the ad check for the next day.
     */
    override fun saveProgress(nextDay: Boolean) {
        saveResultProgress(nextDay)
        if (!nextDay) {
            saveWorkoutProgress()
            return
        }
        tryShowAd()
    }

    /**
     * The preference defaults to true. When it is off, only the keep-screen-on bit is cleared from
     * the window flags and every other flag is kept.
     */
    private fun keepScreenOn() {
        val isKeepScreenOn =
            SettingsPrefs.getBoolean(this, StringCipher.decode("", ""), true)
        if (isKeepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            val attributes = window.attributes
            attributes.flags = attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv()
            window.attributes = attributes
        }
    }

    /**
     * Shows a debug toast and log reporting the audio readiness flag that prepareAudio stored.
     */
    private fun showAudioStateToast() {
        if ((AudioCenter.getSettings() as AppAudioSettings).isBaseAudioReady()) {
            AppLog.withTag(StringCipher.decode("", "")).info(StringCipher.decode("", ""))
            Toast.makeText(this, StringCipher.decode("", ""), Toast.LENGTH_LONG).show()
            return
        }
        AppLog.withTag(StringCipher.decode("", "")).info(StringCipher.decode("", ""))
        Toast.makeText(this, StringCipher.decode("", ""), Toast.LENGTH_LONG).show()
    }

    /**
     * Audio is released on stop except while the video page is current.
     */
    override fun onStop() {
        super.onStop()
        if (currentPage != videoPage) {
            AudioCenter.release(this, "", true, null, false)
        }
    }

    /**
     * The receiver is unregistered once and nulled, so a later call cannot unregister it twice.
     */
    override fun onDestroy() {
        AppLog.withTag(StringCipher.decode("", "")).debug(StringCipher.decode("", ""))
        val receiver = refreshReceiver
        if (receiver != null) {
            unregisterReceiver(receiver)
            refreshReceiver = null
        }
        super.onDestroy()
    }

    /**
     * When a preview is not done, it shows the current action and marks info as shown. It then
     * swaps straight to a new action fragment and returns without calling the base handler. A
     * finished preview turns autoplay back on and falls through to the base switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("RestrictedApi")
    override fun onSwitchFragEvent(fragEvent: SwitchFragEvent) {
        if (fragEvent is PreviewFragEvent) {
            if (!fragEvent.isDone) {
                showNextOrCurrent(false, false)
                RuntimeFlags.getInstance().infoShown = true
                val destFragment = createActionFragment()
                FragmentSwitcher.switchFragment(
                    supportFragmentManager,
                    currentPage,
                    destFragment,
                    true
                )
                currentPage = destFragment
                return
            } else {
                isAutoPlay = true
                RuntimeFlags.getInstance().infoShown = false
            }
        }
        super.onSwitchFragEvent(fragEvent)
        // Entering the video page pauses playing music and flags it. Leaving it resumes music only
        // if the video was what paused it.
        if (currentPage is VideoFragment) {
            if (MusicPlayer.getInstance().isPlaying()) {
                RuntimeFlags.getInstance().musicPausedByVideo = true
                MusicPlayer.getInstance().pause()
            }
        } else {
            if (RuntimeFlags.getInstance().musicPausedByVideo) {
                RuntimeFlags.getInstance().musicPausedByVideo = false
                MusicPlayer.getInstance().restorePlayback()
            }
        }
        if (fragEvent is ReplaceFragEvent) {
            val list = workoutPlayer.alternativeActions[workoutPlayer.currentAction.actionId]
        }
    }

    /**
     * Registers at most once per activity. The receiver is attached before registration so its
     * lateinit field is set by the first broadcast.
     */
    private fun registerRefreshReceiver() {
        if (refreshReceiver == null) {
            val receiver = RefreshReceiver()
            refreshReceiver = receiver
            receiver.attach(this)
            val filter = IntentFilter(StringCipher.decode("", ""))
            registerReceiverCompat(receiver, filter)
        }
    }

    /**
     * Uses the edited action list for this workout and day if there is one, converting legacy ids
     * first. Otherwise it uses the day's standard loader. Both loaders are non-null asserted.
     */
    private fun reloadWorkout() {
        val day = session!!.getDay()
        val workoutId = workout!!.getWorkoutId()
        val eids = EditedWorkoutPlanSp(workoutId, day).getPlanActions()
        val callBack: WorkoutLoader
        callBack = if (eids.isEmpty()) {
            WorkoutData.getInstance()
                .dayWorkoutLoader(this, workoutId, day)!!
        } else {
            ActionIdSwitcher.fromLegacyActionIds(eids)
            WorkoutData.getInstance()
                .editedWorkoutLoader(this, workoutId, eids)!!
        }
        callBack.load(object : WorkoutData.Callback {
            override fun onSuccess(vo: WorkoutVo) {
                // A Gson round trip gives a separate copy of the loaded workout. If serialising
                // fails, the loaded object itself is kept.
                var result = vo
                if (vo.getDataList() != null) {
                    try {
                        val strCloud = Gson().toJson(vo)
                        result = Gson().fromJson(
                            strCloud,
                            WorkoutVo::class.java
                        )
                    } catch (e: Exception) {
                    }
                    workout = result
                    // Replacements are applied only to unedited plans, because an edited list
                    // already holds the user's chosen actions.
                    if (eids.isEmpty()) {
                        EditReplaceWorkoutPlanSp.applyReplacements(workout!!)
                    }
                    // The player is rebuilt and prepared so it reads the new workout through
                    // createWorkoutPlayer's provider.
                    workoutPlayer = createWorkoutPlayer()
                    workoutPlayer.prepare()
                }
            }

            override fun onError(msg: String) {
                Toast.makeText(
                    this@ActionActivity,
                    StringCipher.decode("", ""),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        })
    }

    /**
     * Starts the saved track only when music is enabled, app music is chosen, it is not
     * user-paused, nothing is already playing, the app is in the foreground and no ad is showing.
     */
    private fun initMusic() {
        if (MusicPrefs.isMusicEnabled() && MusicPrefs.isPlayAppMusic() && !MusicPrefs.isMusicPaused()) {
            if (!MusicPlayer.getInstance().isPlaying()) {
                if (!AppLifecycle.isInBackground() && !AppLifecycle.isAdShowing()) {
                    MusicPlayer.getInstance().playSavedTrack(this)
                }
            }
        }
        val id = MusicPrefs.getSelectedSongId()
        DebugLog.print(
            "selectedSongId=" + id + ",enableMusic=" + MusicPrefs.isMusicEnabled() + ",isPlayAppMusic=" + MusicPrefs.isPlayAppMusic() + ",isMusicPause=" + MusicPrefs.isMusicPaused() + ",isok=" + MusicFiles.isMusicDownloaded(
                this,
                id
            )
        )
    }

    /**
     * Initialises the player SDK with a locale-wrapped application context and that context's
     * language tag. SDK events are forwarded to the event tracker.
     */
    private fun initPlayerSdk() {
        KeepPlayerKey.report(this)
        JvmPlayerKey.report(this)
        val settings = LocaleHelper.wrap(applicationContext)
        PlayerSdk.getInstance()
            .init(
                settings,
                LocaleHelper.settingsOf(settings).languageTag(), null
            ) { eventName, value ->
                logSdkEvent(
                    this@ActionActivity,
                    eventName,
                    value
                )
            }
    }

    /**
     * After the base shows the next or current step, the SDK state is set to 1 when the SDK is
     * enabled.
     */
    override fun showNextOrCurrent(showNext: Boolean, animate: Boolean) {
        super.showNextOrCurrent(showNext, animate)
        val list = workoutPlayer.alternativeActions[workoutPlayer.currentAction.actionId]
        if (PlayerSdk.isEnabled()) {
            PlayerSdkState.update(1)
        }
    }

    /**
     * medalPending is saved here so initSession can stop music after recreation when the user had
     * already quit.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        saveState(outState)
        outState.putBoolean(StringCipher.decode("", ""), medalPending)
        super.onSaveInstanceState(outState)
    }

    /**
     * The progress-log flag takes precedence over the plan-log flag. The label uses a 1-based
     * action number: linked id 12, day 3 and index 4 give "12-3_5".
     */
    private fun logDayProgress() {
        val day = session!!.getDay()
        val linkedId = session!!.getLinkedId()
        if (RuntimeFlags.getInstance().progressLogEnabled) {
            EventTracker.log(
                this,
                StringCipher.decode("", ""),
                linkedId.toString() + "-" + day + "_" + (workoutPlayer.currentIndex() + 1)
            )
        } else if (RuntimeFlags.getInstance().planLogEnabled) {
            EventTracker.log(
                this,
                StringCipher.decode("", ""),
                linkedId.toString() + "-" + day + "_" + (workoutPlayer.currentIndex() + 1)
            )
        }
    }

    private fun logSdkEvent(activity: Context, event: String, param: String) {
        EventTracker.log(activity, event, param)
    }

    /**
     * With no saved state, isAutoPlay keeps its default of true.
     */
    private fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            return
        }
        isAutoPlay = savedInstanceState.getBoolean(StringCipher.decode("", ""))
    }

    private fun saveState(outState: Bundle) {
        outState.putBoolean(StringCipher.decode("", ""), isAutoPlay)
    }

    /**
     * Falls back to day 0 when there is no session.
     */
    private fun saveWorkoutProgress() {
        val workoutId = workoutPlayer.workoutVo.getWorkoutId()
        WorkoutHelper.saveLastPosition(
            this, workoutId, session?.getDay() ?: 0,
            workoutPlayer.currentIndex()
        )
    }

    /**
     * Runs only when hasProgress is true. For plan ids, it stores the current day under a key
     * built from the plan's index and a percent in slot 1000. Finishing the day stores 100;
     * otherwise index 6 of 8 actions stores 75. An empty action list stores nothing.
     */
    private fun saveResultProgress(nextDay: Boolean) {
        HomeActFrozenFirebaseHelper.report(this)
        Main2EnglishFirebaseHelper.report(this)
        if (hasProgress()) {
            SettingsPrefs.putLong(
                this,
                StringCipher.decode("", ""),
                System.currentTimeMillis()
            )
            if (PlanRepository.isYogaPlanId(session!!.getLinkedId())) {
                val progressKey = ProgressPrefs.buildKeyForIndex(this, PlanRepository.getPlanIndexForId(session!!.getLinkedId()))
                SettingsPrefs.putInt(this, progressKey, session!!.getDay())
                val dayId = session!!.getDay()
                val linkedId = session!!.getLinkedId()
                val actions = workoutPlayer.actionList
                if (actions != null && actions.size > 0 && workoutPlayer.currentIndex() <= workoutPlayer.actionList.size) {
                    val size = workoutPlayer.actionList.size
                    ProgressPrefs.saveProgress(
                        this, linkedId, dayId, 1000,
                        if (!nextDay) workoutPlayer.currentIndex() * 100 / size else 100
                    )
                }
            }
        }
    }

    /**
     * These page callbacks need no extra work in this activity.
     */
    override fun onReadyShown() {
    }

    override fun onActionShown() {
    }

    override fun onRestShown() {
    }

    override fun onLastActionDone() {
    }

    override fun O(): Boolean {
        return true
    }

    /**
     * finish runs first so the result is recorded while the player still holds its data. The
     * results screen then receives the session, entry source, entry page, mode and calories.
     */
    override fun openResults() {
        AppLifecycle.setLeftExercise(true)
        MusicPlayer.getInstance().pause()
        MusicPlayer.getInstance().release()
        finish()
        val resultIntent = Intent(this, ExerciseResultActivity::class.java)
        resultIntent.putExtra(StringCipher.decode("", ""), session)
        resultIntent.putExtra(StringCipher.decode("", ""), entrySource)
        resultIntent.putExtra(StringCipher.decode("", ""), entryPage)
        resultIntent.putExtra(StringCipher.decode("", ""), exerciseMode)
        resultIntent.putExtra(StringCipher.decode("", ""), workoutPlayer.getCalories())
        startActivity(resultIntent)
    }

    /**
     * Plan sessions pass startIndex and no workout. Other sessions pass the player's workout. Both
     * pass request code 110 and whether the current page is the action fragment. Any exception is
     * printed and no pause page is opened.
     */
    override fun openPausePage() {
        try {
            PlayerLog.log(StringCipher.decode("", ""))
            if (isFromPlan) {
                PauseActivity.startFromPlaylist(
                    currentPage!!, session?.getDay() ?: 0, workoutPlayer.currentStep().position, workoutPlayer.currentIndex(),
                    startIndex, workoutPlayer.currentAction, currentPage is InfoFragment, 110
                )
                return
            }
            PauseActivity.start(
                currentPage!!, session?.getDay() ?: 0, workoutPlayer.workoutVo, workoutPlayer.currentStep().position,
                workoutPlayer.currentIndex(), workoutPlayer.currentAction, currentPage is InfoFragment, 110
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Kotlin's toString on null gives "null" when workout is unset.
     */
    override fun getWorkoutTitle(): String {
        return workout?.getWorkoutId().toString()
    }

    /**
     * WORKOUT_EXTRA_KEY is shared by start and readIntentExtras. isFirstResume is static, so it is
     * shared by every instance.
     */
    companion object ActionLauncher {
        private val WORKOUT_EXTRA_KEY = StringCipher.decode("", "")
        private var isFirstResume = true

        fun setFirstResume(firstResume: Boolean) {
            isFirstResume = firstResume
        }

        /**
         * Clears the left-exercise flag before launching and sends -1 as the id when workout is
         * null.
         */
        fun start(
            activity: Activity, workout: WorkoutVo?, session: WorkoutSession?, startIndex: Int,
            entrySource: String?, entryPage: String?, exerciseMode: Int
        ) {
            AppLifecycle.setLeftExercise(false)
            val intent = Intent(activity, ActionActivity::class.java)
            intent.putExtra(StringCipher.decode("", ""), workout)
            intent.putExtra(
                StringCipher.decode("", ""),
                workout?.getWorkoutId() ?: -1L
            )
            intent.putExtra(StringCipher.decode("", ""), startIndex)
            intent.putExtra(StringCipher.decode("", ""), session)
            intent.putExtra(StringCipher.decode("", ""), entrySource)
            intent.putExtra(StringCipher.decode("", ""), entryPage)
            intent.putExtra(StringCipher.decode("", ""), exerciseMode)
            activity.startActivity(intent)
            activity.overridePendingTransition(
                R.anim.slide_right_in,
                R.anim.slide_left_out
            )
        }

        /**
         * Sends only the plan flag and the start index. The workout is read from
         * PreviewWorkoutHolder, which must already hold it, or the activity finishes right away.
         */
        fun startFromPlan(activity: Activity, startIndex: Int = 0) {
            val intent = Intent(activity, ActionActivity::class.java)
            intent.putExtra(StringCipher.decode("", ""), true)
            intent.putExtra(StringCipher.decode("", ""), startIndex)
            activity.startActivity(intent)
        }
    }
}
