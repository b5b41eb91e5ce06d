/*
 * Web detail screen that, after the base class sets up, switches to dark status-bar icons for a
 * light status-bar background.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.os.Bundle
import androidx.core.view.WindowCompat
import com.google.android.ui.DetailWebActivity

class WorkoutLinkActivity : DetailWebActivity(){
    override fun onCreate(bundle:Bundle?) {
        super.onCreate(bundle)
        var windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
        windowInsetsController.setAppearanceLightStatusBars(true)
    }
}
