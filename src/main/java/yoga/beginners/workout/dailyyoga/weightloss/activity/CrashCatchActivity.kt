/*
 * Shows the crash-catch layout and immediately puts an ExitDialog over it; start launches the page
 * from any Context.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.bmi.ExitDialog
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.R

class CrashCatchActivity : AppCompatActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CrashCatchActivity::class.java))
        }
    }
    /**
     * If LocaleHelper.wrap throws, the unwrapped context is attached instead, so the activity
     * still gets a base context.
     */
    override fun attachBaseContext(newBase: Context) {
        try {
            super.attachBaseContext(LocaleHelper.wrap(newBase))
        } catch (e: Throwable) {
            super.attachBaseContext(newBase)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crashcatch)

        val dialog = ExitDialog(this)
        dialog.showDialog()
    }
}
