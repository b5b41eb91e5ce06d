/*
 * Shows four medal lists and turns a tapped medal into a logged event plus a MedalActivity launch.
 * Each list is filled from MedalManager.getMedalsByType with its own type code: 200, 300, 100 and
 * 400. The views are bound in initViews. initData then routes every list's click callback back to
 * this activity, loads the medals and hands them to the lists. A debug path, gated by two debug
 * flags and an intent extra set by start, stamps every medal with the current time before the
 * lists receive them.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import analytics.EventLogger
import app.base2.BaseActivity
import app.common.StringDecoder
import finishtracking.FinishTracker
import app.calendar.Medal
import app.settings.AppPrefs
import starttracking.StartTracker
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.MedalManager
import yoga.beginners.workout.dailyyoga.weightloss.utils.InstallationTokenLogger
import yoga.beginners.workout.dailyyoga.weightloss.views.MedalListView

class AchievementActivity : BaseActivity(), MedalListView.OnMedalClickListener {

    private lateinit var workoutsMedalList: MedalListView
    private lateinit var workoutDayMedalList: MedalListView
    private lateinit var calorieMedalList: MedalListView
    private lateinit var loginMedalList: MedalListView
    private lateinit var titleTextView: TextView
    private lateinit var backImageView: ImageView

    /**
     * Set only in initData, and stays false unless all three conditions there hold.
     */
    private var showUnlockAnimation = false

    companion object {
        fun start(activity: Activity, showUnlockAnimation: Boolean = false) {
            val intent = Intent(activity, AchievementActivity::class.java)
            intent.putExtra(StringDecoder.decode("", ""), showUnlockAnimation)
            activity.startActivity(intent)
        }
    }

    /**
     * initData reads these lateinit fields, so this must run first; reading one before it is
     * assigned throws UninitializedPropertyAccessException.
     */
    override fun initViews() {
        workoutsMedalList = findViewById(R.id.workouts_mlv)
        workoutDayMedalList = findViewById(R.id.workout_day_mlv)
        calorieMedalList = findViewById(R.id.calorie_mlv)
        loginMedalList = findViewById(R.id.login_mlv)

        titleTextView = findViewById(R.id.title_tv)
        backImageView = findViewById(R.id.back_iv)
    }

    override fun getLayoutId(): Int = R.layout.activity_achievement

    override fun getPageName(): String = StringDecoder.decode("", "")

    override fun initData() {
        StartTracker.track(this)
        FinishTracker.track(this)

        showUnlockAnimation = InstallationTokenLogger.debugEnabled &&
                AppPrefs.isDebugEnabled(this) &&
                intent.getBooleanExtra(StringDecoder.decode("", ""), false)

        workoutsMedalList.setOnMedalClickListener(this)
        workoutDayMedalList.setOnMedalClickListener(this)
        calorieMedalList.setOnMedalClickListener(this)
        loginMedalList.setOnMedalClickListener(this)

        val workoutsMedals = MedalManager.getMedalsByType(this, 200)
        val workoutDayMedals = MedalManager.getMedalsByType(this, 300)
        val calorieMedals = MedalManager.getMedalsByType(this, 100)
        val loginMedals = MedalManager.getMedalsByType(this, 400)

        // Stamping happens before setMedals, so each list receives medals on which
        // updateUnlockTime has already been called.
        if (showUnlockAnimation) {
            workoutsMedals.forEach { it.updateUnlockTime(System.currentTimeMillis()) }
            workoutDayMedals.forEach { it.updateUnlockTime(System.currentTimeMillis()) }
            calorieMedals.forEach { it.updateUnlockTime(System.currentTimeMillis()) }
            loginMedals.forEach { it.updateUnlockTime(System.currentTimeMillis()) }
        }

        workoutsMedalList.setMedals(workoutsMedals)
        workoutDayMedalList.setMedals(workoutDayMedals)
        calorieMedalList.setMedals(calorieMedals)
        loginMedalList.setMedals(loginMedals)

        backImageView.setOnClickListener { onBackPressed() }
    }

    override fun initListeners() {

    }

    /**
     * onStart runs each time the page becomes visible again, for example on returning from
     * MedalActivity, so this event is logged once per visit rather than once per creation.
     */
    override fun onStart() {
        super.onStart()
        EventLogger.logEvent(
            this,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
    }

    override fun onMedalClick(medal: Medal) {
        // Any type other than the four loaded here gives an empty tag, which skips the event below
        // but still opens MedalActivity.
        val medalEventTag: String = when (medal.type) {
            100 -> StringDecoder.decode("", "")
            200 -> StringDecoder.decode("", "")
            300 -> StringDecoder.decode("", "")
            400 -> StringDecoder.decode("", "")
            else -> ""
        }
        // Medal levels repeat in groups of three
        val eventSuffix: Int = when (medal.level) {
            // Worked example: level 7 is in the second group and gives suffix 1, so a type 100
            // medal logs click_<tag>_1; a level above 11 or below 0 gets suffix 3.
            0, 3, 6, 9 -> 0
            1, 4, 7, 10 -> 1
            2, 5, 8, 11 -> 2
            else -> 3
        }
        if (!TextUtils.isEmpty(medalEventTag)) {
            EventLogger.logEvent(
                this,
                StringDecoder.decode("", ""),
                "click_" + medalEventTag + "_" + eventSuffix
            )
        }
        MedalActivity.start(this, medal)
    }
}
