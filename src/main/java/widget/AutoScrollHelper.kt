package widget

import android.content.Context
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

/**
 * Slows a ViewPager's page changes down to a fixed duration: it stands in for the pager's own
 * scroller (ViewPager has no public setter for it, so it is put in place by reflection).
 */
class AutoScrollHelper(context: Context) : Scroller(context, DecelerateInterpolator()) {

    private var scrollDuration = 600

    fun setScrollDuration(durationMs: Int) {
        scrollDuration = durationMs
    }

    fun setInterval(durationMs: Int) = setScrollDuration(durationMs)

    fun addToViewPager(viewPager: ViewPager) {
        try {
            val field = ViewPager::class.java.getDeclaredField("mScroller")
            field.isAccessible = true
            field.set(viewPager, this)
        } catch (e: ReflectiveOperationException) {
            e.printStackTrace()
        }
    }

    fun attach(viewPager: ViewPager) = addToViewPager(viewPager)

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, scrollDuration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, scrollDuration)
    }
}
