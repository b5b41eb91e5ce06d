/*
 * Keeps the standard AppBarLayout nested scrolling but stops a non-touch scroll once the bar is at
 * an edge. At offset 0 (fully expanded), a negative dy stops it; at minus the total scroll range
 * (fully collapsed), a positive dy stops it. This ends the scroll on the target view so it does
 * not keep pushing against the limit.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {
    public FixAppBarLayoutBehavior() {
}

    /**
     * This constructor lets the behavior be created from a layout_behavior attribute.
     */
    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
super(context, attrs);
}

private void preventOverscrollAtEdge(int dyUnconsumed, AppBarLayout child, View target, int type) {
        // type 1: non-touch (fling) scrolling
        if (type == 1) {
        int topAndBottomOffset = getTopAndBottomOffset();
        if (dyUnconsumed < 0 && topAndBottomOffset == 0) {
        ViewCompat.stopNestedScroll(target, 1);
        } else if (dyUnconsumed > 0 && topAndBottomOffset == -child.getTotalScrollRange()) {
        ViewCompat.stopNestedScroll(target, 1);
        }
        }
        }

@Override
public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Runs after super so the offset it reads already includes this scroll step; pre-scroll
        // passes its full dy instead of an unconsumed amount.
        preventOverscrollAtEdge(dyUnconsumed, child, target, type);
        }

@Override
public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        preventOverscrollAtEdge(dy, child, target, type);
        }
        }
