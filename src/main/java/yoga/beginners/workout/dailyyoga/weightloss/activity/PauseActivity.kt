/*
 * Shows a pause screen over a running workout, with two panels: a pause panel (pauseState 1) and a
 * quit panel that asks why the user is leaving (pauseState 0). onCreate pauses background music
 * and remembers whether it was playing. initData then reads the launch extras and rebuilds or
 * checks the WorkoutVo. It finds the current exercise and its frames, and wires every button. Each
 * button logs an event, and most then call exitWorkout, which restarts music if it was paused here
 * and finishes. A WorkoutInfoFragment can be laid over the screen and is removed again when a
 * WorkoutEvent arrives on the main thread.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import analytics.EventLogger
import analytics.debouncedOnClick
import cache.WorkoutCache
import com.google.android.ui.widget.play.ActionPlayView
import com.google.gson.avo.ActionFrames
import com.google.gson.avo.ActionListVo
import com.google.gson.avo.WorkoutVo
import app.common.StringDecoder
import app.base2.BaseActivity
import event.ToggleEvent
import exercise.model.ExerciseVo
import app.feedback.WorkoutInfoFragment
import playercallback.WorkoutDataProvider
import app.events.WorkoutEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import playerstate.WorkoutPlayer
import app.settings.FeedbackHelper
import app.settings.Prefs
import events.EventTracker
import session.SessionTracker
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.base.MainApplication
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.music.player.MusicPlayer
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.NO_TYPE
import yoga.beginners.workout.dailyyoga.weightloss.utils.TaskFactory
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.WeakDrawableSpan
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyDefaultMargins
import yoga.beginners.workout.dailyyoga.weightloss.utils.enableCutoutMode
import yoga.beginners.workout.dailyyoga.weightloss.utils.setDarkStatusBars

/**
 * Callers launch it for a result through the two companion starters and read back either the code
 * 1000 (restart) or whatever result the Activity holds by default.
 */
