package display

import android.content.Context
import android.util.TypedValue

object DisplayUtils {

    /** [dp] density-independent pixels in pixels. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    }

    /** A whole number of dp in pixels. */
    @JvmStatic
    fun dpToPxInt(context: Context, dp: Int): Float {
        return dpToPx(context, dp.toFloat())
    }

    /** Width of the screen in pixels. */
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /** The screen's height over its width: about 2 on a phone held upright, near 1 or below on tablets and in landscape. */
    @JvmStatic
    fun getScreenRatio(context: Context): Float {
        val metrics = context.resources.displayMetrics
        return metrics.heightPixels.toFloat() / metrics.widthPixels
    }
}
