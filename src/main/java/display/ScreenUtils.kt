package display

import android.content.Context
import android.util.DisplayMetrics
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenSizeHelper

/** Screen measures. */
object ScreenUtils {

    private var metrics: DisplayMetrics? = null

    /** Keeps the screen's measures of [context] for later calls without a context of their own. */
    @JvmStatic
    fun init(context: Context) {
        metrics = context.resources.displayMetrics
    }

    /** [dp] in pixels of this screen, rounded. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /** The screen's height in pixels. */
    @JvmStatic
    fun getScreenHeight(context: Context?): Int = displayMetrics(context).heightPixels

    /** The screen's width in pixels. */
    @JvmStatic
    fun getScreenWidth(context: Context?): Int = displayMetrics(context).widthPixels

    @JvmStatic
    fun screenWidth(context: Context?): Int = getScreenWidth(context)

    @JvmStatic
    fun getScreenWidthPx(context: Context?): Int = getScreenWidth(context)

    /** The screen's width in dp. */
    @JvmStatic
    fun getScreenWidthDp(context: Context?): Float = displayMetrics(context).let { it.widthPixels / it.density }

    @JvmStatic
    fun screenWidthDp(context: Context?): Float = getScreenWidthDp(context)

    /** The height of the navigation bar that the system reserves, in pixels (0 where it has none). */
    @JvmStatic
    fun getNavigationBarHeight(context: Context?): Int {
        val res = (context ?: return 0).resources
        val id = res.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    /** Whether the screen is close to square (a tablet or an unfolded phone). */
    @JvmStatic
    fun isWideScreen(context: Context?): Boolean = ScreenSizeHelper.INSTANCE.isNearSquareScreen(context)

    /** Whether the screen is a small one (a short phone). */
    @JvmStatic
    fun isSmallScreen(context: Context?): Boolean = ScreenSizeHelper.INSTANCE.isSmallScreen(context)

    private fun displayMetrics(context: Context?): DisplayMetrics =
        context?.resources?.displayMetrics ?: metrics ?: android.content.res.Resources.getSystem().displayMetrics
}
