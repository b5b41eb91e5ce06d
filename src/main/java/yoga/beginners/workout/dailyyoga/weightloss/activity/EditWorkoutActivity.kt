/*
 * Lets the user edit the exercise list of one plan day. The user can reorder rows by dragging,
 * remove rows, change a row's time through an info dialog, swap an exercise through
 * ReplaceExerciseActivity, then save or reset. initData loads the list on the IO dispatcher and
 * keeps a deep copy, actionList, as the baseline for the save bar. It then binds the RecyclerView
 * to workoutVo.dataList, and moves, removals and replacements edit that list. EditSession carries
 * the workout being edited and the original and replacement actions between this screen and the
 * replace screen. Saved state stores the list as JSON plus position and actionId, so edits survive
 * recreation.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import com.drakeet.multitype.MultiTypeAdapter
import analytics.EventLogger
import analytics.setOnSafeClickListener as setThrottledClickListener
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import callback.ItemClickListener as ItemActionListener
import app.callback3.ItemSelectionListener
import com.google.android.utils.EditedWorkoutPlanSp
import com.google.android.utils.ParameterizedTypeImpl
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.avo.ActionListVo
import com.google.gson.avo.WorkoutVo
import com.google.gson.reflect.TypeToken
import editing.DragStartListener
import editing.EditSession
import app.bmi.ExerciseInfoFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import registry.ActivityRegistry as ListenerRegistry
import registry.ActivityRegistry
import app.common.StringDecoder
import app.settings.UiResources.INSTANCE as ThemeColors
import app.toast.MessageBanner
import workout.WorkoutManager
import workout.saveActions
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.editplan.EditWorkoutItemViewBinder
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppThemeHolder
import yoga.beginners.workout.dailyyoga.weightloss.utils.CustomPlanPrefs
import utils.DensityUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.EditReplaceWorkoutPlanSp
import yoga.beginners.workout.dailyyoga.weightloss.utils.enableNavigationBlankView
import yoga.beginners.workout.dailyyoga.weightloss.utils.enableStatusBarBlankView
import yoga.beginners.workout.dailyyoga.weightloss.views.DividerItemDecoration
import yoga.beginners.workout.dailyyoga.weightloss.views.SwipeItemLayout
import java.util.Collections

/**
 * Runs its coroutines on MainScope, which onDestroy cancels. It implements the two
 * ExerciseInfoFragment callbacks so the info dialog can report saved times and register itself for
 * back handling.
 */
