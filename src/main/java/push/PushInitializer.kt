package push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * Prepares the app to show pushed messages: the notification channel they arrive on (once per
 * process). No push service is part of this build, so nothing else registers.
 */
object PushInitializer {

    const val CHANNEL_ID = "push"
    private var initialized = false

    @JvmStatic
    fun init(context: Context) {
        if (initialized) return
        initialized = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager? ?: return
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
    }

    @JvmStatic
    fun initialize(context: Context) = init(context)
}
