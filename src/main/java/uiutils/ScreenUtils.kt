/*
 * Converts dp to pixels using the context's display metrics and returns the result unrounded, so
 * rounding is left to the caller.
 */
package uiutils

import android.content.Context
import android.util.TypedValue

object ScreenUtils {

    /** [dp] density-independent pixels in pixels. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    }
}
