/*
 * Shows a slide-up panel listing the exercises of the edit session's workout so the user can pick
 * a replacement for the session's current action. initData checks the session, binds the views,
 * fills the header and list, then slides the panel in; tapping the mask or pressing back slides it
 * out and finishes. Tapping a row opens an ExerciseInfoFragment dialog, and when it reports a save
 * through onActionSaved, the current action is rewritten and returned as the activity result.
 * workoutVo is loaded lazily from the session's workout id, so the session must be ready before it
 * is first read.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import com.drakeet.multitype.MultiTypeAdapter
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseActivity
import callback.ItemClickListener
import app.action.ActionPlayer2 as ActionPlayer
import com.google.android.ui.widget.play.ActionPlayView
import com.google.gson.avo.ActionFrames
import com.google.gson.avo.ActionListVo
import com.google.gson.avo.WorkoutVo
import app.common.LiveActionPlayer
import app.common.StringDecoder
import app.bmi.ExerciseInfoFragment
import app.ui.helpers.AdPositionHelper
import stats.StatsInitializer
import app.music2.ErrorReporter
import crash.CrashInitializer
import editing.EditSession as ReplaceSession
import workout.WorkoutManager
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.editplan.ReplaceExerciseItemViewBinder
import yoga.beginners.workout.dailyyoga.weightloss.utils.DEFAULT_TYPE
import yoga.beginners.workout.dailyyoga.weightloss.utils.TaskFactory

class ReplaceExerciseActivity : BaseActivity(), ExerciseInfoFragment.ActionSaveListener, ExerciseInfoFragment.ParentListener {
    private var recyclerView: RecyclerView? = null
    private val exerciseAdapter: MultiTypeAdapter = MultiTypeAdapter()
    /**
     * First read in showCurrentExercise, after initData's isReady check, so the session is queried
     * only once it is known to be ready.
     */
    private val workoutVo: WorkoutVo by lazy {
        val workoutManager = WorkoutManager.getInstance()
        val workoutId = ReplaceSession.getWorkout().workoutId
        workoutManager.toWorkoutVo(workoutId)
    }
    /**
     * Read from the starting intent, -1 when absent, and passed on to the detail dialog alongside
     * the tapped row position.
     */
    private var selectedPosition = -1
    private var actionPlayer: ActionPlayer? = null

    private var currentFragment: Fragment? = null
    private var titleView: TextView? = null
    private var actionPlayView: ActionPlayView? = null
    private var maskView: View? = null
    private var contentLayout: ViewGroup? = null
    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_workout_replace
    }

    override fun getThemeStyle(): Int {
        return DEFAULT_TYPE
    }

    override fun getThemeId(): Int {
        return R.style.TranBackgroundAppTheme_NoAnimation
    }

    override fun initData() {
        StatsInitializer.init(this)
        CrashInitializer.init(this)
        selectedPosition = intent.getIntExtra(StringDecoder.decode("", ""), -1)
        // When the session is not ready, the error is logged and the activity finishes before any
        // view is bound or workoutVo is touched.
        if (!ReplaceSession.isReady()) {
            ErrorReporter.getInstance().logException(
                this,
                NullPointerException(StringDecoder.decode("", ""))
            )
            finish()
            return
        }
        recyclerView = findViewById(R.id.recyclerView)
        maskView = findViewById(R.id.maskView)
        titleView = findViewById(R.id.tv_current_title)
        actionPlayView = findViewById(R.id.iv_current_exercise)
        contentLayout = findViewById(R.id.contentLy)
        showCurrentExercise()
        setupRecyclerView()
        // 启动进场动画
        recyclerView?.post {
            // Posting defers the slide-in to a later main-thread pass, after the views are laid
            // out; the isFinishing check skips it if finish already ran.
            if (!isFinishing) {
                animateIn()
            }
        }
        maskView?.setOnClickListener {
            hidePanel(true)
        }
    }

    private fun animateIn() {
        // Alpha动画
        maskView?.apply {
            animate()
                ?.alpha(1f)
                ?.setDuration(300)
                ?.start()
        }

        // 位移动画
        contentLayout?.apply {
            // Setting y makes translationY equal screen height minus the laid-out top, e.g. top
            // 800 on a 2000 px screen gives translationY 1200; animating translationY to 0 brings
            // the panel back to 800.
            y = AdPositionHelper.getScreenHeight(this@ReplaceExerciseActivity).toFloat()
            visibility = View.VISIBLE
            animate()
                ?.translationY(0f)
                ?.setDuration(300)
                ?.start()
        }
    }

    /**
     * Runs the reverse of animateIn over the same 300 ms; finish is deferred to onAnimationEnd so
     * the slide-out is visible before the activity closes.
     */
    private fun hidePanel(finishActivity: Boolean) {
        maskView?.animate()
            ?.alpha(0f)
            ?.setDuration(300)
            ?.start()
        contentLayout?.animate()
            ?.translationY(AdPositionHelper.getScreenHeight(this).toFloat())
            ?.setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (finishActivity) {
                        finish()
                    }
                    // 清理动画监听器
                    contentLayout?.animate()?.setListener(null)
                }
            })
            ?.setDuration(300)
            ?.start()
    }

    /**
     * Returns without changes when the session has no current action or the workout has no
     * exercise for its id; a LiveActionPlayer gets a cover image instead of frames.
     */
    private fun showCurrentExercise() {
        val data = ReplaceSession.getCurrentAction() ?: return
        val exerciseVo = workoutVo.exerciseVoMap?.get(data.actionId)
        val actionFrames: ActionFrames? = workoutVo.actionFramesMap?.get(data.actionId)
        if (exerciseVo != null) {
            titleView?.text = exerciseVo.name
            actionPlayView?.player = TaskFactory.createTask(this, workoutVo.workoutId)
            if (actionFrames != null) {
                if (actionPlayView?.player is LiveActionPlayer) {
                    (actionPlayView?.player as LiveActionPlayer).loadCover(data.actionId, R.drawable.ic_exe_preview)
                    return
                }
                actionPlayView?.setActionFrames(actionFrames)
            }
        }
    }

    override fun initViews() {
    }

    override fun initListeners() {
    }

    private fun setupRecyclerView() {
        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.adapter = exerciseAdapter

        // Each row click passes the row's adapter position to showReplaceDialog; the binder is
        // also added as a lifecycle observer of this activity.
        val presenter = ReplaceExerciseItemViewBinder(workoutVo, object : ItemClickListener<ActionListVo> {
            override fun onItemClick(actionData: ActionListVo, pos: Int) {
                showReplaceDialog(actionData, pos)
            }
        })
        lifecycle.addObserver(presenter)
        exerciseAdapter.register(ActionListVo::class.java, presenter)
        // Rows come straight from workoutVo.dataList, so a row position indexes that list;
        // onActionSaved relies on this.
        exerciseAdapter.items = workoutVo.dataList
    }

    private var lastReplaceTime = 0L
    private fun showReplaceDialog(
        data: ActionListVo,
        position: Int
    ) {
        // Ignore taps that come within 500 ms of the previous one
        if (Math.abs(System.currentTimeMillis() - lastReplaceTime) < 500) {
            return
        }
        // The time is stored only for accepted taps: taps at 1000, 1300 and 1600 ms open the
        // dialog on the first and third, since 1600 − 1000 = 600 is not below 500.
        lastReplaceTime = System.currentTimeMillis()
        try {
            // Passes the tapped row position and the intent's selectedPosition along with the
            // workout.
            val exerciseDetailFragment = ExerciseInfoFragment.newInstance(
                workoutVo,
                position,
                selectedPosition,
                0,
                true
            )
            // The dialog is placed over android.R.id.content; any exception while creating or
            // showing it is printed and the panel stays open.
            exerciseDetailFragment.showDialog(
                supportFragmentManager,
                android.R.id.content,
                StringDecoder.decode("", "")
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAttached(fragment: Fragment) {
        // Kept so onKeyDown can close the dialog first; it is cast to ExerciseInfoFragment there.
        currentFragment = fragment
    }

    /**
     * The !! throws if the session has no current action. actionId and duration come from the
     * dialog, while the unit comes from the list row at position; the object returned by
     * getCurrentAction is updated in place and then sent back as the result.
     */
    override fun onActionSaved(position: Int, actionId: Int, duration: Int) {
        val actionInfo = ReplaceSession.getCurrentAction()
        actionInfo!!.actionId = actionId
        actionInfo.time = duration
        val adapterData = exerciseAdapter.items
        val actionListVo = adapterData[position] as ActionListVo
        actionInfo.unit = actionListVo.unit
        intent.putExtra(StringDecoder.decode("", ""), actionInfo)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        actionPlayer?.start2()
        actionPlayer = null
    }

    @SuppressLint("GestureBackNavigation")
    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        // Back closes an open dialog first; otherwise, once the mask has fully faded in to alpha
        // 1, it slides the panel out. During the 300 ms fade-in the alpha is below 1, so back
        // falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment != null) {
                if ((currentFragment as ExerciseInfoFragment).isShowing()) {
                    (currentFragment as ExerciseInfoFragment).onCloseSafely()
                    return true
                }
            }
            if (maskView?.alpha == 1f) {
                hidePanel(true)
                return true
            }

        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        actionPlayer?.stop()
    }

    override fun onResume() {
        super.onResume()
        actionPlayer?.pause2()
        actionPlayer?.setEnabledOverride(false)
    }
}
