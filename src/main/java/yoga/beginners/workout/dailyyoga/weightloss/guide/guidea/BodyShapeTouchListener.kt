/*
 * Flags userTouched on any pager touch and returns false, so the ViewPager still handles the
 * event.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.view.MotionEvent
import android.view.View

class BodyShapeTouchListener(private val activity: GuideDesiredBodyShapeActivity) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        activity.userTouched = true
        return false
    }
}
