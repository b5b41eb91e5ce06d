/*
 * A switch whose taps never reach SwitchCompat's own touch handling, so touching it does not
 * toggle it. Instead every touch is consumed, and the stored click listener is called when the
 * finger lifts.
 */
package yoga.beginners.workout.dailyyoga.weightloss.fragment.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public class NotClickableSwitchCompat extends SwitchCompat {


    private View.OnClickListener clickListener;

    public NotClickableSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Any listener passed here is dropped, so checked-state changes notify no listener.
     */
    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The click fires on every ACTION_UP, wherever the finger ends. Returning true for all
        // actions keeps the rest of the gesture coming here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (clickListener != null) {
                clickListener.onClick(this);
            }
        }
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

}
