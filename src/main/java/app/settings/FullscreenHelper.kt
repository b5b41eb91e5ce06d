/*
 * Makes an activity draw under a transparent status bar: layout flags go on the decor view,
 * FLAG_TRANSLUCENT_STATUS is cleared, then the bar color is set.
 */
package app.settings

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object FullscreenHelper {

    // Lays content out behind the status bar and makes the bar transparent.
    fun applyFullscreen(activity: Activity) {
        val decorView = activity.window.decorView
        val uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        decorView.setSystemUiVisibility(uiOptions)

        // The translucent flag must be off for statusBarColor to take effect.
        setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
        activity.window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Works on a copy of the attributes and assigns it back, which applies the change; flags 0x0C
     * with flag 0x04 cleared become 0x08.
     */
    private fun setWindowFlag(activity: Activity, flag: Int, on: Boolean) {
        val win = activity.window
        val winParams = win.attributes
        if (on) {
            winParams.flags = winParams.flags or flag
        } else {
            winParams.flags = winParams.flags and flag.inv()
        }
        win.attributes = winParams
    }
}
