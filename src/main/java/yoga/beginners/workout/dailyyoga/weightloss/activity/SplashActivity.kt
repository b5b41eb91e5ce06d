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
import yoga.beginners.workout.dailyyoga.weightloss.guide.NewWelcomeActivity

/**
 * The launcher; reminders (ReminderNotifier), a language or gender change and account deletion restart the
 * app through it. It shows nothing: it notes whether this is a new user's first start (AppState.isFirstLaunch).
 * A new user goes to the welcome screen (NewWelcomeActivity, which leads into onboarding A or B); everyone else
 * goes on to the main screen with the extras it was started with, told when a reminder was tapped.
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
        if (AppPrefs.isNewUser(this)) {
            NewWelcomeActivity.launch(this)
            finish()
            return
        }
        val main = Intent(this, LWIndexActivity::class.java)
        intent.extras?.let { main.putExtras(it) }
        if (intent.getBooleanExtra(ReminderNotifier.EXTRA_FROM_NOTIFICATION, false)) {
            main.putExtra("from_notification", true)
        }
        startActivity(main)
        finish()
    }
}
