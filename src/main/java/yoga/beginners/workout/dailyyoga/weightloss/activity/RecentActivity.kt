/*
 * Shows a list of recently done workouts and opens one on a long press. The job is lateinit, so
 * initViews must create it before initData launches loadRecentData through this scope; onDestroy
 * cancels it. Workouts are read and converted on the IO dispatcher, then handed to the
 * MultiTypeAdapter on the main thread. openWorkout either builds a local course copy or fetches
 * the workout first, and passes the requestCode read from the intent to whichever screen it
 * starts.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import com.drakeet.multitype.MultiTypeAdapter
import ads.AdInitializer
import analytics.AppStarterAnalytics
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseActivity
import app.adapter.RecentWorkoutAdapter
import app.callback3.RecyclerItemListener
import com.google.gson.avo.module.WorkoutData
import app.common.StringDecoder
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import workout.WorkoutManager
import starter.AppStarter
import app.state.TdWorkoutReporter
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.utils.isCollectionNotEmpty
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.toWorkoutData
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils

class RecentActivity : BaseActivity(), CoroutineScope {

    private lateinit var job: Job
    val adapter = MultiTypeAdapter()
    /**
     * Stays -1 until initData reads it, and is also -1 when the intent lacks the extra.
     */
    private var requestCode = -1

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun initViews() {
        job = SupervisorJob()
    }

    override fun getLayoutId(): Int = R.layout.activity_recent
    override fun getPageName(): String = StringDecoder.decode(
        "",
        ""
    )

    override fun initData() {
        requestCode = intent.getIntExtra(StringDecoder.decode("", ""), -1)
        val recyclerView = findViewById<RecyclerView>(R.id.recent_recycler)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Each WorkoutData item in the list is drawn by RecentWorkoutAdapter; only a long press
        // acts on an item.
        adapter.register(WorkoutData::class.java, RecentWorkoutAdapter(object : RecyclerItemListener<WorkoutData> {
            override fun onItemClick(item: WorkoutData, position: Int, view: View) {}
            override fun onItemLongClick(item: WorkoutData, position: Int) {
                EventLogger2.logGroupEleven(StringDecoder.decode("", ""))
                EventLogger2.logGroupTwelve(StringDecoder.decode("", ""))
                openWorkout(item)
            }
        }))
        loadRecentData()
        AdInitializer.initialize(this)
        AppStarter.initialize(this)
    }

    override fun initListeners() {
        // With no outline provider, the toolbar layout casts no elevation shadow.
        findViewById<View>(R.id.toolbar_layout).outlineProvider = null
        val supportActionBar = supportActionBar
        supportActionBar?.title = getString(R.string.recent)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so the slide animations replace the default exit transition.
        overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right)
    }

    override fun onDestroy() {
        // Cancelling first stops a pending load from updating the adapter after the activity is
        // gone.
        job.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // Converts the recent workouts in the background, then shows them in the list.
    private fun loadRecentData() {
        launch {
            val data = withContext(Dispatchers.IO) {
                val result = ArrayList<WorkoutData>()
                for (vo in TdWorkoutReporter.loadWorkouts(this@RecentActivity)!!) {
                    // Entries that toWorkoutData turns into null are skipped, so the list can be
                    // shorter than the stored history.
                    val converted = toWorkoutData(this@RecentActivity, vo!!) ?: continue
                    result.add(converted)
                }
                result
            }
            // This runs back on the main thread once withContext returns, so the adapter is
            // changed only there.
            adapter.items = data
            adapter.notifyDataSetChanged()
        }
    }

    private fun openWorkout(workoutData: WorkoutData) {
        if (CourseRecommender.isLocalCourse(workoutData.id)) {
            // A fresh copy keeps the list item unchanged while its name is replaced with the local
            // course name for its day.
            val newData = WorkoutData()
            newData.copy(workoutData)
            newData.levelType = workoutData.levelType
            newData.name = CourseRecommender.getCourseName(this, newData.day)
            val dayVoList = WorkoutManager.getInstance().getDayVoList(this, workoutData.id)
            // For example, if day 3's entry has an empty dayList, the user goes to
            // LWActionIntroRestActivity and the intro is not launched.
            if (isCollectionNotEmpty(dayVoList) && dayVoList[newData.day].dayList.isEmpty()) {
                LWActionIntroRestActivity.launch(this, newData, requestCode)
                return
            }
            WorkoutUtils.launchWorkoutIntro(this, newData, 1, StringDecoder.decode("", ""), requestCode = requestCode)
        } else {
            // The workout is fetched before launching; if the callback gets null, nothing opens.
            AppStarterAnalytics.fetchWorkout(
                this,
                workoutData.id
            ) { data ->
                data?.let {
                    WorkoutUtils.launchWorkoutIntro(this, it, 1, StringDecoder.decode("", ""), requestCode = requestCode)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Logged on every start, including when returning from a workout screen.
        EventLogger2.logGroupEleven(StringDecoder.decode("", ""))
        EventLogger2.logGroupTwelve(StringDecoder.decode("", ""))
    }
}
