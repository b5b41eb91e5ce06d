/*
 * Builds a row of count dots and keeps one of them marked as the pager's current page. Positions
 * past the last dot wrap around, so a pager that repeats its pages still marks the right dot. The
 * pager's page-change callback calls select on each new page.
 */
package yoga.beginners.workout.dailyyoga.weightloss.workout.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import yoga.beginners.workout.dailyyoga.weightloss.R

/** A row of dots under a looping ViewPager2: the dot of the current page (modulo their number) is marked. */
class ViewPager2Indicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var count = 0

    init {
        orientation = HORIZONTAL
    }

    /**
     * Rebuilds the dots from nothing on each call, then marks the pager's current item at once,
     * before any swipe.
     */
    fun setupWithViewPager(pager: ViewPager2, count: Int) {
        this.count = count
        removeAllViews()
        // The gap is put on both sides of each dot, so two neighbouring dots are two gaps apart.
        val gap = resources.getDimensionPixelSize(R.dimen.dp_4)
        repeat(count) {
            val dot = ImageView(context)
            val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            params.setMargins(gap, 0, gap, 0)
            addView(dot, params)
        }
        select(pager.currentItem)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = select(position)
        })
    }

    private fun select(position: Int) {
        // With no dots, the modulo below would divide by zero, so nothing is marked.
        if (count == 0) return
        // With 3 dots, page 7 gives 7 % 3 = 1, so the second dot is marked.
        val current = position % count
        for (index in 0 until childCount) {
            (getChildAt(index) as ImageView).setImageResource(
                if (index == current) R.drawable.ic_indicator_select else R.drawable.ic_indicator_unselect
            )
        }
    }
}
