package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.app.Activity
import androidx.core.view.WindowCompat

/** The workout player's window: drawn under the cutout and the system bars, which hide until swiped in. */
object WindowUtils {

    @JvmStatic
    fun prepareWindow(activity: Activity) = activity.enableCutoutMode()

    @JvmStatic
    fun prepareInsets(activity: Activity) = WindowCompat.setDecorFitsSystemWindows(activity.window, false)

    @JvmStatic
    fun prepareBars(activity: Activity) = hideSystemBars(activity)

    /** Hides the system bars again (after a page or dialog showed them). */
    @JvmStatic
    fun refreshBars(activity: Activity) = hideSystemBars(activity)
}