class PauseActivity : BaseActivity() {
    companion object {

        /**
         * Packs the launch values into the intent, each under a key from StringDecoder, and starts
         * the activity from the fragment, so the result returns to that fragment's
         * onActivityResult.
         */
        fun start(
            fragment: Fragment,
            from: Int,
            workout: WorkoutVo?,
            actionIndex: Int,
            setIndex: Int,
            actionList: ActionListVo?,
            isVideo: Boolean,
            requestCode: Int
        ) {
            val intent = Intent(fragment.context, PauseActivity::class.java)
            intent.putExtra(StringDecoder.decode("", ""), from)
            intent.putExtra(StringDecoder.decode("", ""), workout)
            intent.putExtra(StringDecoder.decode("", ""), actionIndex)
            intent.putExtra(StringDecoder.decode("", ""), setIndex)
            intent.putExtra(StringDecoder.decode("", ""), actionList)
            intent.putExtra(StringDecoder.decode("", ""), isVideo)
            fragment.startActivityForResult(intent, requestCode)
        }

        /**
         * Playlist variant: it sends no WorkoutVo and sets the boolean playlist flag to true, so
         * initData takes the workout from WorkoutCache and trims it to the entries from start
         * onward.
         */
        fun startFromPlaylist(
            fragment: Fragment,
            fromPlaylist: Int,
            actionIndex: Int,
            setIndex: Int,
            start: Int,
            actionList: ActionListVo?,
            isVideo: Boolean,
            requestCode: Int
        ) {
            val intent = Intent(fragment.context, PauseActivity::class.java)
            intent.putExtra(StringDecoder.decode("", ""), fromPlaylist)
            intent.putExtra(StringDecoder.decode("", ""), true)
            intent.putExtra(StringDecoder.decode("", ""), start)
            intent.putExtra(StringDecoder.decode("", ""), actionIndex)
            intent.putExtra(StringDecoder.decode("", ""), setIndex)
            intent.putExtra(StringDecoder.decode("", ""), actionList)
            intent.putExtra(StringDecoder.decode("", ""), isVideo)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * The lazy block picks one of three log keys by workout kind: course, plan or other. It
     * dereferences workout with !!, so it must not be read before initData has set a workout; the
     * click handlers only run after that.
     */
    private val screenName by lazy {
        if (CourseRecommender.isCourseWorkout(workout!!.workoutId)) {
            StringDecoder.decode("", "")
        } else if (CourseRecommender.isPlanWorkout(workout!!.workoutId)) {
            StringDecoder.decode("", "")
        } else {
            StringDecoder.decode("", "")
        }
    }
    /**
     * Same three-way choice as screenName; used as the log key for the quit-reason buttons.
     */
    private val workoutScreenName by lazy {
        if (CourseRecommender.isCourseWorkout(workout!!.workoutId)) {
            StringDecoder.decode("", "")
        } else if (CourseRecommender.isPlanWorkout(workout!!.workoutId)) {
            StringDecoder.decode("", "")
        } else {
            StringDecoder.decode("", "")
        }
    }
    /**
     * Same three-way choice; used only by onFeedbackClicked.
     */
    private val feedbackScreenName by lazy {
        if (CourseRecommender.isCourseWorkout(workout!!.workoutId)) {
            StringDecoder.decode("", "")
        } else if (CourseRecommender.isPlanWorkout(workout!!.workoutId)) {
            StringDecoder.decode("", "")
        } else {
            StringDecoder.decode("", "")
        }
    }

    /**
     * Set from the intent; when true, workout is rebuilt from the cached workout starting at index
     * start.
     */
    private var fromPlaylist = false
    private var start = 0

    private var workout: WorkoutVo? = null
    private var act: ActionListVo? = null

    private var ivBack: ImageButton? = null
    private var ivFeedback: TextView? = null
    private var tvResume: TextView? = null
    private var tvQuit: TextView? = null

    private var pauseTopLayout: ConstraintLayout? = null

    private var quitTopLayout: ConstraintLayout? = null
    private var quitBottomLayout: ConstraintLayout? = null

    private var quitExitText: TextView? = null
    private var tvExerciseName: TextView? = null

    private var quitLayout: ScrollView? = null
    private var pauseBottomLayout: ConstraintLayout? = null
    private var pauseCl: ScrollView? = null

    /**
     * Tag under which WorkoutInfoFragment is added, so handleBackPressed and onEventMainThread can
     * find it again.
     */
    private val fragTag = StringDecoder.decode("", "")
    private var vFragContainer: FrameLayout? = null

    private var actionPlayView: ActionPlayView? = null    //动作播放组件
    private var actionIndex = -1 //显示第几个action
    private var setIndex = -1 //当前训练的是第几组
    /**
     * Stays -1 until onCreate sets it, either from the saved state or to 1 on a fresh start.
     */
    private var pauseState = -1 // 0 显示退出选项，1 显示暂停界面
    /**
     * True when onCreate paused music that was playing; saved across recreation so music is not
     * paused twice.
     */
    private var musicWasPlaying = false
    /**
     * Readable from outside, but only initData assigns it, from the launch intent.
     */
    var from = 0
        private set

    //当前进度跟踪
    private var tracker: WorkoutPlayer? = null

    override fun isImmersive(): Boolean {
        return false
    }

    /**
     * Hands off to FeedbackHelper.sendFeedbackEmail with this activity; called at the end of
     * onFeedbackClicked.
     */
    private fun logPageView() {
        FeedbackHelper.sendFeedbackEmail(this, "")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_paused
    }

    override fun getThemeStyle(): Int {
        return NO_TYPE
    }

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    /**
     * Each failed check (no intent, no workout, actionIndex -1, no exercise for actionIndex) calls
     * exitWorkout and returns before any listener is set, so the screen closes instead of showing
     * partly filled views.
     */
    override fun initData() {
        ivBack = findViewById(R.id.iv_back)
        tvResume = findViewById(R.id.tv_restart)
        actionPlayView = findViewById(R.id.action_player)
        tvQuit = findViewById(R.id.tv_quit)
        val btnStart = findViewById<TextView>(R.id.tv_resume)
        pauseTopLayout = findViewById(R.id.pause_top_layout)
        vFragContainer = findViewById(R.id.fragment_container)

        ivFeedback = findViewById(R.id.tv_feedback)
        quitExitText = findViewById(R.id.tv_quit_exit)
        val btnFunctional = findViewById<TextView>(R.id.tv_take_a_look)
        val btnRelax = findViewById<TextView>(R.id.tv_too_hard)
        val btnsRelax = findViewById<TextView>(R.id.tv_dont_know_how_to_do)
        tvExerciseName = findViewById(R.id.tv_exercise_name)
        quitLayout = findViewById(R.id.quit_layout)
        pauseBottomLayout = findViewById(R.id.pause_bottom_layout)
        pauseCl = findViewById(R.id.pause_constraint_layout)

        quitTopLayout = findViewById(R.id.quit_top_layout)
        quitBottomLayout = findViewById(R.id.quit_bottom_layout)
        setDarkStatusBars(this)
        // 设置刘海屏样式（适配）
        enableCutoutMode()
        // 处理全面屏按钮
        ivBack?.apply { applyDefaultMargins() }

        if (intent == null) {
            exitWorkout()
            return
        }
        // When a recreated activity was showing the quit panel, it reopens that panel before the
        // rest is set up.
        if (pauseState == 0) {
            showQuitLayout()
        }

        from = intent.getIntExtra(StringDecoder.decode("", ""), 0)
        workout = intent.getSerializableExtra(StringDecoder.decode("", "")) as? WorkoutVo
        act = intent.getSerializableExtra(StringDecoder.decode("", "")) as? ActionListVo
        fromPlaylist = intent.getBooleanExtra(StringDecoder.decode("", ""), false)
        start = intent.getIntExtra(StringDecoder.decode("", ""), 0)
        // Keeps only dataList entries from start to the end. For example, with 10 entries and
        // start 3, subList(3, 10) keeps the 7 entries at indices 3 to 9. The frame and exercise
        // maps are refilled only for those entries' actionIds.
        if (fromPlaylist) {
            workout = WorkoutCache.currentWorkout()
            if (workout != null) {
                val acList =
                    workout!!.dataList.subList(start, workout!!.dataList.size).toMutableList()
                val actionFrameMap = HashMap<Int, ActionFrames>()
                val exerciseMap = HashMap<Int, ExerciseVo>()
                acList.forEach { ac ->
                    val actionId = ac.actionId
                    // The !! on both lookups throws if the cached workout has no frames or
                    // exercise for an actionId in the kept range.
                    actionFrameMap[actionId] =
                        WorkoutCache.currentWorkout()!!.actionFramesMap[actionId]!!
                    exerciseMap[actionId] = WorkoutCache.currentWorkout()!!.exerciseVoMap[actionId]!!
                }
                workout = WorkoutVo(workout!!.workoutId, acList, actionFrameMap, exerciseMap)
            }
        }

        if (workout == null) {
            exitWorkout()
            return
        }

        setIndex = intent.getIntExtra(StringDecoder.decode("", ""), -1)
        actionIndex = intent.getIntExtra(StringDecoder.decode("", ""), -1)

        if (actionIndex == -1) {
            exitWorkout()
            return
        }

        // Both this lookup and findActionFrames use actionIndex itself as the map key, not a
        // position in dataList.
        val exercise = findExerciseVo()
        if (exercise == null) {
            exitWorkout()
            return
        }

        // The tracker wraps this activity's workout through WorkoutHolder and is moved to the
        // current set, so the info fragment can read progress through getProgressTracker.
        workout?.let {
            tracker = WorkoutPlayer.create(this, WorkoutHolder(it))
            tracker?.updateSetIndex(setIndex)
        }

        val isVideo = intent.getBooleanExtra(StringDecoder.decode("", ""), false)
        // The restart button is shown only for video workouts; otherwise onRestartClicked cannot
        // be reached.
        tvResume?.visibility = if (isVideo) View.VISIBLE else View.GONE
        // 显示动作名称
        showExerciseName(this, exercise.name)
        val frames = findActionFrames()
        actionPlayView?.player = TaskFactory.createTask(this, workout?.workoutId)
        actionPlayView?.setActionFrames(frames)
        tvResume?.setOnClickListener({ onRestartClicked(this, it) })
        tvQuit?.setOnClickListener({ onQuitClicked(this, it) })
        btnStart?.setOnClickListener({ onResumeClicked(this, it) })

        // Tapping the top pause area opens the info fragment; debouncedOnClick keeps rapid taps
        // from adding it repeatedly.
        pauseTopLayout?.let {
            it.debouncedOnClick {
                showFeedbackFragment(this, it)
            }
        }
        ivBack?.setOnClickListener({ onBackButtonClicked(this, it) })
        ivFeedback?.setOnClickListener({ onFeedbackClicked(this, it) })
        quitExitText?.setOnClickListener({ onQuitExitClicked(this, it) })
        btnFunctional?.setOnClickListener({ onTakeALookClicked(this, it) })
        btnRelax?.setOnClickListener({ onTooHardClicked(this, it) })
        btnsRelax?.setOnClickListener({ onDontKnowClicked(this, it) })

        // Setting flags to UNDERLINE_TEXT_FLAG replaces the paint's other flags, so isAntiAlias is
        // switched back on right after.
        val paint = ivFeedback?.paint
        paint?.flags = Paint.UNDERLINE_TEXT_FLAG
        paint?.isAntiAlias = true
    }

    override fun initListeners() {

    }

    override fun initViews() {

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * pauseState and musicWasPlaying are decided before super.onCreate. A fresh start shows the
     * pause panel and asks MusicPlayer to pause, recording whether it was playing. A restored
     * start reuses the saved values, so music state is not queried again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.apply {
            pauseState = getInt(StringDecoder.decode("", ""))
            musicWasPlaying = getBoolean(StringDecoder.decode("", ""))
        } ?: run {
            pauseState = 1
            musicWasPlaying = MusicPlayer.getInstance().pauseIfPlaying()
        }
        // Stores the was-playing flag in MainApplication; exitWorkout reads it to decide whether
        // to resume music.
        MainApplication.setSplashShown(musicWasPlaying)
        super.onCreate(savedInstanceState)

        SessionTracker.init(this)
        EventTracker.init(this)
    }

    /**
     * Null until initData gets past every check and creates the tracker.
     */
    fun getProgressTracker(): WorkoutPlayer? {
        return tracker
    }

    /**
     * Does nothing when tracker is null. Otherwise it shows the container and adds a new
     * WorkoutInfoFragment under fragTag.
     */
    private fun showFeedbackFragment(activity: PauseActivity, v: ConstraintLayout) {
        EventLogger.logEvent(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        tracker?.let {
            vFragContainer?.visibility = View.VISIBLE
            activity.supportFragmentManager
                .beginTransaction()
                .add(R.id.fragment_container, WorkoutInfoFragment(), fragTag)
                .commit()
        }
    }

    /**
     * An open info fragment gets the back press first. Only without one is the back event logged,
     * as back_workoutId_setIndex_actionIndex (for example back_12_0_3), before default handling.
     */
    override fun handleBackPressed() {
        val infoFragment = supportFragmentManager.findFragmentByTag(fragTag)
        if (infoFragment is WorkoutInfoFragment) {
            infoFragment.onBackPressed()
            return
        }
        EventLogger.logEvent(this, screenName, "back_${workout!!.workoutId}_${setIndex}_${actionIndex}")
        super.handleBackPressed()
    }

    override fun onDestroy() {
        // Calls start2 on the play view's player before the activity is torn down.
        actionPlayView?.player?.start2()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Frame playback follows visibility: paused in onStop and resumed in onResume.
     */
    override fun onStop() {
        super.onStop()
        actionPlayView?.pause()
    }

    override fun onResume() {
        super.onResume()
        actionPlayView?.play()
    }

    /**
     * Closes the info fragment when a WorkoutEvent is posted; it does nothing if the fragment is
     * not attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WorkoutEvent) {
        val infoFragment = supportFragmentManager.findFragmentByTag(fragTag)
        if (infoFragment is WorkoutInfoFragment) {
            supportFragmentManager
                .beginTransaction()
                .remove(infoFragment)
                .commit()
        }
    }

    /**
     * From the pause panel the back arrow acts as a back press. From the quit panel it only
     * returns to the pause panel.
     */
    private fun onBackButtonClicked(activity: PauseActivity, view: View) {
        if (pauseState == 1) {
            activity.onBackPressed()
        } else {
            activity.showPauseLayout()
        }
    }

    /**
     * Swaps the quit views in and the pause views out, and records pauseState 0 so back handling
     * and feedback logging know which panel is showing.
     */
    private fun showQuitLayout() {
        quitLayout?.visibility = View.VISIBLE
        quitTopLayout?.visibility = View.VISIBLE
        quitBottomLayout?.visibility = View.VISIBLE
        quitExitText?.visibility = View.VISIBLE

        pauseTopLayout?.visibility = View.GONE
        pauseBottomLayout?.visibility = View.GONE
        pauseCl?.visibility = View.GONE
        pauseState = 0
    }

    /**
     * Reverse of showQuitLayout; records pauseState 1.
     */
    private fun showPauseLayout() {
        pauseCl?.visibility = View.VISIBLE
        quitTopLayout?.visibility = View.GONE
        quitBottomLayout?.visibility = View.GONE
        quitExitText?.visibility = View.GONE

        pauseTopLayout?.visibility = View.VISIBLE
        pauseBottomLayout?.visibility = View.VISIBLE
        quitLayout?.visibility = View.GONE
        pauseState = 1
    }

    /**
     * Every way out goes through here: music is resumed only if onCreate paused it, and the flag
     * is cleared first so it cannot be resumed twice.
     */
    private fun exitWorkout() {
        if (MainApplication.isSplashShown()) {
            MainApplication.setSplashShown(false)
            MusicPlayer.getInstance().playIfAllowed()
        }

        finish()
    }

    private fun findActionFrames(): ActionFrames? {
        return workout?.actionFramesMap?.get(actionIndex)
    }

    private fun findExerciseVo(): ExerciseVo? {
        return workout?.exerciseVoMap?.get(actionIndex)
    }

    /**
     * Back while the quit panel is showing is consumed and returns to the pause panel. Any other
     * key, and back on the pause panel, gets default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> return if (pauseState == 0) {
                showPauseLayout()
                true
            } else {
                super.onKeyDown(keyCode, event)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Saves the panel state and the music flag that onCreate reads back after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(StringDecoder.decode("", ""), pauseState)
        outState.putBoolean(StringDecoder.decode("", ""), musicWasPlaying)
        super.onSaveInstanceState(outState)
    }


    /**
     * The quit-reason handlers log with workoutScreenName and post ToggleEvent(false) before
     * exiting. Their labels differ: quit_, 1_, 2_ or 3_, then workoutId, setIndex and actionIndex.
     */
    private fun onQuitExitClicked(activity: PauseActivity, v: View) {
        EventLogger.logEvent(activity, activity.workoutScreenName, "quit_${activity.workout!!.workoutId}_${activity.setIndex}_${activity.actionIndex}")
        EventBus.getDefault().post(ToggleEvent(false))
        activity.exitWorkout()
    }

    private fun onTakeALookClicked(activity: PauseActivity, v: View) {
        EventLogger.logEvent(
            activity,
            activity.workoutScreenName,
            "1_${activity.workout!!.workoutId}_${activity.setIndex}_${activity.actionIndex}"
        )
        EventBus.getDefault().post(ToggleEvent(false))
        activity.exitWorkout()
    }

    private fun onTooHardClicked(activity: PauseActivity, v: View) {
        EventLogger.logEvent(
            activity,
            activity.workoutScreenName,
            "2_${activity.workout!!.workoutId}_${activity.setIndex}_${activity.actionIndex}"
        )
        // Increments a stored counter (for example 2 becomes 3) and sets a stored boolean flag
        // before leaving.
        activity.apply {
            val num = Prefs.getInt(activity, StringDecoder.decode("", ""), 0)
            Prefs.putInt(activity, StringDecoder.decode("", ""), num + 1)
            Prefs.putBoolean(activity, StringDecoder.decode("", ""), true)
        }
        EventBus.getDefault().post(ToggleEvent(false))
        activity.exitWorkout()
    }

    private fun onDontKnowClicked(activity: PauseActivity, v: View) {
        EventLogger.logEvent(
            activity,
            activity.workoutScreenName,
            "3_${activity.workout!!.workoutId}_${activity.setIndex}_${activity.actionIndex}"
        )
        EventBus.getDefault().post(ToggleEvent(false))
        activity.exitWorkout()
    }

    /**
     * Sets result code 1000 so the launching fragment can tell a restart apart from the other
     * exits, which leave the result unchanged.
     */
    private fun onRestartClicked(activity: PauseActivity, v: View) {
        EventLogger.logEvent(
            activity,
            activity.screenName,
            "${activity.workout!!.workoutId}_${activity.setIndex}_${activity.actionIndex}"
        )
        activity.setResult(1000)
        activity.exitWorkout()
    }

    /**
     * Does not leave: it logs and switches to the quit panel, where the user picks a reason.
     */
    private fun onQuitClicked(activity: PauseActivity, v: View) {
        EventLogger.logEvent(
            activity,
            activity.screenName,
            "quit_${activity.workout!!.workoutId}_${activity.setIndex}_${activity.actionIndex}"
        )
        activity.showQuitLayout()
    }

    /**
     * Leaves with no result set and no ToggleEvent; exitWorkout still restores music.
     */
    private fun onResumeClicked(activity: PauseActivity, v: View) {
        EventLogger.logEvent(
            activity,
            activity.screenName,
            "resm_${activity.workout!!.workoutId}_${activity.setIndex}_${activity.actionIndex}"
        )
        activity.exitWorkout()
    }

    /**
     * Chooses the log event by the panel showing, pause (1) or quit, then sends feedback through
     * logPageView.
     */
    private fun onFeedbackClicked(activity: PauseActivity, v: View) {
        if (activity.pauseState == 1) {
            EventLogger.logEvent(
                activity,
                activity.feedbackScreenName,
                StringDecoder.decode("", "")
            )
        } else {
            EventLogger.logEvent(
                activity,
                activity.feedbackScreenName,
                StringDecoder.decode("", "")
            )
        }
        activity.logPageView()
    }

    /**
     * Appends two spaces and a four-letter placeholder to the name, then covers the placeholder
     * with an icon span. For the name "Cat", the text is "Cat  logo" and the span runs from 5 to
     * 9, exactly over "logo". For one language the text is title-cased first; the offsets still
     * come from nameString's length.
     */
    private fun showExerciseName(activity: PauseActivity, nameString: String): SpannableStringBuilder {
        val tempName = "$nameString  logo"
        val displayText =
            if (StringDecoder.decode("", "") == LocaleHelper.getLanguage(activity)) {
                TextFormatter.toTitleCase(tempName)
            } else {
                tempName
            }
        val text = SpannableStringBuilder(displayText)
        // Bounds must be set before the drawable is used in a span; here they match the icon's
        // minimum size.
        val icon: Drawable = activity.resources.getDrawable(R.drawable.ic_question)
        icon.setBounds(0, 0, icon.minimumWidth, icon.minimumHeight)
        val span: WeakDrawableSpan = WeakDrawableSpan(icon)
        text.setSpan(span, nameString.length + 2, nameString.length + 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        tvExerciseName?.text = text
        return text
    }

    /**
     * Supplies WorkoutPlayer with this screen's workout; getWorkoutIndex always reports 0.
     */
    class WorkoutHolder(private val workout: WorkoutVo) : WorkoutDataProvider {
        override fun getWorkoutIndex(): Int {
            return 0
        }

        override fun getWorkout(): WorkoutVo {
            return workout
        }
    }
}
