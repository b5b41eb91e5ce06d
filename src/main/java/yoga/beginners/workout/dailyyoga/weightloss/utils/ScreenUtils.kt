package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

object ScreenUtils {

    /** Width of the screen in pixels. */
    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    /** The font resource [fontRes]. */
    @JvmStatic
    fun font(context: Context, fontRes: Int): Typeface? = ResourcesCompat.getFont(context, fontRes)

    /** The font resource [fontRes], or the default typeface where it can't be loaded. */
    @JvmStatic
    fun getFont(context: Context, fontRes: Int): Typeface = font(context, fontRes) ?: Typeface.DEFAULT

    @JvmStatic
    fun getTypeface(context: Context, fontRes: Int): Typeface = getFont(context, fontRes)

    @JvmStatic
    fun loadFont(context: Context, fontRes: Int): Typeface = getFont(context, fontRes)

    /** [dp] density-independent pixels in pixels. */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
