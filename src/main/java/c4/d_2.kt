package c4

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/** Font loading. */
object d_2 {

    /** The typeface of the font resource [fontId]. */
    @JvmStatic
    fun g(context: Context, fontId: Int): Typeface? {
        return ResourcesCompat.getFont(context, fontId)
    }
}
