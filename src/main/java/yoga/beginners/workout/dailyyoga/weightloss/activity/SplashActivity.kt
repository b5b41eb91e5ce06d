package yoga.beginners.workout.dailyyoga.weightloss.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * The launcher; reminders, a language or gender change and account deletion restart the app through
 * it. Its routing to the main screen comes with the main screens (group 06).
 */
class SplashActivity : AppCompatActivity()
