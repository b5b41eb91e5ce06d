package display

import android.content.Context

/** Screen measures. */
object ScreenUtils {

    /** [dp] in pixels of this screen, rounded. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /** The screen's height in pixels. */
    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
