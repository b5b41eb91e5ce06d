/*
 * Reacts to page selection in the body-shape pager. It resizes and realigns the pager using the
 * width and height refs shared with the activity, then redraws every card border so that only the
 * selected card is highlighted. Only when the activity's touched flag is set does it store the
 * page as the desired shape and pass it on to the BMI text and the seek bar.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.view.View
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import kotlin.jvm.internal.Ref
import yoga.beginners.workout.dailyyoga.weightloss.R

class PageChangeListener(private val activity: DesiredBodyShapeActivity, private val mCardWidth: Ref.DoubleRef,
                         private val mCardHeight: Ref.DoubleRef, private val margin: Int)  : ViewPager.OnPageChangeListener {

    override fun onPageScrolled(i: Int, v: Float, i1: Int) {

    }

    override fun onPageScrollStateChanged(i: Int) {

    }

    /**
     * The first page is left-aligned with a margin inset, the last is right-aligned with the
     * inset, and the others are centred; with five images, position 4 aligns right.
     */
    override fun onPageSelected(position: Int) {
        if (activity.viewPager != null) {
            val params =
                RelativeLayout.LayoutParams(mCardWidth.element.toInt(), mCardHeight.element.toInt())
            if (position == 0) {
                params.setMargins(margin, 0, 0, 0)
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            } else if (position == activity.bodyShapeImages.size - 1) {
                params.setMargins(0, 0, margin, 0)
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            } else {
                params.setMargins(0, 0, 0, 0)
                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
            activity.viewPager?.layoutParams = params
            // Posted so the borders are redrawn after the new layout params take effect.
            activity.viewPager?.post{
                selectCurrentBorder(position)
            }
        }

        // Selections made from the seek bar leave touched false, so they are not written back
        // here.
        if (activity.touched) {
            val guideButton = WelcomeGuideActivity.store
            guideButton.desiredShape().set(position)
            activity.updateBmiText(guideButton.desiredShape().get())
            activity.seekBar?.onPointSelectedAt(position, guideButton.currentShape().get(), guideButton.desiredShape().get())
        }
    }

    /**
     * Treats a child's index as its page position when choosing the selected border.
     */
    private fun selectCurrentBorder(position: Int) {
        val viewPagerChild = activity.viewPager
        if (viewPagerChild != null) {
            for (i in 0 until viewPagerChild.childCount) {
                val itemView = viewPagerChild.getChildAt(i)
                if (i == position) {
                    itemView
                        .findViewById<View>(R.id.broder_view)
                        .setBackgroundResource(R.drawable.bg_current_body_selected)
                } else {
                    itemView
                        .findViewById<View>(R.id.broder_view)
                        .setBackgroundResource(R.drawable.bg_current_body_unselected)
                }
            }
        }
    }


}
