/*
 * Builds each page's ImageView only when the pager asks for it and returns that same view as the
 * page's key, so isViewFromObject matches by identity and destroyItem removes the view itself.
 */
package app.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import app.calendar.Medal

/** The pages of the medal screen: each shows one medal's icon, earned or locked. */
class MedalPagerAdapter(private val context: Context, private val medals: List<Medal>) : PagerAdapter() {

    override fun getCount(): Int = medals.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val icon = ImageView(context)
        icon.scaleType = ImageView.ScaleType.FIT_CENTER
        // The image is the medal's iconRes, scaled to fit inside the full-size page without
        // cropping.
        icon.setImageResource(medals[position].iconRes)
        container.addView(icon, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return icon
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
