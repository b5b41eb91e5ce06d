package yoga.beginners.workout.dailyyoga.weightloss.service

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import yoga.beginners.workout.dailyyoga.weightloss.utils.reminder.Receiver

/**
 * The job that ReminderUtils schedules beside each reminder alarm: when it runs, it hands the reminder
 * (its action and time) to the [Receiver], as the alarm does.
 */
class ReminderJobService : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        val extras = params.extras
        val intent = Intent(this, Receiver::class.java)
            .setAction(extras.getString("action"))
            .setPackage(packageName)
            .putExtra("id", params.jobId)
            .putExtra("setTime", extras.getLong("setTime"))
            .putExtra("type", "Job")
        sendBroadcast(intent)
        return false
    }

    override fun onStopJob(params: JobParameters): Boolean = false
}
