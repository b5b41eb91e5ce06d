/*
 * Assembles a debug settings list in which each entry is either a switch bound to a stored flag or
 * a text entry that opens a dialog, opens a screen or starts a job. Switch entries mostly share
 * one pattern: fetch the live item from the container by its id, flip it, persist the new state,
 * then hand the item back through updateItem so the row redraws. The video download path is a
 * chain of callbacks: loadWorkoutIdsAndProcess loads the workouts one by one through
 * processWorkoutIds, loadCompleteIds gathers their action ids off the main thread, and
 * downloadWorkoutsRecursive fetches each video in turn before closing the progress dialog and
 * opening a player screen. The remote-delete entry goes through runSyncWithToasts and
 * syncWorkouts, and on success it wipes local data with clearAllData. Several entries do nothing
 * until setContentView has supplied the host view.
 */
package app.debug

import yoga.beginners.workout.dailyyoga.weightloss.views.ThemedAlertDialogBuilder as AlertBuilder
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.lg.sync.SyncStatus
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.AppContextHolder
import billing.client.BillingClientManager
import app.action.ActionPlayer2
import app.iap.BillingListener
import billing.error.BillingError
import cache.PlayerFactory
import cache.WorkoutCache
import com.google.android.ui.widget.setting.view.ContainerView
import com.google.gson.avo.WorkoutVo
import app.common.StringDecoder
import app.common.LiveActionPlayer as WorkoutActionPlayer
import app.bmi.DebugDialogs
import app.bmi.RecommendEasierPlanDialog
import dialogs.TtsSpeedDialog
import app.download.FBLiveactionDownloadHelper as LiveactionDownloadHelper
import app.listener.ShareListener
import app.url.DownloadParam
import attribution.FeatureFlags
import app.state.TdWorkoutReporter
import app.iap.IapManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger
import app.login.LoginPreferences
import app.login.isSignedIn
import yoga.beginners.workout.dailyyoga.weightloss.utils.NetworkUtils
import plan.PlanSource
import plan.LevelPlanSource
import plan.PlanUtils
import app.billing.BillingPriceHelper
import app.reminder.ReminderNotifier
import requests.WorkoutRequest
import setting.ListItem
import menu.ContainerHost as SettingsContainer
import settingitem.SettingsBuilder
import settingitem.SwitchItemBuilder
import settingitem.TextItemBuilder
import app.settings.AppPrefs
import app.settings.PlayServicesChecker
import app.settings.Prefs
import app.settings.WorkoutProgressUtils
import sync.SyncException
import sync.SyncManager
import app.toast.MessageBanner
import kotlinx.coroutines.Dispatchers
import yoga.beginners.workout.dailyyoga.weightloss.data.PlanVariantSelector
import workout.WorkoutManager
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.ActionActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.DebugAdActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.MedalActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.TestActionListActivity
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.data.MedalManager
import yoga.beginners.workout.dailyyoga.weightloss.guide.guidea.GuidePartActivity
import yoga.beginners.workout.dailyyoga.weightloss.iap.PayActivity
import yoga.beginners.workout.dailyyoga.weightloss.iap.RetainPayActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppSettings
import yoga.beginners.workout.dailyyoga.weightloss.utils.CustomPlanPrefs
import yoga.beginners.workout.dailyyoga.weightloss.utils.EapInfoUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.LogHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.NetworkUtils as NetworkStateUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.ProgressPref
import yoga.beginners.workout.dailyyoga.weightloss.utils.WeightPreferences
import yoga.beginners.workout.dailyyoga.weightloss.workout.vo.TdWorkout
import java.util.ArrayList

/**
 * 调试菜单管理类
 *
 * 构建调试菜单的所有菜单项，并处理各菜单项的点击事件。
 */
class DebugMenu(private val activity: Activity, private val builder: SettingsContainer) {
    // ==================== 成员变量 ====================
    private val container: ContainerView = builder.containerView // 容器视图，用于管理调试菜单项
    /**
     * Many handlers cast this to Activity, so those entries only work when the container was
     * created with an Activity context.
     */
    private val context: Context = container.context // 上下文，用于访问资源和应用设置
    /**
     * Stays null until setContentView is called; the toast, banner, plan dialog, guide and
     * pay-page entries check it and do nothing while it is null.
     */
    private var contentView: ViewGroup? = null // 根视图，包含所有调试菜单
    /**
     * Holds only the most recent remote-delete coroutine; syncWorkouts cancels it before launching
     * a new one.
     */
    private var syncJob: Job? = null // 用户数据同步任务
    /**
     * Created by loadWorkoutIdsAndProcess and dismissed when downloadWorkoutsRecursive reaches the
     * end of its list; the safe call tolerates a run that never created one.
     */
    private var progressDialog: ProgressDialog? = null // 进度对话框
    /**
     * A local list of the same name inside loadWorkoutIdsAndProcess shadows this field there.
     */
    private val idList: List<Int> = listOf(451, 452, 480, 481, 482, 483, 484) // 特殊工作ID列表

    /**
     * Inserts count synthetic workout records, one per day going back from now; for i = 35 the
     * record starts 35 days ago, lasts 14 minutes plus 5 minutes of preparation and reports 135
     * calories.
     */
    private fun addSampleWorkouts(context: Context, count: Int) {
        // Indexed with i % 9 below, so this list needs at least nine entries or the loop throws
        // IndexOutOfBoundsException on the first short index.
        val exerciseTypes = CourseRecommender.getAllWorkoutIds()
        val now = System.currentTimeMillis()
        for (i in 0 until count) {
            // i % 31 runs 0..30, so durations cycle through 10..40 minutes, expressed in
            // milliseconds.
            val duration = (10 + (i % 31)) * 60_000L
            // Preparation cycles through 2..5 minutes (i % 4 is 0..3).
            val prepare = (2 + (i % 4)) * 60_000L
            // 86_400_000 ms is one day; i is widened to Long by the multiplication, so 1000 days
            // back does not overflow.
            val timestamp = now - i * 86_400_000L
            val exType = exerciseTypes[i % 9]
            // plan cycles 0..2 and featured cycles 0..29.
            val plan = i % 3
            val featured = i % 30
            // Both ids cycle through 8..15; the same actionType value is passed twice to the
            // constructor.
            val workoutId = 8 + (i % 8)
            val actionType = 8 + (i % 8)
            // Calories cycle through 100..399 in steps of one per record.
            val cal = 100.0 + (i % 300)
            val workout = TdWorkout(
                timestamp,
                timestamp + duration + prepare,
                duration,
                prepare,
                exType,
                plan,
                featured,
                0,
                0,
                workoutId,
                actionType,
                actionType,
                cal,
                100.0
            )
            // Each record is inserted separately; when called from buildInsertWorkoutsItem this
            // runs on the Default dispatcher, off the main thread.
            TdWorkoutReporter.insert(context, workout)
        }
    }

