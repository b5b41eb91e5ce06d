/*
 * A CoordinatorLayout whose own onTouchEvent returns false without handling the event while
 * touchLocked is true. Otherwise it uses the normal CoordinatorLayout touch handling.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class SelectTounchCoordinatorLayout extends CoordinatorLayout {

    private boolean touchLocked=false;

    public SelectTounchCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchLocked) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
