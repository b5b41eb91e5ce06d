/*
 * Reports the full display height in pixels, read with getRealMetrics so system bars are counted.
 */
package app.ui.helpers

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

object ScreenUtils {

    fun getScreenHeight(context: Context?): Int {
        // A null context yields 0 rather than throwing.
        if (context == null) {
            return 0
        }
        val dm = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(dm)
        return dm.heightPixels
    }
}