    /**
     * Starts unchecked when the stored flag is absent; the click reads the current state from the
     * row rather than from a captured variable, so repeated clicks stay in step with what is
     * shown.
     */
    private fun buildIapExamineItem(): ListItem {
        val isIapExamine = Prefs.getBoolean(context, StringDecoder.decode("", ""), false)
        return SwitchItemBuilder(R.id.debug_iap_examine)
            .setTitleRes(R.string.is_iap_examine)
            .setChecked(isIapExamine)
            .setClickListener {
                // The cast relies on the row with this id having been built as a SwitchItemBuilder
                // by this method.
                val switch = container.findItem(R.id.debug_iap_examine) as SwitchItemBuilder
                switch.checked = !switch.checked
                Prefs.putBoolean(context, StringDecoder.decode("", ""), switch.checked)
                container.updateItem(R.id.debug_iap_examine, switch)
            }
    }

    /**
     * Besides storing the new state, the click writes its opposite to AppPrefs under a second key,
     * so turning the switch on stores true in Prefs and false in AppPrefs.
     */
    private fun buildShowDiscountItem(): ListItem {
        val isShowDiscount = Prefs.getBoolean(context, StringDecoder.decode("", ""), false)
        return SwitchItemBuilder(R.id.debug_show_discount)
            .setTitleRes(R.string.is_show_discount)
            .setChecked(isShowDiscount)
            .setClickListener {
                val switch = container.findItem(R.id.debug_show_discount) as SwitchItemBuilder
                switch.checked = !switch.checked
                Prefs.putBoolean(context, StringDecoder.decode("", ""), switch.checked)
                AppPrefs.setBoolean(context, StringDecoder.decode("", ""), !switch.checked)
                container.updateItem(R.id.debug_show_discount, switch)
            }
    }

    private fun buildIapRetainShortTimeItem(): ListItem {
        // Unlike most switches here this one defaults to checked when nothing is stored.
        val isIapRetainShortTime = Prefs.getBoolean(context, StringDecoder.decode("", ""), true)
        return SwitchItemBuilder(R.id.debug_iap_retain_short_time)
            .setTitleRes(R.string.iap_retain_short_time)
            .setChecked(isIapRetainShortTime)
            .setClickListener {
                val switch = container.findItem(R.id.debug_iap_retain_short_time) as SwitchItemBuilder
                switch.checked = !switch.checked
                Prefs.putBoolean(context, StringDecoder.decode("", ""), switch.checked)
                container.updateItem(R.id.debug_iap_retain_short_time, switch)
            }
    }

    /**
     * Added twice to the menu, once with ignore false and once with true; ignore picks the title
     * and, at the end of the download run, whether the test action list opens or ActionActivity
     * starts.
     */
    private fun buildDebugAllVideoItem(ignore: Boolean): ListItem {
        val text = if (ignore) StringDecoder.decode("", "") else StringDecoder.decode("", "")
        return TextItemBuilder(R.id.debug_all_video)
            .setTitle(text)
            .setClickListener {
                // Uses the container's context for loading, while the progress dialog and the
                // final screen launch use activity and context respectively.
                loadWorkoutIdsAndProcess(context, ignore)
            }
    }

    /**
     * The click goes through checkPurchaseAvailability, which checks the network and the billing
     * state before any purchase flow starts.
     */
    private fun buildSubFreeTrialItem(): ListItem {
        val text = StringDecoder.decode("", "")
        return TextItemBuilder(R.id.sub_free_trial)
            .setTitle(text)
            .setClickListener { checkPurchaseAvailability(activity) }
    }

    /**
     * The click computes the new state as the opposite of value, the flag read when this row was
     * built, then stores it in AppSettings.hasSeenIntro.
     */
    private fun buildPremiumItem(): ListItem {
        val value = AppSettings.hasSeenIntro
        return SwitchItemBuilder(R.id.debug_premium)
            .setTitleRes(R.string.debug_premium)
            .setChecked(value)
            .setClickListener {
                val switch = container.findItem(R.id.debug_premium) as SwitchItemBuilder
                val isPremium = !value
                switch.checked = isPremium
                AppSettings.hasSeenIntro = isPremium
                // Publishing the stored value to the subscription LiveData lets its observers
                // react at once; setValue needs the main thread, which click listeners run on.
                val subscribed = BillingPriceHelper.getSubscribedLiveData()
                subscribed.setValue(AppSettings.hasSeenIntro)
                container.updateItem(R.id.debug_premium, switch)
            }
    }

    /**
     * The click delegates to clearPurchases, which clears purchases through the billing manager.
     */
    private fun buildClearPurchaseItem(): ListItem {
        val text = StringDecoder.decode("", "")
        return TextItemBuilder(R.id.clear_purchase)
            .setTitle(text)
            .setClickListener { clearPurchases() }
    }

