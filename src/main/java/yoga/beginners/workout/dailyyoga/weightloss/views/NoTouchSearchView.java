package yoga.beginners.workout.dailyyoga.weightloss.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.SearchView;

/**
 * A search box that only shows its query: it takes no touches, so a tap reaches the view around it (which
 * opens the search screen).
 */
public class NoTouchSearchView extends SearchView {

    public NoTouchSearchView(Context context) {
        super(context);
    }

    public NoTouchSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
