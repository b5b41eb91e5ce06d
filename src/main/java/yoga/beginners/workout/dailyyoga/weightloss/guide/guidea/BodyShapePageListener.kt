/*
 * Keeps the body shape pager and GuideDesiredBodyShapeActivity in step on page selection: the
 * border highlight always follows the page, while the selection, label and slider follow only when
 * the change came from a touch.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import androidx.viewpager.widget.ViewPager
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences

class BodyShapePageListener(private val activity: GuideDesiredBodyShapeActivity) : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageSelected(position: Int) {
        activity.highlightBorder(position)
        if (activity.userTouched) {
            activity.selectedIndex = position
            activity.updateBmiLabel(activity.selectedIndex)
            activity.slideView?.selectByIndex(position, UserPreferences.getCoinCount(activity), activity.selectedIndex)
        }
    }
}
