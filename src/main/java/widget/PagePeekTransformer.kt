package widget

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs
import kotlin.math.min

/**
 * For a ViewPager padded by [sidePadding] on each side so that its neighbours peek in: the centred
 * page keeps its size and the others shrink towards [peekScale].
 */
class PagePeekTransformer(private val sidePadding: Int, private val peekScale: Float) : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        val width = page.width
        // With padding, the centred page sits at position padding / width instead of 0.
        val centre = if (width > 0) sidePadding.toFloat() / width else 0f
        val distance = min(abs(position - centre), 1f)
        val scale = 1f - (1f - peekScale) * distance
        page.scaleX = scale
        page.scaleY = scale
    }
}
