package app.ui.helpers

import android.app.Activity
import android.content.Context
import android.view.View
import locale.LocaleHelper

/** Right-to-left layout of the app's language. */
object LayoutDirectionUtils {

    /** Whether the app's language is written right to left. */
    @JvmStatic
    fun isRtl(context: Context?): Boolean = context != null && LocaleHelper.isRtl(context)

    /** Lays out [activity]'s screen in its language's direction. */
    @JvmStatic
    fun applyLayoutDirection(activity: Activity) {
        activity.window?.decorView?.layoutDirection =
            if (isRtl(activity)) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
    }
}
