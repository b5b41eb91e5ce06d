/*
 * Screen shown for a rest day in a workout plan. launch packs a WorkoutData and an int into the
 * intent, readIntentExtras unpacks them during initData, and the start button marks the day done
 * and then closes with a slide transition. Marking the day done writes progress and preference
 * values and posts EventBus events. Back, the toolbar home button and the start button all leave
 * through closeWithTransition.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import app.base2.BaseActivity
import app.common.StringDecoder
import app.reminder.ReminderUtils
import app.settings.AppPrefs
import app.settings.WorkoutProgressUtils
import app.state.ExerciseUtils
import com.google.gson.avo.module.WorkoutData
import events.HistoryUpdatedEvent
import events.LogoutEvent
import org.greenrobot.eventbus.EventBus
import plan.PlanUtils
import screen.ScreenHelper
import app.listener.ViewClickListener
import window.WindowHelper
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyDefaultMargins

class LWActionIntroRestActivity : BaseActivity() {

    private val requestCode = 100
    /**
     * Set only by readIntentExtras and left uninitialized when the intent is unusable, which is
     * why markRestDayDone checks isInitialized before touching it.
     */
    lateinit var workoutData: WorkoutData
    /**
     * Stays -1 when the int extra is absent.
     */
    private var extraInt = -1
    private var destroyed = false

    companion object {
        fun launch(activity: Context, workoutData2: WorkoutData, int: Int) {
            val intent = Intent(activity, LWActionIntroRestActivity::class.java)
            intent.putExtra(StringDecoder.decode("", ""), workoutData2)
            intent.putExtra(StringDecoder.decode("", ""), int)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.lw_activity_action_rest

    override fun getPageName(): String = StringDecoder.decode("", "")

    override fun initData() {
        readIntentExtras()
    }

    override fun initViews() {
        findViewById<View>(R.id.btn_start).setOnClickListener(object : ViewClickListener() {
            override fun onViewClick(view: View) {
                markRestDayDone()
                closeWithTransition()
            }
        })
    }

    override fun initListeners() {
        toolbar.applyDefaultMargins()
        supportActionBar!!.setTitle(getString(R.string.td_rest_day))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun closeWithTransition() {
        overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right)
        finish()
    }

    private fun readIntentExtras() {
        // Each early exit finishes the screen without setting workoutData.
        if (intent == null) {
            finish()
            return
        }
        if (!intent.hasExtra(StringDecoder.decode("", ""))) {
            finish()
            return
        }

        // The as? cast turns a missing value or one of another type into null, which closes the
        // screen below.
        val data = intent.getSerializableExtra(StringDecoder.decode("", "")) as? WorkoutData
        extraInt = intent.getIntExtra(StringDecoder.decode("", ""), -1)

        if (data == null) {
            finish()
            return
        }

        workoutData = data
    }

    fun markRestDayDone() {
        if (!this::workoutData.isInitialized) {
            return
        }

        val day = workoutData.day
        val totalDays = CourseRecommender.getTotalDays(workoutData.id)
        // Day 0 has no previous day, so the completion step is skipped and only the preference
        // writes and LogoutEvent below run.
        val previousDay = day - 1
        if (previousDay >= 0) {
            val previousProgress = ExerciseUtils.getExerciseProgress(this, workoutData.id, previousDay, 1000)
            val currentProgress = ExerciseUtils.getExerciseProgress(this, workoutData.id, day, 1000)
            val previousCompleted = previousProgress != null && previousProgress.progress >= 100
            val currentNotCompleted = currentProgress == null || currentProgress.progress < 100
            // Marks the current day complete only when the day before is at 100 or more and this
            // day is not. For day 3, day 2 at 100 and day 3 at 40 saves day 3 as 100. Day 2 at 60
            // leaves everything unchanged.
            if (previousCompleted && currentNotCompleted) {
                WorkoutProgressUtils.saveProgress(this, workoutData.id, day, 1000, 100)
                WorkoutProgressUtils.saveProgressCount(this, totalDays)
                EventBus.getDefault().post(HistoryUpdatedEvent)
                AppPrefs.setLong(this, StringDecoder.decode("", ""), System.currentTimeMillis())
                ReminderUtils.getInstance().resetReminders(this, true)
            }
        }

        // Runs on every call, even when nothing was marked, storing the current plan day and the
        // course's total days.
        AppPrefs.setInt(this, StringDecoder.decode("", ""), PlanUtils.getCurrentDay(this, workoutData.id))
        AppPrefs.setInt(this, StringDecoder.decode("", ""), totalDays)
        EventBus.getDefault().post(LogoutEvent())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result code 301 for this screen's request code is forwarded to the caller and the screen
        // finishes. The super call still runs in every case.
        if (requestCode == this.requestCode && resultCode == 301) {
            setResult(301)
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenHelper.apply(this)
        WindowHelper.apply(this)
    }

    override fun onDestroy() {
        destroyed = true
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed here so the exit uses the slide animation instead of the default one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWithTransition()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button closes the screen, but the event still reaches super.
        if (item.itemId == android.R.id.home) {
            closeWithTransition()
        }
        return super.onOptionsItemSelected(item)
    }
}
