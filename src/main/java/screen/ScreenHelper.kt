package screen

import android.app.Activity
import app.music2.WindowInsetsHelper

object ScreenHelper {

    /** Keeps the activity's content clear of the system bars: it is padded by their insets. */
    @JvmStatic
    fun apply(activity: Activity) {
        with(WindowInsetsHelper) { activity.applyPaddingToContent() }
    }
}