    /**
     * Any exception from the billing manager is printed and swallowed, and the empty callback
     * ignores the result, so the menu gives no feedback either way.
     */
    private fun clearPurchases() {
        try {
            BillingClientManager.getInstance().clearPurchases(AppContextHolder.getContext()) { }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts the reminder notification immediately through ReminderNotifier, with true passed as
     * its only argument.
     */
    private fun buildShowReminderItem(): ListItem {
        val text = StringDecoder.decode("", "")
        return TextItemBuilder(R.id.debug_show_reminder)
            .setTitle(text)
            .setClickListener { ReminderNotifier(context).showReminderNotification(true) }
    }

    /**
     * value is a var captured by the click lambda, so each click flips this local copy and then
     * persists it; it is not reread from AppPrefs.
     */
    private fun buildDebugModeItem(): ListItem {
        var value = AppPrefs.isDebugEnabled(context)
        return SwitchItemBuilder(R.id.debug_mode)
            .setTitleRes(R.string.debug_mode)
            .setChecked(value)
            .setClickListener {
                value = !value
                val isDebug = value
                AppPrefs.setDebugEnabled(context, isDebug)
                // Only enabling touches the reminder delays; turning debug mode off leaves
                // whatever delays are currently set.
                if (isDebug) {
                    // 2 * 60_000 = 120_000 ms, so both reminder delays become two minutes.
                    ReminderNotifier.reminderDelayMs = 2 * 60_000
                    ReminderNotifier.laterDelayMs = 2 * 60_000
                }
                val switch = container.findItem(R.id.debug_mode) as SwitchItemBuilder
                switch.checked = isDebug
                container.updateItem(R.id.debug_mode, switch)
            }
    }

    /**
     * The click only writes false to an AppPrefs key and does not show anything itself.
     */
    private fun buildShowUpdateDialogItem(): ListItem {
        return TextItemBuilder(R.id.show_update_dialog)
            .setTitle(StringDecoder.decode("", ""))
            .setClickListener {
                AppPrefs.setBoolean(context, StringDecoder.decode("", ""), false)
            }
    }

    /**
     * This entry and buildChangePlanTypeItem share the id change_plan_type and open the same guide
     * jump dialog; neither handler looks its row up by id.
     */
    private fun buildChangePlanTypeListItem(): ListItem {
        return TextItemBuilder(R.id.change_plan_type)
            .setTitle(StringDecoder.decode("", ""))
            .setClickListener {
                DebugDialogs.showGuideJumpDialog(context as Activity)
            }
    }

    private fun buildChangePlanTypeItem(): ListItem {
        return TextItemBuilder(R.id.change_plan_type)
            .setTitle(StringDecoder.decode("", ""))
            .setClickListener {
                DebugDialogs.showGuideJumpDialog(context as Activity)
            }
    }

    /**
     * Opens the plan feedback dialog on the container's context, which must be an Activity.
     */
    private fun buildPlanFeedbackStyleItem(): ListItem {
        return TextItemBuilder(R.id.plan_feedback_style)
            .setTitle(StringDecoder.decode("", ""))
            .setClickListener {
                DebugDialogs.showPlanFeedbackDialog(context as Activity)
            }
    }

    /**
     * Opens RecommendEasierPlanDialog with true as its second argument; buildShowDialogHardItem
     * passes false instead.
     */
    private fun buildShowDialogEasyItem(): ListItem {
        val text = StringDecoder.decode("", "")
        return TextItemBuilder(R.id.debug_show_dialog_easy)
            .setTitle(text)
            .setClickListener {
                // Without a host view set via setContentView the click is ignored.
                if (contentView != null) {
                    RecommendEasierPlanDialog.create(activity, true, null).show()
                }
            }
    }

    private fun buildShowDialogHardItem(): ListItem {
        val text = StringDecoder.decode("", "")
        return TextItemBuilder(R.id.debug_show_dialog_hard)
            .setTitle(text)
            .setClickListener {
                if (contentView != null) {
                    RecommendEasierPlanDialog.create(activity, false, null).show()
                }
            }
    }

    /**
     * The title is chosen from the global FeatureFlags.exerciseTestMode flag when the row is
     * built, so it reflects the flag's state at that moment.
     */
    private fun buildExerciseTestModeItem(): ListItem {
        val text = if (FeatureFlags.exerciseTestMode) {
            StringDecoder.decode("", "")
        } else {
            StringDecoder.decode("", "")
        }
        return TextItemBuilder(R.id.debug_exercise_test_mode)
            .setTitle(text)
            .setClickListener {
                // The flag is flipped before the title is recomputed, so the new title shows the
                // state that is now in effect.
                FeatureFlags.exerciseTestMode = !FeatureFlags.exerciseTestMode
                val textBuilder = container.findItem(R.id.debug_exercise_test_mode) as TextItemBuilder
                textBuilder.title = if (FeatureFlags.exerciseTestMode) {
                    StringDecoder.decode("", "")
                } else {
                    StringDecoder.decode("", "")
                }
                container.updateItem(R.id.debug_exercise_test_mode, textBuilder)
            }
    }

    /**
     * Shows a dialog for the full screen ad setting; the entered time is saved when the dialog is dismissed.
     */
    private fun showFullAdDialog() {
        val title = StringDecoder.decode("", "")
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setIcon(R.mipmap.ic_launcher)
        dialogBuilder.setTitle(title)
        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_fullads_show, null)
        // The list only gets a vertical LinearLayoutManager here; nothing in this method fills it.
        val rvList = view.findViewById<RecyclerView>(R.id.rv_fullads)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        rvList.layoutManager = layoutManager
        val etText = view.findViewById<EditText>(R.id.et_time)
        // -1 marks an unset value; only positive numbers are written into the field, so 0 or a
        // negative stored value leaves it empty.
        val showValue = AppPrefs.getInt(context, StringDecoder.decode("", ""), -1)
        if (showValue > 0) {
            etText.setText("" + showValue)
        }
        dialogBuilder.setView(view)
        val dialog = dialogBuilder.create()
        dialog.setOnDismissListener {
            val str = etText.text.toString()
            // An empty field stores -1 again, which matches the unset marker read above.
            if (TextUtils.isEmpty(str)) {
                AppPrefs.setInt(context, StringDecoder.decode("", ""), -1)
            } else {
                AppPrefs.setInt(
                    context,
                    StringDecoder.decode("", ""),
                    Integer.valueOf(str)
                )
            }
        }
        dialog.show()
    }

    /**
     * Loads workouts strictly one at a time: each success or failure callback calls back into this
     * method with index + 1, so the next load starts only after the previous one answers.
     */
    private fun processWorkoutIds(
        context: Context,
        workoutIds: List<Long>,
        index: Int,
        playedVideosList: MutableList<WorkoutVo>,
        ignore: Boolean
    ) {

        // With ids [a, b, c] where b fails, the list reaching loadCompleteIds is [a, c]; an empty
        // id list goes straight to loadCompleteIds with an empty list.
        if (index >= workoutIds.size) {
            loadCompleteIds(context, playedVideosList, ignore)
            return
        }

        val workoutId = workoutIds[index]

        // Video workouts go straight to the video endpoint; other ids try the regular or local
        // loader first and fall back to the video endpoint inside downloadOrLoadWorkout.
        if (CourseRecommender.isVideoWorkout(workoutId)) {
            fetchWorkoutVideo(context, workoutId, object : WorkoutManager.WorkoutCallback {
                override fun onSuccess(workout: WorkoutVo) {
                    playedVideosList.add(workout)
                    processWorkoutIds(context, workoutIds, index + 1, playedVideosList, ignore)
                }

                // A failed id is dropped and the chain moves on, so one failure does not stop the
                // remaining loads.
                override fun onFailure(error: String?) {
                    processWorkoutIds(context, workoutIds, index + 1, playedVideosList, ignore)
                }
            })
        } else {
            downloadOrLoadWorkout(context, workoutId, object : WorkoutManager.WorkoutCallback {

                override fun onSuccess(workout: WorkoutVo) {
                    playedVideosList.add(workout)
                    processWorkoutIds(context, workoutIds, index + 1, playedVideosList, ignore)
                }

                override fun onFailure(error: String?) {
                    processWorkoutIds(context, workoutIds, index + 1, playedVideosList, ignore)
                }
            })
        }
    }

    /**
     * The regular request is built first and used only when the id is not among the local workout
     * ids; otherwise the local loader is used instead.
     */
    private fun downloadOrLoadWorkout(context: Context, workoutId: Long, callback: WorkoutManager.WorkoutCallback) {
        val req: WorkoutRequest = WorkoutManager.getInstance().loadWorkout(context, workoutId)
        val request: WorkoutRequest = if (CourseRecommender.getLocalWorkoutIds().contains(workoutId)) {
            WorkoutManager.getInstance().loadLocalWorkout(context, workoutId)
        } else {
            req
        }
        // The wrapper forwards success unchanged; on failure the caller's callback receives the
        // video endpoint's result instead of this error.
        request.load(object : WorkoutManager.WorkoutCallback {
            override fun onSuccess(workout: WorkoutVo) {
                callback.onSuccess(workout)
            }

            override fun onFailure(error: String?) {
                // 加载失败时改用视频课程接口
                fetchWorkoutVideo(context, workoutId, callback)
            }
        })
    }

    /**
     * Passes the caller's callback straight through, so the caller sees the video load's own
     * success or failure.
     */
    private fun fetchWorkoutVideo(context: Context, workoutId: Long, callback: WorkoutManager.WorkoutCallback) {
        val request = WorkoutManager.getInstance().loadVideoWorkout(context, workoutId, 0)
        request.load(callback)
    }

    /**
     * Returns immediately when dlAddr is null; otherwise starts the sequential download at index 0
     * with empty success and failure logs.
     */
    private fun downloadWorkoutSet(
        set: Set<Int>,
        dlAddr: DownloadParam?,
        ignore: Boolean
    ) {
        if (dlAddr == null) return
        val failSB = StringBuilder()
        val successSB = StringBuilder()
        // The set comes from mutableSetOf in loadCompleteIds, which keeps insertion order, so ids
        // download in the order they first appear across the loaded workouts.
        downloadWorkoutsRecursive(set.toList(), 0, failSB, successSB, dlAddr, ignore)
    }

    /**
     * Loads every workout id from the CourseRecommender and processes them one by one.
     */
    private fun processAllWorkouts(context: Context) {

        val workoutIds = mutableListOf<Long>()

        workoutIds.addAll(CourseRecommender.getAllWorkoutIds())

        processWorkoutIds(context, workoutIds, 0, mutableListOf(), false)
    }

    /**
     * Shows a progress dialog, maps each id to its replacement when one exists, then starts the
     * sequential load; with ids [1, 2, 3] and replacements {2 to 20} the list becomes [1, 20, 3].
     */
    private fun loadWorkoutIdsAndProcess(context: Context, ignore: Boolean) {
        // load原始的id，已经更换其他源的id，需要的
        progressDialog = ProgressDialog(activity).apply {
            setMessage(StringDecoder.decode("", ""))
            // Because the dialog cannot be cancelled, it closes only through the dismiss at the
            // end of downloadWorkoutsRecursive.
            setCancelable(false)
            show()
        }

        val workoutIds = mutableListOf<Long>()

        val idList: List<Long> = CourseRecommender.getAllWorkoutIds().toList()
        // Only the key set is taken here; the replacement values are read again inside the loop.
        val customList: Set<Long> = CourseRecommender.getReplacedWorkoutIds().keys
        for (id in idList) {
            if (customList.contains(id)) {
                // A replaced id whose lookup yields null is dropped instead of falling back to the
                // original id.
                CourseRecommender.getReplacedWorkoutIds()[id]?.let { workoutIds.add(it) }
            } else {
                workoutIds.add(id)
            }
        }

        Log.e(StringDecoder.decode("", ""), "workoutIds = $workoutIds")

        processWorkoutIds(context, workoutIds, 0, mutableListOf(), ignore)
    }

    /**
     * Collecting the ids runs on the IO dispatcher; the download step is posted back to the UI
     * thread because it shows and dismisses dialogs and starts activities.
     */
    private fun loadCompleteIds(context: Context, playedVideosList: List<WorkoutVo>, ignore: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            // 收集所有课程中的动作id，再逐个下载视频
            val actionIds = mutableSetOf<Int>()
            for (workout in playedVideosList) {
                // A workout with a null dataList adds no ids rather than failing.
                workout.dataList?.forEach { actionIds.add(it.actionId) }
            }
            // Read on the IO thread; a null result makes downloadWorkoutSet return without
            // downloading.
            val dlAddr = PlanVariantSelector.primaryPlan
            activity.runOnUiThread { downloadWorkoutSet(actionIds, dlAddr, ignore) }
        }
    }

