/*
 * Gives a ViewPager one bare ImageView per drawable id in imageIds, in list order.
 */
package xj

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter

/** One page per picture in [imageIds] (the balance levels of the older onboarding). */
class BalancePagerAdapter(private val imageIds: List<Int>) : PagerAdapter() {

    override fun getCount(): Int = imageIds.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(container.context)
        imageView.setImageResource(imageIds[position])
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    /**
     * instantiateItem returns the ImageView itself as the page key, so identity is the match here
     * and destroyItem can cast the key back to a View.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean = view === item
}
