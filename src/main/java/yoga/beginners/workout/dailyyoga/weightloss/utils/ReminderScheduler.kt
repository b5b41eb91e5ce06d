package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import app.reminder.ReminderNotifier
import app.settings.AppPrefs
import account.ui.LoginDialog
import logging.Logger
import java.lang.ref.WeakReference
import java.util.Calendar

object ReminderScheduler {
    private var skipNext = false
    private var handler = Handler(Looper.getMainLooper())
    private var scheduler: ReminderNotifier? = null
    private var activityRef: WeakReference<Activity>? = null

    fun setCurrentActivity(act: Activity) {
        activityRef = WeakReference(act)
    }

    fun onBackground(context: Context) {
        handler.postDelayed({
            showIfForeground(context)
        }, 100)
    }

    fun onForeground(context: Context) {
        handler.postDelayed({
            runAlarmFired()
        }, 100)

        if (isAppBTF()) {
            LoginDialog.setLoginInProgress(false)
            skipNext = false
            return
        }

        onActivityChecked(activityRef?.get())
        LoginDialog.setLoginInProgress(false)
        skipNext = false
    }

    private var isScheduled = false

    private fun onActivityChecked(activity: Activity?) {

    }

    private fun showIfForeground(context: Context) {
        val foregroundActivity = activityRef?.get()
        if (foregroundActivity != null && !foregroundActivity.isDestroyed) {
            schedule(context)
        }
    }

    private fun runAlarmFired() {
        onAlarmFired()
    }

    private fun isAppBTF(): Boolean {
        val isLastActivity = ActivityStack.getInstance().hasTargetActivity()
        Logger.withTag("ad_log").debug("isAppBTF: isLastAdActivity:$isLastActivity")
        return isLastActivity
    }

    private fun onAlarmFired() {
        isScheduled = false
        scheduler?.cancelAlarm("yoga.beginners.workout.dailyyoga.weightloss.reminder.background", 4)
    }

    fun isScreenOn(context: Context): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager?
        return powerManager?.isInteractive ?: false
    }

    fun schedule(context: Context, delay: Int = ReminderNotifier.defaultDelayMs, from: String = "FTB") {
        if (!isScheduled) {
            isScheduled = true

            val calendar = Calendar.getInstance()
            calendar.set(Calendar.SECOND, 0) // reset seconds and millis
            calendar.set(Calendar.MILLISECOND, 0)
            val millis = calendar.timeInMillis
            var delayTime = millis + delay
            if (InstallationTokenLogger.debugEnabled && AppPrefs.getBoolean(context, "open_background_alarm_test", false)) {
                delayTime = millis + (delay / 30)
            }

            scheduler = ReminderNotifier(context)
            scheduler?.scheduleBackgroundAlarm(
                delayTime,
                from
            )
        }
    }

    fun setSkipNext(skip: Boolean) {
        skipNext = skip
    }
}
