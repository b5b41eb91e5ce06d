package com.google.android.ui.widget.setting.view

import android.content.Context
import android.util.TypedValue

/** Sizes of the setting rows in pixels. */
object DisplayUtils {

    /** [dp] density-independent pixels in whole pixels. */
    fun dpToPx(context: Context, dp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
    }

    /** [value] in whole pixels: taken as pixels when [isPixel], else as dp. */
    fun toPx(context: Context, value: Int, isPixel: Boolean): Int {
        return if (isPixel) value else dpToPx(context, value.toFloat())
    }
}