    /**
     * Downloads action videos one at a time, advancing only from the previous item's callback,
     * while recording finished ids in successSB and failed ones in failSB.
     */
    private fun downloadWorkoutsRecursive(
        workoutIds: List<Int>,
        index: Int,
        failSB: StringBuilder,
        successSB: StringBuilder,
        dlAddr: DownloadParam,
        ignore: Boolean
    ) {
        // Reached once every id has been handled, or immediately for an empty list.
        if (index >= workoutIds.size) {
            // 全部下载完成
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            Log.e(StringDecoder.decode("", ""), "下载成功的有：$successSB")
            Log.e(StringDecoder.decode("", ""), "下载失败的有：$failSB")
            progressDialog?.dismiss()
            // With ignore set, a factory that builds WorkoutActionPlayer with the fixed id 1304 is
            // installed before TestActionListActivity opens.
            if (ignore) {
                WorkoutCache.setPlayerFactory(object : PlayerFactory {
                    override fun create(): ActionPlayer2 = WorkoutActionPlayer(context, 1304L)
                })
                val intent = Intent(context, TestActionListActivity::class.java)
                context.startActivity(intent)
                return
            }
            // Without ignore, ActionActivity starts only if some player factory was installed
            // earlier; otherwise the run just ends.
            if (WorkoutCache.getPlayerFactory() != null) {
                ActionActivity.startFromPlan(context as Activity)
            }
            return
        }

        val playId = workoutIds[index]

        // Checks this single id, wrapped in a one-element list, against the same download
        // parameters used to fetch it.
        val isDownloaded = LiveactionDownloadHelper.areVideosDownloaded(AppContextHolder.getContext(), listOf(playId), false, dlAddr)

        // An id already on disk counts as a success and moves on synchronously, without any
        // network call.
        if (isDownloaded) {
            Log.e(StringDecoder.decode("", ""), "" + playId + "已经下载成功")
            successSB.append(playId)
            successSB.append(StringDecoder.decode("", ""))
            downloadWorkoutsRecursive(workoutIds, index + 1, failSB, successSB, dlAddr, ignore)
            return
        }

        Log.e(StringDecoder.decode("", ""), "" + playId)
        LiveactionDownloadHelper.downloadVideo(
            playId,
            false,
            dlAddr,
            object : ShareListener {
                // This callback is the success signal for the download, so the id is logged as
                // successful before advancing.
                override fun onLinkOpened(fileUrl: String, notificationLink: String) {
                    successSB.append(workoutIds[index]).append(StringDecoder.decode("", ""))
                    downloadWorkoutsRecursive(workoutIds, index + 1, failSB, successSB, dlAddr, ignore)
                }

                // The failure callback also advances, so one failed video does not stop the
                // remaining downloads.
                override fun onShareError(changedFileUrl: String, title: String, content: String?) {
                    failSB.append(workoutIds[index]).append(StringDecoder.decode("", ""))
                    downloadWorkoutsRecursive(workoutIds, index + 1, failSB, successSB, dlAddr, ignore)
                }
            })
    }


    /**
     * Builds the item that shows the guide type dialog.
     */
    private fun buildChangeGuideTypeItem(): ListItem {
        return TextItemBuilder(R.id.change_guide_type)
            .setTitle(StringDecoder.decode("", ""))
            .setClickListener {
                DebugDialogs.showGuideTypeDialog(context as Activity)
            }
    }


    private fun buildFreeTrailItem(): ListItem {
        // Defaults to checked when nothing is stored, like the retain short time switch.
        val hasTrail = Prefs.getBoolean(context, StringDecoder.decode("", ""), true)
        return SwitchItemBuilder(R.id.debug_free_trail)
            .setTitleRes(R.string.has_free_trail)
            .setChecked(hasTrail)
            .setClickListener {
                val switch = container.findItem(R.id.debug_free_trail) as SwitchItemBuilder
                switch.checked = !switch.checked
                Prefs.putBoolean(context, StringDecoder.decode("", ""), switch.checked)
                container.updateItem(R.id.debug_free_trail, switch)
            }
    }

    /**
     * The click reads AppSettings.soundOn afresh, so the new state follows the stored flag even if
     * something else changed it after the row was built.
     */
    private fun buildShowGdprItem(): ListItem {
        val value = AppSettings.soundOn
        return SwitchItemBuilder(R.id.show_gdpr)
            .setTitleRes(R.string.show_gdpr)
            .setChecked(value)
            .setClickListener {
                val enabled = AppSettings.soundOn
                val switch = container.findItem(R.id.show_gdpr) as SwitchItemBuilder
                switch.checked = !enabled
                AppSettings.soundOn = !enabled
                container.updateItem(R.id.show_gdpr, switch)
            }
    }

