package app.screen

import android.content.Context
import android.content.res.Resources

/** Sizes from the app's dimension resources. */
object DimenUtils {

    /** The text size of dimension [dimenId], in sp, as TextView.textSize takes it. */
    @JvmStatic
    fun getTextSize(context: Context?, dimenId: Int): Float {
        val resources = context?.resources ?: Resources.getSystem()
        return resources.getDimension(dimenId) / resources.displayMetrics.scaledDensity
    }
}
