package yoga.beginners.workout.dailyyoga.weightloss.activity

import analytics.AppContextHolder
import analytics.EventLogger
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.reminder.ReminderNotifier
import app.settings.AppPrefs
import app.state.AppState
import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity

/**
 * The launcher; reminders (ReminderNotifier), a language or gender change and account deletion restart the
 * app through it. It shows nothing: it notes whether this is a new user's first start (AppState.isFirstLaunch),
 * then hands on to the main screen with the extras it was started with, and tells it when a reminder was tapped. A new user's onboarding entry comes with a later issue; until then new
 * users start on the main screen too.
 */
class SplashActivity : AppCompatActivity() {

    /** Reports the music player's events (preload, download, playback errors) to analytics. */
    class MusicEventListener {
        fun onEvent(event: String?, detail: String?) = EventLogger.logEvent(AppContextHolder.getContext(), event, detail)

        fun log(event: String?, detail: String?) = onEvent(event, detail)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppState.getInstance().isFirstLaunch = AppPrefs.isNewUser(this)
        val main = Intent(this, LWIndexActivity::class.java)
        intent.extras?.let { main.putExtras(it) }
        if (intent.getBooleanExtra(ReminderNotifier.EXTRA_FROM_NOTIFICATION, false)) {
            main.putExtra("from_notification", true)
        }
        startActivity(main)
        finish()
    }
}
