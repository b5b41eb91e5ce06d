/*
 * Scales dp by the screen density: at density 2, dp2px(context, 16) returns 32f, unrounded.
 */
package dimens

import android.content.Context
import android.util.TypedValue

/** Converts density-independent pixels to pixels. */
object DpUtil {

    @JvmStatic
    fun dp2px(context: Context, dp: Int): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)
}