    private fun buildHideNavigationItem(): ListItem {
        // Same pattern as buildShowGdprItem, applied to AppSettings.hasRated.
        val value = AppSettings.hasRated
        return SwitchItemBuilder(R.id.hide_navigation)
            .setTitleRes(R.string.hide_navigation)
            .setChecked(value)
            .setClickListener {
                val enabled = AppSettings.hasRated
                val switch = container.findItem(R.id.hide_navigation) as SwitchItemBuilder
                switch.checked = !enabled
                AppSettings.hasRated = !enabled
                container.updateItem(R.id.hide_navigation, switch)
            }
    }

    private fun buildCompleteAllDaysItem(): ListItem {
        val text = StringDecoder.decode("", "")

        return TextItemBuilder(R.id.debug_complete_all_days)
            .setTitle(text)
            .setClickListener { completeAllDays(context) }
    }

    /**
     * Marks every day of the current level plan as completed by saving the same two fixed values
     * for each day index.
     */
    private fun completeAllDays(context: Context) {
        // The saved progress index is clamped with coerceAtLeast(0), so a stored -1 builds the
        // plan for index 0.
        val planSource: PlanSource = LevelPlanSource(WorkoutProgressUtils.getSavedProgressIndex(context).coerceAtLeast(0), context)
        val size = planSource.getDays().size
        val planId = PlanUtils.getPlanId(context, planSource.getPlanType())
        // A plan with zero days writes nothing.
        for (day in 0 until size) {
            WorkoutProgressUtils.saveProgress(context, planId, day, 1000, 100)
        }
    }

    private fun buildCnSimCardItem(): ListItem {
        // Defaults to unchecked; the click flips the row and stores its new state under the same
        // key it reads here.
        val value = Prefs.getBoolean(context, StringDecoder.decode("", ""), false)
        return SwitchItemBuilder(R.id.debug_cn_sim_card)
            .setTitleRes(R.string.is_cn_sim_card)
            .setChecked(value)
            .setClickListener {
                val switch = container.findItem(R.id.debug_cn_sim_card) as SwitchItemBuilder
                switch.checked = !switch.checked
                Prefs.putBoolean(context, StringDecoder.decode("", ""), switch.checked)
                container.updateItem(R.id.debug_cn_sim_card, switch)
            }
    }

    private fun buildAllExerciseItem(): ListItem {
        // The click runs processAllWorkouts, which loads every workout id without a progress
        // dialog.
        val text = StringDecoder.decode("", "")
        return TextItemBuilder(R.id.debug_all_exercise)
            .setTitle(text)
            .setClickListener { processAllWorkouts(context) }
    }


    /**
     * The click stores the opposite of value, the flag read when this row was built, rather than
     * rereading AppPrefs.
     */
    private fun buildOpenUsaIdItem(): ListItem {
        val value = AppPrefs.getBoolean(context, StringDecoder.decode("", ""), false)
        return SwitchItemBuilder(R.id.debug_open_usa_id)
            .setTitleRes(R.string.debug_usa_debug_id)
            .setChecked(value)
            .setClickListener {
                val switch = container.findItem(R.id.debug_open_usa_id) as SwitchItemBuilder
                switch.checked = !value
                AppPrefs.setBoolean(context, StringDecoder.decode("", ""), !value)
                container.updateItem(R.id.debug_open_usa_id, switch)
            }
    }

    /**
     * Same pattern as buildOpenUsaIdItem: the new state is the opposite of the value captured at
     * build time.
     */
    private fun buildOpenLookIdItem(): ListItem {
        val value = AppPrefs.getBoolean(context, StringDecoder.decode("", ""), false)
        return SwitchItemBuilder(R.id.debug_open_look_id)
            .setTitleRes(R.string.debug_open_look_action_id)
            .setChecked(value)
            .setClickListener {
                val switch = container.findItem(R.id.debug_open_look_id) as SwitchItemBuilder
                switch.checked = !value
                AppPrefs.setBoolean(context, StringDecoder.decode("", ""), !value)
                container.updateItem(R.id.debug_open_look_id, switch)
            }
    }

    /**
     * new is a var captured by the lambda and flipped on each click, so it tracks the state this
     * row has written through Prefs.setRated.
     */
    private fun buildTestNewItem(): ListItem {
        var new = Prefs.isRated(context)
        return SwitchItemBuilder(R.id.test_new)
            .setTitleRes(R.string.test_new_tag)
            .setChecked(new)
            .setClickListener {
                new = !new
                Prefs.setRated(context, new)
                val switch = container.findItem(R.id.test_new) as SwitchItemBuilder
                switch.checked = new
                container.updateItem(R.id.test_new, switch)
            }
    }

    private fun buildMedalCaloriesItem(): ListItem {
        // The initial state is read with the application context from AppContextHolder, while
        // writes use the container's context.
        var new = Prefs.isSoundEnabled(AppContextHolder.getContext())
        return SwitchItemBuilder(R.id.debug_medal_calories)
            .setTitleRes(R.string.debug_medal_calories)
            .setChecked(new)
            .setClickListener {
                new = !new
                Prefs.setSoundEnabled(context, new)
                val switch = container.findItem(R.id.debug_medal_calories) as SwitchItemBuilder
                switch.checked = new
                container.updateItem(R.id.debug_medal_calories, switch)
            }
    }

    private fun buildUserGuideItem(): ListItem {
        val value = AppPrefs.getBoolean(context, StringDecoder.decode("", ""), false)
        return SwitchItemBuilder(R.id.debug_user_guide)
            .setTitleRes(R.string.debug_user_guide)
            .setChecked(value)
            .setClickListener {
                // The stored flag is reread on every click, so the switch follows AppPrefs rather
                // than a value captured at build time.
                val new = AppPrefs.getBoolean(context, StringDecoder.decode("", ""), false)
                val switch = container.findItem(R.id.debug_user_guide) as SwitchItemBuilder
                switch.checked = !new
                AppPrefs.setBoolean(context, StringDecoder.decode("", ""), !new)
                container.updateItem(R.id.debug_user_guide, switch)
            }
    }

    /**
     * Builds the item that shows the medal status dialog.
     */
    private fun buildChangeMedalStatusItem(): ListItem {
        return TextItemBuilder(R.id.change_medal_status)
            .setTitle(StringDecoder.decode("", ""))
            .setClickListener {
                DebugDialogs.showMedalDialog(context as Activity)
            }
    }

    /**
     * Builds a menu item for showing multiple medals.
     * When clicked, it opens the MedalActivity with a list of medals.
     */
    private fun buildShowMultiMedalsItem(): ListItem {
        return TextItemBuilder(R.id.show_multi_medals)
            .setTitle(StringDecoder.decode("", ""))
            .setClickListener {
                // The medal list is copied into a java.util.ArrayList before being passed to
                // MedalActivity.start.
                MedalActivity.start(
                    activity,
                    ArrayList(MedalManager.getDisplayMedals(context))
                )
            }
    }

