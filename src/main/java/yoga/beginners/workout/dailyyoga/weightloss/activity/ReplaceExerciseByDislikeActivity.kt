/*
 * Lets the user pick a replacement for one exercise of a workout day and then writes that swap
 * into the stored plans. initData reads the workout, action index, day, source and reason from the
 * intent, slides the panel in, and builds a candidate workout off the main thread with
 * createWorkout; back on the main thread it binds the current action and the list, or loads the
 * fuller list through fillWorkout when no candidates came back. Tapping a row stores its index in
 * ReplaceExerciseByDislikeItemViewBinder.currentPosition and enables the replace button, which
 * opens ReplaceScopeDialog. The dialog calls onScopeSelected, which reads that same static
 * position to find the chosen action, then updates one day (scope 1) or every stored day of the
 * workout (scope 10000), posts refresh events and finishes.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import app.base2.BaseActivity
import callback.ItemClickListener
import app.common.StringDecoder
import org.greenrobot.eventbus.EventBus
import events.RefreshEvent
import app.feedback.ReplaceScopeDialog
import app.settings.UiResources.INSTANCE as UiResources
import app.ui.helpers.AdPositionHelper.Companion.getOffsetY as getOffset
import workout.WorkoutManager
import workout.saveActions
import analytics.EventLogger
import analytics.onSingleClick as onClick
import stats.StatsInitializer
import crash.CrashInitializer
import com.google.android.ui.widget.play.ActionPlayView
import com.google.android.utils.EditedWorkoutPlanSp
import com.google.gson.Gson
import com.google.gson.avo.ActionFrames
import com.google.gson.avo.ActionListVo
import com.google.gson.avo.WorkoutVo
import exercise.model.ExerciseVo
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.adapter.binders.ReplaceExerciseByDislikeItemViewBinder
import yoga.beginners.workout.dailyyoga.weightloss.utils.convertActionTime
import yoga.beginners.workout.dailyyoga.weightloss.utils.parseDayAndId
import yoga.beginners.workout.dailyyoga.weightloss.utils.CustomPlanPrefs
import yoga.beginners.workout.dailyyoga.weightloss.utils.EditReplaceWorkoutPlanSp
import yoga.beginners.workout.dailyyoga.weightloss.utils.NO_TYPE
import yoga.beginners.workout.dailyyoga.weightloss.utils.TaskFactory
import yoga.beginners.workout.dailyyoga.weightloss.utils.createWorkout
import yoga.beginners.workout.dailyyoga.weightloss.utils.fillWorkout
import yoga.beginners.workout.dailyyoga.weightloss.utils.enableCutoutMode
import yoga.beginners.workout.dailyyoga.weightloss.utils.setDarkStatusBars
import app.async.runAsync
import app.async.runOnMain

/**
 * Implements ReplaceScopeDialog.ScopeListener so the scope dialog can report the chosen range back
 * through onScopeSelected.
 */
class ReplaceExerciseByDislikeActivity : BaseActivity(), ReplaceScopeDialog.ScopeListener {

    private var replaceRecyclerView: RecyclerView? = null
    private var maskView: View? = null
    private var viewAllArrow: ImageView? = null
    private var titleText: TextView? = null
    private var cancelButton: TextView? = null
    private var replaceButton: TextView? = null
    private var viewAllText: View? = null
    private var contentLayout: ViewGroup? = null
    private var currentTitleText: TextView? = null
    private var currentActionPlayer: ActionPlayView? = null
    private var currentLevelCardButton: TextView? = null
    /**
     * Assigned only in setupRecyclerView. bindReplacementList reads it, so the view-all button
     * stays unclickable until setupRecyclerView has run.
     */
    private lateinit var itemViewBinder: ReplaceExerciseByDislikeItemViewBinder

    /**
     * Number of candidates createWorkout returned. It is used as the binder's limitPosition and to
     * decide whether the level badge shows; zero makes the screen load the fuller list.
     */
    private var dataListSize = 0

    /**
     * 当前要被替换的动作
     */
    private var currentAction: ActionListVo? = null

    /** 库内全部动作（WorkoutManager.getActionInfo）。 */
    private val actionInfoMap: HashMap<Int, ExerciseVo> by lazy {
        // Copied into a HashMap on first access. reloadWorkoutData may touch it first from a
        // background thread.
        HashMap(WorkoutManager.getInstance().getActionInfo(this))
    }

