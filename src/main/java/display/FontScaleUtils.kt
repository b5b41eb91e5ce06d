package display

import android.content.Context

/** The user's font size setting. */
object FontScaleUtils {

    /** Whether the user chose one of the largest font sizes (scale 1.3 and above). */
    @JvmStatic
    fun isLargeFontScale(context: Context): Boolean = context.resources.configuration.fontScale >= 1.3f
}