    private fun buildSaveToGalleryFailToastItem(): ListItem {
        return TextItemBuilder(R.id.show_save_to_gallery_fail_toast)
            .setTitleRes(R.string.show_save_to_gallery_fail_toast)
            .setClickListener {
                // The toast shows only after a host view has been set.
                if (contentView != null) {
                    Toast.makeText(context, context.getString(R.string.save_failed), Toast.LENGTH_SHORT).show()
                }
            }
    }

    private fun buildShowGuidePart4Item(): ListItem {
        return TextItemBuilder(R.id.show_guide_part_4)
            .setTitleRes(R.string.show_guide_part_4)
            .setClickListener {
                if (contentView != null) {
                    // The fixed value 123 is passed to GuidePartActivity.start together with the
                    // formatted part name and the assessment title.
                    val name: String = activity.getString(R.string.part_x, StringDecoder.decode("", ""))
                    val part = activity.getString(R.string.fitness_assessment)
                    GuidePartActivity.start(activity, name, part, 123)
                }

            }
    }

    private fun buildSkipPurchaseItem(): ListItem {
        val debug = AppSettings.notificationsOn
        return SwitchItemBuilder(R.id.debug_skip_purchase)
            .setTitleRes(R.string.debug_skip_purchase)
            .setChecked(debug)
            .setClickListener {
                // The new state is derived from AppSettings.notificationsOn as read at click time.
                val debugOn = AppSettings.notificationsOn
                val switch = container.findItem(R.id.debug_skip_purchase) as SwitchItemBuilder
                switch.checked = !debugOn
                AppSettings.notificationsOn = !AppSettings.notificationsOn
                container.updateItem(R.id.debug_skip_purchase, switch)
            }
    }

    /**
     * This method builds a menu item for showing the in-app purchase page.
     * When clicked, it shows the in-app purchase page.
     */
    private fun buildShowIapPageItem(): ListItem {
        return TextItemBuilder(R.id.show_iap_page)
            .setTitleRes(R.string.show_iap_page)
            .setClickListener {
                // The retain flag is cleared even when contentView is null and the pay page does
                // not open.
                RetainPayActivity.setShowRetain(false)
                if (contentView != null) {
                    // The pay page opens with -1L as its second argument.
                    PayActivity.launch(context, -1L)
                }
            }
    }

    /**
     * This method builds a menu item for changing the in-app purchase style.
     * When clicked, it shows a dialog to choose the in-app purchase style.
     */
    private fun buildChangeIapStyleItem(): ListItem {
        return TextItemBuilder(R.id.change_iap_style)
            .setTitle(StringDecoder.decode("", ""))
            .setClickListener {
                // Opens the style dialog on the container's context, which must be an Activity.
                DebugDialogs.showIpaStyleDialog(context as Activity)
            }
    }

    /**
     * This method builds a menu item for changing the in-app purchase retain style.
     * When clicked, it shows a dialog to choose the in-app purchase retain style.
     */
    private fun buildIapRetainStyleItem(): ListItem {
        return TextItemBuilder(R.id.change_iap_retain_style)
            .setTitle(StringDecoder.decode("", ""))
            .setClickListener {
                DebugDialogs.showIpaStyleSecondaryDialog(context as Activity)
            }
    }

    private fun buildShowPayWallConfigItem(): ListItem {
        return TextItemBuilder(R.id.show_pay_wall_config)
            .setTitle(StringDecoder.decode("", ""))
            .setClickListener {

                DebugDialogs.showPayWallDialog(context as Activity)

            }
    }

    /**
     * Builds the ad switch item in the debug menu.
     * When clicked, it starts DebugAdActivity.
     */
    private fun buildAdSwitchItem(): ListItem {
        // Starts DebugAdActivity from the container's context.
        return TextItemBuilder(R.id.debug_ad_switch)
            .setTitle(StringDecoder.decode("", ""))
            .setClickListener {
                // Start the DebugAdActivity when this menu item is clicked
                context.startActivity(Intent(context, DebugAdActivity::class.java))
            }
    }

    private fun buildDeleteErrorItem(): ListItem {
        val value = AppPrefs.getBoolean(context, StringDecoder.decode("", ""), false)
        return SwitchItemBuilder(R.id.debug_delete_error)
            .setTitleRes(R.string.debug_force_delete_error)
            .setChecked(value)
            .setClickListener {
                // The flag is reread from AppPrefs on each click and inverted, so the row and the
                // stored value move together.
                val new = AppPrefs.getBoolean(context, StringDecoder.decode("", ""), false)
                val switch = container.findItem(R.id.debug_delete_error) as SwitchItemBuilder
                switch.checked = !new
                AppPrefs.setBoolean(context, StringDecoder.decode("", ""), !new)
                container.updateItem(R.id.debug_delete_error, switch)
            }
    }

