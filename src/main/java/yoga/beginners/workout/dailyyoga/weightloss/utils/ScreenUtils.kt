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
}
