package yoga.beginners.workout.dailyyoga.weightloss.service

import android.app.job.JobParameters
import android.app.job.JobService
import app.common.StringDecoder
import app.reminder.ReminderNotifier
import app.state.AppState

/**
 * Runs the reminders [ReminderNotifier] scheduled through the job scheduler besides its alarms:
 * job 3, a workout put off to later (its course and day), and job 4, a background message.
 */
class ExerciseLaterJobService : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        val extras = params.extras
        val notifier = ReminderNotifier(this)
        when (params.jobId) {
            JOB_EXERCISE_LATER -> if (!AppState.getInstance().isReady) {
                notifier.showWorkoutNotification(
                    extras.getLong(StringDecoder.decode("", "")),
                    extras.getInt(StringDecoder.decode("", "")),
                    0
                )
            }
            JOB_BACKGROUND_ALARM -> extras.getString(StringDecoder.decode("", ""))?.let {
                notifier.showBackgroundAlarmNotification(it)
            }
        }
        return false
    }

    override fun onStopJob(params: JobParameters): Boolean = false

    companion object {
        const val JOB_EXERCISE_LATER = 3
        const val JOB_BACKGROUND_ALARM = 4
    }
}
