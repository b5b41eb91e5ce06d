/*
 * Marks the activity as touched on every pager touch and returns false so the pager still handles
 * the event.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.view.MotionEvent
import android.view.View

class TouchListener(private val activity: DesiredBodyShapeActivity) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        activity.touched = true
        return false
    }
}
