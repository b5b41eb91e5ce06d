/*
 * Shows the workout held in WorkoutCache as a list of actions and opens the exercise detail screen
 * for one of them. initViews inflates the header stub and looks up the views. initData then builds
 * the start-button holder, collapses the app bar, loads the current workout into workoutVo and
 * binds its actions to the RecyclerView. initListeners styles the toolbar and action bar. The
 * lateinit views assigned in initViews are read by initData, so initViews must run first. Starting
 * from the button holder opens the first action's exercise, and long-pressing a row opens that
 * row's exercise.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.test.exercisestester.ExerciseDetailActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseActivity
import app.bmi.ExerciseInfoFragment
import app.callback3.RecyclerItemListener
import app.common.StringDecoder
import app.ui.widgets.ActionButtonHolder
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.avo.ActionFrames
import com.google.gson.avo.ActionListVo
import com.google.gson.avo.WorkoutVo
import exercise.model.ExerciseVo
import com.drakeet.multitype.MultiTypeAdapter
import cache.WorkoutCache
import model.ActionData
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.adapter.binders.ActionItemBinder
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyDefaultMargins
import yoga.beginners.workout.dailyyoga.weightloss.utils.setLightNavigationBars
import yoga.beginners.workout.dailyyoga.weightloss.views.SelectTounchCoordinatorLayout

class TestActionListActivity : BaseActivity(), ExerciseInfoFragment.ActionSaveListener, ExerciseInfoFragment.ParentListener  {

    private lateinit var headStub: ViewStub
    private lateinit var actionListView: RecyclerView
    private lateinit var appBarLayout: AppBarLayout
    private var coordinatorLayout: SelectTounchCoordinatorLayout? = null
    private var snackbarView: View? = null
    private lateinit var startButtonLayout: RelativeLayout
    private lateinit var titleLayout: ConstraintLayout
    private var headCoverImage: ImageView? = null
    private var titleNameText: TextView? = null
    private var backImage: ImageView? = null
    private var restWorkoutImage: ImageView? = null
    private var bulbButtonText: TextView? = null

    private var lightStatusBar = false

    /**
     * Set once in initData from the cache. openFirstExercise and the long-press listener read it,
     * and any read before initData throws UninitializedPropertyAccessException.
     */
    private lateinit var workoutVo: WorkoutVo
    /**
     * Created together with actionBinder on the first bindActionList call. A non-null adapter
     * therefore implies a non-null binder, which the else branch of bindActionList relies on with
     * !!.
     */
    private var actionAdapter: MultiTypeAdapter? = null
    private var actionBinder: ActionItemBinder? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set true on a row long press and reset to false 500 ms later through mainHandler on the main
     * looper.
     */
    private var clickLocked = false
    private var tipGuide: ActionButtonHolder? = null
    private var guideVisible = false

    companion object {

        /**
         * Click handler for the back arrow, wired up in setupToolbar, which closes the activity.
         */
        private fun finishFromBack(activity: TestActionListActivity, view: View) {
            activity.finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.lw_activity_action_intro
    }

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }


    override fun onAttached(fragment: Fragment) {

    }
    override fun onActionSaved(
        videoPosIndex: Int,
        nextPosIndex: Int,
        nextVideoPosIndex: Int,
    ) {

    }


    /**
     * initTipGuide has to come before hideTipGuide and setupToolbar, because setupToolbar
     * dereferences tipGuide with !!. currentWorkout()!! throws if the cache holds no workout.
     */
    override fun initData() {
        initTipGuide()
        hideTipGuide()
        setupToolbar()
        val workMgr = WorkoutCache.instance
        workoutVo = workMgr.currentWorkout()!!
        val actionList = workoutVo.dataList
        val actionDataMap = workoutVo.actionFramesMap
        val exerciseMap = workoutVo.exerciseVoMap
        bindActionList(actionList, actionDataMap, exerciseMap)
    }


    override fun initViews() {
        // Inflating the stub before the lookups below puts its layout into the view hierarchy
        // before findViewById runs.
        headStub = findViewById<ViewStub>(R.id.viewStub)
        refreshHeadView()
        actionListView = findViewById<RecyclerView>(R.id.ly_actionlist)
        // With no item animator, the notifyDataSetChanged rebinds in bindActionList redraw without
        // animation. Fixed size tells RecyclerView that adapter changes do not change its own
        // dimensions.
        actionListView.setItemAnimator(null)
        actionListView.setHasFixedSize(true)
        appBarLayout = findViewById<AppBarLayout>(R.id.appbar)
        coordinatorLayout = findViewById<SelectTounchCoordinatorLayout>(R.id.cl_action)
        snackbarView = findViewById<View>(R.id.snackbar_rl)
        startButtonLayout = findViewById<RelativeLayout>(R.id.start_button_rl)
        titleLayout = findViewById<ConstraintLayout>(R.id.title_cl)
        headCoverImage = findViewById<ImageView>(R.id.head_cover_iv)
        titleNameText = findViewById<TextView>(R.id.title_name_tv)
        backImage = findViewById<ImageView>(R.id.back_iv)
        restWorkoutImage = findViewById<ImageView>(R.id.iv_rest_workout_dis)
        bulbButtonText = findViewById<TextView>(R.id.tv_btn_bulb_dis)
    }

    /**
     * supportActionBar!! throws if the base activity has not installed an action bar.
     */
    override fun initListeners() {
        val toolbar = toolbar
        if (toolbar != null) {
            toolbar.setBackgroundResource(R.color.white)
            toolbar.setTitleTextColor(getResources().getColor(R.color.color_4a4a4a))
        }
        setLightNavigationBars(this, lightStatusBar)
        val tb = toolbar
        if (tb != null) {
            tb.applyDefaultMargins()
            val back = backImage
            back?.applyDefaultMargins()
            // Lets list rows draw into the RecyclerView's padding area instead of being clipped at
            // it.
            actionListView.clipToPadding = false
        }
        val ab = supportActionBar
        ab!!.setTitle(StringDecoder.decode("", ""))
        ab.setDisplayHomeAsUpEnabled(true)
    }


    /**
     * Clears the flag every time, but resets the holder's state only if initTipGuide has already
     * created it.
     */
    private fun hideTipGuide() {
        guideVisible = false
        if (tipGuide != null) {
            tipGuide!!.setState(0)
        }
    }

    /**
     * Collapses the app bar without animation and hides the title block. It also needs backImage
     * and tipGuide to be non-null, so initViews and initTipGuide must run first.
     */
    private fun setupToolbar() {
        appBarLayout.setExpanded(false, false)
        titleLayout.setVisibility(View.GONE)
        toolbar.setBackgroundResource(R.color.colorPrimary)
        toolbar.setTitleTextColor(getResources().getColor(R.color.white))
        backImage!!.setOnClickListener { finishFromBack(this@TestActionListActivity, it) }
        tipGuide!!.setState(0)
    }

    private fun refreshHeadView() {
        headStub.setLayoutResource(R.layout.lw_activity_action_intro_head_dis)
        headStub.inflate()
    }

    /**
     * Start and continue both open the first exercise with clickPlay false, and restart passes
     * true. The premium and download callbacks do nothing. startButtonLayout is lateinit, so this
     * needs initViews to have run.
     */
    private fun initTipGuide() {

        val layout = startButtonLayout
        val listener = object : ActionButtonHolder.ActionListener {
            override fun onPremium() {


            }

            override fun onDownload() {

            }

            override fun start() {
                this@TestActionListActivity.openFirstExercise(false)
            }

            override fun onContinue() {

                this@TestActionListActivity.openFirstExercise(false)
            }

            override fun onRestart() {

                this@TestActionListActivity.openFirstExercise(true)
            }

        }

        tipGuide = ActionButtonHolder(this, 0, layout, listener)
    }


    /**
     * The cache check only gates the call, and the action itself is taken from workoutVo. An empty
     * dataList makes [0] throw IndexOutOfBoundsException, and an action id missing from
     * exerciseVoMap throws NullPointerException.
     */
    private fun openFirstExercise(clickPlay: Boolean) {
        val actionData = ActionData()
        actionData.setIndex(0)
        actionData.setProgress(0)
        actionData.setStartTime(System.currentTimeMillis())
        val workMgr = WorkoutCache.instance
        val wa = workMgr.currentWorkout()
        if (wa != null) {
            val action = workoutVo.dataList[0]
            val exercise = workoutVo.exerciseVoMap[action.actionId]?:throw NullPointerException()
            openExerciseDetail(exercise)
        }
    }

    /**
     * A null list returns without making anything visible. The first call creates the adapter and
     * a binder that highlights position 0, then attaches a LinearLayoutManager. Later calls reuse
     * that binder, push the current workout, translations and highlight into it, and rebind the
     * whole list.
     */
    private fun bindActionList(
        actionList: List<ActionListVo>?,
        actionDataMap: Map<Int?, ActionFrames?>?,
        exerciseMap: Map<Int?, ExerciseVo?>?
    ) {
        if (actionList == null) return
        actionListView.visibility = View.VISIBLE
        startButtonLayout.setVisibility(View.VISIBLE)
        if (actionAdapter == null) {
            actionAdapter = MultiTypeAdapter()
            val listener = object : RecyclerItemListener<ActionListVo> {

                override fun onItemClick(data: ActionListVo, position: Int, view: View) {

                }

                // Looks up the pressed row's actionId in workoutVo's exercise map. A missing entry
                // throws NullPointerException instead of opening anything.
                override fun onItemLongClick(data: ActionListVo, position: Int) {
                    clickLocked = true
                    // release the click flag shortly afterwards
                    mainHandler.postDelayed({ clickLocked = false }, 500)
                    val actionData = ActionData()
                    actionData.setIndex(0)
                    actionData.setProgress(0)
                    actionData.setStartTime(System.currentTimeMillis())
                    val workMgr = WorkoutCache.instance
                    val wa = workMgr.currentWorkout()
                    if (wa != null) {
                        val exercise = workoutVo.exerciseVoMap[data.actionId] ?: throw NullPointerException()
                        openExerciseDetail(exercise)
                    }
                }
            }
            actionBinder = ActionItemBinder(
                this@TestActionListActivity,
                R.layout.lw_item_action_intro_list,
                workoutVo,
                exerciseMap,
                0,
                listener
            )
            val binder = actionBinder!!
            // Registering the binder as an observer lets it receive this activity's lifecycle
            // events.
            lifecycle.addObserver(binder)
            actionAdapter!!.register(ActionListVo::class.java, binder)
            // Copying into a new ArrayList means the adapter holds its own list rather than the
            // workout's dataList.
            val actionListAll = ArrayList<ActionListVo>()
            actionListAll.addAll(actionList)
            actionAdapter!!.items = actionListAll
            actionListView.setLayoutManager(LinearLayoutManager(this@TestActionListActivity))
            actionListView.setAdapter(actionAdapter)
        } else {
            val binder = actionBinder!!
            binder.setWorkout(workoutVo)
            binder.setActionTranslations(exerciseMap)
            binder.setHighlightPosition(0)
            val actionListAll = ArrayList<ActionListVo>()
            actionListAll.addAll(actionList)
            actionAdapter!!.items = actionListAll
            actionAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Sends only the exercise id, as an extra under a key produced by StringDecoder, and starts
     * ExerciseDetailActivity with it.
     */
    private fun openExerciseDetail(exercise: ExerciseVo) {
        var intent: Intent
        intent = Intent(this@TestActionListActivity, ExerciseDetailActivity::class.java)
        intent.putExtra(StringDecoder.decode("", ""), exercise.id)
        startActivity(intent)
    }


}