    /**
     * Shows a toast on the main thread first, then inserts 1000 records on the Default dispatcher
     * so the UI keeps responding; nothing reports when the insert finishes.
     */
    private fun buildInsertWorkoutsItem() = TextItemBuilder(R.id.debug_insert_1000_workout)
        .setTitle(StringDecoder.decode("", ""))
        .setClickListener {
            Toast.makeText(context, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show()
            CoroutineScope(Dispatchers.Default).launch {
                addSampleWorkouts(context, 1000)
            }
        }

    /**
     * Builds the item that deletes the remote data.
     */
    private fun buildDeleteRemoteDataItem(): ListItem {
        return TextItemBuilder(R.id.debug_delete_Remote_data)
            .setTitle(StringDecoder.decode("", ""))
            .setClickListener {
                // The click hands off to runSyncWithToasts, which deletes the remote data and then
                // clears local data on success.
                runSyncWithToasts(context)
            }

    }

    private fun buildInterstitialLoadingItem(): ListItem {
        // The summary shown depends on AppSettings.hasTrial as read when the row is built.
        val hasTrail = AppSettings.hasTrial
        return TextItemBuilder(R.id.interstitial_loading)
            .setTitle(StringDecoder.decode("", ""))
            .setSummary(
                if (hasTrail)
                    StringDecoder.decode("", "")
                else
                    StringDecoder.decode("", "")
            )
            .setClickListener {

                // Flipped before the summary is rebuilt, so the summary describes the new state.
                AppSettings.hasTrial = !AppSettings.hasTrial

                val text = container.findItem(R.id.interstitial_loading) as TextItemBuilder
                text.summary = if (AppSettings.hasTrial)
                    StringDecoder.decode("", "")
                else
                    StringDecoder.decode("", "ZIHasuqu")

                container.updateItem(R.id.interstitial_loading, text)
            }
    }

    /**
     * The callbacks can arrive on the IO coroutine thread, so each toast is posted through
     * runOnUiThread; the context must be an Activity for that cast.
     */
    private fun runSyncWithToasts(context: Context) {
        syncWorkouts(context, object : SyncManager.SyncCallback {
            override fun onStart() {

            }

            override fun onFailure(e: Exception) {
                (context as Activity).runOnUiThread {
                    Toast.makeText(context,
                        StringDecoder.decode("", ""),
                        Toast.LENGTH_SHORT).show()
                }

            }

            override fun onSuccess() {

                // Local data is cleared on the callback's thread before the success toast is
                // posted.
                clearAllData()
                (context as Activity).runOnUiThread {
                    Toast.makeText(context,
                        StringDecoder.decode("", ""),
                        Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Clears the local preferences and the local database.
     */
    fun clearAllData() {
        // Wipes AppPrefs, deletes a database by name and clears three separate preference stores;
        // nothing here restarts or refreshes the app afterwards.
        AppPrefs.clearAll(context)
        context.deleteDatabase(StringDecoder.decode("", ""))
        WeightPreferences.clear()
        ProgressPref.clear()
        CustomPlanPrefs.clear()
    }

    /**
     * Has three outcomes: no network reports failure at once, a signed-in user gets an
     * asynchronous remote delete, and anyone else gets a SyncException; both failure paths first
     * set SyncStatus(3).
     */
    fun syncWorkouts(
        context: Context,
        callback: SyncManager.SyncCallback?
    ) {
        if (!NetworkUtils.isConnected(context)) {
            LoginPreferences.setSyncStatus(SyncStatus(3))
            // This failure is delivered synchronously on the caller's thread, before any coroutine
            // exists.
            callback?.onFailure(
                RuntimeException(StringDecoder.decode("", ""))
            )
            return
        }

        if (isSignedIn()) {
            // Cancelling the previous job first means two quick clicks leave at most one delete in
            // progress.
            syncJob?.cancel()
            syncJob =
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        SyncManager.deleteRemoteData()
                        // onSuccess runs inside the try, so an exception thrown by the callback
                        // itself is caught and reported through onFailure.
                        callback?.onSuccess()
                    } catch (e: Exception) {
                        callback?.onFailure(e)
                    }
                }
            return
        }

        LoginPreferences.setSyncStatus(SyncStatus(3))
        callback?.onFailure(SyncException(StringDecoder.decode("", "")))
    }

    private fun buildAbTestItem(): ListItem {
        val value = StringDecoder.decode("", "")
        return TextItemBuilder(R.id.ab_test)
            .setTitle(value)
            .setClickListener {
                // Opens the A/B test dialog on the container's context, which must be an Activity.
                DebugDialogs.showAbTestDialog(context as Activity)
            }
    }

    private fun buildNotEnoughMemoryItem(): ListItem {
        val value = AppSettings.dailyReminder
        return SwitchItemBuilder(R.id.debug_not_enough_memory)
            .setTitleRes(R.string.debug_not_enough_memory)
            .setChecked(value)
            .setClickListener {
                // The stored AppSettings.dailyReminder flag is reread at click time, shadowing the
                // value captured at build time.
                val value = AppSettings.dailyReminder
                val switch = container.findItem(R.id.debug_not_enough_memory) as SwitchItemBuilder
                switch.checked = !value
                AppSettings.dailyReminder = !value
                container.updateItem(R.id.debug_not_enough_memory, switch)
            }
    }

    private fun buildTtsSpeedItem(): ListItem {
        val text = StringDecoder.decode("", "")
        return TextItemBuilder(R.id.debug_tts_speed)
            .setTitle(text)
            .setClickListener {
                // Opens the TTS speed dialog on the container's context, which must be an
                // Activity.
                TtsSpeedDialog.show(context as Activity)
            }
    }

    private fun buildExitCardStyleItem(): ListItem {
        val title = TextItemBuilder(R.id.debug_exit_card_style)
            .setTitle(StringDecoder.decode("", ""))
        // A stored level outside 0..2, for example 5, shows the else summary.
        val text = when (AppSettings.userLevel) {
            0 -> StringDecoder.decode("", "")
            1 -> StringDecoder.decode("", "")
            2 -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
        return title.setSummary(text).setClickListener {
            // Cycles 0 to 1 to 2 and back to 0; a stored 5 becomes (5 + 1) % 3 = 0 on the first
            // click.
            AppSettings.userLevel = (AppSettings.userLevel + 1) % 3
            val text = container.findItem(R.id.debug_exit_card_style) as TextItemBuilder
            text.summary = when (AppSettings.userLevel) {
                0 -> StringDecoder.decode("", "")
                1 -> StringDecoder.decode("", "")
                2 -> StringDecoder.decode("", "")
                else -> StringDecoder.decode("", "")
            }
            container.updateItem(R.id.debug_exit_card_style, text)
        }
    }

    private fun buildDeleteErrorToastItem(): ListItem {
        return TextItemBuilder(R.id.debug_delete_error_toast)
            .setTitle(StringDecoder.decode("", ""))
            .setClickListener {
                // Banners are attached to the host view, so nothing shows until setContentView has
                // been called.
                contentView?.let {
                    MessageBanner.showAlert(
                        context, it, context.getString(R.string.operation_failed), true
                    )
                }
            }
    }

    private fun buildDeleteSuccessToastItem(): ListItem {
        return TextItemBuilder(R.id.debug_delete_success_toast)
            .setTitle(StringDecoder.decode("", ""))
            .setClickListener {
                contentView?.let {
                    MessageBanner.showSuccess(
                        context, it, context.getString(R.string.delete_hint), true
                    )
                }
            }
    }

    private fun buildDeleteFailToastItem(): ListItem {
        return TextItemBuilder(R.id.debug_delete_fail_toast)
            .setTitle(StringDecoder.decode("", ""))
            .setClickListener {
                contentView?.let {
                    MessageBanner.showAlert(
                        context, it, context.getString(R.string.delete_failed_1), true
                    )
                }
            }
    }

    private fun buildSetFullAdItem(): ListItem {
        val text = StringDecoder.decode("", "")
        return TextItemBuilder(R.id.debug_set_fullAd)
            .setTitle(text)
            .setClickListener {
                // The dialog prefills the stored time when one exists and saves the field's
                // contents when it is dismissed.
                showFullAdDialog()
            }
    }

    private fun buildShowAdConfigItem(): ListItem {
        val text = StringDecoder.decode("", "")
        return TextItemBuilder(R.id.debug_show_ad_config)
            .setTitle(text)
            .setClickListener {
                // Opens the splash and banner configuration dialog on the container's context,
                // which must be an Activity.
                DebugDialogs.showSplashAndBannerDialog(
                    context as Activity
                )
            }
    }

    private fun buildLogEapInfoItem(): ListItem {
        return TextItemBuilder(R.id.log_eap_info)
            .setTitle(StringDecoder.decode("", ""))
            .setClickListener {
                val info = EapInfoUtils.getEapInfo(context)
                // String concatenation turns a null info into the text "null" instead of failing.
                LogHelper.logMessage(StringDecoder.decode("", ""), "" + info)
            }
    }

    private fun buildOpenAdTimeItem(): ListItem {
        val text = StringDecoder.decode("", "")
        return TextItemBuilder(R.id.debug_open_ad_time)
            .setTitle(text)
            .setClickListener {
                // Opens the open-ad time dialog on the container's context, which must be an
                // Activity.
                DebugDialogs.showOpenAdTimeDialog(
                    context as Activity
                )
            }
    }

    private fun buildOpenAdTimeoutItem(): ListItem {
        val text = StringDecoder.decode("", "")
        return TextItemBuilder(R.id.debug_open_ad_timeout)
            .setTitle(text)
            .setClickListener {
                // Opens the open-ad timeout dialog on the container's context, which must be an
                // Activity.
                DebugDialogs.showOpenAdTimeoutDialog(
                    context as Activity
                )
            }
    }

    private fun buildBackgroundAlarmItem(): ListItem {
        // Defaults to unchecked; the click flips the row's own state and stores it under the same
        // key.
        val value = AppPrefs.getBoolean(context, StringDecoder.decode("", ""), false)
        return SwitchItemBuilder(R.id.debug_background_alarm)
            .setTitleRes(R.string.debug_background_alarm)
            .setChecked(value)
            .setClickListener {
                val switch = container.findItem(R.id.debug_background_alarm) as SwitchItemBuilder
                switch.checked = !switch.checked
                AppPrefs.setBoolean(context, StringDecoder.decode("", ""), switch.checked)
                container.updateItem(R.id.debug_background_alarm, switch)
            }
    }

    /**
     * Returns a one-element list, and every call rebuilds all rows, so each build reads the
     * current stored flags afresh.
     */
    fun getMenuItems(): List<SettingsBuilder> = ArrayList<SettingsBuilder>().apply {
        add(buildMenuList())
    }

    private fun buildMenuList(): SettingsBuilder {
        val settingsBuilder = SettingsBuilder()
        // Each build method reads its stored state at this moment, so rows reflect the preferences
        // as they are when the menu is assembled.
        settingsBuilder.addItem(buildDebugModeItem())
            .addItem(buildOpenLookIdItem())
            .addItem(buildUserGuideItem())
            .addItem(buildChangePlanTypeListItem())
            .addItem(buildShowDiscountItem())
            .addItem(buildIapRetainShortTimeItem())
            .addItem(buildOpenUsaIdItem())
            .addItem(buildChangePlanTypeItem())
            .addItem(buildPlanFeedbackStyleItem())
            .addItem(buildShowDialogEasyItem())
            .addItem(buildShowDialogHardItem())
            .addItem(buildDebugAllVideoItem(false))
            .addItem(buildDebugAllVideoItem(true))
            .addItem(buildCompleteAllDaysItem())
            .addItem(buildInsertWorkoutsItem())
            .addItem(buildDeleteRemoteDataItem())
            .addItem(buildIapRetainStyleItem())
            .addItem(buildShowIapPageItem())
            .addItem(buildFreeTrailItem())
            .addItem(buildIapExamineItem())
            .addItem(buildShowUpdateDialogItem())
            .addItem(buildShowGdprItem())
            .addItem(buildLogEapInfoItem())

            .addItem(buildShowAdConfigItem())
            .addItem(buildShowPayWallConfigItem())
            .addItem(buildChangeIapStyleItem())
            .addItem(buildChangeGuideTypeItem())
            .addItem(buildChangeMedalStatusItem())
            .addItem(buildMedalCaloriesItem())
            .addItem(buildShowMultiMedalsItem())
            .addItem(buildOpenAdTimeItem())
            .addItem(buildOpenAdTimeoutItem())
            .addItem(buildShowGuidePart4Item())
            .addItem(buildSaveToGalleryFailToastItem())
            .addItem(buildCnSimCardItem())
            .addItem(buildHideNavigationItem())
            .addItem(buildClearPurchaseItem())
            .addItem(buildSubFreeTrialItem()) // 免费试用
            .addItem(buildTestNewItem())
            .addItem(buildDeleteFailToastItem())
            .addItem(buildDeleteSuccessToastItem())
            .addItem(buildDeleteErrorToastItem())
            .addItem(buildDeleteErrorItem())
            .addItem(buildAdSwitchItem())
            .addItem(buildAbTestItem())
            .addItem(buildPremiumItem())
            .addItem(buildSkipPurchaseItem())
            .addItem(buildNotEnoughMemoryItem())
            .addItem(buildTtsSpeedItem())
            .addItem(buildShowReminderItem())
            .addItem(buildAllExerciseItem())

            .addItem(buildExerciseTestModeItem())
            .addItem(buildExitCardStyleItem())
            .addItem(buildInterstitialLoadingItem())
            .addItem(buildSetFullAdItem())
            .addItem(buildBackgroundAlarmItem())

        // The single section is shown without a header but with dividers between rows.
        settingsBuilder.setShowHeader(false)
        settingsBuilder.setShowDivider(true)

        return settingsBuilder
    }

    /**
     * Checks in order: no network shows the network error dialog; Play services available and
     * isSubscribed true starts a purchase by SKU; any other case, including services available
     * with isSubscribed false, shows the no-Play dialog.
     */
    private fun checkPurchaseAvailability(activity: Activity) {
        Logger.log(StringDecoder.decode("", ""))
        if (!NetworkStateUtils.isNetworkAvailable(activity)) {
            showNetworkErrorDialog(activity)
            return
        }
        if (PlayServicesChecker.getInstance().isPlayServicesAvailable(activity) && BillingPriceHelper.isSubscribed) {
            IapManager.getInstance().purchaseBySku(activity, StringDecoder.decode("", ""), object : BillingListener {
                // Both an error and a failed purchase end in the same unable-to-pay dialog.
                override fun onError(error: BillingError) {
                    showGooglePayUnableDialog(activity)
                }

                override fun onFailed(message: String?) {
                    showGooglePayUnableDialog(activity)
                }
            })
            return
        }
        Logger.log(StringDecoder.decode("", ""))
        showNoGooglePlayDialog(activity)
    }

    private fun showNetworkErrorDialog(activity: Activity) {
        // Any exception while building or showing the dialog is printed and swallowed.
        try {
            val builder = AlertBuilder(activity)
            builder.setMessage(R.string.toast_network_error)
            builder.setPositiveButton(R.string.td_OK, null)
            builder.create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A public entry point that shows the same dialog the purchase listener uses for errors.
     */
    fun handlePurchaseError(activity: Activity) = showGooglePayUnableDialog(activity)

    /**
     * 显示Google支付不可用对话框
     * @param activity 当前活动
     */
    private fun showGooglePayUnableDialog(activity: Activity) {
        try {
            // Built with the themed alert builder; any exception is printed and swallowed.
            val builder = AlertBuilder(activity)
            builder.setMessage(R.string.google_pay_unable_now)
            builder.setPositiveButton(R.string.td_OK, null)
            builder.create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 显示无Google Play对话框
     * @param activity 当前活动
     */
    private fun showNoGooglePlayDialog(activity: Activity) {
        try {
            // Shown only when checkPurchaseAvailability does not start a purchase despite the
            // network being available.
            val builder = AlertBuilder(activity)
            builder.setMessage(R.string.no_google_play_des)
            builder.setPositiveButton(R.string.td_OK, null)
            builder.create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 显示调试Toast
     * @param activity 当前活动
     */
    fun showDebugToast(activity: Activity) {
        // Logs first and then shows a short toast on the given activity.
        Logger.log(StringDecoder.decode("", ""))
        Toast.makeText(activity, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show()
    }

    /**
     * Sets the root view; the toast and dialog items only act once it is set.
     *
     * @param contentView The ViewGroup that hosts the debug menu.
     */
    fun setContentView(contentView: ViewGroup) {
        // Only a reference is stored; nothing is redrawn, and entries built earlier check the
        // field again on each click.
        this.contentView = contentView
    }
}