    /** 库内全部动作帧（WorkoutManager.getActionFrames）。 */
    private val actionFramesMap: HashMap<Int, ActionFrames> by lazy {
        HashMap(WorkoutManager.getInstance().getActionFrames(this))
    }

    /**
     * Action id of the last tapped row, 0 until a row is tapped; passed to the scope dialog as an
     * argument.
     */
    private var selectedActionId = 0
    /**
     * Holds the candidate list; its dataList indexes line up with
     * ReplaceExerciseByDislikeItemViewBinder.currentPosition. fillWorkout replaces it when the
     * full list loads.
     */
    private var editedWorkout: WorkoutVo? = null
    private var workout: WorkoutVo? = null
    private val adapter = MultiTypeAdapter()
    /**
     * actionIndex, dayIndex and replaceSource come from intent extras and default to 0 when
     * absent.
     */
    private var actionIndex: Int? = null
    private var dayIndex: Int? = null
    private var replaceSource: Int? = null

    /**
     * Hides the mask and panel at once, without the slide-out animation, just before the scope
     * dialog is added.
     */
    private fun hideOverlay() {
        maskView?.visibility = View.GONE
        contentLayout?.visibility = View.GONE
    }

    /**
     * Shows the name, player task and frames of the action being replaced. Nothing is bound when
     * its id is missing from actionInfoMap, and the level badge shows only when there is at least
     * one candidate.
     */
    private fun bindCurrentAction() {
        currentAction?.let { action ->
            val info = actionInfoMap[action.actionId]
            val frames = actionFramesMap[action.actionId]

            if (info != null) {
                currentTitleText?.text = info.name
                // The player task is built from the edited workout's id, so this must run after
                // loadWorkoutAsync has set editedWorkout.
                currentActionPlayer?.player = TaskFactory.createTask(this, editedWorkout?.workoutId)

                if (dataListSize > 0) {
                    currentLevelCardButton?.visibility = View.VISIBLE
                    currentLevelCardButton?.let { button ->
                        ReplaceExerciseByDislikeItemViewBinder.bindLevelBadge(
                            button,
                            info.remark,
                            info.isSpecialType()
                        )
                    }
                } else {
                    currentLevelCardButton?.visibility = View.GONE
                }
                currentActionPlayer?.setActionFrames(frames)
            }
        }
    }

    /**
     * Dereferences editedWorkout with !!, so it runs only inside loadWorkoutAsync's main-thread
     * block after createWorkout returns.
     */
    private fun setupRecyclerView() {
        replaceRecyclerView?.layoutManager = LinearLayoutManager(this)
        replaceRecyclerView?.adapter = adapter
        itemViewBinder = ReplaceExerciseByDislikeItemViewBinder(
            workoutVo = editedWorkout!!,
            limitPosition = dataListSize,
            clickListener = object : ItemClickListener<ActionListVo> {
                // Enables the replace button and moves the highlight. Only the old and new rows
                // are notified, so only those two rebind. Example: row 2 selected, tap row 5, so
                // rows 2 and 5 refresh and currentPosition becomes 5. An old value of -1 means
                // nothing was selected and no old row needs refreshing.
                override fun onItemClick(item: ActionListVo, position: Int) {
                    replaceButton?.background = ContextCompat.getDrawable(
                        this@ReplaceExerciseByDislikeActivity,
                        R.drawable.bg_do_action_round_btn_ripple
                    )
                    replaceButton?.isClickable = true
                    val oldPosition = ReplaceExerciseByDislikeItemViewBinder.currentPosition
                    ReplaceExerciseByDislikeItemViewBinder.currentPosition = position
                    if (oldPosition != -1) {
                        adapter.notifyItemChanged(oldPosition)
                    }
                    selectedActionId = item.actionId
                    adapter.notifyItemChanged(ReplaceExerciseByDislikeItemViewBinder.currentPosition)
                }
            })
        // Added as a lifecycle observer so it receives this activity's lifecycle callbacks.
        lifecycle.addObserver(itemViewBinder)
        adapter.register(ActionListVo::class.java, itemViewBinder)
    }

    override fun getThemeStyle() = NO_TYPE

