/*
 * Shows one workout picked from a list carried in the intent, with its exercises and a start
 * button whose look ActionButtonHolder keeps through the STATE_ values. initData reads the list
 * and index, closes at once when no workout sits there, and then either lists the exercises or
 * offers a download. A download raises downloadInProgress, arms a one-minute timeout on
 * mainHandler and hands a DownloadCallback to the loader. The companion's static accessors let
 * that callback read and change this state and report failure or success. Once loaded, the day is
 * kept in workout and in PreviewWorkoutHolder, and startWorkout packs it with an ActionData
 * session for ActionActivity.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ActionIntroHeaderAdapter
import app.adapter.TagViewBinder
import app.base2.BaseActivity
import app.calendar.WorkoutTags
import app.callback3.RecyclerItemListener
import app.common.StringDecoder
import app.state.ExerciseUtils
import app.ui.widgets.ActionButtonHolder
import com.google.android.utils.EditedWorkoutPlanSp
import com.google.gson.avo.WorkoutVo
import com.google.gson.avo.module.WorkoutData
import com.google.gson.avo.module.WorkoutListData
import com.drakeet.multitype.MultiTypeAdapter
import logging.Logger
import model.ActionData
import preview.PreviewWorkoutHolder
import store.NativeWorkouts
import store.ServiceWorkouts
import workout.WorkoutManager
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.iap.SubscribeActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.EditReplaceWorkoutPlanSp
import yoga.beginners.workout.dailyyoga.weightloss.utils.PremiumChecker

/**
 * The preview of a workout (one of a list of workouts, [EXTRA_INDEX] of [EXTRA_DATA]): its name,
 * description (with the edit button, [ActionIntroHeaderAdapter]) and exercises, and the start button, which first downloads a workout that is not
 * on the device ([DownloadCallback] reports back) and then plays it in [ActionActivity].
 */
class LWActionIntroActivity : BaseActivity() {

    /**
     * The workout picked from the intent's list; initData finishes the activity while this is
     * null, and each later step returns early on null.
     */
    private var workoutData: WorkoutData? = null
    /**
     * The day as played: set only by showWorkout, after the stored replacements are applied;
     * startWorkout and onContinue do nothing until it is set.
     */
    private var workout: WorkoutVo? = null
    /**
     * True from the start of download() until the timeout fires or code outside sets it through
     * setDownloadInProgress; the timeout reports a failure only while it is still true.
     */
    private var downloadInProgress = false
    private var stateView: ActionButtonHolder? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Read from the intent; it becomes the session's group index and is also passed to
     * ActionActivity and to the premium offer.
     */
    private var videoType = 0
    private var fromPageType: String? = null
    private var fromPageClickItem: String? = null

    override fun getPageName(): String = "LWActionIntroActivity"

    override fun getLayoutId(): Int = R.layout.lw_activity_action_intro

    override fun initViews() {
    }

    override fun initData() {
        // getOrNull makes a missing list or an out-of-range index end in finish(): with three
        // workouts, index 5 gives null.
        val data = intent.getSerializableExtra(EXTRA_DATA) as? WorkoutListData
        val index = intent.getIntExtra(EXTRA_INDEX, 0)
        workoutData = data?.workoutDataList?.getOrNull(index)
        val current = workoutData
        if (current == null) {
            finish()
            return
        }
        videoType = intent.getIntExtra(EXTRA_VIDEO_TYPE, 0)
        fromPageType = intent.getStringExtra(EXTRA_FROM_PAGE)
        fromPageClickItem = intent.getStringExtra(EXTRA_FROM_ITEM)
        // The head layout is set on the stub before inflate(); a ViewStub inflates only once, so
        // this block must run a single time.
        val stub = findViewById<ViewStub>(R.id.viewStub)
        stub.layoutResource = R.layout.lw_activity_action_intro_head_dis
        val head = stub.inflate()
        head.findViewById<TextView>(R.id.title_name_tv).text = current.name
        head.findViewById<View>(R.id.back_iv).setOnClickListener { finish() }
        // A workout that is built in or already downloaded is listed right away; any other waits
        // for the download button.
        if (isOnDevice(current.id)) {
            showWorkout()
        } else {
            stateView().setState(STATE_NOT_DOWNLOADED)
        }
    }

    override fun initListeners() {
    }

    /**
     * Built on first use, so the progress handed to the holder is read at that moment and not
     * refreshed later.
     */
    private fun stateView(): ActionButtonHolder {
        return stateView ?: ActionButtonHolder(this, startProgress(), findViewById(R.id.start_button_rl), buttonListener)
            .also { stateView = it }
    }

    private fun isOnDevice(workoutId: Long): Boolean =
        NativeWorkouts.isNative(workoutId) || ServiceWorkouts.isDownloaded(this, workoutId)

