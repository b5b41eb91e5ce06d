/*
 * Extends NestedScrollView so that a size change first clears focus from any focused view whose
 * parent chain does not lead back to this scroll view. It then runs the normal size handling, and
 * any exception is reported through ErrorReporter instead of being propagated.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.core.widget.NestedScrollView;

import app.music2.ErrorReporter;

public class MyNestedScrollView extends NestedScrollView {

    public MyNestedScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {
            View focus = findFocus();
            if (focus != null) {
                // Clear focus when the focused view is not inside this scroll view
                ViewParent parent = focus.getParent();
                // The walk stops at null, at a parent that is not a View, or at this view; only
                // reaching this view counts as inside.
                while (parent != null && (parent instanceof View) && parent != this) {
                    parent = parent.getParent();
                }
                if (parent != this) {
                    focus.clearFocus();
                }
            }
            super.onSizeChanged(w, h, oldw, oldh);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(getContext(), e);
            e.printStackTrace();
        }
    }
}