    override fun getLayoutId(): Int = R.layout.activity_replace_exercise_by_dislike

    override fun getPageName(): String = StringDecoder.decode("", "")

    override fun initViews() {}

    override fun initData() {
        // Found before readIntentExtras because that method sets the title text through a safe
        // call; if this ran later, the text would be silently skipped.
        titleText = findViewById(R.id.title_tv)
        readIntentExtras()
        // Picks the action to replace from the original workout by actionIndex; stays null when
        // the workout has no dataList.
        currentAction = workout?.dataList?.let { it[actionIndex!!] }

        // Logs workoutId_day_index_actionId_source for the opened screen.
        EventLogger.logEvent(
            this,
            StringDecoder.decode("", ""),
            "${workout!!.workoutId}_${dayIndex}_${actionIndex}_${currentAction?.actionId}_${replaceSource}"
        )

        // 初始化View
        replaceRecyclerView = findViewById(R.id.replace_recycle_view)
        maskView = findViewById(R.id.maskView)
        viewAllArrow = findViewById(R.id.view_all_arrow_iv)
        cancelButton = findViewById(R.id.btn_cancel)
        replaceButton = findViewById(R.id.btn_replace)
        viewAllText = findViewById(R.id.view_all_tv)
        contentLayout = findViewById(R.id.contentLy)
        currentTitleText = findViewById(R.id.tv_current_title)
        currentActionPlayer = findViewById(R.id.current_action_player)
        currentLevelCardButton = findViewById(R.id.btn_current_level_card)

        // 设置动画效果
        replaceRecyclerView?.post { slideContentIn() }
        // Tapping the dim mask outside the panel closes the screen through the slide-out
        // animation.
        maskView?.setOnClickListener { slideContentOut() }

        setupClickListeners()

        // 设置颜色
        val accentColor = UiResources.getAccentColor()
        viewAllArrow?.setColorFilter(accentColor)

        // 加载数据
        loadWorkoutAsync()
    }

    /**
     * createWorkout runs on a background thread; every view update is sent back with runOnMain.
     */
    private fun loadWorkoutAsync() {
        runAsync {
            editedWorkout = createWorkout(
                workout!!.workoutId,
                currentAction!!.actionId
            )
            dataListSize = editedWorkout!!.dataList.size
            runOnMain {
                bindCurrentAction()
                setupRecyclerView()
                viewAllText?.isClickable = true
                // With no candidates, the full list is loaded at once instead of waiting for the
                // view-all tap.
                if (dataListSize == 0) {
                    reloadWorkoutData()
                } else {
                    bindReplacementList()
                }
            }
        }
    }

    /**
     * Reads the screen's inputs from the intent extras. The reason string is matched against three
     * dislike strings to choose the title question; any other value leaves the title from the
     * layout.
     */
    private fun readIntentExtras() {
        actionIndex = intent?.extras?.get(StringDecoder.decode("", "")) as Int? ?: 0
        workout = intent?.extras?.get(StringDecoder.decode("", "")) as WorkoutVo
        dayIndex = intent?.extras?.get(StringDecoder.decode("", "")) as Int? ?: 0
        replaceSource = intent?.extras?.get(StringDecoder.decode("", "")) as Int? ?: 0
        val originTemOp = intent?.extras?.get(StringDecoder.decode("", "")) as String
        // 设置标题文本
        when (originTemOp) {
            getString(R.string.dislike_too_hard) -> {
                titleText?.text = getString(R.string.too_hard_ask)
            }

            getString(R.string.dislike_how_todo) -> {
                titleText?.text = getString(R.string.donot_know_how_to_do_ask)
            }

            getString(R.string.dislike_get) -> {
                titleText?.text = getString(R.string.get_injured_ask)
            }
        }
    }

    /**
     * Places the panel at the offset from getOffset, then sets translationY to its own height so
     * it starts one panel-height lower. It animates back to 0 over 300 ms while the mask fades in.
     * Example: a panel 800 px high starts 800 px below its resting place.
     */
    private fun slideContentIn() {
        maskView?.animate()
            ?.alpha(1f)
            ?.setDuration(300)
            ?.start()
        contentLayout?.y = getOffset(this)
        contentLayout?.visibility = View.VISIBLE
        contentLayout?.translationY = contentLayout?.height?.toFloat() ?: 0f
        contentLayout?.alpha = 1f
        contentLayout?.animate()
            ?.translationY(0f)
            ?.setDuration(300)
            ?.start()
    }