    /** How far (%) the day was done before. */
    private fun startProgress(): Int {
        val data = workoutData ?: return 0
        // 0 when there is no workout or no stored progress for this workout and day.
        return ExerciseUtils.getExerciseProgress(this, data.id, data.day, 1000)?.progress ?: 0
    }

    /** Loads the day (as the user edited it, with the exercises replaced) and lists its exercises. */
    private fun showWorkout() {
        val data = workoutData ?: return
        // Null entries of the saved edit are dropped; an empty result means the user never edited
        // this day, so the stock day is loaded.
        val edited = EditedWorkoutPlanSp(data.id, data.day).getPlanActions().filterNotNull()
        val loaded = if (edited.isEmpty()) {
            WorkoutManager.getInstance().getWorkoutVo(this, data.id, data.day)
        } else {
            ActionIdSwitcher.fromLegacyActionIds(edited)
            WorkoutManager.getInstance().getEditedWorkoutVo(this, data.id, edited)
        }
        // A day that cannot be loaded is treated like a failed download, which puts the button
        // back so the user can try again.
        if (loaded == null) {
            showDownloadFailed("no day ${data.day}")
            return
        }
        workout = EditReplaceWorkoutPlanSp.applyReplacements(loaded)
        PreviewWorkoutHolder.setWorkout(workout)
        val list = findViewById<RecyclerView>(R.id.ly_actionlist)
        list.layoutManager = LinearLayoutManager(this)
        // One WorkoutTags item gives a single header row (name, description, edit button), placed
        // before the exercise rows by the ConcatAdapter.
        val header = MultiTypeAdapter(listOf(WorkoutTags(emptyList())))
        header.register(WorkoutTags::class.java, ActionIntroHeaderAdapter(data.id, object : TagViewBinder {
            override fun bindViews(instruction: TextView, instructionDes: TextView, restDis: ImageView) {
                instructionDes.text = data.content
            }
        }, object : RecyclerItemListener<WorkoutListData> {
            override fun onItemClick(item: WorkoutListData, position: Int, view: View) {}
            override fun onItemLongClick(item: WorkoutListData, position: Int) {}
        }, { editWorkout() }, null, null))
        list.adapter = ConcatAdapter(header, ActionsAdapter(loaded))
        // The premium offer replaces the start button only when the workout has a lock type and
        // the user is not premium.
        val locked = data.videoLockType != 0 && !PremiumChecker.isPremium(this)
        stateView().setState(if (locked) STATE_PREMIUM else STATE_DEFAULT)
    }

    /** The header's edit button: the day's exercise list in [EditWorkoutActivity]; a saved edit is shown on return. */
    private fun editWorkout() {
        val data = workoutData ?: return
        val intent = Intent(this, EditWorkoutActivity::class.java)
        intent.putExtra(StringDecoder.decode("", ""), data.id)
        intent.putExtra(StringDecoder.decode("", ""), data.day)
        // The result comes back to onActivityResult under REQUEST_EDIT.
        startActivityForResult(intent, REQUEST_EDIT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a confirmed edit reloads the list; a cancelled one leaves what is shown.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) showWorkout()
    }

    /**
     * startIndex is the position in the day's exercise list that playback begins at.
     */
    private fun startWorkout(startIndex: Int) {
        val data = workoutData ?: return
        val played = workout ?: return
        val session = ActionData()
        session.setWorkoutId(data.id)
        session.setDay(data.day)
        session.setStartTime(System.currentTimeMillis())
        session.setGroupIndex(videoType)
        // The session carries the same list and index the intent brought, read again from the
        // intent.
        session.setWorkoutListData(intent.getSerializableExtra(EXTRA_DATA) as? WorkoutListData)
        session.setWorkoutIndex(intent.getIntExtra(EXTRA_INDEX, 0))
        ActionActivity.start(this, played, session, startIndex, fromPageType, fromPageClickItem, videoType)
    }

    /** The start button: start, start over or go on, download, or the premium offer. */
    private val buttonListener = object : ActionButtonHolder.ActionListener {
        override fun start() = startWorkout(0)

        override fun onRestart() = startWorkout(0)

        /** Goes on from the exercise the stored progress stopped at. */
        override fun onContinue() {
            val played = workout ?: return
            // Turns the stored percentage into an exercise index by integer division: 40 % of 10
            // exercises gives 40 * 10 / 100 = 4. Multiplying before dividing keeps small
            // percentages from rounding to 0.
            startWorkout(startProgress() * played.dataList.size / 100)
        }

        override fun onDownload() = download()

        override fun onPremium() {
            SubscribeActivity.start(this@LWActionIntroActivity, videoType, workoutData?.id, fromPageType)
        }
    }

