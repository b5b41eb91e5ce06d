package app.ui.helpers

import android.app.Activity
import android.content.Context
import android.content.res.Resources

/** Sizes and positions of the player pages' views, the ad banner's among them. */
class AdPositionHelper {

    companion object {

        /** [dp] in pixels, rounded; the system's density without a context. */
        @JvmStatic
        fun dpToPx(context: Context?, dp: Float): Int =
            (dp * (context?.resources ?: Resources.getSystem()).displayMetrics.density + 0.5f).toInt()

        /** The width of the screen in pixels. */
        @JvmStatic
        fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

        /** The height of the screen in pixels. */
        @JvmStatic
        fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

        /** Where the ad banner waits before it slides in: just below the screen. */
        @JvmStatic
        fun getOffsetY(activity: Activity?): Float =
            (activity?.resources ?: Resources.getSystem()).displayMetrics.heightPixels.toFloat()
    }
}