    /**
     * Fades the mask and slides the panel by the same offset. When the animation ends it posts a
     * RefreshEvent and finishes.
     */
    private fun slideContentOut() {
        maskView?.animate()
            ?.alpha(0f)
            ?.setDuration(300)
            ?.start()
        contentLayout?.animate()
            ?.translationY(getOffset(this))
            ?.setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    EventBus.getDefault().post(RefreshEvent())
                    finish()
                    // Clears the listener so a later animation on the same view does not run
                    // finish again.
                    contentLayout?.animate()?.setListener(null)
                }
            })
            ?.setDuration(300)
            ?.start()
    }

    /**
     * Replace and view-all start unclickable: replace turns on after the first row tap, view-all
     * after the first load.
     */
    private fun setupClickListeners() {
        cancelButton?.onClick {
            EventBus.getDefault().post(RefreshEvent())
            finish()
        }
        replaceButton?.onClick {
            hideOverlay()
            showDislikeFragment()
        }
        replaceButton?.isClickable = false
        viewAllText?.onClick {
            reloadWorkoutData()
        }
        viewAllText?.isClickable = false
        // An empty listener makes the panel consume its own taps, so they do not fall through to
        // views behind it.
        contentLayout?.setOnClickListener { }
    }

    /**
     * Reads the chosen candidate by currentPosition and the original action by actionIndex on the
     * calling thread, then writes storage in the background. Any scope other than 1 or 10000
     * changes nothing, sends no broadcast, and only posts a plain RefreshEvent before finishing.
     */
    override fun onScopeSelected(scope: Int) {
        val workoutVo = editedWorkout!!.dataList[ReplaceExerciseByDislikeItemViewBinder.currentPosition]
        val originalWorkout = workout!!.dataList[actionIndex!!]
        runAsync {
            when (scope) {
                1 -> replaceActionInPlan(
                    workout!!.workoutId,
                    dayIndex!!,
                    originalWorkout,
                    workoutVo
                )

                10000 -> applyReplacementToAll(
                    workoutVo,
                    originalWorkout,
                    workout!!.workoutId
                )
            }
            if (scope == 1 || scope == 10000) {
                sendBroadcast(Intent(StringDecoder.decode("", "")))
                EventBus.getDefault().post(RefreshEvent(false))
            } else {
                EventBus.getDefault().post(RefreshEvent())
            }

            if (scope == 1 || scope == 10000) {
                // The logged range name depends on the scope: one value for a single day (1),
                // another for all days (10000).
                val rangeName = if (scope == 1) {
                    StringDecoder.decode("", "")
                } else {
                    StringDecoder.decode("", "")
                }
                EventLogger.logEvent(
                    this@ReplaceExerciseByDislikeActivity, StringDecoder.decode("", ""),
                    workout!!.workoutId.toString() +
                            "_" + dayIndex + "_" + actionIndex + "_" + currentAction?.actionId + "_" + replaceSource + "_" +
                            workoutVo.actionId + "_" + rangeName
                )
            }
            // finish is sent to the main thread because this block runs in the background.
            runOnMain { finish() }
        }
    }

    /**
     * Records the old-to-new swap for the workout, then updates each stored day that belongs to
     * it. Each CustomPlanPrefs key is parsed into (workoutId, day). Example: keys for workout 12
     * days 0 and 3 and workout 15 day 1 update only days 0 and 3 when 12 is passed.
     */
    private fun applyReplacementToAll(
        newAction: ActionListVo,
        oldAction: ActionListVo,
        preferredWorkoutId: Long
    ) {
        EditReplaceWorkoutPlanSp(preferredWorkoutId).replaceAction(
            oldAction.actionId,
            newAction.actionId
        )

        val entries = CustomPlanPrefs.sharedPreferences.all
        for (key in entries.keys) {
            val location = parseDayAndId(key)
            if (location.first != preferredWorkoutId) {
                continue
            }
            replaceActionInPlan(
                preferredWorkoutId,
                location.second,
                oldAction,
                newAction
            )
        }
    }

    /**
     * Swaps oldAction for newAction in one stored day. The day is loaded from its saved actions,
     * or, if none are saved, from the default workout with the recorded replacements applied. An
     * IllegalStateException while loading leaves storage untouched.
     */
    private fun replaceActionInPlan(
        preferredWorkoutId: Long,
        dayIndex: Int,
        oldAction: ActionListVo,
        newAction: ActionListVo
    ) {
        // convertActionTime is called on both actions before newAction is placed into the list.
        convertActionTime(oldAction, newAction)

        val workout: WorkoutVo
        try {
            val actions = EditedWorkoutPlanSp(preferredWorkoutId, dayIndex).getPlanActions()
            workout = if (actions.isEmpty()) {
                val ts = WorkoutManager.getInstance().createDefaultWorkout(this, preferredWorkoutId, dayIndex)
                // Deep copy through Gson; on failure the original object is kept
                var ts1: Any? = ts
                try {
                    val json = Gson().toJson(ts1)
                    ts1 = Gson().fromJson(json, WorkoutVo::class.java)
                } catch (e: Exception) {
                }

                EditReplaceWorkoutPlanSp.applyReplacements(ts1 as WorkoutVo)
            } else {
                val ts = WorkoutManager.getInstance().createWorkoutFromActions(
                    this, preferredWorkoutId, actions
                )
                var ts1: Any? = ts
                try {
                    val json = Gson().toJson(ts1)
                    ts1 = Gson().fromJson(json, WorkoutVo::class.java)
                } catch (e: Exception) {
                }

                ts1 as WorkoutVo
            }
        } catch (invalid: IllegalStateException) {
            return
        }

        var changed = false
        val dataList = workout.dataList
        // Replaces every match, not just the first, each time with the same newAction object.
        // Example: if old id 7 sits at indices 1 and 4, both become newAction.
        for (index in dataList.indices) {
            if (dataList[index].actionId != oldAction.actionId) {
                continue
            }

            dataList[index] = newAction
            changed = true
        }

        // When the action does not occur that day, nothing is saved and no plan time is marked.
        if (!changed) {
            return
        }

        // The ids are converted with toLegacyActionIds before the list is saved.
        ActionIdSwitcher.toLegacyActionIds(dataList)
        WorkoutManager.getInstance().saveActions(
            preferredWorkoutId,
            dayIndex,
            dataList
        )
        // Marks the day's plan time only after a save has happened.
        CustomPlanPrefs.markPlanTime(preferredWorkoutId, dayIndex)
    }

    /**
     * Passes the current action id, the selected id and the edited workout id (0 when unset) to
     * the dialog, then puts the dialog into ly_fragment_container with replace.
     */
    private fun showDislikeFragment() {
        val fragment = ReplaceScopeDialog()
        val bundle = Bundle()
        bundle.putInt(StringDecoder.decode("", ""), currentAction!!.actionId)
        bundle.putInt(StringDecoder.decode("", ""), selectedActionId)
        bundle.putLong(StringDecoder.decode("", ""), editedWorkout?.workoutId ?: 0L)
        fragment.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.ly_fragment_container, fragment)
        transaction.commit()
    }

    /**
     * Builds the fuller list with fillWorkout from both maps and the current editedWorkout off the
     * main thread. View-all is then hidden so the load cannot start twice.
     */
    private fun reloadWorkoutData() {
        runAsync {
            editedWorkout = fillWorkout(
                actionInfoMap,
                workout!!.workoutId,
                actionFramesMap,
                editedWorkout
            )
            runOnMain {
                bindReplacementList()
                viewAllText?.visibility = View.GONE
            }
        }
    }

    /**
     * Updates the binder's workout and limitPosition before setting the items, so rows bind
     * against the new values. limitPosition keeps the original candidate count even after
     * fillWorkout has made the list longer.
     */
    private fun bindReplacementList() {
        itemViewBinder.workoutVo = editedWorkout!!
        itemViewBinder.limitPosition = dataListSize
        adapter.items = editedWorkout!!.dataList
    }

    override fun initListeners() {}

    override fun isImmersive(): Boolean {
        return false
    }

    /**
     * After super, sets dark status bars and cutout mode and starts the stats and crash helpers
     * with this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDarkStatusBars(this)
        enableCutoutMode()
        StatsInitializer.init(this)
        CrashInitializer.init(this)
    }
}
