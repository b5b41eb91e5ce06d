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
}