    private fun download() {
        val data = workoutData ?: return
        downloadInProgress = true
        stateView().setState(STATE_DOWNLOADING)
        // After DOWNLOAD_TIMEOUT_MS a download that has not cleared the flag counts as failed; the
        // flag is cleared first so the failure is reported once.
        mainHandler.postDelayed({
            if (downloadInProgress) {
                downloadInProgress = false
                showDownloadFailed("timed out")
            }
        }, DOWNLOAD_TIMEOUT_MS)
        // This is the loader of app.workout, not the WorkoutManager imported above; it gets the id
        // and the workout's remote version, and its callback receives this activity.
        app.workout.WorkoutManager.getInstance()
            .startLoad(this, data.id, ServiceWorkouts.getRemoteVersion(data.id), false, false)
            .setCallback(DownloadCallback(this, data.id))
    }

    /** The download (or the loading) failed for [reason]: the user may try again. */
    private fun showDownloadFailed(reason: String) {
        // Logs the reason, tells the user with a toast and puts the button back to the download
        // state.
        Logger.log("workout ${workoutData?.id} not ready: $reason")
        Toast.makeText(this, R.string.download_failed, Toast.LENGTH_SHORT).show()
        stateView().setState(STATE_NOT_DOWNLOADED)
    }

    override fun onDestroy() {
        // Drops the pending timeout so it cannot run against a destroyed activity.
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /** The rows of the exercise list: each exercise's name and its seconds or repetitions. */
    private class ActionsAdapter(private val workout: WorkoutVo) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_action_intro, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val action = workout.dataList[position]
            holder.itemView.findViewById<TextView>(R.id.intro_item_name).text =
                workout.exerciseVoMap?.get(action.actionId)?.name ?: ""
            holder.itemView.findViewById<TextView>(R.id.intro_item_count).text =
                if (action.unit == "s") "${action.time} s" else "x ${action.time}"
        }

        override fun getItemCount(): Int = workout.dataList.size
    }

    companion object launcher {
        private const val EXTRA_DATA = "workout_list_data"
        private const val EXTRA_INDEX = "select_index"
        private const val EXTRA_VIDEO_TYPE = "video_type"
        private const val EXTRA_FROM_PAGE = "from_page_type"
        private const val EXTRA_FROM_ITEM = "from_page_click_item"
        /**
         * One minute.
         */
        private const val DOWNLOAD_TIMEOUT_MS = 60_000L
        private const val REQUEST_EDIT = 17

        /**
         * The button states handed to ActionButtonHolder.setState.
         */
        private const val STATE_DEFAULT = 0
        private const val STATE_NOT_DOWNLOADED = 1
        private const val STATE_DOWNLOADING = 2
        private const val STATE_PREMIUM = 3

        /** Opens the preview of workout [defaultSelectIndex] of [data]. */
        @JvmStatic
        @JvmOverloads
        fun startWithExtras(
            activity: Activity,
            defaultSelectIndex: Int,
            data: WorkoutListData,
            videoType: Int,
            fromPageType: String?,
            fromPageClickItem: String? = null,
            requestCode: Int = -1
        ) {
            val intent = Intent(activity, LWActionIntroActivity::class.java)
            intent.putExtra(EXTRA_DATA, data)
            intent.putExtra(EXTRA_INDEX, defaultSelectIndex)
            intent.putExtra(EXTRA_VIDEO_TYPE, videoType)
            intent.putExtra(EXTRA_FROM_PAGE, fromPageType)
            intent.putExtra(EXTRA_FROM_ITEM, fromPageClickItem)
            // The default of -1 opens the preview without waiting for a result.
            if (requestCode >= 0) {
                activity.startActivityForResult(intent, requestCode)
            } else {
                activity.startActivity(intent)
            }
        }

        /**
         * This accessor and those below let code outside the class, such as the download callback,
         * reach the activity's private download state and views.
         */
        @JvmStatic
        fun isDownloadInProgress(activity: LWActionIntroActivity): Boolean = activity.downloadInProgress

        @JvmStatic
        fun setDownloadInProgress(activity: LWActionIntroActivity, inProgress: Boolean) {
            activity.downloadInProgress = inProgress
        }

        @JvmStatic
        fun getWorkoutData(activity: LWActionIntroActivity): WorkoutData? = activity.workoutData

        @JvmStatic
        fun getMainHandler(activity: LWActionIntroActivity): Handler = activity.mainHandler

        @JvmStatic
        fun getStateView(activity: LWActionIntroActivity): ActionButtonHolder? = activity.stateView

        @JvmStatic
        fun showDownloadFailedFromCallback(activity: LWActionIntroActivity, message: String) =
            activity.showDownloadFailed(message)

        /** The workout [workoutId] is on the device now: it is shown, ready to start. */
        @JvmStatic
        fun onDownloadCompleteFromCallback(activity: LWActionIntroActivity, workoutId: Long) {
            // A report for another workout, for example a late one, is ignored.
            if (activity.workoutData?.id == workoutId) activity.showWorkout()
        }
    }
}
