package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context

object ScreenUtils {

    /** Width of the screen in pixels. */
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }
}
