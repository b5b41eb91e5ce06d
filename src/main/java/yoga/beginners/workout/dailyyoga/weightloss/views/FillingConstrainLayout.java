/*
 * Lets an attached GestureDetector decide whether this layout takes touches from its children.
 * When a detector is set, its result for each event becomes the intercept decision. After it
 * intercepts, events delivered to this layout go to the same detector. Without a detector the
 * layout behaves like a plain ConstraintLayout.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class FillingConstrainLayout extends ConstraintLayout {


    /**
     * Set by each onInterceptTouchEvent call and read by onTouchEvent, so the two methods share
     * the latest decision.
     */
    private boolean intercepted;
    private GestureDetector gestureDetector=null;

    public FillingConstrainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (gestureDetector != null){
          intercepted = gestureDetector.onTouchEvent(ev);
        }else{
            intercepted = super.onInterceptTouchEvent(ev);
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events reach this method without an intercept when no child consumed them; those fall
        // through to ConstraintLayout.
        if(intercepted && gestureDetector != null){
            return gestureDetector.onTouchEvent(event);
        }else {
            return super.onTouchEvent(event);
        }
    }
}