class EditWorkoutActivity : BaseActivity(), ExerciseInfoFragment.ActionSaveListener,
    ExerciseInfoFragment.ParentListener, CoroutineScope by MainScope() {
    /**
     * Read once from the launching intent; -1 when the extra is absent.
     */
    val workoutId: Long by lazy { readWorkoutIdExtra() }
    /**
     * The plan day index; -1 when the intent lacks the extra.
     */
    val planIndex: Int by lazy { readIndexExtra() }
    /**
     * setupRecyclerView gives it workoutVo.dataList itself as its items, so drags and removals
     * made through adapter.items are what the modification checks compare.
     */
    val adapter = MultiTypeAdapter()
    /**
     * The stored workout as it is without edits, loaded on first use. It is the baseline for
     * showing the reset text; it is null when the manager returns no workout.
     */
    private val originalList: List<ActionListVo>? by lazy { loadOriginalList() }
    /**
     * Assigned on the IO dispatcher in initData and reassigned by reset and replacement. Code that
     * may run before the load checks isInitialized first.
     */
    lateinit var workoutVo: WorkoutVo
    /**
     * Deep copy of the list as first loaded, taken before any restored state is applied. The
     * bottom save bar appears only when the current list differs from it.
     */
    lateinit var actionList: List<ActionListVo>
    /**
     * Created in setupRecyclerView. Its highlightPositions set marks rows that were just edited.
     */
    private var itemBinder: EditWorkoutItemViewBinder? = null
    private var fragment: Fragment? = null
    /**
     * Shared by showActionDetail and openReplaceExercise, so any two such taps within 500 ms act
     * only once.
     */
    private var lastClickTime: Long = 0
    /**
     * The bundle from onCreate. When it is non-null, initData restores the list and a replacement
     * result is deferred.
     */
    private var savedState: Bundle? = null
    /**
     * Set by onActivityResult when a replacement result arrives on a recreated activity. initData
     * then applies the replacement after its reload.
     */
    private var replaced = false

    /**
     * The position in the plan
     */
    private var position: Int = 0

    /**
     * The action number before the replacement
     */
    private var actionId: Int = 0
    private var recyclerView: RecyclerView? = null
    private var bottomBar: LinearLayout? = null
    private var rootLayout: RelativeLayout? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_workout_edit
    }

    /**
     * Loading runs off the main thread, and the view setup that needs workoutVo waits until it
     * finishes.
     */
    override fun initData() {
        launch {
            withContext(Dispatchers.IO) {
                workoutVo = loadEditedWorkout()
                // The baseline copy is taken here, before the restored list overwrites dataList.
                // After recreation the save bar therefore still compares against the loaded data.
                actionList = convertList(workoutVo.dataList)
                if (savedState != null && savedState!!.containsKey(StringDecoder.decode("", ""))) {
                    val json = savedState!!.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    val list: List<ActionListVo> = GsonBuilder().create()
                        .fromJson(json, object : TypeToken<List<ActionListVo>>() {}.type)
                    // An empty restored list is ignored, and the freshly loaded list is kept.
                    if (list.isNotEmpty()) {
                        workoutVo.dataList.clear()
                        workoutVo.dataList.addAll(list)
                    }
                }
                // Published so the info dialog and the replace screen work on the same WorkoutVo.
                EditSession.editingWorkout = workoutVo
            }
            setupRecyclerView()
            if (savedState != null) {
                if (replaced) {
                    // Every entry whose actionId equals the original's is replaced, not only the
                    // one at position. With ids [5, 7, 5] and original 5, both fives become
                    // EditSession.replaceAction.
                    workoutVo.dataList.forEachIndexed { i, actionListVo ->
                        val original = EditSession.originalAction
                        if (original != null && actionListVo.actionId == original.actionId) {
                            workoutVo.dataList[i] = EditSession.replaceAction
                        }
                    }
                    recordReplacement()
                }
            }
            updateViews()
        }
    }

    override fun bindViews() {
        super.bindViews()
        recyclerView = findViewById(R.id.recycler_view_1)
        bottomBar = findViewById(R.id.bottom_btn_ly)
        rootLayout = findViewById(R.id.ly_root)
        // This is the same view as bottomBar, so the save action is only reachable while
        // updateViews shows the bar.
        val saveButton = findViewById<View>(R.id.bottom_btn_ly)
        saveButton.setThrottledClickListener { saveAndFinish() }
    }

    override fun setupToolbar() {
        toolbar?.setTitle(getString(R.string.edit_plan))
        toolbarLeft0Close()
        // The right text acts as reset; updateViews shows it only when the list differs from the
        // stored workout.
        toolbarRight1Text(R.string.reset)
        findViewById<View>(R.id.toolbar)?.enableStatusBarBlankView()
        enableNavigationBlankView(true)
    }

    override fun onAttached(fragment: Fragment) {
        this.fragment = fragment
    }

    /**
     * Called by the info dialog after the user changes a time. Only the changed row is
     * highlighted, and the highlight is cleared three seconds later by showMessage.
     */
    override fun onActionSaved(position: Int, actionId: Int, time: Int) {
        workoutVo.dataList[position].time = time
        itemBinder!!.highlightPositions.clear()
        itemBinder!!.highlightPositions.add(position)
        adapter.notifyItemChanged(position)
        val message = getString(R.string.operation_complete)
        showMessage(message)
        updateViews()
    }

    private fun showMessage(message: String) {
        rootLayout?.let { MessageBanner.showSuccess(this, it, message, true) }
        // Clearing is delayed by 3000 ms so the highlight stays visible next to the success
        // banner.
        recyclerView?.postDelayed({ resetSelection() }, 3000)
    }

    private fun resetSelection() {
        itemBinder!!.highlightPositions.clear()
        // A full refresh is needed because the cleared highlights can span several rows.
        adapter.notifyDataSetChanged()
    }

    private fun readIndexExtra(): Int {
        return intent.getIntExtra(StringDecoder.decode("", ""), -1)
    }

    private fun readWorkoutIdExtra(): Long {
        return intent.getLongExtra(StringDecoder.decode("", ""), -1.toLong())
    }

    /**
     * Asks only when the list differs from the loaded baseline; otherwise it closes at once.
     * Cancel discards the edits.
     */
    private fun confirmExit() {
        if (isListModified()) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.save_changes)
            builder.setPositiveButton(R.string.save) { _, _ ->
                saveAndFinish()
                finish()
            }
            builder.setNegativeButton(R.string.cancel) { _, _ -> finish() }

            builder.create().show()
        } else finish()
    }

    private fun loadOriginalList(): List<ActionListVo>? {
        return WorkoutManager.getInstance().getWorkout(this, workoutId, planIndex)?.dataList
    }

    /**
     * Removes by index from the adapter's items, which are workoutVo.dataList, so the removal also
     * shows up in the modification checks.
     */
    private fun removeItem(it: ActionListVo, position: Int) {
        (adapter.items as MutableList<Any>).removeAt(position)
        adapter.notifyItemRemoved(position)
        updateViews()
    }

    /**
     * Supports vertical drag only. Dragging starts from the binder's DragStartListener, because
     * long-press dragging is turned off.
     */
    private fun createDragCallback(): ItemTouchHelper.Callback {
        return object : ItemTouchHelper.Callback() {
            override fun onMove(
                recyclerView: RecyclerView,
                source: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Moves the item one step at a time with adjacent swaps, so the rows between the
                // two positions shift by one.
                val from = source.adapterPosition
                val to = target.adapterPosition
                if (from < to) {
                    // Moving down from 1 to 3 swaps (1,2) then (2,3): the item lands at 3 and the
                    // old rows 2 and 3 move up to 1 and 2.
                    for (i in from until to) Collections.swap(adapter.items, i, i + 1)
                } else {
                    // Moving up from 3 to 1 swaps (3,2) then (2,1): the item lands at 1 and the
                    // old rows 1 and 2 move down to 2 and 3.
                    for (i in from downTo to + 1) Collections.swap(adapter.items, i, i - 1)
                }
                adapter.notifyItemMoved(from, to)
                updateViews()
                return true
            }

            /**
             * Swipe flags are always 0, so this is never reached.
             */
            override fun onSwiped(source: RecyclerView.ViewHolder, direction: Int) {}

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                source: RecyclerView.ViewHolder,
            ): Int {
                var dragFlag = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                var swipeFlag = 0
                if (source is EditWorkoutItemViewBinder.EditWorkoutItemViewHolder) {
                    dragFlag = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                    swipeFlag = 0
                }
                return ItemTouchHelper.Callback.makeMovementFlags(dragFlag, swipeFlag)
            }

            override fun isLongPressDragEnabled(): Boolean {
                return false
            }

            /**
             * Restores the transparent background that onSelectedChanged set to white while the
             * row was being dragged.
             */
            override fun clearView(recyclerView: RecyclerView, holder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, holder)
                if (holder is EditWorkoutItemViewBinder.EditWorkoutItemViewHolder) holder.itemView.background =
                    ColorDrawable(Color.TRANSPARENT)
            }

            override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(holder, actionState)
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && holder is EditWorkoutItemViewBinder.EditWorkoutItemViewHolder) {
                    holder.itemView.background = ColorDrawable(Color.WHITE)
                }
            }
        }
    }

    /**
     * Uses two baselines: the save bar compares against the loaded list, and the reset text
     * compares against the stored workout.
     */
    private fun updateViews() {
        if (isListModified()) {
            bottomBar?.setVisibility(View.VISIBLE)
        } else {
            bottomBar?.setVisibility(View.GONE)
        }
        // The reset control is a TextView used as the action view of the right_text menu item. It
        // is tinted with the theme accent each time this runs.
        toolbar?.menu?.findItem(R.id.right_text)?.let { item ->
            val rightText = item.actionView as TextView
            rightText.setTextColor(ThemeColors.getAccentColor())
            if (isOriginalListModified()) {
                rightText.visibility = View.VISIBLE
            } else {
                rightText.visibility = View.GONE
            }
        }
    }

    /**
     * Both EditSession fields start as the tapped item. recordReplacement later reads
     * EditSession.replaceAction as the new exercise. Request code 21 is matched in
     * onActivityResult.
     */
    private fun openReplaceExercise(it: ActionListVo, position: Int) {
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 500) {
            return
        }
        lastClickTime = System.currentTimeMillis()
        EditSession.originalAction = it
        EditSession.replaceAction = it
        actionId = it.actionId
        this.position = position
        val intent = Intent(this, ReplaceExerciseActivity::class.java)
        intent.putExtra(StringDecoder.decode("", ""), planIndex)
        startActivityForResult(intent, 21)
    }

    /**
     * Compares index by index on actionId and time only. For example, a baseline of
     * (3,30s),(4,20s) against (4,20s),(3,30s) returns true at index 0. It returns false before the
     * load finishes and when the list is empty.
     */
    private fun isListModified(): Boolean {
        return if (!this::workoutVo.isInitialized) {
            false
        } else if (workoutVo.dataList.size == 0) {
            false
        } else if (actionList.size != workoutVo.dataList.size) {
            true
        } else {
            for (i in 0 until actionList.size) {
                val oldItem = actionList[i]
                val newItem = workoutVo.dataList[i]
                if (newItem.actionId != oldItem.actionId || newItem.time != oldItem.time) return true
            }
            false
        }
    }

    /**
     * Applies the same index-by-index comparison against the stored workout, and returns false
     * when that workout could not be loaded.
     */
    private fun isOriginalListModified(): Boolean {
        return if (!this::workoutVo.isInitialized) false else if (originalList != null) {
            if (originalList!!.size != workoutVo.dataList.size) true
            else {
                for (i in 0 until originalList!!.size) {
                    val oldItem = originalList!![i]
                    val newItem = workoutVo.dataList[i]
                    if (newItem.actionId != oldItem.actionId || newItem.time != oldItem.time) return true
                }
                false
            }
        } else false
    }

    /**
     * Resets to the stored workout. It clones workoutVo around a deep copy of the stored list and
     * points the session, the binder and the adapter at that new list. Nothing is written until
     * saveAndFinish.
     */
    private fun reloadFromDatabase() {
        val savedWorkout = WorkoutManager.getInstance().getWorkout(this, workoutId, planIndex)
        EditSession.editingWorkout = workoutVo.clone(convertList(savedWorkout.dataList))
        workoutVo = EditSession.editingWorkout
        itemBinder!!.workoutVo = workoutVo
        adapter.items = workoutVo.dataList
        adapter.notifyDataSetChanged()
        updateViews()
    }

    private fun saveAndFinish() {
        EventLogger.logEvent(this, StringDecoder.decode("", ""), workoutId.toString())
        // Converts ids in place before writing, the reverse of the fromLegacyActionIds step in
        // loadEditedWorkout.
        ActionIdSwitcher.toLegacyActionIds(workoutVo.dataList)
        WorkoutManager.getInstance().saveActions(workoutId, planIndex, workoutVo.dataList)
        CustomPlanPrefs.markPlanTime(workoutId, planIndex)
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Opens the info dialog over android.R.id.content. Any exception while building or showing it
     * is printed instead of propagated.
     */
    private fun showActionDetail(it: ActionListVo, position: Int) {
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 500) return
        lastClickTime = System.currentTimeMillis()
        try {
            val infoFragment =
                ExerciseInfoFragment.newInstance(workoutVo, position, planIndex, 1, true)
            infoFragment.showDialog(supportFragmentManager, android.R.id.content, StringDecoder.decode("", ""))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupRecyclerView() {
        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.adapter = adapter
        EventLogger.logEvent(this, StringDecoder.decode("", ""), "")
        // The divider is inset 56 dp at the start and 16 dp at the end, and is 0.5 dp high.
        val marginStart = DensityUtils.dpToPx(this, 56f)
        val marginEnd = DensityUtils.dpToPx(this, 16f)
        val dividerHeight = DensityUtils.dpToPx(this, .5f)
        val divider = DividerItemDecoration(
            Color.parseColor(StringDecoder.decode("", "")),
            marginStart,
            marginEnd,
            dividerHeight
        )
        recyclerView?.addItemDecoration(divider)
        val itemTouchHelper = ItemTouchHelper(createDragCallback())
        itemTouchHelper.attachToRecyclerView(recyclerView)
        // Lets rows respond to horizontal swipe gestures through SwipeItemLayout.
        recyclerView?.addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(this))

        itemBinder = EditWorkoutItemViewBinder(workoutVo, object : ItemActionListener<ActionListVo> {
            override fun onItemClick(item: ActionListVo, position: Int) {
                // Position -1 means the row no longer has an adapter position, so the tap is
                // ignored.
                if (position == -1) return
                showActionDetail(item, position)
            }

            override fun onItemChildClick(item: ActionListVo, position: Int, view: View) {
                if (position == -1) return
                openReplaceExercise(item, position)
            }
        }, object : ItemSelectionListener<ActionListVo> {
            override fun onItemSelected(item: ActionListVo, position: Int) {
                if (position == -1) return
                removeItem(item, position)
            }
        }, object : DragStartListener {
            override fun onStartDrag(holder: RecyclerView.ViewHolder?) {
                itemTouchHelper.startDrag(holder!!)
            }
        })

        // The binder observes the activity lifecycle.
        lifecycle.addObserver(itemBinder!!)

        adapter.register(ActionListVo::class.java, itemBinder!!)

        // Items are assigned after the binder is registered for ActionListVo.
        adapter.items = workoutVo.dataList
    }

    /**
     * Prefers the plan's saved edited actions. Without them, it starts from a deep copy of the
     * stored workout and applies the saved replacements. It runs on the IO dispatcher from
     * initData.
     */
    private fun loadEditedWorkout(): WorkoutVo {
        val editedPlan = EditedWorkoutPlanSp(workoutId, planIndex)
        val list = editedPlan.getPlanActions()
        // Converts the ids in place, so the list uses the same ids that saveAndFinish converts
        // back before saving.
        ActionIdSwitcher.fromLegacyActionIds(list)
        val exerciseMap = WorkoutManager.getInstance().getExerciseMap(this)
        val actionFramesMap = WorkoutManager.getInstance().getActionFramesMap(this)
        if (list.isEmpty()) {
            val dataList = convertList(WorkoutManager.getInstance().getWorkout(this, workoutId, planIndex).dataList)
            return EditReplaceWorkoutPlanSp.applyReplacements(WorkoutVo(workoutId, dataList, actionFramesMap, exerciseMap))
        } else {
            return WorkoutVo(workoutId, list, actionFramesMap, exerciseMap)
        }
    }

    // Deep copy through JSON; keeps the given list if the copy fails
    private fun convertList(list: List<ActionListVo>): List<ActionListVo> {
        var result = list
        try {
            val gson = Gson()
            result = gson.fromJson<List<ActionListVo>>(
                gson.toJson(list),
                ParameterizedTypeImpl(ActionListVo::class.java)
            )!!
        } catch (e: Throwable) {
        }
        return result
    }

    /**
     * Logs the swap as workoutId_index_position_oldId->newId, for example 12_0_3_45->67, and
     * highlights the replaced row. If the new exercise lists typeIds, it inserts a second action
     * for the first of them.
     */
    private fun recordReplacement() {
        try {
            if (workoutVo != null) {
                val eventName = StringDecoder.decode("", "")
                val workoutId = this.workoutId
                val index = this.planIndex
                val position = this.position
                val actionId = this.actionId
                val newActionId = EditSession.replaceAction!!.actionId
                EventLogger.logEvent(
                    this,
                    eventName,
                    "${workoutId}_${index}_${position}_$actionId->${newActionId}"
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        itemBinder!!.highlightPositions.clear()
        itemBinder!!.highlightPositions.add(position)
        adapter.notifyItemChanged(position)

        val exerciseVoMap = workoutVo.exerciseVoMap
        val replaceAction = EditSession.replaceAction!!
        // The replacement's exercise must be present in exerciseVoMap; from onActivityResult a
        // missing entry is caught and printed.
        val exerciseVo = exerciseVoMap[replaceAction.actionId]!!
        if (exerciseVo.typeIds != null && exerciseVo.typeIds!!.isNotEmpty()) {
            val similarExercise = workoutVo.exerciseVoMap[exerciseVo.typeIds!![0]]
            if (similarExercise != null) {
                val newAction = ActionListVo()
                newAction.actionId = similarExercise.id
                newAction.time = EditSession.replaceAction!!.time
                newAction.unit = EditSession.replaceAction!!.unit
                newAction.rest = EditSession.replaceAction!!.rest
                // The inserted action copies time, unit and rest from the replacement and goes
                // right after it. With position 3 it lands at 4, and rows 3 and 4 are highlighted.
                val items = adapter.items.toMutableList()
                items.add(position + 1, newAction)
                itemBinder!!.highlightPositions.add(position + 1)
                adapter.items = items
                // The items list here is a new copy, so workoutVo is cloned around it to keep the
                // session, the adapter and the checks on the same list.
                EditSession.editingWorkout = workoutVo.clone(items as List<ActionListVo>)
                workoutVo = EditSession.editingWorkout
                adapter.notifyItemInserted(position + 1)
            }
        }
        val message = getString(R.string.replace_complete)
        showMessage(message)
    }

    override fun onToolbarRightTextClick(view: View) {
        reloadFromDatabase()
    }

    /**
     * A result from a recreated activity is only flagged, because workoutVo may not be loaded yet;
     * initData applies it after loading.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 21 && resultCode == RESULT_OK) {
            if (savedState != null) {
                replaced = true
                return
            }
            try {
                recordReplacement()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Closes the info dialog if it is showing. Otherwise it asks about unsaved edits.
     */
    override fun onBackPressed() {
        if (fragment != null && (fragment as ExerciseInfoFragment).isShowing()) {
            (fragment as ExerciseInfoFragment).onCloseSafely()
        } else {
            confirmExit()
        }
    }

    /**
     * The theme is set before super.onCreate. position and actionId are restored from the bundle
     * so that a deferred replacement logs and highlights the right row.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(AppThemeHolder.getOrCreate(this).getThemeResId())
        savedState = savedInstanceState
        if (savedState != null) {
            if (savedState!!.containsKey(StringDecoder.decode("", ""))) position =
                savedState!!.getInt(StringDecoder.decode("", ""))
            if (savedState!!.containsKey(StringDecoder.decode("", ""))) actionId =
                savedState!!.getInt(StringDecoder.decode("", ""))
        }
        super.onCreate(savedInstanceState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * The list is written only once loaded; position and actionId are always written.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (this::workoutVo.isInitialized) {
            val listJson = GsonBuilder().create().toJson(
                workoutVo.dataList,
                object : TypeToken<List<ActionListVo>>() {}.type
            )
            outState.putString(StringDecoder.decode("", ""), listJson)
        }
        outState.putInt(StringDecoder.decode("", ""), position)
        outState.putInt(StringDecoder.decode("", ""), actionId)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the save bar and the reset text when returning from the replace screen or
        // another app.
        updateViews()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityRegistry.release(this)
        ListenerRegistry.release(this)
        // Cancels MainScope, which also stops an initData load that is still running.
        cancel()
    }

    companion object
}
